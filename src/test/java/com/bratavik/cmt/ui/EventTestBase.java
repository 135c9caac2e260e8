/*
 * Drives the app's own screens to reach the event features, using a test server whose state the
 * tests edit and read. mainScreen must run first: it moves the seed user to the open version's
 * org, logs in, starts the location client and drains the services started at launch. It keeps the
 * main activity in main for reportFromGrid, templetsFromSettings and myEvents; reportFromGrid and
 * myEvents call mainScreen themselves when main is unset. Dialogs, started intents, server events
 * and upload runs are all awaited through waitFor. The upload service's controller and its start
 * count are kept across calls, so repeated runs reach one service instance as the system would.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.view.PagingGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import cmtserver.EventState;
import cmtserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reaches the event screens as the app does, for an open-version driver (org root 200M6Y). */
public abstract class EventTestBase extends AppTestBase {

    /** The org root of the open version, whose empty task list shows the event grid. */
    protected static final String OPEN_ORG = "200M6Y";

    /**
     * The activity opened by mainScreen; null until then.
     */
    protected Activity main;

    /**
     * Built on the first runUploadService call and reused after that.
     */
    private ServiceController<RequestQueueService> uploadService;
    /**
     * Start id handed to each startCommand, increased before use, so the first run gets 1.
     */
    private int uploadStarts;

    /** Moves the seed user and its org's task and event configs to the open version's org root. */
    protected void openVersionDriver() {
        // The user's own org root is read through the user before the loops move its configs.
        ServerState.User user = server.state().user(SEED_PHONE);
        // the seed's own open-org configs give way to the ones moved there
        for (Map<String, Object> config : server.state().taskConfigs(OPEN_ORG)) {
            config.put("orgroot", "none");
        }
        for (Map<String, Object> project : server.state().eventProjects(OPEN_ORG)) {
            project.put("orgroot", "none");
        }
        // Runs only after the loops above, since moving the configs first would let those loops
        // clear the moved ones again.
        for (Map<String, Object> config : server.state().taskConfigs(user.orgroot)) {
            config.put("orgroot", OPEN_ORG);
        }
        for (Map<String, Object> project : server.state().eventProjects(user.orgroot)) {
            project.put("orgroot", OPEN_ORG);
        }
        // Updated last, because the loops above still look up configs under the old root.
        user.orgroot = OPEN_ORG;
    }

