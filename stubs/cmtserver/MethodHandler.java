// Stands in for the app's remote server: one API method of the in-process replacement server.
package cmtserver;

/**
 * Answers one "method" of the form API. The returned object (usually from {@link Reply}) is
 * written as the JSON body. Throwing {@link Reply.Failure} answers its code and message instead.
 */
public interface MethodHandler {

    Object handle(Request request) throws Exception;

    /** Wraps a handler so that it runs only for a signed call with a valid uid, token and sign. */
    static MethodHandler signed(final MethodHandler handler) {
        return new MethodHandler() {
            @Override
            public Object handle(Request request) throws Exception {
                request.user();
                return handler.handle(request);
            }
        };
    }
}
