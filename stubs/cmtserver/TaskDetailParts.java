// Stands in for the app's remote server: the parts of a task's detail that the driver's reports build.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pick/sign results that status reports leave on the task, and the task's reported events. */
final class TaskDetailParts {

    private static final String[] AMOUNTS = {"count", "weight", "volume"};

    private TaskDetailParts() {
    }

    /**
     * Puts the reported amounts on the task's cargo lines (pickcount.. or sendcount..) and, on the
     * log entry, "cargoflag" and "cargostatus" {statustype, statusremark, cargoinfo: the orders
     * with each line's reported amounts}, as the app's StatusLogEntity reads them.
     */
    @SuppressWarnings("unchecked")
    static void cargo(Request r, Map<String, Object> task, Map<String, Object> log) {
        int flag = r.num("iscargo", 0);
        if ((flag != 1 && flag != 2) || !(r.json().get("cargoinfo") instanceof List)) {
            return;
        }
        Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> reported : (List<Map<String, Object>>) r.json().get("cargoinfo")) {
            Map<String, Object> line = line(task, String.valueOf(reported.get("id")));
            Map<String, Object> result = new LinkedHashMap<String, Object>(line == null ? reported : line);
            for (String amount : AMOUNTS) {
                result.put(amount, reported.get(amount));
                if (line != null) {
                    line.put((flag == 1 ? "pick" : "send") + amount, reported.get(amount));
                }
            }
            String ordernum = String.valueOf(reported.get("ordernum"));
            if (!orders.containsKey(ordernum)) {
                Map<String, Object> order = new LinkedHashMap<String, Object>();
                order.put("ordernum", ordernum);
                order.put("cargolist", new ArrayList<Object>());
                orders.put(ordernum, order);
            }
            ((List<Object>) orders.get(ordernum).get("cargolist")).add(result);
        }
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("statustype", r.str("cargostatustype"));
        status.put("statusremark", r.str("cargostatusreason"));
        status.put("cargoinfo", new ArrayList<Object>(orders.values()));
        log.put("cargoflag", flag);
        log.put("cargostatus", status);
    }

    /**
     * With "isevent" 1, adds "events": the driver's reported events about this task (their
     * "keyvalue" is its id), as the app's EventGetEntity reads them.
     */
    static Map<String, Object> events(Request r, Map<String, Object> task) {
        if (r.num("isevent", 0) == 1) {
            List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
            for (EventState.Event event : r.state().area(EventState.class).byUser(r.user().uid)) {
                if (String.valueOf(task.get("taskid")).equals(String.valueOf(event.body.get("keyvalue")))) {
                    events.add(event.toJson());
                }
            }
            task.put("events", events);
        }
        return task;
    }

    /** The task's cargo line with this id, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> line(Map<String, Object> task, String id) {
        for (Map<String, Object> order : (List<Map<String, Object>>) task.get("cargoinfo")) {
            for (Map<String, Object> line : (List<Map<String, Object>>) order.get("cargolist")) {
                if (id.equals(String.valueOf(line.get("id")))) {
                    return line;
                }
            }
        }
        return null;
    }
}
