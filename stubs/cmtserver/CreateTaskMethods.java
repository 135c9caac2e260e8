// Stands in for the app's remote server: creating a task.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Methods the app calls for creating a task. */
public final class CreateTaskMethods {

    private CreateTaskMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        // Body {uid, module} (or a blank); the app reads data.enableCreate and data.fieldConfig.
        methods.put("mission.assistant.getConfig", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                CreateTaskState s = r.state().area(CreateTaskState.class);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("enableCreate", s.mayCreate(r.user().uid));
                data.put("fieldConfig", s.fields());
                return Reply.ok(data);
            }
        }));
        // Body: field name -> value; the point field's value is a JSON array of {sitename, sitecode}.
        methods.put("mission.assistant.oneKeyCreate", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) throws Exception {
                CreateTaskState s = r.state().area(CreateTaskState.class);
                if (!s.mayCreate(r.user().uid)) {
                    return Reply.fail(2, "no right to create tasks");
                }
                Map<String, String> form = new LinkedHashMap<String, String>();
                for (Map<String, Object> field : s.fields()) {
                    String name = (String) field.get("name");
                    String value = r.str(name);
                    if ((value == null || value.trim().isEmpty()) && Integer.valueOf(1).equals(field.get("isRequired"))) {
                        return Reply.fail(1, field.get("aliasName") + " is required");
                    }
                    form.put(name, value == null ? "" : value.trim());
                }
                r.state().area(TaskState.class).addTask(r.user(), task(form));
                return Reply.ok(null);
            }
        }));
    }

    /**
     * The task as the task list answers it: every field of the form under its name, then waybill,
     * start and end, plan times (the task time is the start), and a path of start, the stops in order
     * and end (no coordinates known).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> task(Map<String, String> form) throws Exception {
        Map<String, Object> task = new LinkedHashMap<String, Object>(form);
        task.put("ordernum", form.get("ordernumber"));
        task.put("tasktime", form.get("starttime") + ":00");
        List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        points.add(TaskState.point(1, 1, form.get("ordernumber") + "-S", form.get("startpoint"), 0, 0));
        List<String> names = new ArrayList<String>();
        String sites = form.get("passsitenames");
        if (sites.startsWith("[")) {
            for (Map<String, Object> site : (List<Map<String, Object>>) CmtServer.MAPPER.readValue(sites, List.class)) {
                names.add((String) site.get("sitename"));
                points.add(TaskState.point(points.size() + 1, 2, (String) site.get("sitecode"), names.get(names.size() - 1), 0, 0));
            }
        }
        points.add(TaskState.point(points.size() + 1, 3, form.get("ordernumber") + "-E", form.get("endpoint"), 0, 0));
        for (Map<String, Object> point : points) {
            point.remove("lat");
            point.remove("lng");
        }
        task.put("passsitenames", String.join(",", names));
        task.put("points", points);
        return task;
    }
}
