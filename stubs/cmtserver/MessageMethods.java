// Stands in for the app's remote server: pushed messages, the message centre and location upkeep.
package cmtserver;

import java.util.Map;

/** Methods the app calls for pushed messages, the message centre and location upkeep. */
public final class MessageMethods {

    private MessageMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
    }
}
