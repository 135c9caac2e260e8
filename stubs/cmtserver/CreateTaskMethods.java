// Stands in for the app's remote server: creating a task.
package cmtserver;

import java.util.Map;

/** Methods the app calls for creating a task. */
public final class CreateTaskMethods {

    private CreateTaskMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
    }
}
