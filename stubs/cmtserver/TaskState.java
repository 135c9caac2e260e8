// Stands in for the app's remote server: the tasks of each driver, with their points, cargo and status log.
package cmtserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tasks per user, each a map with the keys the app's TaskInfoEntity reads ("taskid", "taskcode",
 * "projectcode", "currstatus", "orgroot", "points", "cargoinfo", "statuslog", ...). Obtained with
 * {@code r.state().area(TaskState.class)}; handlers call it while holding the ServerState lock,
 * tests call it between requests. Seeded with four tasks for uid 100001 (org ORG001, project 101).
 */
public class TaskState {

    public static final String SEED_UID = "100001";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, List<Map<String, Object>>> mTasks = new LinkedHashMap<String, List<Map<String, Object>>>();
    private int mNextId = 1;
    private int mPhotoCount;
    private final Map<String, List<Map<String, Object>>> mPendingPhotos = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, String> mSignCodes = new HashMap<String, String>();
    private final Map<String, String> mSignPhones = new HashMap<String, String>();

    public TaskState() {
        String[][] seed = {
                {"北京分拨中心", "天津分拨中心", "1000", "YD10001,YD10002"},
                {"北京分拨中心", "石家庄分拨中心", "2000", "YD10003"},
                {"北京分拨中心", "济南分拨中心", "1000", "YD10004"},
                {"北京分拨中心", "沈阳分拨中心", "5000", "YD10005"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < seed.length; i++) {
            Map<String, Object> task = new LinkedHashMap<String, Object>();
            task.put("startpoint", seed[i][0]);
            task.put("endpoint", seed[i][1]);
            task.put("currstatus", Integer.valueOf(seed[i][2]));
            task.put("ordernum", seed[i][3]);
            task.put("tasktime", time(now - (i + 1) * 3600000L));
            List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
            points.add(point(1, 1, "S00" + (i + 1), seed[i][0], 39.90, 116.40));
            points.add(point(2, 2, "P00" + (i + 1), "廊坊服务区", 39.52, 116.70));
            points.add(point(3, 3, "E00" + (i + 1), seed[i][1], 39.08, 117.20));
            task.put("points", points);
            List<Map<String, Object>> cargo = new ArrayList<Map<String, Object>>();
            cargo.add(cargo("C" + (i + 1) + "01", "日用百货", 10, 120));
            task.put("cargoinfo", cargoInfo(seed[i][3].split(",")[0], cargo));
            addTask(SEED_UID, "ORG001", task);
        }
    }

    /** Adds a task for this user (fills taskid, taskcode, project, org, status and times when absent). */
    public synchronized Map<String, Object> addTask(ServerState.User user, Map<String, Object> task) {
        if (task.get("orgcode") == null) {
            task.put("orgcode", user.orgcode);
        }
        if (task.get("postmanname") == null) {
            task.put("postmanname", user.name);
        }
        if (task.get("carnum") == null) {
            task.put("carnum", user.carnum);
        }
        return addTask(user.uid, user.orgroot, task);
    }

    private Map<String, Object> addTask(String uid, String orgroot, Map<String, Object> task) {
        int n = mNextId++;
        putIfAbsent(task, "taskid", "T" + (9000 + n));
        putIfAbsent(task, "taskcode", "RW2026" + String.format("%04d", n));
        putIfAbsent(task, "ordercode", "GD" + String.format("%04d", n));
        putIfAbsent(task, "project", "干线运输");
        putIfAbsent(task, "projectcode", 101);
        putIfAbsent(task, "tasktype", "trunktask");
        putIfAbsent(task, "orgroot", orgroot);
        putIfAbsent(task, "orgcode", orgroot);
        putIfAbsent(task, "currstatus", 1000);
        putIfAbsent(task, "resetting", 0);
        putIfAbsent(task, "tasktime", time(System.currentTimeMillis()));
        putIfAbsent(task, "points", new ArrayList<Object>());
        putIfAbsent(task, "cargoinfo", new ArrayList<Object>());
        putIfAbsent(task, "statuslog", new ArrayList<Object>());
        putIfAbsent(task, "userId", uid);
        try {
            long millis = format().parse(String.valueOf(task.get("tasktime"))).getTime();
            // The app's date search compares this with the picked day in seconds.
            task.put("tasktimeinstamp", millis / 1000);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("tasktime must be yyyy-MM-dd HH:mm:ss", e);
        }
        List<Map<String, Object>> tasks = mTasks.get(uid);
        if (tasks == null) {
            tasks = new ArrayList<Map<String, Object>>();
            mTasks.put(uid, tasks);
        }
        tasks.add(task);
        return task;
    }

    /** The live task with this id, or null. */
    public synchronized Map<String, Object> task(String taskid) {
        for (List<Map<String, Object>> tasks : mTasks.values()) {
            for (Map<String, Object> task : tasks) {
                if (task.get("taskid").equals(taskid)) {
                    return task;
                }
            }
        }
        return null;
    }

    /** The user's tasks (the live list), newest task time first. */
    public synchronized List<Map<String, Object>> tasks(String uid) {
        List<Map<String, Object>> tasks = mTasks.get(uid);
        if (tasks == null) {
            tasks = new ArrayList<Map<String, Object>>();
            mTasks.put(uid, tasks);
        }
        tasks.sort((a, b) -> String.valueOf(b.get("tasktime")).compareTo(String.valueOf(a.get("tasktime"))));
        return tasks;
    }

    /** Takes the task away from its driver (reassigned): the detail call then answers no task. */
    public synchronized Map<String, Object> remove(String taskid) {
        Map<String, Object> task = task(taskid);
        for (List<Map<String, Object>> tasks : mTasks.values()) {
            tasks.remove(task);
        }
        return task;
    }

    public static int status(Map<String, Object> task) {
        return ((Number) task.get("currstatus")).intValue();
    }

    /** Sets the status and adds a status log entry (as the app's StatusLogEntity reads it). */
    @SuppressWarnings("unchecked")
    public synchronized void setStatus(Map<String, Object> task, int status, String opttime, Map<String, Object> log) {
        task.put("currstatus", status);
        task.put("passstatustime", opttime);
        log.put("statuscode", status);
        log.put("operationtime", opttime);
        List<Map<String, Object>> pending = mPendingPhotos.remove(task.get("taskid") + "/" + status);
        if (pending != null) {
            TaskState.<Map<String, Object>>list(log, "photolist").addAll(pending);
        }
        ((List<Object>) task.get("statuslog")).add(log);
    }

    /** Makes and keeps a 6-digit code for the signer of this task (the SMS itself is not sent). */
    public synchronized String issueSignCode(String taskid, String mobile) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        mSignCodes.put(taskid, code);
        mSignPhones.put(taskid, mobile);
        return code;
    }

