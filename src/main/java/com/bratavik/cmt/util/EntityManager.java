/*
 * Keeps process-wide static caches of the signed-in user, the app config and the base config, and
 * fills each one from local storage the first time it is read. The user is loaded from the ORM
 * database row marked current. The user's org list is kept in preferences under a key that ends
 * with the current user ID, so whichever user is cached when a save runs decides where the list is
 * written. Both configs are parsed from JSON strings held in the "cmt_prefs" preferences, and the
 * setters replace a cache without writing anything.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.text.TextUtils;

import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.UserInfo;
import com.bratavik.cmt.entity.AppConfig;
import com.bratavik.cmt.entity.AppConfigEntity;
import com.bratavik.cmt.entity.BaseConfigEntity;
import com.bratavik.cmt.entity.BaseConfigResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 管理实体对象，保存当前app中所用到的实体
 * 
 */
public class EntityManager {

    private static final String TAG = "EntityManager";

    /**
     * Name of the preferences file that holds every user's org-list entry; the per-user key is
     * KEY_ORG_LIST followed by the user ID.
     */
    public static final String KEY_USER_NAME = "KeyUserInfoName";

    public static final String KEY_ORG_LIST = "KeyOrgList";

    private static UserInfoEntity sUser;

    private static AppConfig sAppConfig;

    private static BaseConfigEntity sBaseConfig;

    /**
     * These getters go through getUser so the cache is loaded first, and they return "" when there
     * is no current user.
     */
    public static String getOrgRoot(Context context) {
        return (getUser(context) != null) ? sUser.getOrgRoot() : "";
    }

    public static String getUserID(Context context) {
        return (getUser(context) != null) ? sUser.getUserId() : "";
    }

    public static String getPhone(Context context) {
        return (getUser(context) != null) ? sUser.getPhone() : "";
    }

    /**
     * Returns the cached user's list if there is one, otherwise the set saved for the current user
     * ID, otherwise a one-item list holding the org root. Example: with no cached list and nothing
     * saved, the result is [orgRoot], which is [""] when there is no user at all. A list read back
     * from preferences comes from a set, so its original order is lost.
     */
    public static ArrayList<String> getOrgList(Context context) {
        ArrayList<String> list = null;

        // 优先取缓存
        if (getUser(context) != null) {
            list = sUser.getOrgList();
        }

        // 若无缓存，再取本地配置
        if (list == null) {
            Set<String> listSet = PrefUtils.getStringSetPreferences(context, KEY_USER_NAME, KEY_ORG_LIST
                    + getUserID(context), new HashSet<String>());

            list = new ArrayList<String>(listSet);
        }

        // 若都不存在才使用默认
        if (list.isEmpty()) {
            list.add(getOrgRoot(context));
        }

        return list;
    }

    /**
     * 保存用户信息
     * 
     * @throws SQLException
     */
    public static void saveUserInfo(final Context context, UserInfoEntity entity, final int isCurrent)
            throws SQLException {
        // A null entity is ignored. setUser runs first, so saveOrgList builds its key from this
        // user's ID.
        if (entity != null) {
            setUser(entity);
            // 保存组织列表集合
            saveOrgList(context, entity.getOrgList());

            // 保存用户的其他信息
            UserInfo userInfo = entity.toDao();
            userInfo.setIsCurrent(isCurrent);
            // Takes the helper held by TaskUtils instead of acquiring one from OpenHelperManager,
            // so nothing is released here.
            final OrmDBHelper ormHelper = (OrmDBHelper) TaskUtils.getInstance().getOrmHelper();
            OrmDBUtil.saveUserInfo(ormHelper, userInfo);
        }
    }

    /**
     * 更新当前用户
     * 
     * @param user
     * @throws SQLException
     */
    public static void updateCurrentUser(Context context, UserInfoEntity user) throws SQLException {
        // The org list is saved under the key of the user who is already cached, and the nested
        // call stamps that user's ID onto the row, before setUser swaps the cache. The ID inside
        // the passed entity is used for neither step.
        if (user != null) {
            // 保存组织列表集合
            saveOrgList(context, user.getOrgList());

            // 保存用户的其他信息
            UserInfo userInfo = user.toDao();
            updateCurrentUser(context, userInfo, 1);

            setUser(user);
        }
    }

