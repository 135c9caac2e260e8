// Stands in for the app's remote server: the task list and working a task.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Methods the app calls for the task list and working a task. */
public final class TaskMethods {

    private TaskMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        methods.put("zpt.mobileapi.gettrunktasklist", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // checktype 1: unfinished tasks (1000..4999); other types: all. tasktimeLe pages to older tasks.
                boolean unfinished = r.num("checktype", 1) == 1;
                int from = r.num("currstatusGe", 0);
                int to = r.num("currstatusLe", 0);
                String before = r.str("tasktimeLe");
                int limit = r.num("limitnum", 20);
                if (limit <= 0) {
                    // limitnum 0 (CoreService's new-task poll sets none): every task
                    limit = Integer.MAX_VALUE;
                }
                List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> task : r.state().area(TaskState.class).tasks(r.user().uid)) {
                    int status = TaskState.status(task);
                    if (unfinished && (status < 1000 || status >= 5000) || from != 0 && status < from
                            || to != 0 && status > to
                            || before != null && !before.isEmpty() && String.valueOf(task.get("tasktime")).compareTo(before) > 0) {
                        continue;
                    }
                    if (result.size() < limit) {
                        result.add(answer(r, task));
                    }
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("pageNo", 1);
                data.put("pageSize", limit);
                data.put("autoCount", true);
                data.put("totalCount", result.size());
                data.put("result", result);
                return Reply.ok(data);
            }
        }));
        methods.put("zpt.mobileapi.gettaskdetail", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // A task that is no longer the driver's (reassigned) answers code 0 without data.
                Map<String, Object> task = r.state().area(TaskState.class).task(r.str("taskid"));
                boolean mine = task != null && r.user().uid.equals(task.get("userId"));
                return Reply.ok(mine ? TaskDetailParts.events(r, answer(r, task)) : null);
            }
        }));
        registerWork(methods);
    }

    /** The signed-in driver's task named by "taskid", or a reply the upload queue reads as "reassigned". */
    static Map<String, Object> myTask(Request r) {
        Map<String, Object> task = r.state().area(TaskState.class).task(r.str("taskid"));
        if (task == null || !r.user().uid.equals(task.get("userId"))) {
            throw new Reply.Failure(1089, "task reassigned");
        }
        return task;
    }

    @SuppressWarnings("unchecked")
    static void registerWork(Map<String, MethodHandler> methods) {
        methods.put("zpt.mobileapi.updatestatus", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // 1002: the task is closed; 1006: this status (or a later one) is already reported;
                // 1010: the task's project has no such status.
                Map<String, Object> task = myTask(r);
                int status = r.num("status", 0);
                if (!hasStatus(r, task, status)) {
                    return Reply.fail(1010, "no such status in the project");
                }
                if (TaskState.status(task) >= 5000) {
                    return Reply.fail(1002, "task closed");
                }
                if (status <= TaskState.status(task)) {
                    return Reply.fail(1006, "status already reported");
                }
                Map<String, Object> log = new LinkedHashMap<String, Object>();
                log.put("scancode", r.str("scancode"));
                log.put("appurl", r.str("appurl"));
                log.put("spareinfo", r.str("spareinfo"));
                log.put("updateuser", r.user().uid);
                Object extend = r.json().get("extends");
                if (extend instanceof Map) {
                    task.put("finishtype", ((Map<String, Object>) extend).get("finishtype"));
                    task.put("finishremark", ((Map<String, Object>) extend).get("finishremark"));
                }
                int cargo = r.num("iscargo", 0);
                if (cargo == 1 || cargo == 2) {
                    applyCargo(r, task, cargo, log);
                }
                r.state().area(TaskState.class).setStatus(task, status, r.str("opttime"), log);
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileapi.syncpasssite", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // type 1 arrives at the point, 2 leaves it; 1084: no such point; 1087: already reported.
                Map<String, Object> point = TaskState.point(myTask(r), r.str("sitecode"));
                int type = r.num("type", 0);
                if (point == null || type != 1 && type != 2) {
                    return Reply.fail(1084, "no such path point");
                }
                String key = type == 1 ? "gstarttime" : "gendtime";
                if (((Number) point.get(key)).longValue() != -1) {
                    return Reply.fail(1087, "already reported");
                }
                point.put(key, Long.parseLong(r.str("time")));
                point.put(type == 1 ? "startcode" : "endcode", r.str("scancode"));
                point.put("status", type);
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileservice.uploadphoto", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // A photo of a status (on its status log entry) or of a path point (ispasssite 1,
                // passnum, passtype 1 arrive / 2 leave), or a signed form (ispasssite 2) of the
                // status to come; served back from /photos/<taskid>/<n>.jpg.
                Map<String, Object> task = myTask(r);
                byte[] file = r.file("file");
                if (file == null || file.length == 0) {
                    return Reply.fail(1080, "no photo");
                }
                Map<String, Object> photo = new LinkedHashMap<String, Object>();
                photo.put("photourl", r.server().url()
                        + r.state().area(TaskState.class).putPhoto(r.server(), task, file));
                photo.put("phototime", r.str("phototime"));
                List<Map<String, Object>> photos = null;
                if (r.num("ispasssite", 0) == 1) {
                    for (Map<String, Object> point : (List<Map<String, Object>>) task.get("points")) {
                        if (String.valueOf(point.get("number")).equals(r.str("passnum"))) {
                            photos = TaskState.list(point, r.num("passtype", 1) == 1 ? "startphotolist" : "endphotolist");
                        }
                    }
                } else {
                    for (Map<String, Object> log : (List<Map<String, Object>>) task.get("statuslog")) {
                        if (String.valueOf(log.get("statuscode")).equals(r.str("taskstatus"))) {
                            photos = TaskState.list(log, "photolist");
                        }
                    }
                }
                if (photos == null && r.num("ispasssite", 0) == 1) {
                    return Reply.fail(1084, "no such point on the task");
                }
                if (photos == null) {
                    // A signed form comes before its status: kept until that status arrives.
                    photos = r.state().area(TaskState.class).pendingPhotos(task, r.str("taskstatus"));
                }
                photos.add(photo);
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileapi.sendsmscode", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // A 6-digit code for the signer's phone of the task (no SMS is sent).
                Map<String, Object> task = myTask(r);
                String mobile = r.str("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return Reply.fail(1223, "invalid mobile number");
                }
                r.state().area(TaskState.class).issueSignCode((String) task.get("taskid"), mobile);
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileapi.checksmscode", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // 1224: not the code last sent for this task.
                Map<String, Object> task = myTask(r);
                String code = r.str("code");
                if (code == null || !code.equals(r.state().area(TaskState.class).signCode((String) task.get("taskid")))) {
                    return Reply.fail(1224, "wrong verification code");
                }
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileapi.taskdeny", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // A task not yet started goes back to dispatch at once; a started one waits for review.
                Map<String, Object> task = myTask(r);
                if (TaskState.status(task) == 1000) {
                    r.state().area(TaskState.class).remove((String) task.get("taskid"));
                } else {
                    task.put("resetting", 1);
                }
                return Reply.ok(null);
            }
        }));
    }

    /**
     * A pick-up (1) or sign-off (2) result: each cargo line sent ("cargoinfo": id, count, weight,
     * volume, statustype, statusremark) is stored on the task's cargo line of that id (as
     * pick* or send* quantities), the finish type, reason, signer and amounts on the task, and
     * the whole result on the status log entry, each line with its picked or signed amounts.
     */
    @SuppressWarnings("unchecked")
    static void applyCargo(Request r, Map<String, Object> task, int cargo, Map<String, Object> log) {
        String prefix = cargo == 1 ? "pick" : "send";
        Object sent = r.json().get("cargoinfo");
        for (Map<String, Object> line : sent instanceof List ? (List<Map<String, Object>>) sent
                : new ArrayList<Map<String, Object>>()) {
            for (Map<String, Object> order : (List<Map<String, Object>>) task.get("cargoinfo")) {
                for (Map<String, Object> item : (List<Map<String, Object>>) order.get("cargolist")) {
                    if (String.valueOf(item.get("id")).equals(String.valueOf(line.get("id")))) {
                        for (String key : new String[] {"count", "weight", "volume"}) {
                            item.put(prefix + key, line.get(key));
                        }
                        item.put("statustype", line.get("statustype"));
                        item.put("statusremark", line.get("statusremark"));
                    }
                }
            }
        }
        task.put(cargo == 1 ? "picktype" : "signtype", r.str("cargostatustype"));
        task.put(cargo == 1 ? "pickreason" : "signreason", r.str("cargostatusreason"));
        if (cargo == 2) {
            for (String key : new String[] {"signpeople", "actual_amount", "paytype"}) {
                task.put(key, r.str(key));
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("statustype", r.str("cargostatustype"));
        result.put("statusremark", r.str("cargostatusreason"));
        // The result's lines carry the picked (or signed) amounts as their count, weight and volume.
        List<Map<String, Object>> orders = CmtServer.MAPPER.convertValue(task.get("cargoinfo"), List.class);
        for (Map<String, Object> order : orders) {
            for (Map<String, Object> item : (List<Map<String, Object>>) order.get("cargolist")) {
                for (String key : new String[] {"count", "weight", "volume"}) {
                    item.put(key, item.get(prefix + key));
                }
            }
        }
        result.put("cargoinfo", orders);
        log.put("cargoflag", cargo);
        log.put("cargostatus", result);
    }

    @SuppressWarnings("unchecked")
    static boolean hasStatus(Request r, Map<String, Object> task, int status) {
        for (Map<String, Object> config : r.state().taskConfigs((String) task.get("orgroot"))) {
            if (String.valueOf(config.get("projectcode")).equals(String.valueOf(task.get("projectcode")))) {
                for (Map<String, Object> statusConfig : (List<Map<String, Object>>) config.get("statusconfig")) {
                    if (((Number) statusConfig.get("statuscode")).intValue() == status) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A copy of the task with only the parts asked for (ispoint, iscargo, isstatuslog). */
    static Map<String, Object> answer(Request r, Map<String, Object> task) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(task);
        String[][] parts = {{"ispoint", "points"}, {"iscargo", "cargoinfo"}, {"isstatuslog", "statuslog"}};
        for (String[] part : parts) {
            if (r.num(part[0], part[0].equals("ispoint") ? 1 : 0) == 0) {
                copy.remove(part[1]);
            }
        }
        return copy;
    }
}
