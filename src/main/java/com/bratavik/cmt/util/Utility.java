/*
 * Gathers static helpers used across the app: coordinate and input validation, toast and dialog
 * display, screen-metric and unit conversion, MD5 request signing, number and order-list
 * formatting, network image download and per-project image files, and the logout sequence. The
 * three toast methods share one Toast slot, cancelling the previous toast before showing a new
 * one, so only the latest message is visible. The screen-metric methods reuse one shared
 * DisplayMetrics buffer that each call overwrites. Logout runs from clearUserData through
 * clearDbInfo and setCurrentUserUN, then always returns the user to LoginActivity.
 */
package com.bratavik.cmt.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.data.Constants;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.UserInfo;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.infoCollcetor.InfoCollector;
import com.bratavik.cmt.services.CoreService;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.CommonWebActivity;
import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.LoadingView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility for this application.
 *
 */
public class Utility {

    /**
     * Private so the class is used only through its static members.
     */
    private Utility() {
    }

    /**
     * Log tag passed to every LogUtils.e call in this class.
     */
    private static final String TAG = "Utility";
    /**
     * Invalid location value, 1000;
     */
    public static final double INVALID_LOCATION_VALUE = 1000;
    /* UTF-8 encoded */
    private static final String UTF_ENCODED = "UTF-8";
    /* the digest algorithm */
    private static final String MD5_SECRET_VALUE = "MD5";

    /**
     * Single shared toast slot; every show method cancels whatever is here first, and cancelToast
     * clears it.
     */
    private static Toast mToast;
    /**
     * Reused by getScreenHeight, getScreenWidth and getDensity; each call refills it, so values
     * read from it belong to the latest call only.
     */
    private static DisplayMetrics mDms = new DisplayMetrics();

    /**
     * Fallback size returned when the context is not an Activity and no window metrics can be
     * read.
     */
    private static final int DEFAULT_SCREEN_WIDTH = 480;
    private static final int DEFAULT_SCREEN_HEIGHT = 800;
    /**
     * Added to a negative digest byte to get its unsigned value, e.g. -1 + 256 = 255.
     */
    private static final int VALUE_OCCUPY = 0x100;
    /**
     * Unsigned byte values below this take one hex digit, so getMd5Value pads them with a leading
     * zero.
     */
    private static final int VALUE_COMPARE = 0x10;

    /**
     * Buffer size for the streams and copy loop in saveNetImg.
     */
    public static final int BUFFER_SIZE = 1024;

    /* format */
    private static DecimalFormat sDf = new DecimalFormat("#.########");

    private static Display sDisplay;
    /* the validate max latitude value */
    private static final double MAX_ABS_LATITUDE = 90.0;

    /* the validate max longitude value */
    private static final double MAS_ABS_LONGITUDE = 180.0;
    /**
     * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in int arithmetic before widening
     * to long.
     */
    public static final long THREE_DAY_MILLSEC = 1000 * 60 * 60 * 24 * 3;

    /**
     * check if location value is valid.
     *
     * @param latitude
     *            the latitude
     * @param longitude
     *            the longitude
     * @return true if valid and false if not
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        // Valid only if both values are inside the world range, neither equals the configured
        // invalid BigDecimal value, neither is zero, and they are not the specific pair of fixed
        // values listed here; e.g. (91, 10) fails the range test and (0, 120) fails the zero test.
        boolean ret = (Math.abs(latitude) <= MAX_ABS_LATITUDE && Math.abs(longitude) <= MAS_ABS_LONGITUDE)
                && Constants.INVALID_BAIDU_LOCATION_VALUE.compareTo(new BigDecimal(latitude)) != 0
                && Constants.INVALID_BAIDU_LOCATION_VALUE.compareTo(new BigDecimal(longitude)) != 0
                && latitude != 0 && longitude != 0 && latitude != 0.006 && longitude != 0.0065;
        return ret;
    }

    public static boolean isInChina(double latitude, double longitude) {
        // Bounding-box test with open bounds, so a point exactly on an edge, such as latitude
        // 3.85, counts as outside.
        return latitude > 3.85 && latitude < 53.55 && longitude > 73.55 && longitude < 135.083;
    }

    /**
     * show Toast with string.
     *
     * @param context
     *            the context
     * @param msg
     *            the message
     */
    public static void showCustomerToast(Context context, String msg) {
        // A null context makes this a silent no-op instead of a crash in the inflater.
        if (context == null) {
            return;
        }
        // Inflates the app's own toast layout so the message shows in custom styling rather than
        // the default toast view.
        final View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        final TextView textView = (TextView)view.findViewById(R.id.toast_text);
        textView.setText(msg);
        // Cancels any toast still on screen from any show method so rapid calls do not queue up
        // behind each other.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // Centers the custom toast on screen instead of the default bottom position.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(view);
        mToast.show();
    }