    /** The last code sent for this task's signer, as the signer reads it from the SMS. */
    public synchronized String signCode(String taskid) {
        return mSignCodes.get(taskid);
    }

    /** The phone the last code for this task went to. */
    public synchronized String signPhone(String taskid) {
        return mSignPhones.get(taskid);
    }

    /** Keeps an uploaded photo (or signature) of the task and returns the path the server serves it at. */
    public synchronized String putPhoto(CmtServer server, Map<String, Object> task, byte[] jpeg) {
        String path = "/photos/" + task.get("taskid") + "/" + (++mPhotoCount) + ".jpg";
        server.putFile(path, jpeg);
        return path;
    }

    /** Photos sent for a status the task has not reached yet; they join its log entry when it comes. */
    public synchronized List<Map<String, Object>> pendingPhotos(Map<String, Object> task, String status) {
        String key = task.get("taskid") + "/" + status;
        if (!mPendingPhotos.containsKey(key)) {
            mPendingPhotos.put(key, new ArrayList<Map<String, Object>>());
        }
        return mPendingPhotos.get(key);
    }

    /** The list under this key of a map, made empty when absent. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> list(Map<String, Object> map, String key) {
        if (map.get(key) == null) {
            map.put(key, new ArrayList<T>());
        }
        return (List<T>) map.get(key);
    }

    /** The point with this site code on the task, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> point(Map<String, Object> task, String sitecode) {
        for (Map<String, Object> point : (List<Map<String, Object>>) task.get("points")) {
            if (String.valueOf(point.get("sitecode")).equals(sitecode)) {
                return point;
            }
        }
        return null;
    }

    /**
     * A path point as the app's PathInfoEntity reads it: type 1 the start (left once), 2 a stop on
     * the way (reached, then left), 3 the end (reached once); times -1 until the driver reports them.
     */
    public static Map<String, Object> point(int number, int type, String sitecode, String name, double lat, double lng) {
        Map<String, Object> point = new LinkedHashMap<String, Object>();
        point.put("number", number);
        point.put("id", sitecode);
        point.put("sitecode", sitecode);
        point.put("name", name);
        point.put("sitename", name);
        point.put("lat", String.valueOf(lat));
        point.put("lng", String.valueOf(lng));
        point.put("status", 0);
        point.put("type", type);
        point.put("gstarttime", -1);
        point.put("gendtime", -1);
        return point;
    }

    /** One cargo line as the app's CargoEntity reads it. */
    public static Map<String, Object> cargo(String id, String name, int count, int weight) {
        Map<String, Object> cargo = new LinkedHashMap<String, Object>();
        cargo.put("id", id);
        cargo.put("name", name);
        cargo.put("unit", "件");
        cargo.put("count", String.valueOf(count));
        cargo.put("weight", String.valueOf(weight));
        cargo.put("volume", "0");
        return cargo;
    }

    /** The "cargoinfo" list of a task with one order's cargo lines. */
    public static List<Map<String, Object>> cargoInfo(String ordernum, List<Map<String, Object>> cargolist) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("ordernum", ordernum);
        info.put("cargolist", cargolist);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(info);
        return list;
    }

    /** A time in the app's task time format. */
    public static String time(long millis) {
        return format().format(new Date(millis));
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    private static void putIfAbsent(Map<String, Object> task, String key, Object value) {
        if (task.get(key) == null) {
            task.put(key, value);
        }
    }
}