    /** Logs the open-version driver in and opens the main screen with its services. */
    protected Activity mainScreen() throws Exception {
        openVersionDriver();
        // launch opens the main screen from the intent that logIn returns.
        main = launch(logIn());
        // The location client runs as CoreService starts it on create; the service itself (task sync,
        // location to MQTT) belongs to other areas.
        CmtApplication.sLocationClient.start();
        // getNextStartedService removes each intent it returns, so this loop drains the
        // launch-time starts and leaves runUploadService to see only the starts that follow.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services the main screen starts; a report starts the upload service again
        }
        // The grid shows only after the task list loads as empty, which happens asynchronously.
        waitFor("the event grid of the empty task list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.event_type_selector).isShown();
            }
        });
        return main;
    }

    /** Taps a type on the main screen's event grid and opens the report screen it starts. */
    protected DelayReportActivity reportFromGrid(int position) throws Exception {
        if (main == null) {
            mainScreen();
        }
        tapType((PagingGridView) main.findViewById(R.id.event_type_selector), position);
        Intent report = nextStarted("the report screen");
        // Fails early if the tap started some other screen.
        assertEquals(DelayReportActivity.class.getName(), report.getComponent().getClassName());
        return launch(report);
    }

    /** Taps the item at position (index in the whole list) on a paged type grid. */
    protected static void tapType(PagingGridView grid, int position) {
        // The paging grid's first child is its ViewPager, whose pages are grids.
        ViewPager pager = (ViewPager) grid.getChildAt(0);
        // Items per page are columns times two rows. With 3 columns, 6 fit a page, so position 7
        // means page 1 at index 1.
        int perPage = ((android.widget.GridView) pager.getChildAt(0)).getNumColumns() * 2;
        // Jumps without animation, so the page is current when the loop below runs.
        pager.setCurrentItem(position / perPage, false);
        // The pager holds neighbouring pages too, and child order need not match page order, so
        // each child is checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            AbsListView page = (AbsListView) pager.getChildAt(i);
            // A page matches when it has the in-page index and the item there has an id equal to
            // the whole-list position, which assumes the adapter's ids are whole-list indexes.
            if (page.getAdapter().getCount() > position % perPage
                    && page.getAdapter().getItemId(position % perPage) == position) {
                // Clicks with the whole-list position as id, as a tap on that cell reports it.
                page.performItemClick(null, position % perPage, position);
                return;
            }
        }
        throw new AssertionError("no page shows item " + position);
    }

    /** Opens Settings from the Mine tab and its event templates screen, as the user does. */
    protected ActivityController<EventTempletActivity> templetsFromSettings() throws Exception {
        ((android.widget.RadioGroup) main.findViewById(R.id.radio_btn_group)).check(R.id.radio_mine);
        // Runs the posted tab switch so the Mine tab's setting button is there to click. main must
        // already be set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting).performClick();
        Activity settings = launch(nextStarted("the settings screen"));
        settings.findViewById(R.id.event_templet).performClick();
        return open(nextStarted("the event templates screen"));
    }

    /** Opens the open version's Discover page and its "my events" link, as the page's script does. */
    protected ActivityController<PersonalDelayReportActivity> myEvents() throws Exception {
        if (main == null) {
            mainScreen();
        }
        ((android.widget.RadioGroup) main.findViewById(R.id.radio_btn_group)).check(R.id.radio_discover);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.around_img_btn).performClick();
        Activity page = launch(nextStarted("the web page"));
        Object script = shadowOf((android.webkit.WebView) page.findViewById(R.id.common_web_view))
                .getJavascriptInterface("native");
        // Calls the bridge method by reflection on the object the WebView registered under
        // "native".
        script.getClass().getMethod("showMyEvent").invoke(script);
        return open(nextStarted("my events"));
    }

    /** Starts the activity an intent names and keeps its controller, to take it back to the front. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and the returned controller
        // can later pause and resume it.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The device gets a GPS fix, which the location client hands on. */
    protected static void giveLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider before sending the fix, so it reaches the listeners registered
        // on that provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Delivers the location callbacks posted to the main looper before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the add-photo button and answers the camera with a photo written to its output file. */
    protected static File takePhoto(Activity report, int color) throws Exception {
        // Mounted external storage, one registered camera and a provider at the MediaStore
        // authority give the add-photo path what it queries before it sends the capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        report.findViewById(R.id.click_to_take_photo_btn).performClick();
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo must be written where the capture intent asked, since the result below carries
        // no data.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 64×48 bitmap filled with the given color, compressed as JPEG at quality 90, stands in
        // for the camera's output.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Hands RESULT_OK back to the report for the capture request, with a null data intent.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    /** The dialog shown last, once it shows. */
    protected Dialog shownDialog(final String what) throws Exception {
        // A dialog that was already showing satisfies this at once, so callers act only after the
        // step that shows the next one.
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the upload service as the system does when the app has started it. */
    protected void runUploadService() throws Exception {
        // Holds the intent found inside the callable, which cannot assign a local variable.
        final Intent[] started = new Intent[1];
        waitFor("the upload service to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes an intent out of the started-service queue.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return started[0] != null;
            }
        });
        assertEquals(RequestQueueService.class.getName(), started[0].getComponent().getClassName());
        if (uploadService == null) {
            // Created once with the first start's intent; later runs only deliver another start
            // command to the same service.
            uploadService = Robolectric.buildService(RequestQueueService.class, started[0]).create();
        }
        // Flags 0 and the next start id, as for a start by the system.
        uploadService.withIntent(started[0]).startCommand(0, ++uploadStarts);
    }

    /** The upload service's repeating alarm goes off (it starts the service again). */
    protected void fireUploadAlarm() {
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        // Fires only the first alarm whose pending intent targets the upload service, then stops.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (RequestQueueService.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                shadowOf(alarms).fireAlarm(alarm);
                return;
            }
        }
        // Reached only when no scheduled alarm targets the upload service.
        throw new AssertionError("no upload alarm");
    }

    /** The events the server holds for the seed user, newest first, once there are n with photos. */
    protected java.util.List<EventState.Event> serverEvents(final int n, final int photos) throws Exception {
        final EventState state = server.state().area(EventState.class);
        final String uid = server.state().user(SEED_PHONE).uid;
        waitFor(n + " events on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int count = 0;
                // Counts photos over all of the user's events, so the photo threshold is met by
                // the total, not by one event.
                for (EventState.Event event : state.byUser(uid)) {
                    count += event.photos.size();
                }
                // Thresholds are minimums: more events or photos than asked also end the wait, and
                // all of them are returned.
                return state.byUser(uid).size() >= n && count >= photos;
            }
        });
        return state.byUser(uid);
    }

    /** The device's media scanner, which the platform asks to scan a camera output file (as is). */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle scanned = new android.os.Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded; the data methods below store nothing
            // and return null or 0.
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