    /**
     * show Toast with string.
     *
     * @param context
     *            the context
     * @param msg
     *            the message
     */
    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        // Same cancel-then-replace rule as the other show methods, keeping at most one toast
        // alive.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Lets callers hide the current toast early, e.g. when leaving a screen.
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * get screen height.
     *
     * @param context
     *            the context
     * @return the screen height value
     */
    public static int getScreenHeight(Context context) {
        // Starts with the default 800 and only replaces it when an Activity gives access to the
        // real window display.
        int screenHeight = DEFAULT_SCREEN_HEIGHT;
        if (context instanceof Activity) {
            Activity act = (Activity)context;
            // Writes into the shared mDms buffer, overwriting values from any earlier metric call.
            act.getWindowManager().getDefaultDisplay().getMetrics(mDms);
            screenHeight = mDms.heightPixels;
        }
        return screenHeight;
    }

    /**
     * get screen width.
     *
     * @param context
     *            the context
     * @return the screen width value
     */
    public static int getScreenWidth(Context context) {
        // Returns 480 for any non-Activity context, such as the application context.
        int screenWidth = DEFAULT_SCREEN_WIDTH;
        if (context instanceof Activity) {
            Activity act = (Activity)context;
            act.getWindowManager().getDefaultDisplay().getMetrics(mDms);
            screenWidth = mDms.widthPixels;
        }
        return screenWidth;
    }

