// Stands in for the app's remote server: the task list and working a task.
package cmtserver;

import java.util.Map;

/** Methods the app calls for the task list and working a task. */
public final class TaskMethods {

    private TaskMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
    }
}
