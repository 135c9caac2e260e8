/*
 * Turns a server response for a queued upload into a decision whether the upload loop goes on. The
 * string overload parses the response code. For a non-zero code not yet reported, it sends Umeng a
 * semicolon-separated event with the code, device model, OS release, whitelisted request fields,
 * the user's phone and the server message trimmed to a byte limit. It then always defers to the
 * int overload, where only code 25 has an effect. Under code 25, pending groups not already marked
 * 25 get their requests flagged, and if any were flagged, user data is cleared and services are
 * stopped.
 */
package com.bratavik.cmt.net;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCodeHandler {

    public static final int RESULT_CODE_DEFAULT = 0x00;

    /**
     * Default answer: the caller keeps uploading.
     */
    public static final int RESULT_CODE_CONTINUE_TO_UPLOAD = 0x01;

    /**
     * Returned only when code 25 flagged at least one group.
     */
    public static final int RESULT_CODE_BREAK_UPLOAD = 0x02;

    private static final String TAG = "ResponseCodeHandler";

    /**
     * Whitelist of keys copied from a request's data object into the analytics string; all other
     * keys are ignored.
     */
    private static ArrayList<String> sKeys = new ArrayList<String>();

    private static final String UMENG_RESPONSE_CODE = "responseCode";

    private static final String UMENG_REQUEST_CONTENT = "requestContent";

    static {
        sKeys.add("taskcode");
        sKeys.add("status");
        sKeys.add("opttime");
        sKeys.add("eventtime");
        sKeys.add("eventcode");
        sKeys.add("eventid");
    }

    /**
     * 根据返回码进行对象状态的设置
     * 
     * @param responseStr 服务器返回的数据
     * @param currentEntity 上传失败的对象
     * @param helper 数据库服务的对象
     * @return 返回RESULT_CODE_BREAK_UPLOAD或者RESULT_CODE_CONTINUE_TO_UPLOAD
     */
    public static int handleResponseCode(String responseStr, RequestEntity currentEntity,
            OrmLiteSqliteOpenHelper helper) {
        // Stays 0 when parsing throws, so the int overload then returns
        // RESULT_CODE_CONTINUE_TO_UPLOAD.
        int responseCode = 0x00;
        try {
            CheckResponseEntity checkResponseEntity = JsonUtils.parse(responseStr,
                    CheckResponseEntity.class);
            responseCode = checkResponseEntity.getCode();
            if (responseCode != 0 && !JsonUtils.isResponseReported(responseStr)) {
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put(UMENG_RESPONSE_CODE, String.valueOf(responseCode));
                // For code 25 the text starts as "25;<model>;<release>;", followed by the
                // whitelisted request fields.
                StringBuilder requestContent = new StringBuilder(responseCode + ";"
                        + Build.MODEL + ";" + Build.VERSION.RELEASE + ";");
                requestContent.append(addStatisticsValue(currentEntity));
                UserInfoEntity entity = EntityManager
                        .getUser(CmtApplication.sApplication.getApplicationContext());
                if (entity != null) {
                    requestContent.append(";").append(entity.getPhone());
                }
                String message = checkResponseEntity.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    // The ";" is appended before subMessage's argument is evaluated, so the
                    // measured length already includes it; with a 200-byte prefix the message
                    // keeps at most its first 55 bytes.
                    requestContent.append(";").append(
                            subMessage(message, requestContent.toString().getBytes().length));
                }
                eventMap.put(UMENG_REQUEST_CONTENT, requestContent.toString());
                UmengUtils.eventStatistics(CmtApplication.sApplication.getApplicationContext(),
                        "response_code", eventMap);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when handleResponseCode", e);
        }

        return handleResponseCode(responseCode, helper);
    }

    public static int handleResponseCode(int responseCode, final OrmLiteSqliteOpenHelper helper) {
        int resultCode = RESULT_CODE_CONTINUE_TO_UPLOAD;
        switch (responseCode) {
            case 25:
                // A one-element array lets the anonymous Callable write a result that this method
                // reads after the batch.
                final int[] resultCode2 = new int[] {
                    RESULT_CODE_CONTINUE_TO_UPLOAD
                };
                try {
                    final List<RequestGroup> dbGroups = OrmDBUtil.getMyNeedUploadRequestGroups(
                            helper, -1L);
                    if (dbGroups != null) {
                        OrmDBUtil.batchOperations(helper, RequestGroup.class,
                                new Callable<Void>() {

                                    @Override
                                    public Void call() throws Exception {
                                        for (RequestGroup group : dbGroups) {
                                            // Groups already marked 25 are skipped, so a repeated
                                            // 25 response after every group was marked returns
                                            // continue and does not clear the user again.
                                            if (group.getResponseCode() != 25) {
                                                markErrorCode(
                                                        responseCode,
                                                        4,
                                                        group, helper);
                                                resultCode2[0] = RESULT_CODE_BREAK_UPLOAD;
                                            }
                                        }
                                        return null;
                                    }
                                });
                    }
                    // The user is cleared once, after the whole batch, however many groups were
                    // flagged.
                    if (resultCode2[0] == RESULT_CODE_BREAK_UPLOAD) {
                        clearUserInfo();
                    }

                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when handleResponseCode", e);
                }
                // If the query or the batch throws SQLException, whatever the batch had set so far
                // is returned.
                resultCode = resultCode2[0];
                break;
            default:
                break;
        }

        return resultCode;
    }

    /**
     * Shows the network_expired_login message, stops push work, clears stored user data and stops
     * the services, in that order.
     */
    private static void clearUserInfo() {
        Utility.showToast(CmtApplication.sApplication, R.string.network_expired_login);
        PushManager.stopWork(CmtApplication.sApplication);
        Utility.clearUserData();
        Utility.stopServices();
    }

    private static void markErrorCode(final int responseCode, final int statusCode,
            RequestGroup group, final OrmLiteSqliteOpenHelper helper) {
        // The iterator is created here and consumed inside the batch, which writes the status and
        // code to every request of the group.
        final Iterator<RequestEntity> iterator = group.mSubTasks.iterator();
        try {
            OrmDBUtil.batchOperations(helper, RequestEntity.class, new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    while (iterator.hasNext()) {
                        RequestEntity entity = iterator.next();
                        entity.setStatus(statusCode);
                        entity.setResponseCode(responseCode);
                        OrmDBUtil.updateRequest(helper, entity);
                    }
                    return null;
                }
            });

            // The group's own code is saved only after the request batch returns; if that batch
            // throws SQLException the group stays unmarked and is flagged again on the next 25.
            group.setResponseCode(responseCode);
            OrmDBUtil.updateRequestGroup(helper, group);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when markErrorCode", e);
        }
    }

    /**
     * Byte budget for the whole analytics content string, kept by trimming only the server
     * message.
     */
    private static final int UMENG_MSG_LENGTH = 255;

    /**
     * Reads the request's params JSON and URL-decodes its "data" string as UTF-8. It parses the
     * result as JSON and appends "key:value;" for each whitelisted key, in JSONObject's iteration
     * order, then "logTime:" with TimeUtils.getTime(). For data {"taskcode":"A1","x":"y"} the
     * result is "taskcode:A1;logTime:" plus that time. A JSON or decoding error is logged, and
     * whatever was built so far is returned, possibly empty.
     */
    public static String addStatisticsValue(RequestEntity currentEntity) {
        StringBuilder sb = new StringBuilder();
        try {
            String dataStr = new JSONObject(currentEntity.getParams()).getString("data");
            dataStr = URLDecoder.decode(dataStr, "utf-8");
            JSONObject dataObject = new JSONObject(dataStr);
            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                if (sKeys.contains(key)) {
                    sb.append(key).append(":").append(dataObject.getString(key)).append(";");
                }
            }
            sb.append("logTime").append(":").append(TimeUtils.getTime());
        } catch (JSONException e) {
            LogUtils.e(TAG, "got JSONException when parse params", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "got UnsupportedEncodingException when decode data", e);
        }

        return sb.toString();
    }

    /**
     * Cuts message to the bytes left under UMENG_MSG_LENGTH after currentLength bytes, and a null
     * or empty message gives "". With currentLength 250 and a 10-byte message, 5 bytes of room
     * remain, so its first 5 bytes are kept; with currentLength 300 the room is clamped to 0 and
     * the result is empty.
     */
    public static String subMessage(String message, int currentLength) {
        String subMsg = null;
        if (TextUtils.isEmpty(message)) {
            subMsg = "";
        } else {
            byte[] bytes = message.getBytes();
            int subLength = UMENG_MSG_LENGTH - currentLength;
            // no room left when the prefix already fills the limit
            if (subLength < 0) {
                subLength = 0;
            }
            if (bytes.length <= subLength) {
                subMsg = new String(bytes);
            } else {
                byte[] subBytes = new byte[subLength];
                System.arraycopy(bytes, 0, subBytes, 0, subLength);
                subMsg = new String(subBytes);
            }
        }
        return subMsg;
    }
}
