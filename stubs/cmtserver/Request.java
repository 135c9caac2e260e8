// Stands in for the app's remote server: one decoded form call with its sign check.
package cmtserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The form fields of one call. "data" is URL-encoded by the app before the form encodes it again,
 * so {@link #raw()} decodes it once more; {@link #json()} parses that as a JSON object.
 */
public class Request {

    private final CmtServer mServer;
    private final Map<String, String> mForm;
    private final Map<String, byte[]> mFiles;
    private final String mRaw;
    private Map<String, Object> mJson;
    private ServerState.User mUser;

    Request(CmtServer server, Map<String, String> form, Map<String, byte[]> files) {
        mServer = server;
        mForm = form;
        mFiles = files;
        String data = form.get("data");
        try {
            mRaw = data == null ? null : URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public CmtServer server() {
        return mServer;
    }

    public ServerState state() {
        return mServer.state();
    }

    public String method() {
        return mForm.get("method");
    }

    /** A form field as sent (after the form's own decoding). */
    public String field(String key) {
        return mForm.get(key);
    }

    /** The bytes of a file part of a multipart form, or null. */
    public byte[] file(String key) {
        return mFiles.get(key);
    }

    public Map<String, String> form() {
        return Collections.unmodifiableMap(mForm);
    }

    /** The app's request body ("data" decoded twice): JSON, or a plain string for some methods. */
    public String raw() {
        return mRaw;
    }

    /** The body as a JSON object; empty when there is no body or it is not a JSON object. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> json() {
        if (mJson == null) {
            mJson = new TreeMap<String, Object>();
            if (mRaw != null && mRaw.trim().startsWith("{")) {
                try {
                    mJson = CmtServer.MAPPER.readValue(mRaw, Map.class);
                } catch (Exception e) {
                    throw new Reply.Failure(400, "bad data json: " + e.getMessage());
                }
            }
        }
        return mJson;
    }

    /** A body value as a string, or null. */
    public String str(String key) {
        Object value = json().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int num(String key, int fallback) {
        String value = str(key);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The signed-in user. The app signs every form field except sign, tokencode and apptype (with
     * the raw body as data): md5 upper-case of secret + sorted key+value pairs + secret. A missing
     * or unknown uid, a wrong token or a bad sign answers code 25.
     */
    public ServerState.User user() {
        if (mUser == null) {
            ServerState.User user = state().userByUid(mForm.get("uid"));
            if (user == null || user.token == null || !user.token.equals(mForm.get("tokencode"))) {
                throw new Reply.Failure(Reply.SESSION_EXPIRED, "session expired");
            }
            Map<String, String> signed = new TreeMap<String, String>(mForm);
            signed.remove("sign");
            signed.remove("tokencode");
            signed.remove("apptype");
            if (mRaw != null) {
                signed.put("data", mRaw);
            }
            if (!sign(signed, user.secret).equals(mForm.get("sign"))) {
                throw new Reply.Failure(Reply.SESSION_EXPIRED, "session expired (bad sign)");
            }
            mUser = user;
        }
        return mUser;
    }

    /** The sign the app computes for these parameters with this secret. */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder(secret);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!entry.getKey().isEmpty() && entry.getValue() != null) {
                sb.append(entry.getKey()).append(entry.getValue());
            }
        }
        sb.append(secret);
        return CmtServer.md5(sb.toString()).toUpperCase();
    }
}
