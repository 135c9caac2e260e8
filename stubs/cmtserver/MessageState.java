// Stands in for the app's remote server: the messages, fines and notices of each driver.
package cmtserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Per user: notices and fines (by phone, as the message centre asks for them) and pushed messages
 * (by uid). Obtained with {@code r.state().area(MessageState.class)}; handlers call it while
 * holding the ServerState lock, tests call it between requests. Seeded for the seed user.
 */
public class MessageState {

    private final Map<String, List<Map<String, Object>>> mNotices = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, List<Map<String, Object>>>> mFines =
            new LinkedHashMap<String, Map<String, List<Map<String, Object>>>>();
    private final Map<String, List<Map<String, Object>>> mPushes = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, Object>> mOpenTasks = new LinkedHashMap<String, Map<String, Object>>();
    private int mNextId = 1;

    public MessageState() {
        String phone = "13800000001";
        long now = System.currentTimeMillis();
        addNotice(phone, "春节运输安排", "节前最后一班干线于腊月二十八发车。", time(now - 2 * 86400000L));
        addNotice(phone, "安全提示", "雨雪天气请减速慢行。", time(now - 86400000L));
        addFine(phone, "xw", map("occurrencetime", time(now - 3 * 86400000L), "amercetype", "未按规定路线行驶",
                "carnum", "京A12345", "standard", "每次罚款200元", "amerce_money", "200"));
        addFine(phone, "sx", map("occurrencetime", time(now - 4 * 86400000L), "punctuality_amerce_real", "50",
                "haspass", "0", "carnum", "京A12345", "classlinename_act", "北京-天津"));
        String uid = "100001";
        addPush(uid, map("title", "messagePush", "msgtitle", "调度通知", "msgcontent", "今晚22点前完成装车。",
                "msgorg", "北方干线物流", "jumpTarget", 0));
        offerTask(uid, map("startpoint", "北京分拨中心", "endpoint", "保定分拨中心", "ordernum", "YD20001",
                "tasktime", time(now + 3600000L)));
    }

    /** A pushed message for this user (msgid, msgtime and isAccept 0 filled in); returns it. */
    public synchronized Map<String, Object> addPush(String uid, Map<String, Object> message) {
        message.put("msgid", "M" + mNextId++);
        message.put("msgtime", time(System.currentTimeMillis()));
        message.put("isAccept", 0);
        list(mPushes, uid).add(0, message);
        return message;
    }

    /** Offers an open task (a grab order) to this user: a taskRobOrder message about it; returns the message. */
    public synchronized Map<String, Object> offerTask(String uid, Map<String, Object> task) {
        String taskcode = "QD" + (1000 + mNextId++);
        task.put("taskcode", taskcode);
        mOpenTasks.put(taskcode, task);
        return addPush(uid, map("title", "taskRobOrder", "taskcode", taskcode, "startsite", task.get("startpoint"),
                "endsite", task.get("endpoint"), "tasktime", task.get("tasktime"), "taskexpiretime",
                time(System.currentTimeMillis() + 1800000L), "msgcontent", "抢单：" + task.get("ordernum"),
                "msgorg", "北方干线物流"));
    }

    /** The user's pushed messages, newest first (the live maps). */
    public synchronized List<Map<String, Object>> pushes(String uid) {
        return list(mPushes, uid);
    }

    public synchronized Map<String, Object> push(String uid, String msgid) {
        for (Map<String, Object> message : list(mPushes, uid)) {
            if (message.get("msgid").equals(msgid)) {
                return message;
            }
        }
        return null;
    }

    /** Takes the open task with this code out of the offer (null when it is gone). */
    public synchronized Map<String, Object> takeTask(String taskcode) {
        return mOpenTasks.remove(taskcode);
    }

    /** A notice for this phone, as the app's MsgDataEntity reads it; returns it. */
    public synchronized Map<String, Object> addNotice(String phone, String title, String content, String createtime) {
        Map<String, Object> notice = map("id", "N" + mNextId++, "title", title, "content", content,
                "createtime", createtime);
        list(mNotices, phone).add(notice);
        return notice;
    }

    /** The phone's notices created at or after this time ("yyyy-MM-dd HH:mm:ss"; null for all). */
    public synchronized List<Map<String, Object>> notices(String phone, String since) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> notice : list(mNotices, phone)) {
            if (since == null || String.valueOf(notice.get("createtime")).compareTo(since) >= 0) {
                found.add(notice);
            }
        }
        return found;
    }

    /** A fine of type "xw" (an action) or "sx" (lateness) for this phone. */
    public synchronized void addFine(String phone, String type, Map<String, Object> fine) {
        list(fines(phone), type).add(fine);
    }

    /** The phone's fines as {xw:[...], sx:[...]}. */
    public synchronized Map<String, List<Map<String, Object>>> fines(String phone) {
        Map<String, List<Map<String, Object>>> fines = mFines.get(phone);
        if (fines == null) {
            fines = new LinkedHashMap<String, List<Map<String, Object>>>();
            fines.put("xw", new ArrayList<Map<String, Object>>());
            fines.put("sx", new ArrayList<Map<String, Object>>());
            mFines.put(phone, fines);
        }
        return fines;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(key, list);
        }
        return list;
    }

    /** A map of these keys and values, in order. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
