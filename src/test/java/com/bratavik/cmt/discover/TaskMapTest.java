/*
 * Tests the task map that the task list opens. The tasks get receiver coordinates and a map app is
 * registered. The map then shows one marker for each task, numbered in the map's own order. The
 * route preference dialog changes that order, the navigation dialog hands the selected task's
 * receiver to the map app, and the card pager opens a task. A stored preference with no location
 * fix, and the setting that hides the map button, are covered too.
 */
package com.bratavik.cmt.discover;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.view.TaskMapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskMapTest extends DiscoverTestBase {

    /**
     * Puts the receivers of the three open seed tasks at Jinan, Tianjin and Langfang, and adds a
     * fourth task whose receiver is outside China.
     */
    private List<Map<String, Object>> tasksWithReceivers() {
        // The first three seed task maps are edited in place, and the list returned holds only
        // those, not the added fourth task.
        List<Map<String, Object>> seed = tasks().tasks(TaskState.SEED_UID);
        double[][] at = {{36.65, 117.00}, {39.08, 117.20}, {39.52, 116.70}};
        for (int i = 0; i < at.length; i++) {
            seed.get(i).put("rlat", at[i][0]);
            seed.get(i).put("rlng", at[i][1]);
        }
        // The task is dated 86400000 ms (one day) before now, and its receiver at 48.85, 2.35 gets
        // no marker, so four listed tasks give three markers.
        Map<String, Object> abroad = addTask("T-PARIS", System.currentTimeMillis() - 86400000L);
        abroad.put("rlat", 48.85);
        abroad.put("rlng", 2.35);
        return seed;
    }

    /** The marker labelled n (1 is the first task of the map's order). */
    private static Marker marker(TaskMapView map, int n) {
        // Every overlay is cast to Marker, so the map must hold markers only. Markers without
        // extra info are skipped, and null is returned when no marker carries n.
        for (Overlay overlay : find(map, MapView.class).getMap().getOverlays()) {
            Marker marker = (Marker) overlay;
            if (marker.getExtraInfo() != null && marker.getExtraInfo().getInt(TaskMapView.EXT_MARKER_INDEX) == n) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void theMapOrdersTheTasksByTheServersShortPathAndNavigatesToTheSelectedOne() throws Exception {
        List<Map<String, Object>> seed = tasksWithReceivers();
        installMapApp("com.autonavi.minimap", "高德地图");
        openTaskList();
        waitForRows(4);
        // The device position is set before the map opens, so the short-path order starts from
        // 39.9, 116.4.
        deviceAt(39.9, 116.4);
        fragment().getView().findViewById(R.id.task_map_btn).performClick();
        TaskMapView map = (TaskMapView) fragment().getView().findViewById(R.id.task_map_view);
        assertTrue(map.isShowing());
        assertEquals(3, find(map, MapView.class).getMap().getOverlays().size());

        map.findViewById(R.id.preference_btn).performClick();
        // Item 1 of the preference dialog picks the short path, and the markers are renumbered
        // later, hence the wait below.
        dialogList().performItemClick(null, 1, 1);
        // The expected order 39.52, 39.08, 36.65 follows rising distance from 39.9, 116.4, roughly
        // 50, 115 and 365 km.
        waitFor("the short path order", () -> marker(map, 1) != null && marker(map, 1).getPosition().latitude == 39.52);
        assertEquals(39.08, marker(map, 2).getPosition().latitude, 0);
        assertEquals(36.65, marker(map, 3).getPosition().latitude, 0);

        map.onMarkerClick(marker(map, 1));
        map.findViewById(R.id.tasks_navigation_btn).performClick();
        // Item 0 of the navigation dialog is the map app registered above.
        dialogList().performItemClick(null, 0, 0);
        Intent gaode = nextStarted("the map app");
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // Here the coordinates are not padded (116.7), and the trailing & checks that dname holds
        // exactly the encoded endpoint of the third seed task.
        assertTrue(gaode.getDataString(), gaode.getDataString().contains("&dlat=39.52&dlon=116.7&dname="
                + Uri.encode((String) seed.get(2).get("endpoint")) + "&"));

        ViewPager cards = (ViewPager) map.findViewById(R.id.tasks_detail_viewpager);
        // Selecting marker 1 leaves the pager at item 1.
        assertEquals(1, cards.getCurrentItem());
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Each card's receiver text starts with its marker number. Only the cards the pager
            // has created are children, so the loop searches those.
            if (((TextView) cards.getChildAt(i).findViewById(R.id.tasks_receiver)).getText().toString().startsWith("1.")) {
                cards.getChildAt(i).performClick();
                break;
            }
        }
        // Clicking the card opens its task, with the id passed under KeyTaskId.
        assertEquals(seed.get(2).get("taskid"), nextStarted("the task of the card").getStringExtra("KeyTaskId"));
    }

    @Test
    public void aStoredShortPathPreferenceWithoutALocationFixStillShowsTheTaskMarkers() throws Exception {
        tasksWithReceivers();
        // The distance route type is stored under the seed user's key before the list opens, and
        // deviceAt is never called, so the map starts in short-path mode with no fix.
        PrefUtils.setIntPreferences(RuntimeEnvironment.getApplication(), "cmt_prefs",
                TaskState.SEED_UID + TaskMapView.PREF_ROUTE_PREFERENCE, TaskMapView.ROUTE_TYPE_DISTANCE);
        openTaskList();
        waitForRows(4);
        fragment().getView().findViewById(R.id.task_map_btn).performClick();
        TaskMapView map = (TaskMapView) fragment().getView().findViewById(R.id.task_map_view);
        assertTrue(map.isShowing());
        assertEquals(3, find(map, MapView.class).getMap().getOverlays().size());
    }

    @Test
    public void closingTheMapInTheSettingsHidesTheMapButton() throws Exception {
        ActivityController<PersonalMainActivity> main = Robolectric.buildActivity(PersonalMainActivity.class, logIn())
                .setup();
        View mapButton = main.get().getTaskListFragment().getView().findViewById(R.id.task_map_btn);
        assertEquals(View.VISIBLE, mapButton.getVisibility());
        main.get().findViewById(R.id.radio_mine).performClick();
        main.get().findViewById(R.id.setting).performClick();
        SettingActivity setting = launch(nextStarted("the settings"));
        setting.findViewById(R.id.task_map).performClick();
        // Item 0 of the task map setting dialog turns the map off.
        dialogList().performItemClick(null, 0, 0);

        // The hidden button is expected only after the main screen has been paused and resumed.
        main.pause().resume();
        assertEquals(View.GONE, mapButton.getVisibility());
    }
}