    /**
     * create the md5 value of request parameters.
     *
     * @param params
     *            request parameter
     * @param secretKey
     *            the secret key
     * @return the md5 value string
     */
    public static String createSign(Map<String, String> params, String secretKey) {
        // The secret key brackets the parameter string, appearing both first and last.
        StringBuilder sb = new StringBuilder(secretKey);
        if (params != null && !params.isEmpty()) {
            // Sorts keys in natural String order so the signature does not depend on the caller's
            // map iteration order.
            Map<String, String> keyMap = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String object1, String object2) {
                    return object1.compareTo(object2);
                }
            });
            keyMap.putAll(params);
            for (Map.Entry<String, String> entry : keyMap.entrySet()) {
                // Entries with an empty key or null value are left out; an empty-string value is
                // still appended.
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    // Key and value are concatenated with no separator; e.g. secret "k" with {b=2,
                    // a=1} builds "ka1b2k".
                    sb.append(entry.getKey() + entry.getValue());
                }
            }
        }
        sb.append(secretKey);
        // Uppercases the lowercase hex from getMd5Value, giving 32 uppercase hex characters on
        // success.
        return getMd5Value(sb.toString()).toUpperCase();
    }

    /**
     * get screen current dpi value.
     *
     * @param context
     *            the context
     * @return screen dpi value
     */
    public static float getDensity(Context context) {
        // Returns 0 for non-Activity contexts, so callers that divide or scale by this value need
        // an Activity.
        float density = 0;
        if (context instanceof Activity) {
            Activity act = (Activity)context;
            act.getWindowManager().getDefaultDisplay().getMetrics(mDms);
            density = mDms.density;
        }
        return density;
    }

    /**
     * get md5 value of original string.
     *
     * @param orgStr
     *            original string
     * @return encoded string with md5
     */
    public static String getMd5Value(String orgStr) {
        StringBuilder secretResultStr = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(MD5_SECRET_VALUE);
            // Hashes the UTF-8 bytes, so the same text gives the same digest regardless of the
            // platform charset.
            byte[] resultArray = messageDigest.digest(orgStr.getBytes(UTF_ENCODED));
            for (int i = 0; i < resultArray.length; i++) {
                // Java bytes are signed, so negative values are shifted into the 0 to 255 range
                // before hex conversion.
                int tmp = resultArray[i];
                if (tmp < 0) {
                    tmp += VALUE_OCCUPY;
                }
                // Pads to two hex digits per byte, e.g. 5 becomes "05" and 171 becomes "ab".
                if (tmp < VALUE_COMPARE) {
                    secretResultStr.append("0");
                }
                secretResultStr.append(Integer.toHexString(tmp));
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "got NoSuchAlgorithmException when gen MD5 string", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "got NoSuchAlgorithmException when gen MD5 string", e);
        }
        // On either exception the builder may be empty or partly filled, and that text is returned
        // without any error signal.
        return secretResultStr.toString();
    }

    /**
     * call the customer service.
     *
     * @param context
     *            the UI context
     */
    public static void callCustomerService(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to press
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);

        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * check if the intent can be handle by the application on device.
     *
     * @param context
     *            the context
     * @param intent
     *            the Intent
     * @return true if there are application on device can process it. false if
     *         not.
     */
    public static boolean isAppSupport(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Only activities that accept the default category are counted, matching what
        // startActivity would resolve.
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (appList != null && appList.size() != 0) {
            return true;
        }

        // Tells the user nothing can handle the action before reporting false.
        Utility.showToast(context, R.string.str_application_of_no_support);
        return false;
    }

    /**
     * Resource-id variant of showToast, with the same null-context guard and single-toast rule.
     */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * create loading dialog.
     * 
     * @param context
     *            the context
     * @param msg
     *            the message show in the dialog
     * @param cancelable
     *            if true can canceled
     * @return the dialog
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        // The loading animation starts as soon as the view is built, before the caller shows the
        // dialog.
        LoadingView v = new LoadingView(context);
        v.setLoadingText(msg);
        v.startAnim();
        Dialog loadingDialog = new Dialog(context,
                ThemeManager.getInstance(context).isDayModel() ? R.style.loading_dialog : R.style.loading_dialog_night);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero, e.g. density 1.5 with 3 dip gives 4.5 + 0.5 = 5 and with -3
        // dip gives -4.5 - 0.5 = -5.
        return (int)(dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }

    public static int px2dip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same symmetric rounding as dip2px, dividing by density instead.
        return (int)(px / scale + 0.5f * (px >= 0 ? 1 : -1));
    }

    /**
     * 清除用户数据
     */
    public static void clearUserData() {
        // Notifications and analytics logout come first so they run even if the database clean-up
        // fails.
        LocalNotificationUtils.clearAllNotification(CmtApplication.sApplication);
        UmengUtils.userLogout();
        try {
            // A failure triggers exactly one retry; if the retry also throws SQLException, only a
            // log entry records it.
            clearDbInfo();
        } catch (Exception e) {
            LogUtils.e(TAG, "got SQLException where clearLoginData", e);
            try {
                clearDbInfo();
            } catch (SQLException e1) {
                LogUtils.e(TAG, "got SQLException where clearLoginData-again", e1);
            }
        } finally {
            // The finally block always clears the in-memory user, opens LoginActivity as a fresh
            // task with the old task cleared, and stops push, whatever the database steps did.
            EntityManager.setUser(null);
            Intent intent = new Intent(CmtApplication.sApplication, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            CmtApplication.sApplication.startActivity(intent);
            JPushInterface.stopPush(CmtApplication.sApplication);
        }
    }

    /**
     * 清除数据库中信息
     * 
     * @throws SQLException
     */
    private static void clearDbInfo() throws SQLException {
        // Takes an OrmLite helper reference that the releaseHelper call at the end of this method
        // gives back.
        OrmDBHelper ormDbHelper = OpenHelperManager.getHelper(CmtApplication.sApplication, OrmDBHelper.class);
        // 取消已开启的调用功能
        TaskAlarmManager.cancelAllAlert(CmtApplication.sApplication, ormDbHelper);
        // 把uin设置成未登陆状态
        setCurrentUserUN(ormDbHelper);
        // The event config and the task-config MD5 preference are keyed by the organisation root,
        // so the same root value is looked up for both.
        EventConfigManager.clearEventConfig(CmtApplication.sApplication, EntityManager.getOrgRoot(CmtApplication.sApplication));
        PrefUtils.remove(CmtApplication.sApplication, "cmt_prefs", "task_config_md5" + EntityManager.getOrgRoot(CmtApplication.sApplication));
        // 关闭正在运行的窗口
        CmtApplication.sApplication.exitActivity();
        // 删除与配置信息相关的数据库表
        OrmDBUtil.deleteAllTaskConfigGroups(ormDbHelper);
        // Removes the remaining cached configuration tables after the task config groups.
        OrmDBUtil.deleteAllStatusConfigs(ormDbHelper);
        OrmDBUtil.deleteAllFieldsConfigs(ormDbHelper);
        OrmDBUtil.deleteAllPointsConfigs(ormDbHelper);

        // 解除对DB工具的引用
        OpenHelperManager.releaseHelper();

    }

    /**
     * 设置当前用户离开状态
     * 
     * @param dbHelper
     *            orm工具
     * @throws SQLException
     */
    public static void setCurrentUserUN(OrmDBHelper dbHelper) throws SQLException {

        // Looks up the stored current user and passes 0 to EntityManager as the new state.
        UserInfo userInfo = OrmDBUtil.getCurrentUser(dbHelper);
        EntityManager.updateCurrentUser(CmtApplication.sApplication, userInfo, 0);
    }

    /**
     * 校验相机是否可用
     * 
     * @return 是否可用
     */
    public static boolean isCameraAble() {
        // Availability is tested by opening the camera; if opening or reading parameters throws,
        // the camera is reported unusable.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            mCamera.getParameters();
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            // Releases the camera right away so the real camera user can open it afterward.
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
            LogUtils.e(TAG, "got Exception when open camera", e);
            canUse = false;
        }
        return canUse;

    }

    /**
     * 如果没有网络能给出网络不可用弹出，否则就加载失败，请重试
     * 
     * @param context
     */
    public static void showLoadDataError(Context context) {
        if (context != null) {
            // Chooses the message by cause: a network-unavailable toast when offline, otherwise a
            // generic retry message.
            if (!NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                showToast(context, R.string.net_exception);
            } else {
                showToast(context, R.string.load_failed_and_try);
            }
        }
    }

    /**
     * 判断是否为网络图片
     */
    public static boolean isNetPath(String url) {
    	if (TextUtils.isEmpty(url)) {
			return false;
		}
        return url.matches("http(s)?://.*.*");
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        // Finds this app's own process by package name; returns false when the process is not in
        // the list.
        for (ActivityManager.RunningAppProcessInfo task : tasks) {
            if (task.processName.equals(context.getPackageName())) {
                return task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isHome(Context context) {
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackage;
        // Above KITKAT_WATCH the first running process's name is used; on older releases it is the
        // top task's package.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
            currentPackage = appProcesses.get(0).processName;
        } else {
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
            currentPackage = rti.get(0).topActivity.getPackageName();
        }
        // True when that package belongs to any app answering the HOME intent.
        return getHomes(context).contains(currentPackage);
    }

    private static List<String> getHomes(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Collects the package of every activity that can act as a launcher home screen.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        Bitmap bitmap = null;
        // Decodes with the default Base64 flags; the result is null when the bytes are not a
        // decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }
    
    /*退出的时候停止服务*/
    public static void stopServices(){
        // Stops both background services by explicit component intents.
        Intent serIntent = new Intent(CmtApplication.sApplication, RequestQueueService.class);
        CmtApplication.sApplication.stopService(serIntent);
        Intent serIntent2 = new Intent(CmtApplication.sApplication, CoreService.class);
        CmtApplication.sApplication.stopService(serIntent2);
    }

    /**
     * 获得当前应用的版本
     * 
     * @param context
     * @return 当前版本
     */
    public static String getCurrentVersion(Context context) {
      String version = null;
      try {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        // Returns versionName; stays null when the package lookup fails.
        version = info.versionName;
      } catch (Exception e) {
          LogUtils.e(TAG, "got Exception where getCurrentVersion", e);
      }
      return version;
    }
    
    public static ArrayList<String> getOrderNums(String orderNum){
        ArrayList<String> orders = new ArrayList<String>();
        if (!TextUtils.isEmpty(orderNum)) {
            // Splits on commas and drops empty pieces, so "a,,b," becomes [a, b]; null or empty
            // input gives an empty list.
            String[] orderNums = orderNum.split(",");
            for (String order : orderNums) {
                if (!TextUtils.isEmpty(order)) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }
    
    public static String getOrderNumStr(ArrayList<String> orders) {
        StringBuilder sb = new StringBuilder();
        if (null != orders) {
            for (String order : orders) {
                // Joins with commas, leaving a trailing comma that the next step removes.
                sb.append(order).append(",");
            }
        }
        if (sb.length() > 0) {
            // Drops the final comma, so [a, b] becomes "a,b"; a null or empty list yields "".
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return sb.toString();
    }
    
    public static String getUserId() {
        UserInfoEntity user = EntityManager.getUser(CmtApplication.sApplication.getApplicationContext());
        // Returns null when no user is logged in.
        return user != null ? user.getUserId() : null;
    }
    
    /**
     * 将浮点数转换为字符串，保留8位小数位
     * 
     * @param d
     *            double
     * @return 字符串
     */
    public static String valueOfDouble(double d) {
        // The pattern keeps up to 8 fractional digits and no trailing zeros, e.g. 2.0 gives "2"
        // and 1.5 gives "1.5".
        return sDf.format(d);
    }

    /**
     * Lets callers supply their own format instead of the shared eight-digit one.
     */
    public static String valueOfDouble(DecimalFormat df, double d) {
        return df.format(d);
    }
    
    public static double parseDouble(String s){
        double result = 0;
        // Empty, null and unparseable text all map to 0, so callers cannot tell them apart from a
        // real zero.
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        try {
            result = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "got NumberFormatException when parse num", e);
        }
        return result;
    }
    
    public static int parseInt(String s){
        int result = 0;
        // Like parseDouble: empty, null or non-numeric text such as "12a" yields 0.
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "got NumberFormatException when parse num", e);
        }
        return result;
    }
    
    public static void showSoftInput(Activity act, View v, boolean show){
        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Only requests the keyboard when the view is not already the active input target; 2
            // is the value of SHOW_FORCED.
            if (!imm.isActive(v)) {
                imm.showSoftInput(v, 2);
             }
        } else {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window.
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }
    /**
     * 校验电话号码是否有误
     * @param phoneNum 电话号码
     * @return true-有效,false-无效
     */
    public static boolean isValidPhoneNumber(String phoneNum) {
        if(TextUtils.isEmpty(phoneNum))
            return false;
        // Accepts exactly 11 digits whose first digit is 0 or 1, e.g. "13812345678".
        return phoneNum.matches("^[01]\\d{10}$");
    }
    
    /**
     * 将手机号中间4位隐藏
     * 
     * @param phone
     *            手机号
     * @return 隐藏后的手机号
     */
    public static String getHidePhone(String phone) {
        StringBuilder hidePhone = new StringBuilder();
        if (Utility.isValidPhoneNumber(phone)) {
            // Keeps the first three and last four digits, e.g. "13812345678" becomes
            // "138****5678".
            hidePhone.append(phone.substring(0, 3)).append("****").
                    append(phone.substring(7, phone.length()));
        } else {
            // Invalid input is returned as is; a null phone is appended as the text "null".
            hidePhone.append(phone);
        }
        return hidePhone.toString();
    }
    
    /**
     * 是否是开放版本
     * 
     * @return 是否是开放版本
     */
    public static boolean isOpenVersion(Context context) {
        // Compares the organisation root ignoring case against one fixed value.
        return "200M6Y".equalsIgnoreCase(EntityManager.getOrgRoot(context));
    }
    
    /**
     * 显示活动广告弹窗
     * 
     * @param act
     */
    public static void showAdvertDialog(final Activity act) {
        // 0 means the advert has never been shown.
        long lastTimeStamp = PrefUtils.getLongPreferences(act, "cmt_prefs", "advert_time", 0l);
        long timeStamp = System.currentTimeMillis();
        long lastShowTime = TimeUtils.str2Long("2016-01-01 00:00:00");
        // 超过三天
        if (lastTimeStamp == 0 || timeStamp - lastTimeStamp >= THREE_DAY_MILLSEC) {
            // 活动时间内
            if (timeStamp <= lastShowTime) {
                // Records the show time before building the dialog, so the three-day wait starts
                // even if the user ignores it.
                PrefUtils.setLongPreferences(act, "cmt_prefs", "advert_time", timeStamp);
                final View view = LayoutInflater.from(act).inflate(R.layout.limited_time_activity_dialog, null, false);
                final CustomAlertDialog dialog = AlertDialogManager.showSingleDialog(act, view);
                // Tapping the advert text opens the campaign page in the in-app web screen and
                // closes the dialog.
                view.findViewById(R.id.advert_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, CommonWebActivity.class);
                        intent.putExtra("url", "http://tp.sojump.cn/jq/6552372.aspx");
                        intent.putExtra("title", act.getString(R.string.limited_time_activity));
                        act.startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        }
    }
    
    public static boolean carNumIsValid(String carNo){
        //不是以空或者是用正则表达式判断车牌号码是否正确
        //字母和数字的正则：[A-Z_0-9]
        String carNumRegex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
        if (!TextUtils.isEmpty(carNo) && carNo.matches(carNumRegex)) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取IMEI号
     * 
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the telephony device id through TelephonyManager.
        return tm.getDeviceId();
    }
    
    /**
     * 保存网络图片
     * @param fileName
     * @param netUrl
     */
    public static void saveNetImg(String fileName, String netUrl) {
        InputStream in = null;
        BufferedOutputStream out = null;
        Bitmap bitmap = null;
        try {
            in = new BufferedInputStream(new URL(netUrl).openStream(), BUFFER_SIZE);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, BUFFER_SIZE);
            copy(in, out);
            // Flush is needed so every buffered byte reaches dataStream before toByteArray reads
            // it.
            out.flush();
            final byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          } catch (IOException e) {
              LogUtils.e(TAG, "catch IOException in saveNetImg", e);
          } finally {
              if (null != in) {
                  try {
                      in.close();
                  } catch (IOException e) {
                      LogUtils.e(TAG, "catch IOException when closing stream in saveNetImg", e);
                  }
              }
          }
        // Nothing is written when download or decoding failed, since bitmap stays null in both
        // cases.
        if (null != bitmap) {
            File picDir = FileUtils.getPhotoDir();
            if (null != picDir) {
                File file = new File(picDir, fileName);
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    // Re-encodes as JPEG at quality 100, replacing any existing file with the same
                    // name.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (FileNotFoundException e) {
                    LogUtils.e(TAG, "catch exception in saveMyBitmap", e);
                } catch (IOException e) {
                    LogUtils.e(TAG, "catch exception in saveMyBitmap", e);
                }
            }
        }
        
    }
    
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[BUFFER_SIZE]; 
        int read;
        // Copies until read returns -1 at end of stream, writing only the bytes actually read.
        while ((read = in.read(b)) != -1) {
          out.write(b, 0, read);
        }
    }
    
    public static String getFormImgPathForProject(String cmtId, String projectId, boolean isTitle) {
        String path = null;
        File picDir = FileUtils.getPhotoDir();
        // Names follow cmtId_projectId_title.jpg or cmtId_projectId_bottom.jpg, the same pattern
        // deleteFormImgForProject removes.
        String name = isTitle ? cmtId + "_" + projectId + "_title.jpg" : cmtId + "_" + projectId + "_bottom.jpg";
        if (null != picDir) {
            File file = new File(picDir, name);
            if (file.exists()) {
                // Returns a file URI string with percent-escapes decoded, or null when the
                // directory or file is absent.
                path = URLDecoder.decode(Uri.fromFile(file).toString());
            }
        }
        return path;
    }
    
    public static void deleteFormImgForProject(String cmtId, String projectId) {
        File picDir = FileUtils.getPhotoDir();
        String nameTitle = cmtId + "_" + projectId + "_title.jpg";
        String nameBottom = cmtId + "_" + projectId + "_bottom.jpg";
        // Deletes both the title and bottom images for the project if they exist.
        File file = new File(picDir, nameTitle);
        if (file.exists()) {
            file.delete();
        }
        file = new File(picDir, nameBottom);
        if (file.exists()) {
            file.delete();
        }
    }
    
    public static boolean isNetEnable(Context context) {
        boolean netEnable = true;
        // Shows a network-invalid toast as a side effect when reporting false.
        if (!NetWorkDetectionUtils.isNetworkConnected(context)) {
            showToast(context, R.string.network_invalid);
            netEnable = false;
        }
        return netEnable;
    }
    
    /**
     * 计算ListView的高度用于代替系统的wrap_content
     * 
     * @param listView listView
     */
    public static void measureListViewHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (null != mAdapter) {
            int totalHeight = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Builds each row fresh with no recycled view, so every row is inflated once just
                // for measuring.
                View mView = mAdapter.getView(i, null, listView);
                // 0, 0 are unspecified measure specs, letting each row report its natural height.
                mView.measure(0, 0);
                totalHeight += mView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows, e.g. 3 rows of 50 px with 2 px dividers
            // give 150 + 2 * 2 = 154.
            params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }
    
    /**
     * 存储收集的信息
     * 
     * @param th 异常
     * @param spareInfo 备用字段
     * @param infoType 信息类型
     */
    public static void saveCollectedInfo(Throwable th, String spareInfo, int infoType) {
        UserInfoEntity userInfo = EntityManager.getUser(CmtApplication.sApplication);
        // Collected info is only stored while a user is logged in.
        if (null != userInfo) {
            // Only the part before the first underscore is passed on as the subsystem code.
            String[] subsystemCodes =  "standard_productive".split("_");
            InfoCollector.saveInfo(userInfo.getPhone(), subsystemCodes[0], th, userInfo.getOrgRoot(), 487, "v3.4.4g7", spareInfo, infoType);
        }
    }
}
