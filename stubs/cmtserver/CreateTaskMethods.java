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
                Map<String, Object> task = new LinkedHashMap<String, Object>();
                for (Map<String, Object> field : s.fields()) {
                    String name = (String) field.get("name");
                    String value = r.str(name);
                    if ((value == null || value.trim().isEmpty()) && Integer.valueOf(1).equals(field.get("isRequired"))) {
                        return Reply.fail(1, field.get("aliasName") + " is required");
                    }
                    task.put(name, value);
                }
                task.put("passsitenames", sites((String) task.get("passsitenames")));
                task.put("uid", r.user().uid);
                s.addCreated(task);
                return Reply.ok(null);
            }
        }));
    }

    /** The site names of a point-list value, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> sites(String json) throws Exception {
        List<String> names = new ArrayList<String>();
        if (json != null && json.trim().startsWith("[")) {
            for (Map<String, Object> site : (List<Map<String, Object>>) CmtServer.MAPPER.readValue(json, List.class)) {
                names.add(String.valueOf(site.get("sitename")));
            }
        }
        return names;
    }
}
