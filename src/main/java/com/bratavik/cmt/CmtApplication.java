/*
 * Sets up process-wide state when the app starts: the image loader, the info collector, the device
 * IMEI and a Baidu location client whose listener keeps the latest non-null fix in sTempLocation.
 * Other code reads these static fields, so they hold values only after onCreate has run.
 * registBdLocationListener and unRegistBdLocationListener dereference sLocationClient, so they
 * need onCreate to have run first. Activities are tracked in an instance list so that exitActivity
 * can finish them all. The current activity is whichever one was set last.
 */
package com.bratavik.cmt;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bratavik.cmt.infoCollcetor.InfoCollector;
import com.bratavik.cmt.infoCollcetor.PhoneInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/** 应用入口：初始化图片加载与定位，记录打开的Activity与最近一次定位 */
public class CmtApplication extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static CmtApplication sApplication;

    /** 设备IMEI，读取失败时为null */
    public static String sImei;

    /** 最近一次定位结果 */
    public static BDLocation sTempLocation;

    public static LocationClient sLocationClient;

    private static DisplayImageOptions sLogoOptions;

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        InfoCollector.init(this);
        // Reading the IMEI can throw SecurityException without the needed permission; catching it
        // lets startup go on with sImei left null.
        try {
            sImei = PhoneInfoUtil.getImei(this);
        } catch (SecurityException e) {
            sImei = null;
        }
        sLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Asks for GPS, gcj02 coordinates, a scan span of 30000 ms and address lookup; every later
        // fix arrives through the listener below.
        option.setOpenGps(true);
        option.setCoorType("gcj02");
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        sLocationClient.setLocOption(option);
        sLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null callbacks are dropped, so sTempLocation keeps the last good fix instead of
                // being cleared.
                if (location != null) {
                    sTempLocation = location;
                }
            }
        });
    }

    public static DisplayImageOptions getLogoOptions() {
        // Built lazily on first use: the logo is shown while loading, for an empty URI and on
        // failure, with caching in memory and on disc.
        if (sLogoOptions == null) {
            sLogoOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.app_logo)
                    .showImageForEmptyUri(R.drawable.app_logo).showImageOnFail(R.drawable.app_logo)
                    .cacheInMemory().cacheOnDisc().build();
        }
        return sLogoOptions;
    }

    public static void registBdLocationListener(BDLocationListener listener) {
        sLocationClient.registerLocationListener(listener);
    }

    public static void unRegistBdLocationListener(BDLocationListener listener) {
        sLocationClient.unRegisterLocationListener(listener);
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity once, so exitActivity finishes each one only
        // once.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** 关闭记录的全部Activity */
    public void exitActivity() {
        // Iterates over a copy, so the loop is unaffected if removeActivity is called while it
        // runs.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            // Activities already finishing are skipped, so finish is not called on them a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
