/*
 * Builds and sends the app's HTTP requests with the android-async-http client, and turns requests
 * into stored RequestEntity records for a queue service. Most endpoint methods serialize an entity
 * to JSON and pass it to the private post overload. That overload puts the remote method name, a
 * timestamp and the body into a map, can sign it with the stored user's id, secret and token,
 * URL-encodes the body and posts the map as form fields. A few calls skip this envelope and send
 * plain RequestParams instead. Each send creates a new AsyncHttpClient, so no client state is
 * shared; the shared state read here is the stored user from EntityManager and values kept in
 * preferences.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.ChangeOrgRequest;
import com.bratavik.cmt.entity.EventConfigRequestEntity;
import com.bratavik.cmt.entity.GetTaskConfigEntity;
import com.bratavik.cmt.entity.RequestLoginVerifyCodeEntity;
import com.bratavik.cmt.entity.RequestMmsEntity;
import com.bratavik.cmt.entity.RequestMsgEntity;
import com.bratavik.cmt.entity.SyncInfoEntity;
import com.bratavik.cmt.entity.SyncPushIdEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.entity.UserLoginEntity;
import com.bratavik.cmt.infoCollcetor.PhoneInfoUtil;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.services.RequestQueueService;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RequestUtils {

    /**
     * Result codes made public for callers; no code in this class compares anything against them.
     */
    public static final int CODE_ERROR_NULL_VERIFY = 421;

    public static final int CODE_ERROR_VERIFY = 422;

    public static final int CODE_ERROR_VERIFY_EXPERID = 423;

    public static final int CODE_ERROR_NO_PHONE = 424;

    private static final String TAG = "RequestUtils";

    public static final int CODE_USER_EXIST = 50;

    public static final String METHOD_PHOTO_UPLOAD = "event.mobileapi.uploadphoto";

    /**
     * Timeouts are in milliseconds, as AsyncHttpClient.setTimeout takes them: 60 s for APK
     * downloads, 30 s for multipart uploads, 10 s as the post default, and 2 s offered to callers.
     */
    private static final int DOWNLOAD_FILE_TIMEOUT = 60 * 1000;

    public static final int FILE_UPLOAD_REQUEST_TIMEOUT = 30 * 1000;

    public static final int CUSTOMER_REQUEST_TIMEOUT = 2 * 1000;

    public static final int DEFAULT_REQUEST_TIMEOUT = 10 * 1000;

    private static final String PARAM_APP_KEY = "appkey";

    private static final String PARAM_PLATFORM = "platform";

    private static final String PARAM_PHONENO = "phoneno";

    private static final String PARAM_REQUESTTYPE = "requesttype";

    private static final String PARAM_APP_VERSION = "appversion";

    private static final String PARAM_DEVICE_NAME = "devicename";

    private static final String PARAM_USER_NAME = "username";

    private static final String PARAM_PHONE = "phone";

    private static final String PARAM_VERSION_CODE = "versioncode";

    private static final String PARAM_FEEDBACK = "feedback";

    private static final String PARAM_SYETEM_VERSIN = "systemversion";

    private static final String PARAM_CREATE_TIME = "createtime";

    /**
     * Used as the value of requesttype in getFineList, not as a parameter name.
     */
    private static final String PARAM_FINE_TYPE = "all";

    public static final String METHOD_GET_MY_EVENTS = "mission.event.getMyEvent";

    private static final String PARAM_TIME = "time";

    public static final String APP_TYPE_ZPT = "zpt";

    public static final String PARAM_DATA = "data";

    public static final String PARAM_SIGN = "sign";

    public static final String PARAM_TOKEN = "tokencode";

    public static final String PARAM_APP_TYPE = "apptype";

    public static final String PARAM_UID = "uid";

    public static final String PARAM_TIMESTAMP = "timestamp";

    public static final String PARAM_FILE = "file";

    public static final String PARAM_METHOD = "method";

    public static final String METHOD_EVENT_REPORT = "zpt.mobileapi.syncevent";

    public static final String METHOD_MORE_SERVICE_CONFIG = "zpt.mobileservice.appmoduleconfig";

    public static final String METHOD_GET_STATUS_CONFIG = "event.mobileapi.geteventconfig";

    public static final String METHOD_GET_MSG_LIST = "zpt.mobileapi.getMsgList";

    public static final String METHOD_GET_PROJECT_EVENT_CONFIG = "event.mobileapi.geteventconfigofproject";

    public static final String METHOD_GET_EVENT_LIST = "event.mobileapi.geteventlist";

    /*-******************************* 作为异常处理 -BEGIN ********************************************-*/
    public static final int PARSE_ERROR = 1;

    public static final int NETWORK_ERROR = 2;

    public static final int FILE_ERROR = 3;

    /**
     * Passed as the status code to sendFailureMessage when a request needs the stored user and
     * none exists. Handlers then see 4 with null headers, body and throwable instead of an HTTP
     * status.
     */
    public static final int USER_INFO_ERROR = 4;

    public static final int CODE_SUCCESS = 0;

    /**
     * Signed-envelope post with the 10 s default timeout; the overload below builds the envelope.
     */
    private static void post(Context context, String url, String method, String body, boolean needSign,
            ResponseHandlerInterface responseHandler) {
        post(context, url, method, body, needSign, DEFAULT_REQUEST_TIMEOUT, responseHandler);
    }

    /**
     * Builds the common envelope. The raw body goes into the map first so that signing can cover
     * it. After signing, data is replaced by its UTF-8 URL-encoded form, so for a body of "a b"
     * the signature covers "a b" while the request carries "a+b". A null body leaves data out of
     * both the signature and the request.
     */
    private static void post(Context context, String url, String method, String body, boolean needSign, int timeOut, ResponseHandlerInterface responseHandler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_METHOD, method);
        map.put(PARAM_TIMESTAMP, TimeUtils.getTime());
        if (body != null) {
            map.put(PARAM_DATA, body);
        }
        if (needSign) {
            UserInfoEntity userInfo = EntityManager.getUser(context);
            // Without a stored user no request is made, and the handler is failed directly with
            // USER_INFO_ERROR.
            if (userInfo == null) {
                responseHandler.sendFailureMessage(USER_INFO_ERROR, null, null, null);
                LogUtils.e(TAG, "user info is null when need sign");
                return;
            }
            map.put(PARAM_UID, userInfo.getUserId());
            // The order matters here: signing happens after uid is added and before token and
            // apptype, so the signed map holds exactly method, timestamp, data (when present) and
            // uid.
            map.put(PARAM_SIGN, Utility.createSign(map, userInfo.getSecret()));
            map.put(PARAM_TOKEN, userInfo.getToken());
        }
        map.put(PARAM_APP_TYPE, APP_TYPE_ZPT);
        // Removes the raw body that was used for signing. If encoding then throws, the request
        // goes out with no data parameter at all.
        map.remove(PARAM_DATA);
        if (body != null) {
            try {
                String encodeStr = URLEncoder.encode(body, "UTF-8");
                map.put(PARAM_DATA, encodeStr);
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "got UnsupportedEncodingException when gen post params", e);
            }
        }
        // RequestParams copies the string map into form fields.
        RequestParams params = new RequestParams(map);
        post(context, url, timeOut, params, responseHandler);
    }

    /**
     * Lowest-level post: a fresh client for each call with the given timeout, and the url passed
     * through Urls.onServer before sending.
     */
    public static void post(Context context, String url, int timeOut, RequestParams params,
            ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeOut);
        client.post(context, Urls.onServer(url), params, responseHandler);
    }

    /**
     * Same as the timed overload, but fixed to DEFAULT_REQUEST_TIMEOUT.
     */
    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(DEFAULT_REQUEST_TIMEOUT);
        client.post(context, Urls.onServer(url), params, responseHandler);
    }

    /**
     * Signs and uploads a file in one multipart post. The caller's stringParams map is changed in
     * place, so method, timestamp, uid, sign, token and apptype are written into it. The signature
     * covers the caller's entries plus method, timestamp and uid. The file is added after signing,
     * so it is not part of the signature. If the file is missing, the error is logged and the post
     * still goes out with only the string fields.
     */
    @SuppressWarnings("unused")
    private static void multiPartPost(Context context, String url, String method,
                                      Map<String, String> stringParams, File file, String fileKey, ResponseHandlerInterface responseHandler) {
        stringParams.put(PARAM_METHOD, method);
        stringParams.put(PARAM_TIMESTAMP, TimeUtils.getTime());
        //below is for sign,be sure to check carefully.
        UserInfoEntity userInfo = EntityManager.getUser(context);
        stringParams.put(PARAM_UID, userInfo.getUserId());
        stringParams.put(PARAM_SIGN, Utility.createSign(stringParams, userInfo.getSecret()));
        stringParams.put(PARAM_TOKEN, userInfo.getToken());
        stringParams.put(PARAM_APP_TYPE, APP_TYPE_ZPT);
        RequestParams params = new RequestParams(stringParams);
        try {
            params.put(fileKey, file);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "got FileNotFoundException when gen multiPartPost params", e);
        }
        multiPartPost(context, url, params, responseHandler);
    }

    /**
     * Posts already-built multipart params with the 30 s upload timeout.
     */
    public static void multiPartPost(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(FILE_UPLOAD_REQUEST_TIMEOUT);
        client.post(context, Urls.onServer(url), params, responseHandler);
    }

    /**
     * Sent unsigned, so it works before any user is stored; backgroudLogin reuses it with a body
     * rebuilt from preferences.
     */
    public static void userLogin(Context context, String body, ResponseHandlerInterface responseHandler) {
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.login", body, false, responseHandler);
    }

    /**
     * Signed, so a stored user is required; without one the handler fails with USER_INFO_ERROR.
     */
    public static void userLogout(Context context, String body, ResponseHandlerInterface responseHandler) {
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.logout", body, true, responseHandler);
    }

    /**
     * This wrapper and the ones through updateTaskStatus pick the host URL from the context and a
     * fixed remote method name. The caller supplies the JSON body, and all of these are signed.
     */
    public static void getBaseConfig(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.getbaseconfig", body, true, responseHandlerInterface);
    }

    public static void getTaskDetailData(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.gettaskdetail", body, true, responseHandlerInterface);
    }

    /*-**********************************作为主界面使用 -BEGIN ******************************************-*/
    public static void getTaskList(Context context, String body, ResponseHandlerInterface responseHandler) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.gettasklist", body, true, responseHandler);
    }

    public static void getTrunkTaskList(Context context, String body, ResponseHandlerInterface responseHandler) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.gettrunktasklist", body, true, responseHandler);
    }

    public static void updateTaskStatus(Context context, String body, ResponseHandlerInterface responseHandler) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.updatestatus", body, true, responseHandler);
    }

    /*-**********************************作为主界面使用 -END   ******************************************-*/

    /*-***********************************作为违章界面使用 -BEGIN ****************************************-*/
    public static void getFineList(Context context, ResponseHandlerInterface responseHandler) {
        // Unsigned plain-form request to Urls.getAneUrl. It carries only method, the stored user's
        // phone and requesttype "all", with no timestamp and no data envelope. A stored user is
        // still required, because it supplies the phone number.
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_METHOD, "ane.amerce.fakuan");
        UserInfoEntity userInfo = EntityManager.getUser(context);
        if (userInfo == null) {
            responseHandler.sendFailureMessage(USER_INFO_ERROR, null, null, null);
            LogUtils.e(TAG, "user info is null when getFineList");
            return;
        }
        map.put(PARAM_PHONENO, userInfo.getPhone());
        map.put(PARAM_REQUESTTYPE, PARAM_FINE_TYPE);
        RequestParams params = new RequestParams(map);
        post(context, Urls.getAneUrl(), DEFAULT_REQUEST_TIMEOUT, params, responseHandler);
    }
    /*-***********************************作为违章界面使用 -END   ****************************************-*/

    /*-***********************************作为消息界面使用 -BEGIN ****************************************-*/
    public static void getMessageList(Context context, String method, ResponseHandlerInterface responseHandler) {
        // The last saved message time is sent only when it exists and is non-empty, so a first
        // fetch leaves out time entirely.
        String lastTime = PrefUtils.getStringPreferences(context, "message_end_time", "message_end_time_id", null);
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(lastTime)) {
            map.put(PARAM_TIME, lastTime);
        }
        map.put(PARAM_METHOD, method);
        UserInfoEntity userInfo = EntityManager.getUser(context);
        if (userInfo == null) {
            responseHandler.sendFailureMessage(USER_INFO_ERROR, null, null, null);
            LogUtils.e(TAG, "user info is null when getMessageList");
            return;
        }
        map.put(PARAM_PHONENO, userInfo.getPhone());

        // As in getFineList, the params are neither signed nor wrapped in the envelope; the
        // caller's method goes in as given.
        RequestParams params = new RequestParams(map);
        post(context, Urls.getAneUrl(), DEFAULT_REQUEST_TIMEOUT, params, responseHandler);
    }

    /*-***********************************作为消息界面使用 -END ******************************************-*/

    public static void reverseAddress(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        // reverseAddress, sendMmsRequest, verifyMmsCode and getNavigationList are signed wrappers
        // around bodies the caller builds, all sent to the host URL.
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.getaddress", body, true, responseHandlerInterface);
    }

    public static void sendMmsRequest(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.sendsmscode", body, true, responseHandlerInterface);
    }

    public static void verifyMmsCode(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.checksmscode", body, true, responseHandlerInterface);
    }

    public static void getNavigationList(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.navigationList", body, true, responseHandlerInterface);
    }

    /**
     * Builds the same signed envelope as post, but does not send it. Instead it serializes the map
     * to JSON and stores it, with url and type, in a RequestEntity for the queue to send later.
     * The stored data value is already URL-encoded, and the timestamp is fixed when the entity is
     * created. If JSON serialization fails, params stays null and the entity is still returned.
     */
    public static RequestEntity createRequestEntity(Context context, String method, String body, int type, String url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_METHOD, method);
        map.put(PARAM_TIMESTAMP, TimeUtils.getTime());
        if (body != null) {
            map.put(PARAM_DATA, body);
        }
        //below is for sign,be sure to check carefully.
        UserInfoEntity userInfo = EntityManager.getUser(context);
        // Requires a stored user, because the result of getUser is dereferenced without a check.
        map.put(PARAM_UID, userInfo.getUserId());
        map.put(PARAM_SIGN, Utility.createSign(map, userInfo.getSecret()));
        map.put(PARAM_TOKEN, userInfo.getToken());
        map.put(PARAM_APP_TYPE, APP_TYPE_ZPT);
        map.remove(PARAM_DATA);
        if (body != null) {
            try {
                String encodeStr = URLEncoder.encode(body, "UTF-8");
                map.put(PARAM_DATA, encodeStr);
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "got UnsupportedEncodingException when gen post params", e);
            }
        }

        // A parse failure leaves params null rather than aborting, so callers get an entity with
        // no params.
        String params = null;
        try {
            params = JsonUtils.toString(map);
        } catch (IOException e) {
            LogUtils.e(TAG, "json parse error", e);
        }

        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setUrl(url);
        requestEntity.setParams(params);
        requestEntity.setType(type);
        return requestEntity;
    }

    /**
     * Copies a queued RequestEntity into a new one bound to group, with the response code reset.
     * The stored JSON params are parsed back into a map, and data is URL-decoded so the raw body
     * can be signed again. Params are rebuilt only when the stored response code is 25; otherwise
     * the original params string is kept. Returns null when parsing, decoding or re-encoding
     * throws an IOException, or when re-signing finds no stored user.
     */
    public static RequestEntity recreateRequestEntity(Context context, RequestEntity requestEntity, RequestGroup group) {
        RequestEntity entity = null;
        // This is the code stored from the request's last attempt, and it is the only thing that
        // chooses the switch branch below.
        int responseCode = requestEntity.getResponseCode();
        try {
            String params = requestEntity.getParams();
            Map<String, String> paramsMap = JsonUtils.parse(params, HashMap.class);
            String timestamp = paramsMap.get(PARAM_TIMESTAMP);
            String method = paramsMap.get(PARAM_METHOD);
            String encodedBody = paramsMap.get(PARAM_DATA);
            // Decoding restores the raw body, because the signature has to be computed over the
            // unencoded value, as post does. A missing data entry stays null and is left out of
            // the rebuilt map.
            String body = encodedBody == null ? null : URLDecoder.decode(encodedBody, "UTF-8");
            String uid = paramsMap.get(PARAM_UID);
            String url = requestEntity.getUrl();
            int type = requestEntity.getType();
            long id = requestEntity.getId();
            String desc = requestEntity.getDescription();
            int status = requestEntity.getStatus();
            String fileKey = requestEntity.getFileKey();
            String filePath = requestEntity.getFilePath();
            int isMain = requestEntity.isMain();
            switch (responseCode) {
                // the request is signed again with the current user info
                case 25:
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(PARAM_METHOD, method);
                    // The original timestamp is reused rather than a new one, so only uid, sign
                    // and token follow the current user.
                    map.put(PARAM_TIMESTAMP, timestamp);
                    if (body != null) {
                        map.put(PARAM_DATA, body);
                    }
                    //below is for sign,be sure to check carefully.
                    UserInfoEntity userInfo = EntityManager.getUser(context);
                    if (userInfo == null) {
                        return null;
                    }
                    map.put(PARAM_UID, userInfo.getUserId());
                    map.put(PARAM_SIGN, Utility.createSign(map, userInfo.getSecret()));
                    map.put(PARAM_TOKEN, userInfo.getToken());
                    map.put(PARAM_APP_TYPE, APP_TYPE_ZPT);
                    map.remove(PARAM_DATA);
                    if (body != null) {
                        // An UnsupportedEncodingException here is an IOException, so it reaches
                        // the outer catch and the method returns null.
                        String encodeStr = URLEncoder.encode(body, "UTF-8");
                        map.put(PARAM_DATA, encodeStr);
                    }
                    params = JsonUtils.toString(map);
                // Case 25 falls through to here after replacing params; this branch adds nothing
                // further.
                default:
                    break;
            }
            entity = new RequestEntity();
            entity.setUrl(url);
            entity.setParams(params);
            entity.setType(type);
            entity.setId(id);
            // The copy gets CODE_SUCCESS, so it no longer carries the code that triggered
            // re-signing.
            entity.setResponseCode(CODE_SUCCESS);
            entity.setDescription(desc);
            entity.setStatus(status);
            entity.setFileKey(fileKey);
            entity.setMain(isMain);
            entity.setFilePath(filePath);
            // The group is set directly on the field, which links the copy to the caller's group
            // without saving anything.
            entity.group = group;
        } catch (IOException e) {
            LogUtils.e("Test", "IOException", e);
        }

        return entity;
    }

    /**
     * Wraps mainEntity in a new RequestGroup owned by the current user, saves it, and starts
     * RequestQueueService asking it to report that group at once. A stored user is required. If
     * saving throws a SQLException, the error is logged and no service is started, since
     * startService comes after the save inside the try.
     */
    public static void addRequestGroup(Context context, final String filePath,
                                       RequestEntity mainEntity, OrmLiteSqliteOpenHelper ormliteHelper) {
        try {
            RequestGroup requestGroup = new RequestGroup();
            requestGroup.setMainTask(mainEntity);
            requestGroup.setStatus(1);
            requestGroup.setUserId(EntityManager.getUser(context).getUserId());
            requestGroup.save(ormliteHelper);
            // The id is read after save, so the extra carries the id of the group that was just
            // stored.
            Intent intent = new Intent(context, RequestQueueService.class);
            intent.putExtra("isReportNow", true);
            intent.putExtra("id", requestGroup.getId());
            context.startService(intent);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when addRequestGroup", e);
        }
    }

    /**
     * Signed request to the event-center URL, with the locally held md5 in the body and a timeout
     * the caller chooses. If serialization fails, body is null, and post still sends the envelope
     * without a data field instead of aborting.
     */
    public static void getEventConfigure(Context context, String md5, int timeOut, ResponseHandlerInterface handlerInterface) {
        EventConfigRequestEntity requestEntity = new EventConfigRequestEntity();
        requestEntity.setMd5(md5);
        String body = null;
        try {
            body = JsonUtils.toString(requestEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen requestEntity json", e);
        }
        post(context, Urls.getEventCenterUrl(), METHOD_GET_STATUS_CONFIG, body, true, timeOut, handlerInterface);
    }

    /**
     * Same as the timed overload below, but with the 10 s default; the body also carries the task
     * org root.
     */
    public static void getProjectEventConfig(Context context, String md5, String orgRoot, ResponseHandlerInterface handlerInterface) {
        EventConfigRequestEntity requestEntity = new EventConfigRequestEntity();
        requestEntity.setMd5(md5);
        requestEntity.setTaskOrgRoot(orgRoot);
        String body = null;
        try {
            body = JsonUtils.toString(requestEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen requestEntity json", e);
        }
        post(context, Urls.getEventCenterUrl(), METHOD_GET_PROJECT_EVENT_CONFIG, body, true, DEFAULT_REQUEST_TIMEOUT, handlerInterface);
    }

    public static void getProjectEventConfig(Context context, String md5, String orgRoot, int timeOut, ResponseHandlerInterface handlerInterface) {
        EventConfigRequestEntity requestEntity = new EventConfigRequestEntity();
        requestEntity.setMd5(md5);
        requestEntity.setTaskOrgRoot(orgRoot);
        String body = null;
        try {
            body = JsonUtils.toString(requestEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen requestEntity json", e);
        }
        post(context, Urls.getEventCenterUrl(), METHOD_GET_PROJECT_EVENT_CONFIG, body, true, timeOut, handlerInterface);
    }

    /**
     * Unsigned version check to the MOP base URL. It sends the app key, the installed version code
     * and the method as plain form fields.
     */
    public static void checkVersion(Context context, int timeOut, ResponseHandlerInterface handlerInterface) {
        int versionCode = PackageInfoUtils.getVersionCode(context);
        RequestParams params = new RequestParams();
        params.put(PARAM_APP_KEY, "YOUR_APP_KEY");
        params.put(PARAM_VERSION_CODE, versionCode);
        params.put(PARAM_METHOD, "mop.applicationinfo.getUpgradeByID");
        post(context, Urls.getBaseMopUrl(), timeOut, params, handlerInterface);
    }

    /**
     * Sends a GET to the given URL as it is, without Urls.onServer, using the 60 s download
     * timeout.
     */
    public static void downLoadApk(String downloadUrl, ResponseHandlerInterface handlerInterface) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(DOWNLOAD_FILE_TIMEOUT);
        client.get(downloadUrl, handlerInterface);
    }

    /**
     * Sends an empty GetTaskConfigEntity as a signed request. The post sits inside the try, so if
     * serialization fails no request is made and the handler is never called.
     */
    public static void getTaskConfig(Context context, int timeOut, ResponseHandlerInterface handlerInterface) {
        GetTaskConfigEntity entity = new GetTaskConfigEntity();
        try {
            String requestString = JsonUtils.toString(entity);
            post(context, Urls.getHostUrl(context),"zpt.mobileservice.gettrunkstatusconfig",requestString, true,timeOut,handlerInterface);
        } catch (IOException e) {
            LogUtils.e(TAG,"got IOException when gen GetTaskConfigEntity",e);
        }
    }

    /**
     * requestStr is sent exactly as given, as the signed data body.
     */
    public static void denyTask(Context context, String requestStr, ResponseHandlerInterface handlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.taskdeny", requestStr, true, DEFAULT_REQUEST_TIMEOUT, handlerInterface);
    }


    /**
     * 拒绝 信息任务
     *
     * @param context
     * @param jobId
     * @param handlerInterface
     */
    public static void denyMsgTask(Context context, String jobId, ResponseHandlerInterface handlerInterface) {
        // The job id string itself becomes the data body and is URL-encoded like any other body.
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.msgCenterDenyTask", jobId, true, DEFAULT_REQUEST_TIMEOUT, handlerInterface);
    }

    /**
     * 接受 信息任务
     *
     * @param context
     * @param jobId
     * @param handlerInterface
     */
    public static void acceptMsgTask(Context context, String jobId, ResponseHandlerInterface handlerInterface) {
        // Mirrors denyMsgTask with a different remote method.
        post(context, Urls.getHostUrl(context), "zpt.mobileapi.msgCenterAcceptTask", jobId, true, DEFAULT_REQUEST_TIMEOUT, handlerInterface);
    }

    /**
     * Asks for every task configuration for newOrgRoot and tells the server which versions are
     * already held. It sends the event config md5 from EventConfigManager and the task config md5
     * saved in preferences under a key ending in the org root. For an org root "A1" that key is
     * task_config_md5A1, and the value defaults to an empty string when none was saved.
     * resetPersonal is passed through unchanged.
     */
    public static void changeOrg(Context context, String newOrgRoot, int resetPersonal, ResponseHandlerInterface handlerInterface) {
        ChangeOrgRequest changeOrgRequest = new ChangeOrgRequest();
        changeOrgRequest.setOrgRoot(newOrgRoot);
        changeOrgRequest.setResetPersonal(resetPersonal);
        changeOrgRequest.setUid(EntityManager.getUserID(context));
        changeOrgRequest.setPhone(EntityManager.getPhone(context));
        String eventMd5 = EventConfigManager.getSavedMd5(context, newOrgRoot);
        changeOrgRequest.setEventMd5(eventMd5);
        String taskMd5 = PrefUtils.getStringPreferences(context, "cmt_prefs", "task_config_md5" + newOrgRoot, "");
        changeOrgRequest.setTaskMd5(taskMd5);
        try {
            String requestString = JsonUtils.toString(changeOrgRequest);
            post(context, Urls.getHostUrl(context), "zpt.mobileservice.getAllTaskConfig", requestString, true, DEFAULT_REQUEST_TIMEOUT, handlerInterface);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen GetTaskConfigEntity", e);
        }
    }

    /**
     * Like getTaskConfig, but limited to one task org root and always using the default timeout.
     */
    public static void getTaskConfigByOrgRoot(Context context, String taskOrgRoot, ResponseHandlerInterface handlerInterface) {
        GetTaskConfigEntity entity = new GetTaskConfigEntity();
        entity.setTaskOrgRoot(taskOrgRoot);
        try {
            String requestString = JsonUtils.toString(entity);
            post(context, Urls.getHostUrl(context),"zpt.mobileservice.gettrunkstatusconfig",requestString, true,DEFAULT_REQUEST_TIMEOUT,handlerInterface);
        } catch (IOException e) {
            LogUtils.e(TAG,"got IOException when gen GetTaskConfigEntity",e);
        }
    }

    /**
     * Logs in again without user input, using the username, password and push id kept in
     * preferences. isMaual is 0, and both coordinates are "0.0", which is what String.valueOf(0d)
     * gives. Username and password default to empty strings, so the request is still sent when
     * nothing is saved.
     */
    public static void backgroudLogin(final Context context, final BaseAsyncHttpHandler baseAsyncHttpHandler) {
        //后台登陆
        UserLoginEntity entity = new UserLoginEntity();
        String userName = PrefUtils.getStringPreferences(context, "BAIDU_KEY_SETTING", "BAIDU_KEY_SETTING_USERNAME", "");
        String passWord = PrefUtils.getStringPreferences(context, "BAIDU_KEY_SETTING", "BAIDU_KEY_SETTING_PASSWORD", "");
        String baiduPushId = PrefUtils.getStringPreferences(context, "BAIDU_KEY_SETTING", "BAIDU_KEY_SETTING_ID", null);
        entity.setUserName(userName);
        entity.setPassword(passWord);
        entity.setPushId(baiduPushId);
        entity.setIsMaual(0);
        entity.setLatitude(String.valueOf(0d));
        entity.setLongitude(String.valueOf(0d));
        String imei = Utility.getImei(context);
        // An empty IMEI is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(imei)) {
            imei = null;
        }
        entity.setImei(imei);
        try {
            //get request params string
            String data = JsonUtils.toString(entity);
            userLogin(context, data, baseAsyncHttpHandler);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen user login params", e);
        }
    }

    /**
     * Signed sync of the push id stored in preferences. Without a stored user nothing is sent and
     * the handler is never called, unlike post, which fails the handler with USER_INFO_ERROR.
     */
    public static void syncPushId(Context context, BaseAsyncHttpHandler baseAsyncHttpHandler) {
        UserInfoEntity userInfoEntity = EntityManager.getUser(context);
        SyncPushIdEntity syncPushIdEntity = new SyncPushIdEntity();
        if (userInfoEntity != null) {
            syncPushIdEntity.setUid(userInfoEntity.getUserId());
            String baiduPushId = PrefUtils.getStringPreferences(context, "BAIDU_KEY_SETTING", "BAIDU_KEY_SETTING_ID", null);
            syncPushIdEntity.setPushId(baiduPushId);
            try {
                String requestData = JsonUtils.toString(syncPushIdEntity);
                post(context, Urls.getHostUrl(context), "zpt.mobileservice.syncpushid", requestData, true, DEFAULT_REQUEST_TIMEOUT, baseAsyncHttpHandler);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when gen SyncPushIdEntity", e);
            }

        }
    }

    /**
     * Same as syncPushId, but the registration id comes from the caller and a different remote
     * method is used.
     */
    public static void syncJPushId(Context context, String registrationId, BaseAsyncHttpHandler baseAsyncHttpHandler) {
        UserInfoEntity userInfoEntity = EntityManager.getUser(context);
        SyncPushIdEntity syncPushIdEntity = new SyncPushIdEntity();
        if (null != userInfoEntity) {
            syncPushIdEntity.setUid(userInfoEntity.getUserId());
            syncPushIdEntity.setPushId(registrationId);
            try {
                String requestData = JsonUtils.toString(syncPushIdEntity);
                post(context, Urls.getHostUrl(context), "zpt.mobileservice.syscJpushId", requestData, true, DEFAULT_REQUEST_TIMEOUT, baseAsyncHttpHandler);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when gen SyncPushIdEntity", e);
            }
        }
    }

    /**
     * Reports the device model, phone number, OS version, fixed version literals and a channel to
     * the server. The user is looked up through CmtApplication.sApplication rather than the passed
     * context, and its id is read directly, so a stored user is required.
     */
    public static void syncInfo(final Context context, BaseAsyncHttpHandler baseAsyncHttpHandler) {
        SyncInfoEntity syncInfoEntity = new SyncInfoEntity();
        String deviceName = PhoneInfoUtil.getDeviceName(context);
        String phoneNumber = PhoneInfoUtil.getPhone(context);
        UserInfoEntity userInfoEntity = EntityManager.getUser(CmtApplication.sApplication);
        // Splitting on the underscore and taking index 0 gives "standard" as the channel.
        String[] channelInfo = "standard_productive".split("_");
        syncInfoEntity.setDeviceType(deviceName);
        syncInfoEntity.setPhone(phoneNumber);
        syncInfoEntity.setVersionCode(487);
        syncInfoEntity.setVersionName("v3.4.4g7");
        syncInfoEntity.setChannel(channelInfo[0]);
        syncInfoEntity.setUid(userInfoEntity.getUserId());
        String systemVersion = String.valueOf(PhoneInfoUtil.getSystemVersoin(context));
        syncInfoEntity.setSdkVersion(systemVersion);
        try {
            String syncInfoJson = JsonUtils.toString(syncInfoEntity);
            post(context, Urls.getHostUrl(context), "zpt.mobileservice.syncpostmaninfo", syncInfoJson, true, DEFAULT_REQUEST_TIMEOUT, baseAsyncHttpHandler);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen SyncInfoEntity", e);
        }
    }

    /**
     * Unsigned feedback post to the MOP base URL. The user's phone fills both the phone and
     * username fields, and both are left out when no user is stored. The content is URL-encoded as
     * UTF-8 before it goes into the form; if encoding fails, the feedback field is left out but
     * the rest is still sent. createtime comes from the same TimeUtils.getTime that the signed
     * envelope uses for its timestamp.
     */
    public static void commitFeedBack(Context context, String content, ResponseHandlerInterface handlerInterface) {
        UserInfoEntity userInfoEntity = EntityManager.getUser(context);
        RequestParams requestParams = new RequestParams();
        requestParams.put(PARAM_APP_KEY, "YOUR_APP_KEY");
        requestParams.put(PARAM_PLATFORM, "cmt");
        requestParams.put(PARAM_APP_VERSION, Utility.getCurrentVersion(context));
        if (userInfoEntity != null) {
            requestParams.put(PARAM_PHONE, userInfoEntity.getPhone());
            requestParams.put(PARAM_USER_NAME, userInfoEntity.getPhone());
        }
        requestParams.put(PARAM_DEVICE_NAME, Build.MODEL);
        requestParams.put(PARAM_SYETEM_VERSIN, Build.VERSION.RELEASE);
        requestParams.put(PARAM_METHOD, "mop.userlog.feedBack");
        try {
            String data = URLEncoder.encode(content, "utf-8");
            requestParams.put(PARAM_FEEDBACK, data);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "got UnsupportedEncodingException when encode feedback data", e);
        }
        requestParams.put(PARAM_CREATE_TIME, TimeUtils.getTime());
        post(context, Urls.getBaseMopUrl(), DEFAULT_REQUEST_TIMEOUT, requestParams, handlerInterface);
    }
    /**
     * Signed call whose body is an empty JSON object, so a data field is always present.
     */
    public static void getMoreServiceConfig(Context context, ResponseHandlerInterface handlerInterface){
        post(context, Urls.getHostUrl(context), METHOD_MORE_SERVICE_CONFIG, "{}",true, handlerInterface);
    }

    /**
     * This and the other calls below that name a literal URL post to one fixed service endpoint
     * instead of the host URL; whether they are signed varies from call to call.
     */
    public static void getMyEvents(Context context, String body, ResponseHandlerInterface responseHandlerInterface) {
        post(context, "https://api.service.example/rest/service", METHOD_GET_MY_EVENTS, body, true, responseHandlerInterface);
    }

    /**
     * Unsigned, so registration works when no user is stored.
     */
    public static void register(Context context, String jsonData, ResponseHandlerInterface responseHandlerInterface) {
        post(context, "https://api.service.example/rest/service", "mission.extdriver.register", jsonData, false, responseHandlerInterface);
    }

    /**
     * The caller picks needSign. With true a stored user is required; with false the request goes
     * unsigned.
     */
    public static void resetPwd(Context context, String jsonData, boolean needSign, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.updatePassword", jsonData, needSign, responseHandlerInterface);
    }

    public static void addTruck(Context context, String jsonData, ResponseHandlerInterface responseHandlerInterface) {
        post(context, "https://api.service.example/rest/service", "mission.extdriver.addTruck", jsonData, true, responseHandlerInterface);
    }

    /**
     * Unsigned verification-code request to the host URL; getVerifyCodeInJava does the same
     * against the fixed endpoint.
     */
    public static void getVerifyCode(Context context, String jsonData, ResponseHandlerInterface responseHandlerInterface) {
        post(context, Urls.getHostUrl(context), "zpt.mobileservice.sendSms", jsonData, false, responseHandlerInterface);
    }

    public static void getVerifyCodeInJava(Context context, String jsonData, ResponseHandlerInterface responseHandlerInterface) {
        post(context, "https://api.service.example/rest/service", "mission.sms.send", jsonData, false, responseHandlerInterface);
    }
    /**
     * createTask and getCreateTaskAuthority post bodies the caller builds, signed, to the fixed
     * endpoint.
     */
    public static void createTask(Context context,String body,ResponseHandlerInterface responseHandlerInterface){
        post(context, "https://api.service.example/rest/service", "mission.assistant.oneKeyCreate", body, true, responseHandlerInterface);
    }

    public static void getCreateTaskAuthority(Context context,String params,ResponseHandlerInterface responseHandlerInterface){
        post(context, "https://api.service.example/rest/service", "mission.assistant.getConfig", params, true, responseHandlerInterface);
    }
    /**
     * 发送短信
     *
     * @param context
     * @param taskId
     * @param phone
     * @param handler
     */
    public static void requestMms(final Context context, String taskId, String phone, final ResponseHandlerInterface handler) {
        // Serializes the phone and task id and hands them to sendMmsRequest; if serialization
        // fails nothing is sent.
        RequestMmsEntity entity = new RequestMmsEntity();
        entity.setPhoneNumber(phone);
        entity.setTaskId(taskId);
        try {
            String requestData = JsonUtils.toString(entity);
            sendMmsRequest(context, requestData, handler);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch exception in requestMms", e);
        }
    }

    /**
     * The signed params from the caller go straight through as the data body.
     */
    public static void getShortPath(Context context,String params,ResponseHandlerInterface handlerInterface){
        post(context, "https://api.service.example/rest/service", "mission.logistic.shortpath", params, true, handlerInterface);
    }
    public static void getLoginVerifyCode(Context context, String phone
            , ResponseHandlerInterface handlerInterface) {
        // Unsigned, so a login code can be requested before any user is stored.
        RequestLoginVerifyCodeEntity entity = new RequestLoginVerifyCodeEntity();
        entity.setPhone(phone);
        try {
            String requestStr = JsonUtils.toString(entity);
            post(context,Urls.getHostUrl(context),"zpt.mobileservice.sendloginsmscode",requestStr,false,handlerInterface);
        } catch (IOException e) {
            LogUtils.e(TAG,"got IOException when gen RequestLoginVerifyCodeEntity",e);
        }

    }

    /**
     * 获取信息中心中的消息
     * @param context
     * @param lastTime 时间
     * @param limitNum 数量
     * @param msgType 消息类型
     * @param handlerInterface
     */
    public static void getMsgList(Context context, String lastTime, String limitNum, int msgType,ResponseHandlerInterface handlerInterface) {
        // Paging values are sent as given, lastTime and limitNum as strings and msgType as an int,
        // in a signed request with the default timeout.
        RequestMsgEntity entity = new RequestMsgEntity();
        entity.setLastTime(lastTime);
        entity.setLimitNum(limitNum);
        entity.setMsgType(msgType);
        try {
            String requestString = JsonUtils.toString(entity);
            post(context,Urls.getHostUrl(context),METHOD_GET_MSG_LIST,requestString,true,handlerInterface);
        } catch (IOException e) {
            LogUtils.e(TAG,"got IOException when gen getMsgList",e);
        }
    }
}
