// Stands in for the app's remote server: discover modules, quick navigation and the task map.
package cmtserver;

import java.util.Map;

/** Methods the app calls for discover modules, quick navigation and the task map. */
public final class DiscoverMethods {

    private DiscoverMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
    }
}
