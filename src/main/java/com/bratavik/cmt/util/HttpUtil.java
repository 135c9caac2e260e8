/*
 * Wraps one shared AsyncHttpClient behind get and post overloads that pass the URL, optional
 * parameters and response handler straight to it. It also reads the success code from JSON
 * replies. The client is created only by getClient(), with a 10 second timeout, so getClient()
 * must run before any get or post call.
 */
package com.bratavik.cmt.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class HttpUtil {
    /**
     * The value of the reply's code key that isRequestSuccess treats as success. REQUEST_ERROR is
     * the fallback when the code cannot be read.
     */
    public static final int REQUEST_SUCCESS = 0;

    public static final int REQUEST_ERROR = 1;

    private static AsyncHttpClient sHttpClient;

    private HttpUtil mHttpUtil;

    /**
     * Passed to setTimeout, in milliseconds, when the client is first created.
     */
    private static final int TIMEOUT = 10000;

    private HttpUtil() {
    }

    public void get(String urlString, AsyncHttpResponseHandler res) {
        sHttpClient.get(urlString, res);
    }

    public void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        sHttpClient.get(urlString, params, res);
    }

    public void get(String urlString, JsonHttpResponseHandler res) {
        sHttpClient.get(urlString, res);
    }

    /**
     * use {@link AsyncHttpClient#get(String, RequestParams, AsyncHttpResponseHandler)}
     * 
     * @param urlString
     * @param params
     * @param res
     */
    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        sHttpClient.get(urlString, params, res);
    }

    public static void get(String uString, BinaryHttpResponseHandler bHandler) {
        sHttpClient.get(uString, bHandler);
    }

    /**
     * 请求成功时响应键值code=0
     */
    public static boolean isRequestSuccess(JSONObject object) {
        boolean result = false;
        if (object != null) {
            // Starts at REQUEST_ERROR, so a missing or non-numeric code key leaves the result
            // false; a null object is false too. Example: {"code":0} gives true, and {"code":3}
            // gives false.
            int code = REQUEST_ERROR;
            try {
                code = object.getInt("code");
            } catch (Exception ex) {

            }

            if (code == REQUEST_SUCCESS) {
                result = true;
            }
        }
        return result;
    }

    public static void post(String urlString, AsyncHttpResponseHandler res) {
        sHttpClient.post(urlString, res);
    }

    public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        sHttpClient.post(urlString, params, res);
    }

    public static void post(String urlString, JsonHttpResponseHandler res) {
        sHttpClient.post(urlString, res);
    }

    /**
     * use {@link AsyncHttpClient#post(String, RequestParams, AsyncHttpResponseHandler)}
     * 
     * @param urlString
     * @param params
     * @param res
     */
    public static void post(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        sHttpClient.post(urlString, params, res);
    }

    public static void post(String uString, BinaryHttpResponseHandler bHandler) {
        sHttpClient.post(uString, bHandler);
    }

    /**
     * Creates and configures the client on the first call, then returns that same client.
     */
    public static AsyncHttpClient getClient() {
        if (sHttpClient == null) {
            sHttpClient = new AsyncHttpClient();
            sHttpClient.setTimeout(TIMEOUT);
        }
        return sHttpClient;
    }
}
