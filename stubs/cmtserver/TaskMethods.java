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
                            || before != null && !before.isEmpty() && String.valueOf(task.get("tasktime")).compareTo(before) >= 0) {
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
                return Reply.ok(mine ? answer(r, task) : null);
            }
        }));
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
