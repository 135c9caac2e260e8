// Stands in for the app's remote server: the events part of a task's detail.
package cmtserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The task's reported events. */
final class TaskDetailParts {

    private TaskDetailParts() {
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
}
