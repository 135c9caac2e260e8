/*
 * Shows the user's tasks as numbered markers on a Baidu map, paired with a looping ViewPager of
 * task cards, and hands a chosen destination to an installed navigation app. A task list passed to
 * updateTaskMap is filtered, optionally reordered by a server short-path request, grouped by
 * coordinate key in mTaskMap, and drawn as markers. Selecting a marker or a page updates the other
 * one and starts a driving search, whose result fills in the distance and expected minutes. The
 * view switches between a task display mode, a navigation mode that shows a route, and a
 * destination selection mode that lists POI search results. Marker lookups count keys in mTaskMap
 * iteration order and use that count as an index into mMarkers. The host must forward onPause,
 * onResume, onDestroy and back presses to this view.
 */
package com.bratavik.cmt.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.MarkerTasksAdapter;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.LatLngEntity;
import com.bratavik.cmt.entity.RequestRouteEntity;
import com.bratavik.cmt.entity.ResponseShortPathEntity;
import com.bratavik.cmt.entity.TaskLocEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.DrivingRouteOverlay;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LocationParser;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.Utility;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class TaskMapView extends LinearLayout implements View.OnClickListener, BaiduMap.OnMapLoadedCallback,
        BDLocationListener, BaiduMap.OnMarkerClickListener, OnGetRoutePlanResultListener, BaiduMap.OnMapClickListener {
    private final String TAG = "TaskMapView";

    /**
     * Bundle key in each task marker's extra info. It holds the marker's one-based task number,
     * which is also the z-index the marker was created with.
     */
    public static final String EXT_MARKER_INDEX = "marker_index";
    /**
     * string extra used in mMarker's extraInfo to save address information;
     */
    public static final String EXTRA_STR_ADDRESS = "address";
    /**
     * Preference key holding the package name of the last navigation app that was started
     * successfully; showNavigationApps launches that app directly when it is still installed.
     */
    public static final String PREF_PREFERED_MAP = "prefered_map";

    /**
     * Zoom level used when the location button centers the map on the user.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 18.0f;

    /**
     * In MODE_SHOW_TASK the task markers and pager are shown; in MODE_NAVIGATION only the selected
     * marker or a driving route is shown; in MODE_DESTINATION_SELECT POI results are shown as
     * candidate destinations.
     */
    private static final int MODE_SHOW_TASK = 0;
    private static final int MODE_NAVIGATION = 1;
    private static final int MODE_DESTINATION_SELECT = 2;

    /**
     * Suffix of a preference key; the user id is put in front of it, so each user keeps their own
     * route sort type.
     */
    public static final String PREF_ROUTE_PREFERENCE = "route_preferennce";

    /**
     * Sort types stored under PREF_ROUTE_PREFERENCE. DISTANCE and TIME are sent to the server as
     * the request type, while DEFAULT keeps the filtered list order. The dialog lists them in a
     * different order: default, distance, time.
     */
    public static final int ROUTE_TYPE_DISTANCE = 0;
    public static final int ROUTE_TYPE_TIME = 1;
    public static final int ROUTE_TYPE_DEFAULT = 2;

    /**
     * Sentinel for a distance or duration that is not known; the info cards are reset to it before
     * each route search.
     */
    public static final int INVALID_DISTANCE = -1;

    /**
     * mSearch reports driving routes back to this view; mGeoCoder and mPoiSearch are used only by
     * destinationReplan, which sets their listeners again on every call.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private RoutePlanSearch mSearch;
    private GeoCoder mGeoCoder;
    private PoiSearch mPoiSearch;

    /**
     * Last location fix, stored in converted coordinates. It stays null until the first fix
     * arrives, and many paths check it before building a start point.
     */
    private BDLocation mMyLocation;

    private View mLocation;
    private View mZoomIn;
    private View mZoomOut;
    private View mNavigationBtn;
    private View mMarkerInfoContainer;
    private View mTaskNavContainer;
    private View mNavInfoContainer;
    private View mReplanBtn;
    private View mMarkerInfoView;
    private View mBackBtn;
    private View mNavInfoBtn;

    /**
     * mTaskInfoCard shows the selected task's distance and time in task mode; mNavInfoCard belongs
     * to the navigation panel.
     */
    private TaskInfoCard mTaskInfoCard;
    private TaskInfoCard mNavInfoCard;

    /**
     * Shows the loading text, the expected minutes, or the network-invalid text, depending on the
     * state of the route search.
     */
    private TextView mExpectedTime;

    /**
     * Pages are offset by one: page i shows mData.get(i - 1), and the first and last pages are
     * wrap pages that hold no task.
     */
    private ViewPager mViewPager;
    private MarkerTasksAdapter mAdapter;

    private Context mContext;
    /**
     * Tracks show/hide calls so that onBackPressed can tell whether the map is on screen.
     */
    private boolean mIsShowing;

    /**
     * Becomes false after the first valid fix inside China, so the automatic fit to all markers
     * runs only once.
     */
    boolean isFirstLoc = true;

    /* key: latitude + ", " + longtitude, value :taskList in the position specified by the key */
    private Map<String, List<TaskInfo>> mTaskMap = new LinkedHashMap<String, List<TaskInfo>>();

    /**
     * Last driving route overlay. It is set to null when a marker is clicked and when navigation
     * mode is left, and launchNaviApp prefers its endpoints when it is set.
     */
    private DrivingRouteOverlay mRoute;

    /**
     * Markers currently on the map. In task mode there is one per mTaskMap key, in key order; in
     * destination selection they are POI markers. clearMap empties the list.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();

    /**
     * Text field with the navigation destination, used as the query text by destinationReplan.
     */
    private ClearableEditText mDestination;

    /**
     * Current mode; it decides what onMarkerClick, onBackPressed, updateTaskMarkers and
     * onGetDrivingRouteResult do.
     */
    private int mMode = MODE_SHOW_TASK;
    private Marker mSelectedMarker;

    /**
     * City found by reverse geocoding the selected marker; the geocode and the POI keyword search
     * are both limited to it.
     */
    private String mCity = null;
    private Marker mStartMarker;
    private Marker mEndMarker;
    /**
     * Destination label passed to the navigation apps; it is URI-encoded before being added to
     * their intent URIs.
     */
    private String mDestinationName;

    /**
     * Tasks in display order. It is either the same list object as mDefaultData or a new list
     * sorted by the server.
     */
    private List<TaskInfo> mData = new ArrayList<TaskInfo>();

    private String mSelectedMarkerKey;

    /**
     * One-based pager page of the selected task; setPager scrolls back to it.
     */
    private int mSelectedMarkerIndex;
    /**
     * Id of the selected task, kept across re-sorts so that updateTaskMarkers can select the same
     * task again.
     */
    private String mSelectedTaskId;

    /**
     * Set when a selection comes from a marker click or the task dialog. The page change that
     * follows then skips calling setMarkerSelected a second time, and the flag is cleared there.
     */
    private boolean mIsFromClickMaker = false;

    /**
     * Tasks that passed the filter in updateTaskMap, in the order they were received.
     */
    private List<TaskInfo> mDefaultData = new ArrayList<TaskInfo>();

    /** 1000 */
    public static final int KILOMETER_SIZE = 1000;

    /**
     * Inflates the layout and creates the MapView in code so that compass, zoom controls and scale
     * bar can be turned off through BaiduMapOptions. It also wires every button and map listener
     * and registers with the application's location updates, which onDestroy unregisters.
     */
    public TaskMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        inflate(context, R.layout.task_map, this);
        LinearLayout mapContainer = (LinearLayout) findViewById(R.id.map_container);

        BaiduMapOptions bo = new BaiduMapOptions().compassEnabled(false).zoomControlsEnabled(false)
                .scaleControlEnabled(false);

        mMapView = new MapView(context, bo);
        mapContainer.addView(mMapView);

        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        // This view handles map load, marker clicks and map clicks itself.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);

        findViewById(R.id.preference_btn).setOnClickListener(this);

        // Route results come back to onGetDrivingRouteResult. The geocoder and POI search get
        // their listeners later, inside destinationReplan.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        mGeoCoder = GeoCoder.newInstance();
        mPoiSearch = PoiSearch.newInstance();

        mZoomIn = findViewById(R.id.zoom_in);
        mZoomOut = findViewById(R.id.zoom_out);
        mLocation = findViewById(R.id.location);

        mZoomIn.setOnClickListener(this);
        mZoomOut.setOnClickListener(this);
        mLocation.setOnClickListener(this);

        mNavigationBtn = findViewById(R.id.tasks_navigation_btn);
        mNavigationBtn.setOnClickListener(this);
        mMarkerInfoView = findViewById(R.id.marker_info_text_container);
        mTaskInfoCard = (TaskInfoCard) findViewById(R.id.marker_info_text);
        mMarkerInfoContainer = findViewById(R.id.marker_info_container);
        mViewPager = (ViewPager) findViewById(R.id.tasks_detail_viewpager);
        mTaskNavContainer = findViewById(R.id.task_nav_container);
        mDestination = (ClearableEditText) findViewById(R.id.destination_name);
        findViewById(R.id.task_nav_back).setOnClickListener(this);

        mNavInfoContainer = findViewById(R.id.nav_info_container);
        mNavInfoBtn = findViewById(R.id.nav_info_btn);
        mNavInfoBtn.setOnClickListener(this);
        mExpectedTime = (TextView) findViewById(R.id.expected_minutes);
        mNavInfoCard = (TaskInfoCard) findViewById(R.id.nav_marker_info_text);
        mReplanBtn = findViewById(R.id.nav_replan_btn);
        mReplanBtn.setOnClickListener(this);

        // The adapter starts out with the current mData list; later orderings reach it through
        // updateData.
        mAdapter = new MarkerTasksAdapter(mContext, mData);
        mViewPager.setAdapter(mAdapter);
        // Page 1 is the first real task, because page 0 is a wrap page.
        mViewPager.setCurrentItem(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The first and last pages wrap around to the other end
                if (mAdapter.getCount() > 1) {
                    // Example with 3 tasks: pages 0 to 4 exist, landing on page 0 jumps to page 3
                    // (the last task), and landing on page 4 jumps to page 1.
                    if (position < 1) {
                        position = mData.size();
                        mViewPager.setCurrentItem(position, false);
                    } else if (position > mData.size()) {
                        mViewPager.setCurrentItem(1, false);
                        position = 1;
                    }
                }

                // With no data, or on a wrap page, there is no task to select.
                if (mData.size() == 0 || position == mAdapter.getCount() - 1 || position == 0) {
                    return;
                }

                TaskInfo selectedTask = mData.get(position - 1);
                String selectedKey = generateTaskMapKey(selectedTask.getRLat(), selectedTask.getRLng());

                // The marker index is the position of the task's key in mTaskMap iteration order,
                // which matches mMarkers because updateTaskMarkers adds markers in that same key
                // order.
                Iterator<String> it = mTaskMap.keySet().iterator();
                int index = 0;

                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals(selectedKey)) {
                        break;
                    }
                    index++;
                }

                // animateMapStatus is wrapped so that a NullPointerException is logged and the
                // page change still continues.
                try {
                    LatLng ll = new LatLng(selectedTask.getRLat(), selectedTask.getRLng());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                } catch (NullPointerException e) {
                    LogUtils.e(TAG, "catch NullPointerException in animateMapStatus", e);
                }

                // When the page change came from a marker click, setMarkerSelected has already
                // run, so it is not repeated here.
                if (!mIsFromClickMaker) {
                    setMarkerSelected(mMarkers.get(index), false, selectedTask);
                }

                // The flag is used up by one page change.
                mIsFromClickMaker = false;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        CmtApplication.registBdLocationListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both back buttons pass fromBackBtn as false, so the branch of onBackPressed that can
        // return false does not apply to them.
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.task_nav_back:
                onBackPressed(false);
                break;
            case R.id.zoom_in:
                // Zooms in or out by one level from the current zoom.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(mBaiduMap
                        .getMapStatus().zoom + 1).build()));
                break;
            case R.id.zoom_out:
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(mBaiduMap
                        .getMapStatus().zoom - 1).build()));
                break;

            case R.id.tasks_navigation_btn:
                // Needs a selected marker. The destination name comes from the task on the current
                // page, which is the page number minus one in mData.
                if (mSelectedMarker != null) {
                    mDestinationName = mData.get(mViewPager.getCurrentItem() - 1).getEndPoint();
                    showNavigationApps();
                }
                break;
            case R.id.nav_replan_btn:
                destinationReplan();
                break;
            case R.id.nav_info_btn:
                showNavigationApps();
                break;
            // Centers on the converted fix at DEFAULT_ZOOM_LEVEL, or shows a toast when no fix has
            // arrived yet.
            case R.id.location:
                if (mMyLocation != null) {
                    LatLng ll = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(DEFAULT_ZOOM_LEVEL);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                } else {
                    Utility.showToast(mContext, R.string.cannot_get_address);
                }
                break;
            case R.id.preference_btn:
                showPreferenceSelectDialog();
                break;
        }
    }

    /**
     * Opens a single-choice dialog for the route sort type. The stored type decides the checked
     * row, and a pick saves the new type and re-sorts the tasks.
     */
    private void showPreferenceSelectDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final ListView view = (ListView) inflater.inflate(R.layout.map_preference_select_view, null);
        final int selectedType = PrefUtils.getIntPreferences(mContext, "cmt_prefs", Utility.getUserId()
                + PREF_ROUTE_PREFERENCE, ROUTE_TYPE_DEFAULT);
        int selectedPosition = 0;

        // Maps the stored type to its list row: DISTANCE (0) goes to row 1, TIME (1) to row 2, and
        // DEFAULT (2) to row 0.
        switch (selectedType) {
            case ROUTE_TYPE_DISTANCE:
                selectedPosition = 1;
                break;
            case ROUTE_TYPE_TIME:
                selectedPosition = 2;
                break;
            case ROUTE_TYPE_DEFAULT:
                selectedPosition = 0;
                break;

        }
        List<String> options = new ArrayList<String>();
        options.add(mContext.getString(R.string.route_default_sort));
        options.add(mContext.getString(R.string.route_distance_sort));
        options.add(mContext.getString(R.string.route_time_sort));
        final Dialog dialog = AlertDialogManager.showSelectorDialog(mContext, options, R.string.route_plan_preference_title,
                view, true, 0);
        view.setItemChecked(selectedPosition, true);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked row back to a type; a position outside 0 to 2 keeps the
                // DISTANCE value set just above.
                int type = ROUTE_TYPE_DISTANCE;

                switch (position) {
                    case 0:
                        type = ROUTE_TYPE_DEFAULT;
                        break;
                    case 1:
                        type = ROUTE_TYPE_DISTANCE;
                        break;
                    case 2:
                        type = ROUTE_TYPE_TIME;
                        break;
                }

                // Distance and time sorting need the server. Without a network the choice is not
                // saved and a toast is shown, but the dialog is still dismissed.
                if ((type == ROUTE_TYPE_DISTANCE || type == ROUTE_TYPE_TIME)
                        && !NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    Utility.showToast(mContext, R.string.task_map_network_invalid);
                } else {
                    PrefUtils.setIntPreferences(mContext, "cmt_prefs", Utility.getUserId()
                            + PREF_ROUTE_PREFERENCE, type);
                    sortTaskPoint();
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Turns on the my-location layer in normal mode with no custom icon, then fits the camera to
     * the markers once the map is ready.
     */
    @Override
    public void onMapLoaded() {
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                false, null));
        showAllMarkers();
    }

    /**
     * Converts each fix with LocationParser.gcj02_To_Bd09 and uses the result both for the
     * location dot and for mMyLocation.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null || mMapView == null) {
            return;
        }

        double lat = bdLocation.getLatitude();
        double lng = bdLocation.getLongitude();
        LatLng position = LocationParser.gcj02_To_Bd09(lat, lng);

        // Copies the fix and then overwrites its coordinates, so mMyLocation keeps the other
        // fields of the fix but holds the converted position used by every later route and bounds
        // call.
        mMyLocation = new BDLocation(bdLocation);
        mMyLocation.setLatitude(position.latitude);
        mMyLocation.setLongitude(position.longitude);

        // The accuracy circle uses the radius from the original fix.
        MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                .latitude(position.latitude).longitude(position.longitude).build();
        mBaiduMap.setMyLocationData(locData);

        // The first fix that passes both the validity check and the in-China check fits the camera
        // to all markers and the user's position, one time only.
        if (isFirstLoc && Utility.isValidLocation(position.latitude, position.longitude)
                && Utility.isInChina(position.latitude, position.longitude)) {
            isFirstLoc = false;
            showAllMarkers();
        }
    }

    /**
     * Used when several tasks share one marker. Each row reads "n.name", where n is the task's
     * one-based position in mData, so the third task with receiver X gives "3.X". A task missing
     * from mData would give "0.".
     */
    private void showTaskSelectDialog(final Marker selectedMarker, final List<TaskInfo> infoList) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ListView view = (ListView) inflater.inflate(R.layout.map_preference_select_view, null);
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < infoList.size(); i++) {
            TaskInfo info = infoList.get(i);
            int index = mData.indexOf(info);
            options.add((index + 1) + "." + (TextUtils.isEmpty(info.getReceiverName()) ? "" : info.getReceiverName()));
        }

        final Dialog dialog = AlertDialogManager.showSelectorDialog(mContext, options, R.string.select_task, view, true,
                0);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes fromClick as true so that the pager jumps to the chosen task's page.
                setMarkerSelected(selectedMarker, true, infoList.get(position));
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker selectedMarker) {
        // Drops any stored route, so that navigation mode does not show a route to an earlier
        // destination.
        mRoute = null;
        List<TaskInfo> infoList;

        switch (mMode) {
            case MODE_SHOW_TASK:
                // In task mode, a marker with one task (or none found) is selected directly; the
                // task index then comes from the marker's stored number. A marker with several
                // tasks opens the chooser dialog.
                infoList = mTaskMap.get(generateTaskMapKey(selectedMarker.getPosition().latitude, selectedMarker
                        .getPosition().longitude));
                if (infoList == null || infoList.size() <= 1) {
                    setMarkerSelected(selectedMarker, true, null);
                } else {
                    showTaskSelectDialog(selectedMarker, infoList);
                }
                break;
            case MODE_DESTINATION_SELECT:
                // In destination selection the tapped POI becomes the destination. Its address
                // comes from the bundle set in onGetPoiResult, and a route from the user's
                // position is requested.
                mSelectedMarker = selectedMarker;
                mDestinationName = selectedMarker.getExtraInfo().getString(EXTRA_STR_ADDRESS);
                startNavigationMode();
                updateTasksInfoView(0, new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()),
                        mSelectedMarker.getPosition());
                break;
            default:
                break;
        }

        // Returns true so the map treats the click as handled.
        return true;
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    }

    /**
     * Uses only the first route line. Its duration is divided by 60 with integer division, so 150
     * gives 2 minutes.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        int distance = INVALID_DISTANCE;
        if (result != null && result.getRouteLines() != null && result.getRouteLines().get(0) != null) {
            distance = result.getRouteLines().get(0).getDistance();
        }
        if (distance != INVALID_DISTANCE) {
            int minutes = result.getRouteLines().get(0).getDuration() / 60;
            mExpectedTime.setText(mContext.getString(R.string.expected_minutes, minutes));
            mTaskInfoCard.setDistance(distance, minutes);
            // The overlay is always rebuilt, but it is drawn only in navigation mode. In task mode
            // it is kept so that startNavigationMode can show it later.
            mRoute = new MyDrivingRouteOverlay(mBaiduMap);
            mRoute.setData(result.getRouteLines().get(0));
            if (mMode == MODE_NAVIGATION) {
                clearMap();
                mRoute.addToMap();
                mRoute.zoomToSpan();
            }
        } else {
            // When there is no usable route, the time text shows network-invalid and the card
            // shows its no-result state.
            mExpectedTime.setText(R.string.network_invalid);
            mTaskInfoCard.setNoResult();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returns false, so POI taps on the base map are not treated as handled here.
        return false;
    }

    private void showTasksInfoView() {
        // Acts only when both views are hidden, so the show animation is not replayed on a panel
        // that is already visible; hideTasksInfoView checks the opposite case the same way.
        if (mMarkerInfoContainer.getVisibility() == GONE && mNavigationBtn.getVisibility() == GONE) {
            mMarkerInfoContainer.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.task_map_show);
            mMarkerInfoContainer.startAnimation(animation);
            mNavigationBtn.setVisibility(VISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.map_nav_btn_show);
            mNavigationBtn.startAnimation(animation);
        }
    }

    private void hideTasksInfoView() {
        if (mMarkerInfoContainer.getVisibility() == VISIBLE && mNavigationBtn.getVisibility() == VISIBLE) {
            mMarkerInfoContainer.setVisibility(GONE);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.task_map_hide);
            mMarkerInfoContainer.startAnimation(animation);
            mNavigationBtn.setVisibility(GONE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.map_nav_btn_hide);
            mNavigationBtn.startAnimation(animation);
        }
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    public void show(boolean withAnimation) {
        // While the map is shown, the host's nearby button is hidden when the host is
        // PersonalMainActivity.
        if (mContext instanceof PersonalMainActivity) {
            ((PersonalMainActivity) mContext).setNearByBtnVisibility(GONE);
        }

        if (withAnimation) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.task_map_show);
            startAnimation(animation);
        }
        setVisibility(VISIBLE);
        mIsShowing = true;

        // Fits the camera to the current markers every time the view is shown.
        showAllMarkers();
    }

    public void hide(boolean withAnimation) {
        // Restores the host's nearby button and tells the host that the map is no longer shown.
        if (mContext instanceof PersonalMainActivity) {
            PersonalMainActivity act = ((PersonalMainActivity) mContext);
            act.setNearByBtnVisibility(View.VISIBLE);
            act.setIsMapShow(false);
        }
        if (withAnimation) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.task_map_hide);
            startAnimation(animation);
        }
        setVisibility(GONE);
        mIsShowing = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * onPause, onResume and onDestroy must be forwarded by the host so that the MapView follows
     * the activity lifecycle.
     */
    public void onPause() {
        mMapView.onPause();
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onDestroy() {
        mMapView.onDestroy();
        mGeoCoder.destroy();
        mPoiSearch.destroy();
        // Undoes the registration made in the constructor.
        CmtApplication.unRegistBdLocationListener(this);
    }

    /**
     * Keeps only tasks whose coordinates are in China, whose getResetting value is not 1, and
     * whose getCurrStatus is not 5000, then re-sorts them using the stored preference.
     */
    public void updateTaskMap(List<TaskInfo> taskList) {
        mDefaultData.clear();
        for (TaskInfo info : taskList) {
            if (Utility.isInChina(info.getRLat(), info.getRLng()) && info.getResetting() != 1
                    && info.getCurrStatus() != 5000) {
                mDefaultData.add(info);
            }
        }
        // mData becomes the same list object as mDefaultData, so the default order is the filtered
        // input order.
        mData = mDefaultData;
        sortTaskPoint();
    }

    /**
     * Groups tasks by their exact coordinate key. Two tasks at 31.2, 121.5 share the key "31.2,
     * 121.5", and a task whose id is already under that key is not added again.
     */
    private void addTaskToMap(TaskInfo info) {
        String key = generateTaskMapKey(info.getRLat(), info.getRLng());
        if (mTaskMap.containsKey(key)) {
            List<TaskInfo> value = mTaskMap.get(key);
            // Covers a key that is present but maps to null; a new list is made and stored in its
            // place.
            if (value == null) {
                value = new ArrayList<TaskInfo>();
            }
            boolean needAdd = true;
            for (TaskInfo task : value) {
                if (task.getTaskId().equals(info.getTaskId())) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                value.add(info);
                mTaskMap.put(key, value);
            }
        } else {
            List<TaskInfo> value = new ArrayList<TaskInfo>();
            value.add(info);
            mTaskMap.put(key, value);
        }
    }

    /**
     * With no remembered task and at least one task and marker, the pager goes to page 1 and the
     * first marker is selected with the first task. Otherwise, when a marker is selected, the
     * pager scrolls back to that task's page.
     */
    public void setPager() {
        if (TextUtils.isEmpty(mSelectedTaskId) && mData.size() > 0 && mMarkers.size() > 0) {
            mViewPager.setCurrentItem(1, false);
            setMarkerSelected(mMarkers.get(0), false, mData.get(0));
        } else if (mSelectedMarker != null) {
            mViewPager.setCurrentItem(mSelectedMarkerIndex, true);
        }
    }

    /**
     * Rebuilds mTaskMap, the markers and the pager. The default type, or the lack of a fix, keeps
     * the filtered order locally; any other type asks the server to order the tasks starting from
     * the user's position.
     */
    private void sortTaskPoint() {
        mTaskMap.clear();
        int type = PrefUtils.getIntPreferences(mContext, "cmt_prefs", Utility.getUserId()
                + PREF_ROUTE_PREFERENCE, ROUTE_TYPE_DEFAULT);
        // Without a fix there is no start point for the server, so the default order is used
        // whatever the preference says.
        if (type == ROUTE_TYPE_DEFAULT || mMyLocation == null) {
            mData = mDefaultData;
            mTaskMap.clear();
            for (TaskInfo info : mData) {
                addTaskToMap(info);
            }
            updateTaskMarkers();
            mAdapter.updateData(mData);
            setPager();
        } else {
            // The point list starts with the user's position, which has no task id, followed by
            // each task's id and coordinates in the current mData order.
            RequestRouteEntity entity = new RequestRouteEntity();
            entity.setType(type);
            List<LatLngEntity> points = new ArrayList<LatLngEntity>();
            LatLngEntity startPoint = new LatLngEntity();
            startPoint.setLat(mMyLocation.getLatitude());
            startPoint.setLng(mMyLocation.getLongitude());
            points.add(startPoint);
            for (TaskInfo info : mData) {
                LatLngEntity latLng = new LatLngEntity();
                latLng.setTaskId(info.getTaskId());
                latLng.setLat(info.getRLat());
                latLng.setLng(info.getRLng());
                points.add(latLng);
            }
            entity.setCityList(points);

            String data = null;
            try {
                data = JsonUtils.toString(entity);
            } catch (IOException e) {
                LogUtils.e(TAG, "catch exception in sortTaskPoint", e);
            }

            // When JSON serialization fails, no request is sent and the markers and pager keep
            // their current state.
            if (!TextUtils.isEmpty(data)) {
                RequestUtils.getShortPath(mContext, data, new BaseAsyncHttpHandler() {
                    @Override
                    public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String str = new String(responseBody);
                        try {
                            List<TaskInfo> sortedData = new ArrayList<TaskInfo>();
                            ResponseShortPathEntity en = JsonUtils.parse(str, ResponseShortPathEntity.class);
                            if (en != null) {
                                // For each task id returned, the first task in mData with that id
                                // is appended. Tasks the response leaves out are dropped from
                                // mData, and unknown ids are skipped.
                                for (TaskLocEntity info : en.getData()) {
                                    for (TaskInfo task : mData) {
                                        if (task.getTaskId().equals(info.getTaskId())) {
                                            sortedData.add(task);
                                            break;
                                        }
                                    }
                                }
                                // When parsing yields null, mData keeps its previous order and
                                // mTaskMap is not rebuilt, but the adapter, markers and pager are
                                // still refreshed.
                                mTaskMap.clear();
                                mData = sortedData;
                                for (TaskInfo info : mData) {
                                    addTaskToMap(info);
                                }
                            }
                            mAdapter.updateData(mData);
                            updateTaskMarkers();
                            setPager();
                        } catch (IOException e) {
                            LogUtils.e(TAG, "catch exception in sortTaskPoint", e);
                        }
                    }

                    @Override
                    public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        // On failure a toast is shown and the current order is kept, while the map
                        // and pager are still rebuilt from it.
                        Utility.showToast(mContext, R.string.task_map_network_invalid);
                        mAdapter.updateData(mData);
                        mTaskMap.clear();
                        for (TaskInfo info : mData) {
                            addTaskToMap(info);
                        }
                        updateTaskMarkers();
                        setPager();
                    }
                });
            }
        }
    }

    /**
     * Runs only in task mode. It draws one marker per mTaskMap key, numbered with the one-based
     * position in mData of the first task at that key. For example, if the tasks at key A are
     * mData[0] and mData[2], marker A shows 1.
     */
    private void updateTaskMarkers() {
        if (mMode != MODE_SHOW_TASK) {
            return;
        }

        clearMap();
        List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
        Iterator<String> iterator = mTaskMap.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            List<TaskInfo> taskList = mTaskMap.get(key);
            int index = 0;
            for (int i = 0; i < mData.size(); i++) {
                if (taskList.get(0).getTaskId().equals(mData.get(i).getTaskId())) {
                    index = i + 1;
                    break;
                }
            }
            double lat = taskList.get(0).getRLat();
            double lng = taskList.get(0).getRLng();
            // Skips invalid coordinates and exactly 0,0, so that key gets no marker.
            if (!Utility.isValidLocation(lat, lng) || (lat == 0 && lng == 0)) {
                continue;
            }
            // The z-index equals the task number, so higher numbers are drawn on top. The number
            // is also copied into the extra bundle, because setMarkerSelected later resets every
            // z-index to 0.
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng))
                    .icon(getMakerView(false, index)).zIndex(index).draggable(false)
                    .animateType(MarkerOptions.MarkerAnimateType.grow);
            markerOptions.add(options);
        }

        Iterator<MarkerOptions> optionsIterator = markerOptions.iterator();
        while (optionsIterator.hasNext()) {
            MarkerOptions options = optionsIterator.next();
            Marker marker = (Marker) mBaiduMap.addOverlay(options);
            Bundle extra = new Bundle();
            extra.putInt(EXT_MARKER_INDEX, marker.getZIndex());
            marker.setExtraInfo(extra);
            mMarkers.add(marker);
        }

        // Selects the remembered task again if it is still in mData; otherwise the first marker is
        // selected with the first task.
        TaskInfo selectedTask = null;
        Iterator<TaskInfo> taskIterator = mData.iterator();
        while (taskIterator.hasNext()) {
            TaskInfo info = taskIterator.next();
            if (info.getTaskId().equals(mSelectedTaskId)) {
                selectedTask = info;
                break;
            }
        }

        if (selectedTask != null && mMarkers.size() > 0) {
            Iterator<String> it = mTaskMap.keySet().iterator();
            // The marker is found by counting keys until the task's key, matching the order in
            // which the markers were added.
            int selectedMarkerIndex = 0;
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals(generateTaskMapKey(selectedTask.getRLat(), selectedTask.getRLng()))) {
                    break;
                }
                selectedMarkerIndex++;
            }
            Marker selectedMarker = mMarkers.get(selectedMarkerIndex);
            setMarkerSelected(selectedMarker, false, selectedTask);
        } else {
            if (mMarkers.size() > 0 && mMarkers.get(0) != null) {
                setMarkerSelected(mMarkers.get(0), false, mData.get(0));
            }
        }
        // Fits the camera, then hides the location button, navigation button, cards and pager when
        // there are no tasks.
        showAllMarkers();
        mLocation.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
        mNavigationBtn.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
        mTaskInfoCard.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
        mNavInfoCard.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
        mViewPager.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
        mMarkerInfoView.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates the selected or normal marker layout, sets the number text, and renders the view
     * into a new bitmap on every call.
     */
    private BitmapDescriptor getMakerView(boolean selected, int size) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(selected ? R.layout.marker_selected : R.layout.marker_normal, null);
        TextView count = (TextView) view.findViewById(R.id.task_count);
        count.setText(String.valueOf(size));

        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Resets both cards to the unknown distance and time. With both points present it shows
     * loading and starts an asynchronous driving search that ends in onGetDrivingRouteResult;
     * otherwise it shows network-invalid.
     */
    private void updateTasksInfoView(int taskCount, LatLng startPoint, LatLng endPoint) {
        mTaskInfoCard.setDistance(INVALID_DISTANCE, INVALID_DISTANCE);
        mNavInfoCard.setDistance(INVALID_DISTANCE, INVALID_DISTANCE);

        if (startPoint == null || endPoint == null) {
            mExpectedTime.setText(R.string.network_invalid);
        } else {
            mExpectedTime.setText(R.string.is_loading);
            mSearch.drivingSearch((new DrivingRoutePlanOption()).from(PlanNode.withLocation(startPoint)).to(
                    PlanNode.withLocation(endPoint)));
        }
    }

    /**
     * A null marker deselects everything and hides the info panel. Otherwise the marker's key must
     * have tasks in mTaskMap, or nothing changes. All icons are then reset, the selected one is
     * redrawn, a route is requested, and the pager is synced when the selection came from a click.
     */
    private void setMarkerSelected(Marker selectedMarker, boolean fromClick, TaskInfo selectedTask) {
        mIsFromClickMaker = fromClick;
        if (selectedMarker == null) {
            for (Marker marker : mMarkers) {
                marker.setIcon(getMakerView(false, marker.getExtraInfo().getInt(EXT_MARKER_INDEX)));
            }
            mSelectedMarkerKey = null;
            mSelectedMarker = null;
            hideTasksInfoView();
            return;
        }
        LatLng position = selectedMarker.getPosition();
        String key = generateTaskMapKey(position.latitude, position.longitude);
        List<TaskInfo> infoList = mTaskMap.get(key);

        if (infoList == null || infoList.size() == 0) {
            return;
        }
        for (Marker marker : mMarkers) {
            marker.setIcon(getMakerView(false, marker.getExtraInfo().getInt(EXT_MARKER_INDEX)));
            // Resets every z-index to 0 so that only the selected marker is raised afterwards.
            marker.setZIndex(0);
        }
        int selectedTaskIndex = selectedMarker.getExtraInfo().getInt(EXT_MARKER_INDEX);

        // A given task decides the index through its one-based position in mData. Without one, the
        // marker's stored number is used.
        if (selectedTask != null) {
            for (int i = 0; i < mData.size(); i++) {
                TaskInfo info = mData.get(i);
                if (info.getTaskId().equals(selectedTask.getTaskId())) {
                    selectedTaskIndex = i + 1;
                    break;
                }
            }
        }
        mSelectedMarkerIndex = selectedTaskIndex;
        // Needs an index of 1 or more, since page and task numbers are one-based.
        mSelectedTaskId = mData.get(selectedTaskIndex - 1).getTaskId();
        selectedMarker.setIcon(getMakerView(true, selectedTaskIndex));
        // Without a fix, null points make updateTasksInfoView show network-invalid instead of
        // searching.
        if (mMyLocation != null) {
            updateTasksInfoView(infoList.size(), new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()),
                    position);
        } else {
            updateTasksInfoView(infoList.size(), null, null);
        }
        // A z-index of 100 puts the selected marker above the numbered markers.
        selectedMarker.setZIndex(100);
        mSelectedMarkerKey = key;
        mSelectedMarker = selectedMarker;
        if (fromClick) {
            // ViewPager does not report a page change when the requested page is already current,
            // so the flag is cleared here or it would wrongly stay set for the next page change.
            if (mViewPager.getCurrentItem() == selectedTaskIndex) {
                mIsFromClickMaker = false;
            }
            mViewPager.setCurrentItem(selectedTaskIndex, false);
        }
        if (mMarkerInfoContainer.getVisibility() != VISIBLE) {
            showTasksInfoView();
        }
    }

    /**
     * Builds bounds from all markers plus the user's position and animates to them with a 400 by
     * 400 size. A NullPointerException from the fit is caught and logged, and the camera then
     * stays where it is.
     */
    private void showAllMarkers() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (mMarkers != null && mMarkers.size() > 0) {
            for (Marker marker : mMarkers) {
                LatLng position = marker.getPosition();
                boundsBuilder.include(position);
            }
        }
        if (mMyLocation != null) {
            boundsBuilder.include(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
        }
        try {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build(), 400, 400));
        } catch (NullPointerException e) {
            LogUtils.e(TAG, "catch exception in showAllMarkers", e);
        }
    }

    /**
     * Joins the two doubles as text, so 31.23 and 121.47 give "31.23, 121.47". Only coordinates
     * with identical text share a key.
     */
    private String generateTaskMapKey(double lat, double lng) {
        return String.valueOf(lat) + ", " + String.valueOf(lng);
    }

    /**
     * Shows the destination bar and the navigation panel, hides the back button and the task
     * panel, and removes every marker except the selected one. It then draws the stored route if
     * there is one, or shows a toast.
     */
    private void startNavigationMode() {
        mTaskNavContainer.setVisibility(VISIBLE);
        mNavInfoContainer.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.map_back_btn_hide);
        if (mBackBtn.getVisibility() == VISIBLE) {
            mBackBtn.setVisibility(GONE);
            mBackBtn.startAnimation(animation);
        }

        animation = AnimationUtils.loadAnimation(mContext, R.anim.map_destination_show);
        mTaskNavContainer.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(mContext, R.anim.nav_container_show);
        mNavInfoContainer.startAnimation(animation);

        hideTasksInfoView();

        for (Marker marker : mMarkers) {
            if (marker != mSelectedMarker) {
                marker.remove();
            }
        }

        if (mRoute != null) {
            clearMap();
            mRoute.addToMap();
            mRoute.zoomToSpan();
        } else {
            Utility.showToast(mContext, R.string.get_route);
        }
        // The destination text comes from the tasks at the selected marker, picked by the current
        // page modulo their count: page 3 with 2 tasks picks index 1.
        double lat = mSelectedMarker.getPosition().latitude;
        double lng = mSelectedMarker.getPosition().longitude;
        if (mTaskMap.get(generateTaskMapKey(lat, lng)) != null) {
            List<TaskInfo> infoList = mTaskMap.get(generateTaskMapKey(lat, lng));
            TaskInfo taskInfo = infoList.get(mViewPager.getCurrentItem() % infoList.size());
            mDestination.setText(taskInfo.getEndPoint());
            mDestinationName = taskInfo.getEndPoint();
        }
        // The mode is set last, so the route drawing above runs while the previous mode is still
        // in effect.
        mMode = MODE_NAVIGATION;
    }

    /**
     * Hides the keyboard, returns to task mode, clears all overlays and the route, and redraws the
     * task markers.
     */
    private void quitNavigationMode() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDestination.getWindowToken(), 0);

        // The mode must be MODE_SHOW_TASK before updateTaskMarkers runs, because that method
        // returns early in any other mode.
        mMode = MODE_SHOW_TASK;
        mTaskNavContainer.setVisibility(GONE);
        mBackBtn.setVisibility(VISIBLE);
        mNavInfoContainer.setVisibility(GONE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.map_back_btn_show);
        mBackBtn.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.map_destination_hide);
        mTaskNavContainer.startAnimation(animation);
        mBaiduMap.clear();
        mRoute = null;
        updateTaskMarkers();
    }

    /**
     * Hides the keyboard and ignores an empty destination. Otherwise it chains three lookups:
     * reverse geocoding the selected marker to get the city, geocoding the typed text in that
     * city, and a POI keyword search when geocoding finds nothing.
     */
    private void destinationReplan() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDestination.getWindowToken(), 0);

        if (TextUtils.isEmpty(mDestination.getText().toString())) {
            return;
        }
        mExpectedTime.setText(R.string.is_loading);

        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiResult(PoiResult result) {
                // Reached when the POI search finds nothing.
                if (result == null || result.getAllPoi() == null || result.getAllPoi().size() <= 0) {
                    Utility.showToast(mContext, R.string.cant_find_address);
                    // With no result the current destination is kept, and the expected time is
                    // restored from the current route, if there is one.
                    if (mRoute != null) {
                        mExpectedTime.setText(mContext.getString(R.string.expected_minutes,
                                mRoute.getRouteLine().getDuration() / 60));
                    } else {
                        mExpectedTime.setText(R.string.network_invalid);
                    }
                    return;
                }
                // Entering destination selection hides the navigation panel and replaces the
                // markers with one marker per POI, each carrying its address in the extra bundle.
                mMode = MODE_DESTINATION_SELECT;
                mNavInfoContainer.setVisibility(GONE);
                mNavInfoContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.task_map_hide));
                clearMap();
                List<PoiInfo> poiList = result.getAllPoi();
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_task_bg);
                for (PoiInfo info : poiList) {
                    double lat = info.location.latitude;
                    double lng = info.location.longitude;
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_STR_ADDRESS, info.address);
                    MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).icon(icon)
                            .draggable(false).extraInfo(bundle).animateType(MarkerOptions.MarkerAnimateType.grow);
                    // POI markers go into mMarkers, which clearMap has just emptied, so later
                    // clicks and clears act on them.
                    mMarkers.add((Marker) mBaiduMap.addOverlay(options));
                }
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                Iterator<Marker> it = mMarkers.iterator();
                while (it.hasNext()) {
                    Marker marker = it.next();
                    LatLng position = marker.getPosition();
                    boundsBuilder.include(position);
                }
                // The fit also includes the user's position, with an 850 by 850 size.
                boundsBuilder.include(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build(), 850, 850));
            }
        });

        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The city from the reverse geocode limits both the geocode and the POI search
                // that follow.
                if (result.getAddressDetail() != null) {
                    mCity = result.getAddressDetail().city;
                    mGeoCoder.geocode((new GeoCodeOption()).city(mCity).address(mDestination.getText().toString()));
                } else {
                    mExpectedTime.setText(R.string.network_invalid);
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || TextUtils.isEmpty(result.getAddress()) || result.getLocation() == null) {
                    // Fall back to a keyword search in the current city
                    mPoiSearch.searchInCity((new PoiCitySearchOption()).city(mCity).keyword(
                            mDestination.getText().toString()));
                    return;
                }
                // A geocoded address becomes the destination, any route on the map is removed, and
                // a new driving search is started from the user's position.
                mMode = MODE_NAVIGATION;
                if (mRoute != null) {
                    mRoute.removeFromMap();
                }
                mDestinationName = result.getAddress();
                updateTasksInfoView(0, new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()),
                        result.getLocation());
            }
        });
        // Starts the chain from the selected marker's position.
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mSelectedMarker.getPosition().latitude,
                mSelectedMarker.getPosition().longitude)));
    }

    /**
     * If the TaskMapView eats the click event, then return true, otherwise, return false.
     *
     * @return true if TaskMapView eats the back press event.
     */
    public boolean onBackPressed(boolean fromBackBtn) {
        // Destination selection goes back to navigation mode, and navigation goes back to task
        // mode. A visible map is hidden, unless the call came from the host's back button and the
        // stored map config is 2; then false lets the host handle it. A hidden map returns false.
        boolean handled = true;
        if (mMode == MODE_DESTINATION_SELECT) {
            startNavigationMode();
        } else if (mMode == MODE_NAVIGATION) {
            quitNavigationMode();
        } else if (isShowing()) {
            int taskMapType = PrefUtils.getIntPreferences(mContext, "cmt_prefs",
                    SettingActivity.getMapConfigKey(), 1);
            if (fromBackBtn && taskMapType == 2) {
                handled = false;
            } else {
                hide(true);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private void showNavigationApps() {
        // Scans the installed packages for the two supported navigation packages and keeps their
        // labels.
        List<PackageInfo> packageList = mContext.getPackageManager().getInstalledPackages(0);
        final List<NavigationAppInfo> appList = new ArrayList<NavigationAppInfo>();
        for (PackageInfo info : packageList) {
            if (info.packageName.equals("com.autonavi.minimap") || info.packageName.equals("com.baidu.BaiduMap")) {
                appList.add(new NavigationAppInfo(info.packageName, info.applicationInfo.loadLabel(
                        mContext.getPackageManager()).toString()));
            }
        }
        String preferedNaviApp = PrefUtils.getStringPreferences(mContext, "cmt_prefs", PREF_PREFERED_MAP,
                null);

        // A stored preferred app that is still installed is launched at once, without a chooser.
        if (!TextUtils.isEmpty(preferedNaviApp)) {
            for (NavigationAppInfo info : appList) {
                if (info.mPackageName.equals(preferedNaviApp)) {
                    launchNaviApp(info);
                    return;
                }
            }
        }

        // With no supported app a toast is shown; otherwise a chooser lists the trimmed app
        // labels.
        if (appList.size() == 0) {
            Utility.showToast(mContext, R.string.no_navigation_app);
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ListView listView = (ListView) inflater.inflate(R.layout.event_type_element_selector, null);
            List<String> options = new ArrayList<String>();
            for (NavigationAppInfo info : appList) {
                options.add(info.mLabelName.trim());
            }

            final CustomAlertDialog dialog = AlertDialogManager.showSelectorDialog(mContext, options,
                    R.string.navigation_app_select, listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NavigationAppInfo info = appList.get(position);
                    launchNaviApp(info);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Start and end come from the computed route when there is one with both ends located;
     * otherwise they are the current location and the selected marker.
     */
    private void launchNaviApp(NavigationAppInfo info) {
        // Dispatches to the URI launch that matches the package name. Without a usable route it
        // needs both a fix and a selected marker, and shows a toast when either is missing.
        LatLng startPoint;
        LatLng endPoint;
        if (mRoute == null || mRoute.getRouteLine().getStarting().getLocation() == null
                || mRoute.getRouteLine().getTerminal().getLocation() == null) {
            if (mMyLocation == null || mSelectedMarker == null) {
                Utility.showToast(mContext, R.string.cant_get_my_location);
                return;
            }
            startPoint = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
            endPoint = mSelectedMarker.getPosition();
        } else {
            startPoint = mRoute.getRouteLine().getStarting().getLocation();
            endPoint = mRoute.getRouteLine().getTerminal().getLocation();
        }
        if (info.mPackageName.equals("com.baidu.BaiduMap")) {
            launchBaiduNavigationByUri(startPoint, endPoint);
        } else if (info.mPackageName.equals("com.autonavi.minimap")) {
            launchGaodeNavigation(startPoint, endPoint);
        }
    }

    /**
     * Builds a route URI with the start and end coordinates, a localized start label, the encoded
     * destination name and fixed query flags, and limits the intent to that app's package. The
     * preference is saved only after startActivity succeeds.
     */
    private void launchGaodeNavigation(LatLng startPoint, LatLng endPoint) {
        String sLat = String.valueOf(startPoint.latitude);
        String sLng = String.valueOf(startPoint.longitude);

        String eLat = String.valueOf(endPoint.latitude);
        String eLng = String.valueOf(endPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=" + "softname"
                + "&slat=" + sLat + "&slon=" + sLng + "&sname=" + mContext.getString(R.string.my_current_address)
                + "&dlat=" + eLat + "&dlon=" + eLng + "&dname=" + Uri.encode(mDestinationName) + "&dev=" + 0 + "&m="
                + 1 + "&t=" + 2));
        intent.setPackage("com.autonavi.minimap");
        try {
            mContext.startActivity(intent);
            PrefUtils.setStringPreferences(mContext, "cmt_prefs", PREF_PREFERED_MAP, "com.autonavi.minimap");
        } catch (ActivityNotFoundException e) {
            Utility.showToast(mContext, R.string.amap_not_installed);
        }
    }

    /**
     * Opens navigation through the SDK's BaiduMapNavigation; a false return or the not-supported
     * exception both show a toast. This path does not store a preferred app.
     */
    public void launchBaiduNavigation(LatLng startPoint, LatLng endPoint) {
        NaviParaOption para = new NaviParaOption();
        para.startPoint(startPoint);
        para.startName(mContext.getString(R.string.my_current_address));
        para.endPoint(endPoint);
        para.endName(mDestinationName);
        try {
            if (!BaiduMapNavigation.openBaiduMapNavi(para, mContext)) {
                Utility.showToast(mContext, R.string.baidu_map_not_installed);
            }
        } catch (BaiduMapAppNotSupportNaviException e) {
            Utility.showToast(mContext, R.string.baidu_map_not_installed);
        }
    }

    /**
     * Builds an intent: URI whose fragment names the scheme and the Baidu Map package, and parses
     * it with Intent.getIntent. The preference is saved only after the activity starts.
     */
    public void launchBaiduNavigationByUri(LatLng startPoint, LatLng endPoint) {
        String sLat = String.valueOf(startPoint.latitude);
        String sLng = String.valueOf(startPoint.longitude);

        String eLat = String.valueOf(endPoint.latitude);
        String eLng = String.valueOf(endPoint.longitude);

        StringBuilder builder = new StringBuilder();
        builder.append("intent://map/direction?origin=latlng:");
        builder.append(sLat).append(",").append(sLng).append("|name:").append(mContext.getString(R.string.my_current_address));
        builder.append("&destination=latlng:").append(eLat).append(",").append(eLng).append("|name:")
                .append(Uri.encode(mDestinationName));
        builder.append("&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

        try {
            Intent intent = Intent.getIntent(builder.toString());
            mContext.startActivity(intent);
            PrefUtils.setStringPreferences(mContext, "cmt_prefs", PREF_PREFERED_MAP, "com.baidu.BaiduMap");
        } catch (ActivityNotFoundException e) {
            Utility.showToast(mContext, R.string.baidu_map_not_installed);
        } catch (URISyntaxException e) {
            Utility.showToast(mContext, "invalid data!");
        }
    }

    /**
     * Removes the route overlay and every marker and empties mMarkers. mRoute itself is kept, so
     * it can be added to the map again.
     */
    private void clearMap() {
        if (mRoute != null) {
            mRoute.removeFromMap();
        }
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /**
     * Route overlay that draws the route's ends with this app's start and arrival icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_arrive);
        }
    }

    /**
     * Data structure for navigation application information.
     */
    private class NavigationAppInfo {
        /**
         * Chooser label and package name of one installed navigation app.
         */
        String mLabelName;
        String mPackageName;

        public NavigationAppInfo(String packageName, String label) {
            mLabelName = label;
            mPackageName = packageName;
        }
    }

}
