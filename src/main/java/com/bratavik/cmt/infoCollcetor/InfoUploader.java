/*
 * Posts the stored monitoring records to the server as form parameters and, on success, clears
 * storage. checkAndUploadData loads the stored JSON array, and uploadSavedInfo hands it to a post
 * overload that builds the parameter map: method name, current timestamp, the URL-encoded data and
 * the app type. A second overload sends that map with a new AsyncHttpClient, and the response
 * handler runs later on the client's callback. Only onSuccess clears storage, and only when the
 * stored string is unchanged since it was loaded.
 */
package com.bratavik.cmt.infoCollcetor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.TimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 监控信息上传
 */
public class InfoUploader {
    /**
     * Sent as the method parameter of every upload.
     */
    public static final String METHOD = "zpt.mobileapi.syncErrorEvent";

    private static final String URL = "https://api.example/rest/service.php";

    public static final String UTF_8 = "UTF-8";

    public static final String APP_TYPE_ZPT = "zpt";

    public static final String PARAM_METHOD = "method";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_APP_TYPE = "apptype";

    // 上传保存的信息
    private static void uploadSavedInfo(Context context, String data,
            ResponseHandlerInterface responseHandler) {
        // The timeout of 30 is passed unchanged to AsyncHttpClient.setTimeout.
        post(context, URL, METHOD, data, 30, responseHandler);
    }

    private static void post(Context context, String url, String method,
            String data, int timeOut, ResponseHandlerInterface responseHandler) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAM_METHOD, method);
        paramsMap.put(PARAM_TIMESTAMP, TimeUtils.getTime());
        if (data != null) {
            paramsMap.put(PARAM_DATA, data);
        }
        paramsMap.put(PARAM_APP_TYPE, APP_TYPE_ZPT);
        paramsMap.remove(PARAM_DATA);
        String param;
        // The data is encoded with URLEncoder in UTF-8 before it goes into the form, so a space
        // becomes + and { becomes %7B. If encoding throws, the data parameter is left out of the
        // request.
        if (data != null) {
            try {
                param = URLEncoder.encode(data, UTF_8);
                paramsMap.put(PARAM_DATA, param);
            } catch (UnsupportedEncodingException e) {
            }
        }
        RequestParams mRequestParams = new RequestParams(paramsMap);
        post(context, url, timeOut, mRequestParams, responseHandler);
    }

    private static void post(Context context, String url, int timeOut,
            RequestParams requestParams, ResponseHandlerInterface responseHandler) {
        // A new client is built for each request, so the timeout set here applies to this post
        // only.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeOut);
        client.post(context, Urls.onServer(url), requestParams, responseHandler);
    }

    /**
     * 有已保存的信息时上传，成功后清空缓存
     */
    public static void checkAndUploadData(final Context context) {
        // Stored records are removed only in onSuccess, and only if nothing was saved since the
        // load. Otherwise, and on failure, they stay for the next call, and new saves keep
        // appending to them.
        final String data = InfoSLUtil.loadData(context);
        // A null or empty stored value sends no request.
        if (!TextUtils.isEmpty(data)) {
            Log.i("Test", "uploadSavedInfo ");
            uploadSavedInfo(context, data, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers,
                        byte[] response) {
                    // Decoded with the platform default charset; the text is only logged.
                    String result = new String(response);
                    Log.i("Test", "response = " + result);
                    // 清空缓存
                    if (data.equals(InfoSLUtil.loadData(context))) {
                        InfoSLUtil.clear(context);
                    }
                }

                // Inside this method, data is the response body parameter, which hides the outer
                // stored string.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] data, Throwable throwable) {
                    // 发送失败
                    Log.i("Test", "onFailure = " + throwable.getMessage());
                }
            });
        }
    }

}
