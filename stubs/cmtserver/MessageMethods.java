// Stands in for the app's remote server: pushed messages, the message centre and location upkeep.
package cmtserver;

import java.util.Map;

/** Methods the app calls for pushed messages, the message centre and location upkeep. */
public final class MessageMethods {

    private MessageMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        // The message centre posts plain forms (no sign) with the driver's phone number.
        methods.put("ane.amerce.fakuan", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                return Reply.ok(r.state().area(MessageState.class).fines(r.field("phoneno")));
            }
        });
        methods.put("ane.notices.getmessage", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                return Reply.ok(r.state().area(MessageState.class).notices(r.field("phoneno"), r.field("time")));
            }
        });
    }
}
