/*
 * Stores each org root's per-project event configuration as JSON in preferences and turns it into
 * the data the UI shows: sorted type options, and EventType objects whose input fields come from
 * the config's bound settings. If a project has no stored config, the code falls back to project
 * "0" under the same org root. It also maps event codes and server icon keys to day or night
 * drawable IDs. Those four maps are filled only when an option list is built. The context that the
 * icon lookups use to read the theme is stored only by getEventTypeOptionsByProject, which
 * getEventTypes also calls, so one of those two must run before the icon getters.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.text.TextUtils;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.EventSetEntity;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.TypeOptionInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 事件配置管理工具
 * 
 */
public class EventConfigManager {
    private static final String TAG = "EventConfigManager";

    /** 日间模式事件图标Map */
    private static HashMap<Long, Integer> mIconsMap = new HashMap<Long, Integer>();

    /** 夜间模式事件图标Map */
    private static HashMap<Long, Integer> mNightIconsMap = new HashMap<Long, Integer>();

    /** 日间模式服务器事件图标Map */
    private static HashMap<String, Integer> mServerIcons = new HashMap<String, Integer>();

    /** 夜间模式服务器事件图标Map */
    private static HashMap<String, Integer> mServerIconsNight = new HashMap<String, Integer>();

    /** 事件配置项单选框输入 */
    private static final String INPUT_TYPE_RADIO = "radio";

    /** 事件配置项数字输入 */
    private static final String INPUT_TYPE_NUMBER = "editnum";

    /** 事件配置项下拉输入 */
    private static final String INPUT_TYPE_SELECT = "select";

    private static final String KEY_ORGROOT_PROJECT = "KeyOrgRootProject";

    /** 当前能上传的事件种类数量 */
    private static final int CURRENT_EVENT_TYPE_SIZE = 3;

    /**
     * 业务配置前缀
     */
    private static final String KEY_CONFIG = "key_config";

    /**
     * 默认产品编号
     */
    private static final String DEFAULT_PROJECT_CODE = "0";

    /**
     * Icon keys as sent by the server. Each key maps to a day drawable in initServerIconsMap and a
     * night drawable in initServerIconsNightMap, and getServerEventIcon looks them up by exact
     * string.
     */
    public static final String EVENT_ICON_001 = "Event_Icon_001";

    public static final String EVENT_ICON_002 = "Event_Icon_002";

    public static final String EVENT_ICON_003 = "Event_Icon_003";

    public static final String EVENT_ICON_004 = "Event_Icon_004";

    public static final String EVENT_ICON_005 = "Event_Icon_005";

    public static final String EVENT_ICON_006 = "Event_Icon_006";

    public static final String EVENT_ICON_007 = "Event_Icon_007";

    public static final String EVENT_ICON_008 = "Event_Icon_008";

    public static final String EVENT_ICON_009 = "Event_Icon_009";

    public static final String EVENT_ICON_010 = "Event_Icon_010";

    public static final String EVENT_ICON_011 = "Event_Icon_011";

    public static final String EVENT_ICON_012 = "Event_Icon_012";

    public static final String EVENT_ICON_013 = "Event_Icon_013";

    public static final String EVENT_ICON_014 = "Event_Icon_014";

    public static final String EVENT_ICON_015 = "Event_Icon_015";

    public static final String EVENT_ICON_016 = "Event_Icon_016";

    public static final String EVENT_ICON_017 = "Event_Icon_017";

    public static final String EVENT_ICON_018 = "Event_Icon_018";

    public static final String EVENT_ICON_019 = "Event_Icon_019";

    public static final String EVENT_ICON_020 = "Event_Icon_020";

    public static final String EVENT_ICON_021 = "Event_Icon_021";

    public static final String EVENT_ICON_022 = "Event_Icon_022";

    /**
     * 事件配置文件
     */
    private static final String NAME_EVENT_CONFIG = "event_config";

    /**
     * MD5存放路径
     */
    private static final String KEY_MD5 = "key_md5";

    /** 上下文对象 */
    private static Context mContext;

