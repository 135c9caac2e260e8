/*
 * Static wrappers around the Umeng analytics SDK: most methods forward their arguments unchanged
 * to MobclickAgent or AnalyticsConfig, so the rest of the app reaches crash capture, page and
 * session tracking, custom events and user sign-in through one class. The string constants are
 * event ids for the id argument of eventStatistics. getDeviceInfo is the one method with its own
 * logic. It gathers the MAC address and a device identifier into a JSON string, falling back from
 * the telephony id to the MAC to ANDROID_ID, and it returns null if any step throws.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class UmengUtils {
    /**
     * Log tag used only when getDeviceInfo catches an exception.
     */
    private static final String TAG = "UmengUtils";

    /**
     * Event ids for eventStatistics. The string value, not the constant name, is what reaches
     * MobclickAgent.onEvent, so renaming a constant is harmless but changing a value reports under
     * a different id.
     */
    public static final String EVENT_RESPONSE_CODE = "response_code";
    public static final String EVENT_MORE_REPORT = "more_report";
    public static final String EVENT_SELECTED_CAMERA = "select_camera";
    public static final String EVENT_SELECTED_ALBUM = "select_album";
    public static final String EVENT_CLICKED_RESEND = "click_resend";
    public static final String EVENT_SHORTCUT_REPORT = "shortcut_report";
    public static final String EVENT_REFRESH_TASK = "refresh_task";
    public static final String EVENT_SEARCH_VIEW_CHANGE_TASK = "search_view_change_task";
    public static final String EVENT_CHECK_AROUND_EVENT_FROM_TASK_PAGE = "check_around_event_from_task";
    public static final String EVENT_FOLLOW = "follow";
    public static final String EVENT_SCAN_SEARCH_TASK = "scan_search_task";
    public static final String EVENT_HANDLE_SEARCH_TASK = "handle_search_task";
    public static final String EVENT_CHANGE_STATUS_FAIL = "change_status_fail";
    public static final String EVENT_CHANGE_PATH_FAIL = "change_path_fail";
    public static final String EVENT_SAVE_EVENT_TEMPLET = "save_event_templet";
    public static final String EVENT_DELETE_EVENT_TEMPLET = "delete_templet";
    public static final String EVENT_ENCLOSURE_DIALOG_CONTINUE = "enclosure_dialog_continue";
    public static final String EVENT_SHOW_ENCLOSURE_DIALOG = "show_enclosure_dialog";
    public static final String EVENT_UPLOAD_ERROR = "upload_error";
    public static final String EVENT_CLICK_SLIDING_MENU = "click_sliding_menu";
    public static final String EVENT_CHECK_AROUND_EVENT_FROM_DISCOVER_PAGE = "check_around_event_from_discover";
    public static final String EVENT_LOGIN_CONTACT_SERVICE = "login_contact_service";
    public static final String EVENT_ID_CHANGE_STATE = "change_state";
    public static final String EVENT_MAIN_OPERATE_TASK = "main_operate_task";
    public static final String EVENT_REFRESH_TASK_REPORT_DETAIL = "refresh_task_report_detail";
    public static final String EVENT_REFRESH_TASK_REPORT = "refresh_taskReport";
    public static final String EVENT_REFRESH_EVENT_REPORT_DETAIL = "refresh_event_report_detail";
    public static final String EVENT_CLEAR_HISTROY = "clear_history";
    public static final String EVENT_CHANGE_PWD = "change_pwd";
    public static final String EVENT_CLICK_SUBMIT_FEEDBACK = "submit_feedback";
    public static final String EVENT_DAY_MODE = "day_mode";
    public static final String EVENT_NIGHT_MODE = "night_mode";
    public static final String EVENT_ADD_CAR = "add_car";
    public static final String EVENT_CLICK_REFRESH_TASK = "click_refresh_task";
    public static final String EVENT_SHOW_ORDER_LIST = "show_order_list";
    public static final String EVENT_CLICK_SUBMIT_TASK_REMARK = "submit_taskRemark";
    public static final String EVENT_SHOW_SECRET = "show_secret";
    public static final String EVENT_TURN_ON_TASK_REMIND = "turn_on_task_remind";
    public static final String EVENT_TASK_REMIND_TIME = "task_remind_time";
    public static final String EVENT_TURN_ON_DEPART_REMIND = "turn_on_depart_remind";
    // 滞留提醒
    public static final String EVENT_TURN_ON_DELAY_REMIND = "turn_on_delay_remind";
    // 在途提醒时间
    public static final String EVENT_DEPART_REMIND_TIME = "depart_remind_time";
    // 滞留提醒时间
    public static final String EVENT_DELAY_REMIND_TIME = "delay_remind_time";
    public static final String EVENT_ID_CONTACT_SERVICE = "contact_service";
    public static final String EVENT_ID_SUBMIT_REPORT = "submit_report";
    public final static String SAVE_REQUEST_FAIL = "save_request_fail";

    public final static String GET_BACK_PWD = "get_back_pwd";// 忘记密码界面
    public final static String FOEIGN_PATHINFO_FAIL = "foreign_pathInfo_fail";

    /**
     * 是否发送错误统计
     *
     * @param bool
     */
    public static void setErrorStatistics(boolean bool) {
        // Forwarded as-is to the SDK's switch for capturing uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(bool);
    }

    /**
     * 是否自动统计
     *
     * @param bool
     */
    public static void setIsAutoStatistics(boolean bool) {
        // Controls the SDK's automatic per-Activity duration tracking. The tag-based page methods
        // below are the manual counterpart.
        MobclickAgent.openActivityDurationTrack(bool);
    }

    /**
     * 开启统计
     */
    public static void startViewStatistics(Context context) {
        // The Context overload calls onResume and pairs with finishViewStatistics(Context), which
        // calls onPause. Both calls belong in the same Activity's lifecycle so that each start has
        // a matching end.
        MobclickAgent.onResume(context);
    }

    /**
     * 开始约定范围内的统计
     *
     * @param tag
     */
    public static void startViewStatistics(String tag) {
        // The String overload marks the start of a named page. The same tag must later reach
        // finishViewStatistics(String) so that onPageStart and onPageEnd match.
        MobclickAgent.onPageStart(tag);
    }

    /**
     * 结束约定范围内的统计
     *
     * @param tag
     */
    public static void finishViewStatistics(String tag) {
        MobclickAgent.onPageEnd(tag);
    }

    /**
     * 关闭统计
     *
     * @param context
     */
    public static void finishViewStatistics(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * 设置session时间间隔
     *
     * @param time 毫秒
     */
    public static void setSessionInterval(long time) {
        // The value is in milliseconds and is passed unchanged, so a 30-second gap is passed as
        // 30000.
        MobclickAgent.setSessionContinueMillis(time);
    }

    /**
     * 设置发送策略
     *
     * @param context
     */
    public static void setSendConfig(Context context) {
    }

    /**
     * 启动加密传输
     *
     * @param isEncrypt
     */
    public static void setEncrypt(boolean isEncrypt) {
        // Writes a public static field of the SDK config directly instead of calling a method, so
        // the setting is process-wide.
        AnalyticsConfig.sEncrypt = isEncrypt;
    }

    /**
     * 统计事件
     *
     * @param context
     * @param id
     */
    public static void eventStatistics(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    /**
     * 按自定义 key 统计事件
     *
     * @param context
     * @param id
     * @param map
     */
    public static void eventStatistics(Context context, String id, HashMap<String, String> map) {
        // The map carries custom key-value attributes sent with the event id. The two-argument
        // overload sends the id alone.
        MobclickAgent.onEvent(context, id, map);
    }

    /**
     * 设置用户基本信息 用户登录时调用
     *
     * @param uid
     */
    public static void userLogin(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }

    /**
     * 设置用户基本信息 用户登录时调用
     *
     * @param provider
     * @param uid
     */
    public static void userLogin(String provider, String uid) {
        // Same as the one-argument sign-in, but it also passes the provider name along with the
        // user id.
        MobclickAgent.onProfileSignIn(provider, uid);
    }

    /**
     * 设置用户登出调用
     */
    public static void userLogout() {
        // Ends the profile set by either userLogin overload.
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Builds a JSON object with the keys mac and device_id and returns its string form. It returns
     * null instead if any call inside the try throws.
     */
    public static String getDeviceInfo(Context context) {
        // Declared outside the try so the catch can reset it. It first holds the MAC address and
        // is later reused for the JSON result.
        String macAddress = null;
        try {
            JSONObject json = new JSONObject();
            // A failure here, such as a SecurityException when phone-state permission is missing,
            // goes straight to the catch, so the method returns null instead of trying the later
            // fallbacks.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // The MAC is stored under mac before the fallback checks, so it appears in the output
            // even when it also becomes device_id.
            macAddress = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", macAddress);

            // Fallback order is telephony device id, then MAC address, then ANDROID_ID. For
            // example, a device with no telephony id but with a MAC reports that MAC in both
            // fields.
            if (TextUtils.isEmpty(device_id)) {
                device_id = macAddress;
            }

            // Reached only when both the telephony id and the MAC were null or empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            macAddress = json.toString();
        } catch (Exception e) {
            // Any exception discards the partly built JSON, so callers get either a complete
            // string or null.
            macAddress = null;
            LogUtils.e(TAG, "got Exception when get mac", e);
        }
        return macAddress;
    }

}
