// Stands in for the app's remote server: pushed messages, the message centre and location upkeep.
package cmtserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Methods the app calls for pushed messages, the message centre and location upkeep. */
public final class MessageMethods {

    private MessageMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        methods.put("zpt.mobileapi.getMsgList", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("result", r.state().area(MessageState.class).pushes(r.user().uid));
                return Reply.ok(data);
            }
        }));
        // A grab order: the first driver who accepts gets the task; refusing only marks the message.
        methods.put("zpt.mobileapi.msgCenterAcceptTask", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                Map<String, Object> message = offered(r);
                Map<String, Object> task = r.state().area(MessageState.class).takeTask(r.str("taskcode"));
                if (task == null) {
                    return Reply.fail(1, "the task has been taken");
                }
                task = r.state().area(TaskState.class).addTask(r.user(), task);
                message.put("isAccept", 1);
                message.put("taskid", task.get("taskid"));
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("taskid", task.get("taskid"));
                data.put("taskcode", task.get("taskcode"));
                return Reply.ok(data);
            }
        }));
        methods.put("zpt.mobileapi.msgCenterDenyTask", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                offered(r).put("isAccept", 2);
                return Reply.ok(null);
            }
        }));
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

    /** The user's grab-order message named by msgid and taskcode, still unanswered. */
    static Map<String, Object> offered(Request r) {
        Map<String, Object> message = r.state().area(MessageState.class).push(r.user().uid, r.str("msgid"));
        if (message == null || !String.valueOf(message.get("taskcode")).equals(r.str("taskcode"))
                || !Integer.valueOf(0).equals(message.get("isAccept"))) {
            throw new Reply.Failure(1, "no such open order");
        }
        return message;
    }
}
