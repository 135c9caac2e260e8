/*
 * Asks the server to send a verify code to a phone number by turning a PhoneEntity into JSON and
 * passing it to RequestUtils, with either the caller's handler or a default one built here. The
 * default handlers read the reply as a ResultEntity. In requestCommonVerify a nonzero code goes to
 * errorCodeHint, while the InJava variant only shows a toast. Any network failure shows the
 * network-invalid toast. errorCodeHint swaps in a specific message for known server codes and then
 * shows a dialog that the user cannot dismiss, which a Timer closes after three seconds.
 */
package com.bratavik.cmt.util;

import android.app.Dialog;
import android.content.Context;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.PhoneEntity;
import com.bratavik.cmt.entity.ResultEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class OpenRequestUtils {

    private static final String TAG = "OpenRequestUtils";

    public static void requestCommonVerify(final Context context, String phone) {
        // Passing null makes the three-argument version build its default handler, so callers of
        // this overload always get the dialog and toast behaviour.
        requestCommonVerify(context, phone, null);
    }

    public static void requestCommonVerify(final Context context, String phone,
            ResponseHandlerInterface responseHandlerInterface) {
        try {
            // 手机的对象
            PhoneEntity phoneEntity = new PhoneEntity(phone);

            // The default is built only when no handler is given. A caller's own handler gets the
            // raw response, and none of the error display below runs for it.
            if (null == responseHandlerInterface) {
                responseHandlerInterface = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // 处理请求获取大众verify code的回调
                        String response = JsonHttpResponseHandler.getResponseString(responseBody,
                                getCharset());
                        try {
                            ResultEntity result = JsonUtils.parse(response, ResultEntity.class);
                            // Code 0 counts as success and shows nothing. Any other code is logged
                            // and mapped by errorCodeHint. For example, CODE_ERROR_VERIFY_EXPERID
                            // shows the expired-code text, and an unlisted code falls back to
                            // get_verify_fail.
                            if (result.getCode() != 0) {
                                LogUtils.e(TAG, response);
                                OpenRequestUtils.errorCodeHint(context, result.getCode(),
                                        context.getString(R.string.get_verify_fail));
                            }
                        } catch (IOException e) {
                            // When the reply cannot be parsed it is only logged, and the user sees
                            // no message.
                            LogUtils.e(TAG, "catch exception when parse json", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        Utility.showToast(context, R.string.network_invalid);
                    }
                };
            }
            // The JSON is built here, before the request. If JsonUtils.toString throws, the catch
            // blocks below only log it and no request is sent.
            RequestUtils.getVerifyCode(context, JsonUtils.toString(phoneEntity),
                    responseHandlerInterface);
        } catch (JsonGenerationException e) {
            LogUtils.e(TAG, "got JsonGenerationException when add phone", e);
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "got JsonMappingException when add phone", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when add phone", e);
        }
    }

    /**
     * Works like requestCommonVerify but sends through getVerifyCodeInJava. On a nonzero code it
     * shows a toast with the generic get_verify_fail text, not the code-specific timed dialog.
     */
    public static void requestCommonVerifyInJava(final Context context, String phone,
            ResponseHandlerInterface responseHandlerInterface) {
        try {
            // 手机的对象
            PhoneEntity phoneEntity = new PhoneEntity(phone);

            if (null == responseHandlerInterface) {
                responseHandlerInterface = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // 处理请求获取大众verify code的回调
                        String response = JsonHttpResponseHandler.getResponseString(responseBody,
                                getCharset());
                        try {
                            ResultEntity result = JsonUtils.parse(response, ResultEntity.class);
                            if (result.getCode() != 0) {
                                LogUtils.e(TAG, response);
                                Utility.showToast(context,
                                        context.getString(R.string.get_verify_fail));
                            }
                        } catch (IOException e) {
                            LogUtils.e(TAG, "catch exception when parse json", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        Utility.showToast(context, R.string.network_invalid);
                    }
                };
            }
            RequestUtils.getVerifyCodeInJava(context, JsonUtils.toString(phoneEntity),
                    responseHandlerInterface);
        } catch (JsonGenerationException e) {
            LogUtils.e(TAG, "got JsonGenerationException when add phone", e);
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "got JsonMappingException when add phone", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when add phone", e);
        }
    }

    // 本页所有的错误类型，写在一块。
    public static void errorCodeHint(final Context context, int errorCode, String hintMsg) {
        // 通过状态码，显示不同的错误数据
        switch (errorCode) {
            // The two verify-error codes fall through to the same text. Codes not listed in the
            // switch leave hintMsg as the caller passed it.
            case RequestUtils.CODE_ERROR_NULL_VERIFY:// 错误的交验码
            case RequestUtils.CODE_ERROR_VERIFY:
                hintMsg = context.getString(R.string.verify_error);
                break;
            case RequestUtils.CODE_ERROR_VERIFY_EXPERID:// 交验码过期
                hintMsg = context.getString(R.string.verify_code_expired);
                break;
            case RequestUtils.CODE_ERROR_NO_PHONE:// 查询未查到手机
                hintMsg = context.getString(R.string.no_phone_exist);
                break;
        }
        OpenRequestUtils.showErrorHintDialog(context, hintMsg);
    }

    private static void showErrorHintDialog(Context context, String hint) {
        // 显示错误提示，并且定时关闭。
        final Dialog finishDialog = AlertDialogManager.showFinishDialog(context, hint, false);
        // Because the dialog cannot be cancelled, the back key cannot close it. Only the timer
        // task below can.
        finishDialog.setCancelable(false);
        // Each call makes its own Timer, and the task runs once, 3000 ms later, on that Timer's
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finishDialog.cancel();
            }
        }, 3000);
    }
}