    /**
     * Writes the entity's MD5 and its JSON. The JSON goes to the file NAME_EVENT_CONFIG plus the
     * org root, under the key from getProjectConfigPrefsName; the MD5 goes to the plain
     * NAME_EVENT_CONFIG file. If serialization throws, the error is logged, json stays null and is
     * passed on as it is, and the MD5 is still saved.
     */
    public static void saveProjectConfig(Context context, ProjectEventConfigEntity entity) {
        String json = null;
        try {
            json = JsonUtils.toString(entity);
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException", e);
        }
        // 保持Md5，保存产品的事件配置
        setMd5(context, entity.getMd5(), entity.getOrgRoot());
        PrefUtils.setStringPreferences(context, NAME_EVENT_CONFIG + entity.getOrgRoot(),
                getProjectConfigPrefsName(entity.getProjectCode(), entity.getOrgRoot()), json);
    }

    /**
     * Clears only this org root's own file, so the MD5 kept in the shared NAME_EVENT_CONFIG file
     * under KEY_MD5 plus the org root survives.
     */
    public static void clearEventConfig(Context context, String orgRoot) {
        PrefUtils.clearData(context, NAME_EVENT_CONFIG + orgRoot);
    }

    /**
     * 根据空数据获取默认值
     *
     * @param context
     * @param projectCode
     * @return
     */
    public static ProjectEventConfigEntity getEventConfigEntityByProject(Context context, String projectCode,
            String orgRoot) {
        // Looks up the requested project first, then project "0" in the same file if that string
        // is missing or empty. Returns null when neither exists, or when parsing throws an
        // IOException, which is logged.
        String json = PrefUtils.getStringPreferences(context, NAME_EVENT_CONFIG + orgRoot,
                getProjectConfigPrefsName(projectCode, orgRoot), null);

        // 获取0的默认值
        if (TextUtils.isEmpty(json)) {
            json = PrefUtils.getStringPreferences(context, NAME_EVENT_CONFIG + orgRoot,
                    getProjectConfigPrefsName(DEFAULT_PROJECT_CODE, orgRoot), null);

        }
        ProjectEventConfigEntity entity = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                entity = JsonUtils.parse(json, ProjectEventConfigEntity.class);
            } catch (IOException e) {
                LogUtils.e(TAG, "IOException", e);
            }
        }
        return entity;
    }

    /**
     * Builds the key as org root, then "key_config", then project code. Example: org root "R1" and
     * project "5" give the key "R1key_config5", read from the file "event_configR1".
     */
    private static String getProjectConfigPrefsName(String projectCode, String orgRoot) {
        return orgRoot + KEY_CONFIG + projectCode;
    }

    /**
     * 根据类型获取配置项的值
     * 
     * @param context
     * @param type
     * @param projectCode
     * @return
     */
    public static EventConfigEntity getProjectEventConfigByCode(Context context, String type, String projectCode,
            String orgRoot) {
        // Reads and parses the stored JSON again on every call.
        ProjectEventConfigEntity projectEntity = getEventConfigEntityByProject(context, projectCode, orgRoot);
        EventConfigEntity configEntity = null;
        List<EventConfigEntity> entityList = projectEntity.getEventConfig();
        if (null != entityList && entityList.size() > 0) {
            // The loop does not stop at a match, so when several entries share the event code the
            // last one wins; no match gives null.
            for (EventConfigEntity entity : entityList) {
                // equals is called on the entry's code, so each entry needs a non-null code, while
                // type itself may be null.
                if (entity.getEventCode().equals(type)) {
                    configEntity = entity;
                }
            }
        }
        return configEntity;
    }

    /**
     * One file holds the MD5 for all org roots, each under KEY_MD5 plus the org root; getSavedMd5
     * returns null if none was saved.
     */
    public static void setMd5(Context context, String md5, String orgRoot) {
        PrefUtils.setStringPreferences(context, NAME_EVENT_CONFIG, KEY_MD5 + orgRoot, md5);
    }

    public static String getSavedMd5(Context context, String orgRoot) {
        return PrefUtils.getStringPreferences(context, NAME_EVENT_CONFIG, KEY_MD5 + orgRoot, null);
    }

    /**
     * 获取所有配置的事件类型选项
     * 
     * @param mOrmHelper
     * @param context
     * @return
     */
    public static List<TypeOptionInfo> getAllProjectTypeOptions(OrmLiteSqliteOpenHelper mOrmHelper, Context context) {
        List<TypeOptionInfo> entities = new ArrayList<TypeOptionInfo>();
        List<TaskConfigGroup> configs = null;
        try {
            // A SQLException is printed and treated as no groups, which ends in an empty list.
            configs = OrmDBUtil.queryAllTaskConfigGroup(mOrmHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (configs != null && configs.size() > 0) {
            for (TaskConfigGroup group : configs) {
                int projectCode = group.getProjectCode();
                // Each group's numeric project code is turned into a string to find its stored
                // config, with the usual fallback to project "0".
                ProjectEventConfigEntity projectEntity = getEventConfigEntityByProject(context,
                        String.valueOf(projectCode), group.getOrgRoot());
                if (projectEntity != null) {
                    List<EventConfigEntity> eventConfigList = projectEntity.getEventConfig();
                    for (EventConfigEntity configEntity : eventConfigList) {
                        TypeOptionInfo option = new TypeOptionInfo(configEntity.getEventCode(), configEntity.getIcon(),
                                configEntity.getEventName(), configEntity.getOrderNum());

                        // Keeps the first option seen for each event code, in group order and then
                        // config order. Later duplicates from other projects are dropped even when
                        // their name, icon or order differ.
                        boolean needAdd = true;

                        for (TypeOptionInfo opt : entities) {
                            if (opt.getEventCode().equals(configEntity.getEventCode())) {
                                needAdd = false;
                            }
                        }

                        if (needAdd) {
                            entities.add(option);
                        }

                    }
                }
            }
        }

        // Sorted by TypeOptionInfo's own ordering.
        Collections.sort(entities);

        // The icon maps are filled here even when no options were found, because they hold fixed
        // entries.
        initIconsMap();
        initNightIconsMap();
        initServerIconsMap();
        initServerIconsNightMap();

        return entities;
    }

    /**
     * 获取事件类型数据
     * 
     * @param context
     * @return
     */
    public static List<EventType> getEventTypes(Context context) {
        List<EventType> eventTypeData = new ArrayList<EventType>();
        // Options always come from project "0" under the current user's org root.
        List<TypeOptionInfo> optionList = getEventTypeOptionsByProject(context, DEFAULT_PROJECT_CODE,
                EntityManager.getOrgRoot(context));
        if (null != optionList && optionList.size() > 0) { // "0"统一默认所有流程
            for (TypeOptionInfo typeOptionInfo : optionList) {
                EventType eventType = new EventType();
                eventType.setName(typeOptionInfo.getEventName());
                eventType.setType(typeOptionInfo.getEventCode());
                eventType.setIcon(typeOptionInfo.getIcon());
                // Reads and parses the same project "0" config again for each option to find the
                // entry for this event code.
                EventConfigEntity configEntity = EventConfigManager.getProjectEventConfigByCode(context,
                        eventType.getType(), DEFAULT_PROJECT_CODE, EntityManager.getOrgRoot(context));
                String bindKey2 = null;
                if (configEntity != null && !TextUtils.isEmpty(configEntity.getBindKey())) {
                    String bindKey = null;
                    // A "|" splits bindKey at its first occurrence into a primary and a secondary
                    // setting key. Example: "k1|k2" gives "k1" and "k2", and "a|b|c" gives "a" and
                    // "b|c". Without a "|", bindKey2 stays null and only the primary key is
                    // matched.
                    int index = configEntity.getBindKey().indexOf("|");
                    if (index != -1) { // 带有区分类型事件
                        bindKey = configEntity.getBindKey().substring(0, index);
                        bindKey2 = configEntity.getBindKey().substring(index + 1, configEntity.getBindKey().length());
                    } else {
                        bindKey = configEntity.getBindKey();
                    }
                    List<EventSetEntity> sets = new ArrayList<EventSetEntity>();
                    if (null != configEntity) {
                        sets = configEntity.getEventSetList();
                    }
                    // Every setting is checked against both keys; when several settings match,
                    // later ones overwrite the fields written by earlier ones.
                    for (EventSetEntity eventSetEntity : sets) {
                        if (bindKey.equals(eventSetEntity.getKey())) {
                            // A select or radio setting is applied only when it carries an options
                            // list. A setting of any other type that matches bindKey leaves the
                            // EventType unchanged.
                            if (eventSetEntity.getType().equals(INPUT_TYPE_SELECT)
                                    || eventSetEntity.getType().equals(INPUT_TYPE_RADIO)) {
                                List<String> options = eventSetEntity.getOptions();
                                if (null != options) {
                                    eventType.setItems(options);
                                    eventType.setKey(eventSetEntity.getKey());
                                    eventType.setSetType(eventSetEntity.getType());
                                }
                            } else if (eventSetEntity.getType().equals(INPUT_TYPE_NUMBER)) {
                                eventType.setUnit(eventSetEntity.getUnit());
                                eventType.setSetType(eventSetEntity.getType());
                                eventType.setKey(eventSetEntity.getKey());
                                eventType.setSetName(eventSetEntity.getName());
                            }
                        }
                        if (!TextUtils.isEmpty(bindKey2) && bindKey2.equals(eventSetEntity.getKey())) { // 带有区分类型事件
                            if (eventSetEntity.getType().equals(INPUT_TYPE_NUMBER)) { // 目前只在数字输入类型下做区分类型处理
                                eventType.setSetName2(eventSetEntity.getName());
                                eventType.setUnit2(eventSetEntity.getUnit());
                                eventType.setSetType2(eventSetEntity.getType());
                                eventType.setKey2(eventSetEntity.getKey());
                            }
                        }
                    }
                }
                // Every option produces an EventType, even one with no config entry or bindKey,
                // which then carries only its name, type and icon.
                eventTypeData.add(eventType);
            }
        }
        return eventTypeData;
    }

    /**
     * 根据项目code查询本地数据库对应配置数据
     *
     * @param context
     * @param projectCode
     * @return
     */
    public static List<TypeOptionInfo> getEventTypeOptionsByProject(Context context, String projectCode,
            String orgRoot) {
        // Stores the context in a static field; getEventIcon, getServerEventIcon and
        // getNullEventIcon read the theme through it.
        mContext = context;
        List<TypeOptionInfo> entities = new ArrayList<TypeOptionInfo>();
        ProjectEventConfigEntity configs = getEventConfigEntityByProject(context, projectCode, orgRoot);
        if (configs != null) {
            List<EventConfigEntity> eventConfigList = configs.getEventConfig();
            // Unlike getAllProjectTypeOptions, this path does not remove duplicate event codes.
            for (EventConfigEntity configEntity : eventConfigList) {
                TypeOptionInfo option = new TypeOptionInfo(configEntity.getEventCode(), configEntity.getIcon(),
                        configEntity.getEventName(), configEntity.getOrderNum());
                entities.add(option);
            }
            Collections.sort(entities);
            // The maps are filled only when a config was found, so a call that finds no stored
            // config leaves them empty for the icon lookups.
            initIconsMap();
            initNightIconsMap();
            initServerIconsMap();
            initServerIconsNightMap();
        }
        return entities;
    }

    /**
     * 初始化Icon对应的id
     */
    private static void initIconsMap() {
        // Filled once, since the isEmpty check skips later calls. The keys are BKDRHash values of
        // the event codes, so getEventIcon must hash a code the same way to find its entry.
        if (mIconsMap.isEmpty()) {
            mIconsMap.put(BKDRHash("event001"), R.drawable.event_weather_selector);
            mIconsMap.put(BKDRHash("event006"), R.drawable.event_accident_selector);
            mIconsMap.put(BKDRHash("event004"), R.drawable.event_overload_selector);
            mIconsMap.put(BKDRHash("event003"), R.drawable.event_traffic_selector);
            mIconsMap.put(BKDRHash("event002"), R.drawable.event_traffic_jam_selector);
            mIconsMap.put(BKDRHash("event007"), R.drawable.event_ico_you_selector);
            mIconsMap.put(BKDRHash("event008"), R.drawable.event_icon_cost_selector);
            mIconsMap.put(BKDRHash("event051"), R.drawable.event_icon_depart_selector);
            mIconsMap.put(BKDRHash("event052"), R.drawable.event_icon_arrive_selector);
        }
    }

    /**
     * 初始化Icon对应的id(夜间模式)
     */
    private static void initNightIconsMap() {
        // Night drawables for the same nine event codes, keyed with the same hashing.
        if (mNightIconsMap.isEmpty()) {
            mNightIconsMap.put(BKDRHash("event001"), R.drawable.ngt_event_weather_selector);
            mNightIconsMap.put(BKDRHash("event006"), R.drawable.ngt_event_accident_selector);
            mNightIconsMap.put(BKDRHash("event004"), R.drawable.ngt_event_overload_selector);
            mNightIconsMap.put(BKDRHash("event003"), R.drawable.ngt_event_traffic_selector);
            mNightIconsMap.put(BKDRHash("event002"), R.drawable.ngt_event_traffic_jam_selector);
            mNightIconsMap.put(BKDRHash("event007"), R.drawable.ngt_event_ico_you_selector);
            mNightIconsMap.put(BKDRHash("event008"), R.drawable.ngt_event_icon_cost_selector);
            mNightIconsMap.put(BKDRHash("event051"), R.drawable.ngt_event_icon_depart_selector);
            mNightIconsMap.put(BKDRHash("event052"), R.drawable.ngt_event_icon_arrive_selector);
        }
    }

    /**
     * 初始化服务器对应图标key值与客户端ID的Map（日间模式）
     */

    private static void initServerIconsMap() {
        // Filled once; keyed by the raw server icon key strings.
        if (mServerIcons.isEmpty()) {
            mServerIcons.put(EVENT_ICON_001, R.drawable.event_icon_001_selector);
            mServerIcons.put(EVENT_ICON_002, R.drawable.event_icon_002_selector);
            mServerIcons.put(EVENT_ICON_003, R.drawable.event_icon_003_selector);
            mServerIcons.put(EVENT_ICON_004, R.drawable.event_icon_004_selector);
            mServerIcons.put(EVENT_ICON_005, R.drawable.event_icon_005_selector);
            mServerIcons.put(EVENT_ICON_006, R.drawable.event_icon_006_selector);
            mServerIcons.put(EVENT_ICON_007, R.drawable.event_icon_007_selector);
            mServerIcons.put(EVENT_ICON_008, R.drawable.event_icon_008_selector);
            mServerIcons.put(EVENT_ICON_009, R.drawable.event_icon_009_selector);
            mServerIcons.put(EVENT_ICON_010, R.drawable.event_icon_010_selector);
            mServerIcons.put(EVENT_ICON_011, R.drawable.event_icon_011_selector);
            mServerIcons.put(EVENT_ICON_012, R.drawable.event_icon_012_selector);
            mServerIcons.put(EVENT_ICON_013, R.drawable.event_icon_013_selector);
            mServerIcons.put(EVENT_ICON_014, R.drawable.event_icon_014_selector);
            mServerIcons.put(EVENT_ICON_015, R.drawable.event_icon_015_selector);
            mServerIcons.put(EVENT_ICON_016, R.drawable.event_icon_016_selector);
            mServerIcons.put(EVENT_ICON_017, R.drawable.event_icon_017_selector);
            mServerIcons.put(EVENT_ICON_018, R.drawable.event_icon_018_selector);
            mServerIcons.put(EVENT_ICON_019, R.drawable.event_icon_019_selector);
            mServerIcons.put(EVENT_ICON_020, R.drawable.event_icon_020_selector);
            mServerIcons.put(EVENT_ICON_021, R.drawable.event_icon_021_selector);
            mServerIcons.put(EVENT_ICON_022, R.drawable.event_icon_022_selector);
        }
    }

    /**
     * 初始化服务器对应图标key值与客户端ID的Map（夜间模式）
     */

    private static void initServerIconsNightMap() {
        // Night version of initServerIconsMap with the same 22 keys.
        if (mServerIconsNight.isEmpty()) {
            mServerIconsNight.put(EVENT_ICON_001, R.drawable.ngt_event_icon_001_selector);
            mServerIconsNight.put(EVENT_ICON_002, R.drawable.ngt_event_icon_002_selector);
            mServerIconsNight.put(EVENT_ICON_003, R.drawable.ngt_event_icon_003_selector);
            mServerIconsNight.put(EVENT_ICON_004, R.drawable.ngt_event_icon_004_selector);
            mServerIconsNight.put(EVENT_ICON_005, R.drawable.ngt_event_icon_005_selector);
            mServerIconsNight.put(EVENT_ICON_006, R.drawable.ngt_event_icon_006_selector);
            mServerIconsNight.put(EVENT_ICON_007, R.drawable.ngt_event_icon_007_selector);
            mServerIconsNight.put(EVENT_ICON_008, R.drawable.ngt_event_icon_008_selector);
            mServerIconsNight.put(EVENT_ICON_009, R.drawable.ngt_event_icon_009_selector);
            mServerIconsNight.put(EVENT_ICON_010, R.drawable.ngt_event_icon_010_selector);
            mServerIconsNight.put(EVENT_ICON_011, R.drawable.ngt_event_icon_011_selector);
            mServerIconsNight.put(EVENT_ICON_012, R.drawable.ngt_event_icon_012_selector);
            mServerIconsNight.put(EVENT_ICON_013, R.drawable.ngt_event_icon_013_selector);
            mServerIconsNight.put(EVENT_ICON_014, R.drawable.ngt_event_icon_014_selector);
            mServerIconsNight.put(EVENT_ICON_015, R.drawable.ngt_event_icon_015_selector);
            mServerIconsNight.put(EVENT_ICON_016, R.drawable.ngt_event_icon_016_selector);
            mServerIconsNight.put(EVENT_ICON_017, R.drawable.ngt_event_icon_017_selector);
            mServerIconsNight.put(EVENT_ICON_018, R.drawable.ngt_event_icon_018_selector);
            mServerIconsNight.put(EVENT_ICON_019, R.drawable.ngt_event_icon_019_selector);
            mServerIconsNight.put(EVENT_ICON_020, R.drawable.ngt_event_icon_020_selector);
            mServerIconsNight.put(EVENT_ICON_021, R.drawable.ngt_event_icon_021_selector);
            mServerIconsNight.put(EVENT_ICON_022, R.drawable.ngt_event_icon_022_selector);
        }
    }

    /**
     * 得到一个字符串的BKDR hash值
     * 
     * @param str
     * @return
     */
    public static long BKDRHash(String str) {
        // Multiplies the running hash by 131 and adds each char's code, in long arithmetic that
        // wraps silently on overflow. Example: "ab" gives 97*131+98 = 12805. An empty string gives
        // 0, and a null string throws NullPointerException.
        long seed = 131L;
        long hash = 0L;
        for (int i = 0; i < str.length(); i++) {
            hash = (hash * seed + (long)str.charAt(i));
        }
        return hash;
    }

    /**
     * 根据信息编号获取对应图标
     * 
     * @param eventCode
     *            信息编号
     * @return int id
     */
    public static int getEventIcon(String eventCode) {
        if (TextUtils.isEmpty(eventCode)) {
            return getNullEventIcon();
        } else {
            // Any theme other than the day theme uses the night map.
            int theme = ThemeManager.getInstance(mContext).getCurrentTheme();
            if (theme == R.style.Theme_cmt_day) {
                // 日间模式
                if (mIconsMap.containsKey(BKDRHash(eventCode))) {
                    return mIconsMap.get(BKDRHash(eventCode));
                }
            } else {
                // 夜间模式
                if (mNightIconsMap.containsKey(BKDRHash(eventCode))) {
                    return mNightIconsMap.get(BKDRHash(eventCode));
                }
            }
            // Codes missing from the map, including all codes while the maps are still unfilled,
            // fall back to the theme's empty icon.
            return getNullEventIcon();
        }
    }

    /**
     * 根据图标key值获取对应图标
     * 
     * @param iconKey
     *            图标key值
     * @return int id
     */
    public static int getServerEventIcon(String iconKey) {
        // Chooses the theme the same way as getEventIcon but looks up the raw key string; empty,
        // unknown or not-yet-loaded keys give the empty icon.
        if (TextUtils.isEmpty(iconKey)) {
            return getNullEventIcon();
        } else {
            int theme = ThemeManager.getInstance(mContext).getCurrentTheme();
            if (theme == R.style.Theme_cmt_day) {
                // 日间模式
                if (mServerIcons.containsKey(iconKey)) {
                    return mServerIcons.get(iconKey);
                }
            } else {
                // 夜间模式
                if (mServerIconsNight.containsKey(iconKey)) {
                    return mServerIconsNight.get(iconKey);
                }
            }
            return getNullEventIcon();
        }

    }

    /**
     * 无事件图标
     */
    public static int getNullEventIcon() {
        // Only the day theme gets the day drawable; every other theme gets the night one.
        int theme = ThemeManager.getInstance(mContext).getCurrentTheme();
        if (theme == R.style.Theme_cmt_day) {
            return R.drawable.event_icon_null_normal;
        } else {
            return R.drawable.ngt_event_icon_null_normal;
        }
    }

}
