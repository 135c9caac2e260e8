// Stands in for the app's remote server: the {code, message, data} answer shape.
package cmtserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public static final int OK = 0;
    public static final int SESSION_EXPIRED = 25;

    private Reply() {
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = fail(OK, "ok");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    public static Map<String, Object> fail(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    /** Thrown by a handler (or by Request.user()) to answer a non-zero code. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
