// Stands in for the app's remote server: event reports, their photos and my events.
package cmtserver;

import java.util.Map;

/** Methods the app calls for event reports, their photos and my events. */
public final class EventMethods {

    private EventMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
    }
}