    /**
     * Overwrites the row's user ID with the current user's ID, or "" when there is none, whatever
     * ID the object held before.
     */
    public static void updateCurrentUser(Context context, UserInfo user, int isCurrent) throws SQLException {
        if (user != null) {
            user.setUserId(getUserID(context));
            user.setIsCurrent(isCurrent);
            final OrmDBHelper ormHelper = (OrmDBHelper) TaskUtils.getInstance().getOrmHelper();
            OrmDBUtil.saveUserInfo(ormHelper, user);
        }
    }

    /**
     * 保存组织列表集合
     */
    public static void saveOrgList(Context context, ArrayList<String> list) {
        saveOrgList(context, list, null);
    }

    /**
     * 保存组织列表集合
     */
    public static void saveOrgList(Context context, ArrayList<String> list, String orgRoot) {
        // A null list is ignored. A non-empty orgRoot that is missing is appended to the caller's
        // own list. An empty list writes nothing and leaves any earlier saved set in place.
        // Duplicates collapse: ["a","a","b"] with root "c" is stored as {a,b,c}.
        if (list != null) {
            if (!TextUtils.isEmpty(orgRoot) && !list.contains(orgRoot)) {
                list.add(orgRoot);
            }

            if (!list.isEmpty()) {
                final HashSet<String> listSet = new HashSet<String>(list);
                PrefUtils.setStringSetPreferences(context, KEY_USER_NAME, KEY_ORG_LIST + getUserID(context), listSet);
            }
        }
    }

    /**
     * The database is queried only while the cache is null. If there is no current row, or a
     * SQLException is thrown (it is logged), the method returns null and the next call queries
     * again.
     */
    public static UserInfoEntity getUser(Context context) {
        OrmDBHelper ormHelper = null;
        if (sUser == null) {
            ormHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
            try {
                UserInfo userInfo = OrmDBUtil.getCurrentUser(ormHelper);
                if (userInfo != null) {
                    sUser = userInfo.toUserInfoEntity();
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException where get user");
            }
        }
        // 仅在获取过helper时释放
        if (ormHelper != null) {
            OpenHelperManager.releaseHelper();
        }
        return sUser;
    }

    public static void setUser(UserInfoEntity user) {
        sUser = user;
    }

    /**
     * Returns the cache only and never reads preferences; the Context overload is the one that
     * loads it.
     */
    public static BaseConfigEntity getBaseConfig() {
        return sBaseConfig;
    }

    /**
     * Only a successful parse is cached. An empty stored string returns null straight away, and a
     * failing parse is logged and returns null, so both cases are tried again on the next call.
     */
    public static AppConfig getAppConfig(Context context) {
        if (sAppConfig == null) {
            // 从本地配置中取
            String json = PrefUtils.getStringPreferences(context, "cmt_prefs", "key_app_config_json",
                    "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                AppConfigEntity entity = JsonUtils.parse(json, AppConfigEntity.class);
                sAppConfig = entity.getAppConfig();

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
            }
        }
        return sAppConfig;
    }

    public static void setAppConfig(AppConfig config) {
        sAppConfig = config;
    }

    /**
     * Loads lazily in the same way as getAppConfig, but from the "key_cmt_config_json" entry.
     */
    public static BaseConfigEntity getBaseConfig(Context context) {
        if (sBaseConfig == null) {
            // 从本地配置中取
            String json = PrefUtils.getStringPreferences(context, "cmt_prefs", "key_cmt_config_json",
                    "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                BaseConfigResponseEntity entity = JsonUtils.parse(json, BaseConfigResponseEntity.class);
                sBaseConfig = entity.getBaseConfig();

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
            }

        }
        return sBaseConfig;
    }

    public static void setBaseConfig(BaseConfigEntity config) {
        sBaseConfig = config;
    }

}
