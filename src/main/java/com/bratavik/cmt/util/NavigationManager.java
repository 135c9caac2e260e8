/*
 * Launches external map apps for driving routes and address lookup, and maps a saved choice of
 * navigation app back to a type constant. A single lazily built instance registers itself with the
 * application as a location listener and keeps the latest fix, which becomes the route origin when
 * no start point is given. Routes and lookups are sent as intent URIs assembled from strings.
 * showNavigationApps lets the user pick among the installed map apps, and getChoosedNaviType turns
 * a saved package name into TYPE_BAIDU, TYPE_GAODE or TYPE_INVALIED. onDestory unregisters the
 * listener so the next getInstance builds a fresh instance.
 */
package com.bratavik.cmt.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.view.CustomAlertDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigationManager implements BDLocationListener {
    /**
     * Created on the first getInstance call and reset to null by onDestory.
     */
    private static NavigationManager sInstance = null;
    private static final String TAG = NavigationManager.class.getName();

    public static final int TYPE_BAIDU = 1;
    public static final int TYPE_GAODE = 2;
    public static final int TYPE_INVALIED = -1;

    public static final String PREF_PREFERED_MAP = "prefered_map";
    public static final String PREF_PREFERENCE_MAP = "preference_map";

    /**
     * Starts as a freshly constructed BDLocation and is replaced by each non-null fix, so an
     * origin taken before any fix comes from that empty object.
     */
    private BDLocation mCurrentLocation = new BDLocation();

    private NavigationManager() {
        CmtApplication.registBdLocationListener(this);
    }

    public static NavigationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationManager();
        }
        return sInstance;
    }

    /**
     * Navigation By Baidu Maps
     */

    public void launchBaiduNavigationByUri(Context context, String destinationName) {
        // Uses the last received fix as the origin and passes no end point, so the destination is
        // resolved by name alone.
        LatLng startPoint = new LatLng(mCurrentLocation.getLatitude(),
                mCurrentLocation.getLongitude());
        launchBaiduNavigationByUri(context, startPoint, null, destinationName);
    }

    public void launchBaiduNavigationByUri(Context context, LatLng startPoint, LatLng endPoint,
            String destinationName) {
        try {
            StringBuilder loc = new StringBuilder();
            loc.append("intent://map/direction?origin=");
            // A known start point is sent as latlng plus a name label; without one only the label
            // is sent.
            if (startPoint != null) {
                loc.append("latlng:").append(String.valueOf(startPoint.latitude));
                loc.append(",").append(String.valueOf(startPoint.longitude));
                loc.append("|name:");
            } else {
                loc.append("name:");
            }
            loc.append(context.getString(R.string.my_current_address));
            if (endPoint != null) {
                loc.append("&destination=latlng:");
                loc.append(String.valueOf(endPoint.latitude));
                loc.append(",");
                loc.append(String.valueOf(endPoint.longitude));
                loc.append("|name:");
            } else {
                loc.append("&destination=name:");
            }
            loc.append(destinationName);
            loc.append("&mode=driving");
            loc.append("&src=").append("com.bratavik.cmt").append("#Intent;");
            loc.append("scheme=bdapp;package=com.baidu.BaiduMap;end");
            // Intent.getIntent parses the URI form and throws URISyntaxException if it is
            // malformed; the package part targets com.baidu.BaiduMap only, so a missing app
            // surfaces as ActivityNotFoundException.
            Intent intent = Intent.getIntent(loc.toString());
            context.startActivity(intent);
            // Reached only after startActivity succeeds, recording com.baidu.BaiduMap under
            // PREF_PREFERENCE_MAP in cmt_prefs.
            PrefUtils.setStringPreferences(context, "cmt_prefs", PREF_PREFERENCE_MAP,
                    "com.baidu.BaiduMap");
        } catch (ActivityNotFoundException e) {
            Utility.showToast(context, R.string.baidu_map_not_installed);
        } catch (URISyntaxException e) {
            Utility.showToast(context, "invalid data!");
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Null callbacks are ignored so the last known fix is kept.
        if (null != bdLocation) {
            mCurrentLocation = bdLocation;
        }
    }

    public void onDestory() {
        CmtApplication.unRegistBdLocationListener(this);
        // Clears the singleton only if it is this object, so a stale instance cannot wipe a newer
        // one.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Opens a geocoder view for a free-text address in com.baidu.BaiduMap; any failure to parse or
     * launch is logged, not shown to the user.
     */
    public static void bdShowAddress(Context context, String address) {
        StringBuilder builder = new StringBuilder();
        builder.append("intent://map/geocoder?address=").append(address);
        builder.append("&src=").append("com.bratavik.cmt").append("#Intent;");
        builder.append("scheme=bdapp;package=com.baidu.BaiduMap;end");
        try {
            Intent intent = Intent.getIntent(builder.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "got Exception when bdShowAddress", e);
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int value);
    }

    public void showNavigationApps(Context context, OnTypeSelectedListener listener) {
        // Only the two map packages are collected, in the package manager's order, each with its
        // display label.
        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
        final List<NavigationAppInfo> appList = new ArrayList<NavigationAppInfo>();
        for (PackageInfo info : packageList) {
            if (info.packageName.equals("com.autonavi.minimap")
                    || info.packageName.equals("com.baidu.BaiduMap")) {
                appList.add(new NavigationAppInfo(info.packageName, info.applicationInfo.loadLabel(
                        context.getPackageManager()).toString()));
            }
        }

        // With neither app installed a toast is shown and no dialog opens.
        if (appList.size() == 0) {
            Utility.showToast(context, R.string.no_navigation_app);
            return;
        }

        ListView listView = (ListView) LayoutInflater.from(context).inflate(
                R.layout.event_type_element_selector, null);
        List<String> options = new ArrayList<String>();
        NavigationAppInfo info;
        for (Iterator<NavigationAppInfo> iterator = appList.iterator(); iterator.hasNext();) {
            info = iterator.next();
            // Options are built in appList order, so a clicked position indexes the same entry in
            // appList.
            options.add(info.mLabelName.trim());
        }
        final CustomAlertDialog dialog = AlertDialogManager.showSelectorDialog(context, options,
                R.string.navigation_app_select, listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavigationAppInfo info = appList.get(position);
                // A null listener still lets the click dismiss the dialog.
                if (listener != null) {
                    if (info.mPackageName.equals("com.baidu.BaiduMap")) {
                        listener.onTypeSelected(TYPE_BAIDU);
                    } else if (info.mPackageName.equals("com.autonavi.minimap")) {
                    	listener.onTypeSelected(TYPE_GAODE);
                    }
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns a type only when the saved package is one of the two map apps and is still
     * installed; a saved com.autonavi.minimap that was uninstalled, any other saved value, or no
     * saved value gives TYPE_INVALIED.
     */
    public static int getChoosedNaviType(Context context) {
        String preferedNaviApp = PrefUtils.getStringPreferences(context, "cmt_prefs",
                PREF_PREFERED_MAP, null);
        if (preferedNaviApp != null) {
            List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packageList) {
                if (info.packageName.equals("com.baidu.BaiduMap")
                        && preferedNaviApp.equals("com.baidu.BaiduMap")) {
                    return TYPE_BAIDU;
                } else if (preferedNaviApp.equals("com.autonavi.minimap")) {
                    if (info.packageName.equals("com.autonavi.minimap")) {
                        return TYPE_GAODE;
                    }
                }
            }
            return TYPE_INVALIED;
        } else {
            return TYPE_INVALIED;
        }
    }

    private class NavigationAppInfo {
        String mLabelName;
        String mPackageName;
        String mAddress;

        public NavigationAppInfo(String packageName, String labelName) {
            mLabelName = labelName;
            mPackageName = packageName;
        }
    }

    public static void gdShowAddress(Context context, String address) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("androidamap://keywordNavi?sourceApplication=softname&keyword=" + address
                        + "&style=2"));
        // setPackage limits the intent to that one app, so if it is absent startActivity throws
        // and the error is only logged.
        intent.setPackage("com.autonavi.minimap");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "got Exception when gdShowAddress", e);
        }
    }
}
