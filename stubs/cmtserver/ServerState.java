// Stands in for the app's remote server: its in-memory data, loaded from seed.json.
package cmtserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, orgs, task and event configs, app/base config and upgrade info. Tests change it through
 * the public methods; handlers read and change it while holding its lock.
 */
public class ServerState {

    /** A driver account. Public fields, read from seed.json by name. */
    public static class User {
        public String phone, password, uid, secret, token, name;
        public String orgroot, orgcode, orgname, carnum, gpsid, gpsno, remark;
        public int theme;
        public List<String> orglist = new ArrayList<String>();
        /** When set, a login must carry the code from sendloginsmscode (force login). */
        public boolean forceLogin;

        /** The user as the app's UserInfoEntity reads it. */
        public Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("uid", uid);
            json.put("secret", secret);
            json.put("tokencode", token);
            json.put("orgroot", orgroot);
            json.put("orgcode", orgcode);
            json.put("orgname", orgname);
            json.put("phone", phone);
            json.put("name", name);
            json.put("remark", remark);
            json.put("gpsid", gpsid);
            json.put("gpsno", gpsno);
            json.put("carnum", carnum);
            json.put("orglist", orglist);
            json.put("theme", theme);
            return json;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
    private final Map<String, Map<String, Object>> mOrgs = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> mTaskConfigs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> mEventProjects = new ArrayList<Map<String, Object>>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private Map<String, Object> mAppConfig;
    private Map<String, Object> mBaseConfig;
    private int mLatestVersion;
    private boolean mForcible;
    private String mUpgradeDesc;
    private Integer mNextLoginCode;
    private final Map<Class<?>, Object> mAreas = new HashMap<Class<?>, Object>();

    /** Reads resource /cmtserver/seed.json (or stubs/cmtserver/seed.json from the working dir). */
    @SuppressWarnings("unchecked")
    public static ServerState fromSeed() throws IOException {
        InputStream in = ServerState.class.getResourceAsStream("/cmtserver/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/cmtserver/seed.json"));
        }
        Map<String, Object> seed;
        try {
            seed = CmtServer.MAPPER.readValue(in, Map.class);
        } finally {
            in.close();
        }
        ServerState state = new ServerState();
        for (Map<String, Object> org : (List<Map<String, Object>>) seed.get("orgs")) {
            state.mOrgs.put((String) org.get("orgroot"), org);
        }
        for (Object user : (List<Object>) seed.get("users")) {
            state.putUser(CmtServer.MAPPER.convertValue(user, User.class));
        }
        for (Map<String, Object> config : (List<Map<String, Object>>) seed.get("taskconfigs")) {
            for (String list : new String[] {"statusconfig", "tasklistconfig", "fieldsconfig"}) {
                if (config.get(list) == null) {
                    config.put(list, new ArrayList<Object>());
                }
            }
            if (config.get("pointsconfig") == null) {
                config.put("pointsconfig", new LinkedHashMap<String, Object>());
            }
            state.mTaskConfigs.add(config);
        }
        state.mEventProjects.addAll((List<Map<String, Object>>) seed.get("eventconfigs"));
        state.mAppConfig = (Map<String, Object>) seed.get("appconfig");
        state.mBaseConfig = (Map<String, Object>) seed.get("baseconfig");
        Map<String, Object> upgrade = (Map<String, Object>) seed.get("upgrade");
        state.setUpgrade((Integer) upgrade.get("versioncode"), Integer.valueOf(1).equals(upgrade.get("forcible")),
                (String) upgrade.get("desc"));
        return state;
    }

    /** The state one area's methods keep for this server (made on first use with its no-arg constructor). */
    public synchronized <T> T area(Class<T> cls) {
        Object area = mAreas.get(cls);
        if (area == null) {
            try {
                area = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            mAreas.put(cls, area);
        }
        return cls.cast(area);
    }

    public synchronized User putUser(User user) {
        if (user.secret == null) {
            user.secret = randomHex();
        }
        mUsers.put(user.phone, user);
        return user;
    }

    /** A new user in an org of the seed (or any org root), with a fresh uid and secret. */
    public synchronized User addUser(String phone, String password, String name, String orgroot) {
        User user = new User();
        user.phone = phone;
        user.password = password;
        user.name = name;
        user.uid = String.valueOf(100001 + mUsers.size());
        while (userByUid(user.uid) != null) {
            user.uid = String.valueOf(Long.parseLong(user.uid) + 1);
        }
        user.orgroot = orgroot;
        Map<String, Object> org = mOrgs.get(orgroot);
        if (org != null) {
            user.orgcode = (String) org.get("orgcode");
            user.orgname = (String) org.get("orgname");
        }
        user.orglist.add(orgroot);
        return putUser(user);
    }

    public synchronized User user(String phone) {
        return phone == null ? null : mUsers.get(phone);
    }

    public synchronized User userByUid(String uid) {
        for (User user : mUsers.values()) {
            if (uid != null && uid.equals(user.uid)) {
                return user;
            }
        }
        return null;
    }

    /** Issues a new token to the user (each login does this). */
    public synchronized String newToken(User user) {
        user.token = randomHex();
        return user.token;
    }

    /** Makes and keeps a 6-digit SMS code for this phone (no SMS is sent). */
    public synchronized String issueSmsCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        mSmsCodes.put(phone, code);
        return code;
    }

    /** The last code issued for this phone, as the user would read it from the SMS. */
    public synchronized String smsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    public synchronized void clearSmsCode(String phone) {
        mSmsCodes.remove(phone);
    }

    /** The next login with a right password answers this code once; 1105 starts a force login. */
    public synchronized void setNextLoginCode(int code) {
        mNextLoginCode = code;
    }

    public synchronized Integer takeNextLoginCode() {
        Integer code = mNextLoginCode;
        mNextLoginCode = null;
        return code;
    }

    public synchronized void setUpgrade(int versionCode, boolean forcible, String desc) {
        mLatestVersion = versionCode;
        mForcible = forcible;
        mUpgradeDesc = desc;
    }

    public synchronized int latestVersion() {
        return mLatestVersion;
    }

    public synchronized boolean forcible() {
        return mForcible;
    }

    public synchronized String upgradeDesc() {
        return mUpgradeDesc;
    }

    public synchronized Map<String, Object> org(String orgroot) {
        return mOrgs.get(orgroot);
    }

    public synchronized Map<String, Object> appConfig() {
        return mAppConfig;
    }

    public synchronized Map<String, Object> baseConfig() {
        return mBaseConfig;
    }

    /** Task configs (one per project and task type) of an org root; the live maps. */
    public synchronized List<Map<String, Object>> taskConfigs(String orgroot) {
        return byOrg(mTaskConfigs, orgroot);
    }

    /** Event configs (one per project; project code "0" is the default) of an org root. */
    public synchronized List<Map<String, Object>> eventProjects(String orgroot) {
        return byOrg(mEventProjects, orgroot);
    }

    private static List<Map<String, Object>> byOrg(List<Map<String, Object>> all, String orgroot) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : all) {
            if (orgroot != null && orgroot.equals(item.get("orgroot"))) {
                found.add(item);
            }
        }
        return found;
    }

    /** 32 random hex digits. */
    static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return CmtServer.md5(b);
    }
}
