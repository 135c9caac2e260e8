/*
 * Adapts loopj's response callbacks. The two final overrides pass every success and failure on,
 * unchanged, to onExtSuccess and onExtFailure, whose default bodies only log the status code.
 */
package com.bratavik.cmt.net;

import com.bratavik.cmt.util.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/** 网络请求回调基类：把loopj的成功与失败回调交给onExtSuccess与onExtFailure */
public class BaseAsyncHttpHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "BaseAsyncHttpHandler";

    /**
     * Final so that subclasses cannot skip the forwarding; they override onExtSuccess and
     * onExtFailure instead.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onExtSuccess(statusCode, headers, responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onExtFailure(statusCode, headers, responseBody, error);
    }

    public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LogUtils.d(TAG, "request success, status " + statusCode);
    }

    /**
     * The default only logs the status and the error. A subclass override replaces this logging
     * unless it calls super.
     */
    public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e(TAG, "request failed, status " + statusCode, error);
    }
}
