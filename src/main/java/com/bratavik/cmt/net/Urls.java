/*
 * Holds the fixed service addresses and remote method names, and resolves some addresses at run
 * time. getHostUrl uses the request URL from the stored AppConfig, or the built-in base when there
 * is none. onServer, onMqttServer and getAneUrl let the cmt.server system property redirect
 * addresses. Nothing is cached: every call reads the property again, so a change to it takes
 * effect on the next call.
 */
package com.bratavik.cmt.net;

import android.content.Context;

import com.bratavik.cmt.entity.AppConfig;
import com.bratavik.cmt.util.EntityManager;

public class Urls {
    /**
     * Fallback host returned by getHostUrl only when no AppConfig is stored.
     */
    private static final String BASE_CMT_MOBILE_URL = "http://cmt-api.example/rest/service.php";
    private static final String ANE_URL = "";

    public static final String BASE_JAVA_URL = "http://driver-portal.example/rest/service";
    /**
     * The METHOD_ constants are dotted method-name strings; each is kept as a single shared
     * constant here and used by callers elsewhere.
     */
    public static final String METHOD_COMMON_MMS_REQUEST_JAVA = "mission.sms.send";
    public static final String METHOD_ADD_TRUCK = "mission.extdriver.addTruck";
    public static final String METHOD_CREATE_TASK = "mission.assistant.oneKeyCreate";
    public static final String METHOD_GET_CREATE_TASK_AUTHORITY = "mission.assistant.getConfig";
    public static final String METHOD_REGISTER = "mission.extdriver.register";
    public static final String METHOD_GET_SHORT_PATH = "mission.logistic.shortpath";
    public static final String WEIXIN_SHARED_URL = "http://driver-portal.example/template/shared.html";
    public static final String METHOD_COMMON_MMS_REQUEST = "zpt.mobileservice.sendSms";

    public static final String METHOD_VERIFY_MMS_CODE = "zpt.mobileapi.checksmscode";
    public static final String METHOD_CONFIG_BASE = "zpt.mobileservice.getbaseconfig";
    public static final String METHOD_CONFIG_TASK = "zpt.mobileservice.gettaskconfig";
    public static final String METHOD_SEND_MMS_REQUEST = "zpt.mobileapi.sendsmscode";
    public static final String METHOD_TASK_LIST = "zpt.mobileapi.gettasklist";
    public static final String METHOD_TASK_SUMMARY = "zpt.mobileservice.gettaskconfig";
    public static final String METHOD_TASK_DENY = "zpt.mobileapi.taskdeny";
    public static final String METHOD_TASK_DETAIL = "zpt.mobileapi.gettaskdetail";
    public static final String METHOD_UPDATE_STATUS = "zpt.mobileapi.updatestatus";
    public static final String METHOD_SYNC_INFO = "zpt.mobileservice.syncpostmaninfo";
    public static final String METHOD_SYNC_JPUSH_ID = "zpt.mobileservice.syscJpushId";
    public static final String METHOD_SYNC_PUSH_ID = "zpt.mobileservice.syncpushid";
    public static final String METHOD_GET_FINE = "ane.amerce.fakuan"; // 获取罚款
    public static final String METHOD_GET_LOGIN_VERIFY_CODE = "zpt.mobileservice.sendloginsmscode";
    public static final String METHOD_LOGIN = "zpt.mobileservice.login";
    public static final String METHOD_LOGOUT = "zpt.mobileservice.logout";
    public static final String METHOD_UPDATE_PASSWORD = "zpt.mobileservice.updatePassword";
    public static final String METHOD_REVERSE_ADDRESS = "zpt.mobileservice.getaddress";

    public static final String METHOD_GET_CAR_GO_CONFIG = "zpt.mobileservice.getcargoconfig";

    public static final String METHOD_UPLOAD_PHOTO = "zpt.mobileservice.uploadphoto";

    // Public Api
    public static final String METHOD_GET_UPGRADE_BY_ID = "mop.applicationinfo.getUpgradeByID";
    public static final String METHOD_GET_CONFIG_BY_ID = "mop.applicationinfo.getConfigByID";
    public static final String METHOD_COMMIT_FEEDBACK = "mop.userlog.feedBack";

    public static final String METHOD_TASK_MSG_ACCEPT = "zpt.mobileapi.msgCenterAcceptTask";
    public static final String METHOD_TASK_MSG_DENY = "zpt.mobileapi.msgCenterDenyTask";

    public static final String METHOD_NAVIGATION_LIST = "zpt.mobileservice.navigationList";
    public static final String METHOD_UPDATE_TRUNK_PATH = "zpt.mobileapi.syncpasssite";
    public static final String METHOD_GET_TASK_CONFIG = "zpt.mobileservice.gettrunkstatusconfig";
    public static final String METHOD_TRUNK_TASK_LIST = "zpt.mobileapi.gettrunktasklist";
    public static final String METHOD_GET_TASK_OTHER_CONFIG = "zpt.mobileservice.getotherconfig";
    public static final String METHOD_ERRORLOG_UPLOAD = "mop.errorlog.uploaderrorlog";
    public static final String METHOD_LOGSTATUS = "mop.userlog.receiveLogStatus";

    public static final String METHOD_GET_TASK_STATUS_CONFIG = "zpt.mobileservice.getstatusconfig"; // 获取任务状态配置(多组织分版)
    public static final String METHOD_CHANGE_ORG_CONFIG = "zpt.mobileservice.getAllTaskConfig"; // 切换组织相关配置

    public static final String LIMITED_TIME_ACTIVITY_URL = "http://tp.sojump.cn/jq/6552372.aspx";
    public static final String LUCKY_DRAW_URL = "http://driver-portal.example/cmt-new/lucky-draw.html";
    public static final String PERIMETER_EVENT_URL = "http://driver-portal.example/cmt-new/perimeter.html";
    public static final String SHARE_URL = "http://driver-portal.example/cmt-new/to-share.html";

    /**
     * Whenever an AppConfig is stored, its request URL is returned, even if that URL is null.
     */
    public static final String getHostUrl(Context context) {
        AppConfig appConfig = EntityManager.getAppConfig(context);
        if (appConfig != null) {
            return appConfig.getRequestUrl();
        }
        return BASE_CMT_MOBILE_URL;
    }

    public static String getEventCenterUrl() {
        return "http://event-center.example/rest/service.php";
    }

    public static String getBaseMopUrl() {
        return "http://mop-center.example/rest/service.php";
    }

    /**
     * With the system property cmt.server set (such as http://127.0.0.1:8080), the scheme, host and
     * port of a server address are replaced by it; unset, the address stays as given.
     */
    public static String onServer(String url) {
        // The property is read on every call, so setting or clearing it at run time changes the
        // next result.
        String server = System.getProperty("cmt.server");
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    /**
     * An MQTT broker address under the same setting: with cmt.server http://H:P, the broker is at
     * tcp://H:P+1 (the replacement server's companion); unset, the address stays as given.
     */
    public static String onMqttServer(String url) {
        String server = System.getProperty("cmt.server");
        if (server == null || url == null) {
            return url;
        }
        java.net.URI uri = java.net.URI.create(server);
        return "tcp://" + uri.getHost() + ":" + (uri.getPort() + 1);
    }

    public static String getAneUrl() {
        // No ANE address is given: with the server setting, the ANE calls go to that server.
        String server = System.getProperty("cmt.server");
        // A non-empty ANE_URL is always returned as it is; the server value is used only when
        // ANE_URL is empty and the property is set.
        return ANE_URL.isEmpty() && server != null ? server : ANE_URL;
    }
}
