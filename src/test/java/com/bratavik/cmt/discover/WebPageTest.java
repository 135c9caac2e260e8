/*
 * Tests the web pages the app hosts and the JavaScript bridge objects they call into. Each test
 * opens a page the way a user would and takes its bridge with bridge(). It then calls the bridge
 * methods directly, as page script would. Finally it checks what the app did: the activities it
 * started, the action bar title, the result handed back on close, or the camera photo given to a
 * file input.
 */
package com.bratavik.cmt.discover;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.CommonWebActivity;
import com.bratavik.cmt.ui.DelayReportActivity;
import com.bratavik.cmt.ui.EventTestBase;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.util.EntityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends DiscoverTestBase {

    @Test
    public void aModulePageGetsTheUserLocationAndSetsItsTitleThroughTheBridge() throws Exception {
        PersonalMainActivity main = mainScreen();
        deviceAt(39.9, 116.4);
        // Row 0 of the three-row more-services list opens a module page.
        tap(rows(main, R.id.more_service_list, 3), 0);
        CommonWebActivity web = launch(nextStarted("the module page"));
        CommonWebActivity.JavaScriptInterface page = (CommonWebActivity.JavaScriptInterface) bridge(web);

        // The user info is JSON text, and only its uid field is matched, against the test server's
        // record for the seed phone.
        assertTrue(page.getUserInfo().contains("\"uid\":\"" + server.state().user(SEED_PHONE).uid + "\""));
        // The page gets the location client's fix, in GCJ-02 (about 600 m from the device's WGS-84 point here).
        Map<?, ?> latLng = new org.codehaus.jackson.map.ObjectMapper().readValue(page.getLatLng(), Map.class);
        assertEquals(39.9014, Double.parseDouble((String) latLng.get("latitude")), 0.0001);
        assertEquals(116.4062, Double.parseDouble((String) latLng.get("longitude")), 0.0001);
        // The title is checked with waitFor rather than right away, since the bridge's effect on
        // the views may land later.
        page.setTopbar("{\"title\":\"本月油耗\"}");
        TextView title = (TextView) web.getSupportActionBar().getCustomView().findViewById(R.id.title_name);
        waitFor("the new title", () -> "本月油耗".equals(title.getText().toString()));
        // The picture is fetched from the test server, so the overlay can appear only after that.
        page.showBigImg("{\"type\":\"url\",\"content\":\"" + server.url() + "/app/logo.png\"}");
        waitFor("the big picture", () -> web.findViewById(R.id.show_pic).getVisibility() == View.VISIBLE);

        page.showEventReport();
        Intent report = nextStarted("the event report");
        assertEquals(DelayReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the organisation root through the org_root extra.
        assertEquals("ORG001", report.getStringExtra("org_root"));
        // Logout removes the stored user and finishes the page.
        page.logout();
        assertNull(EntityManager.getUser(web));
        assertTrue(web.isFinishing());
    }

    @Test
    public void theNearbyPageHandsTheChangedCargoBackWhenItCloses() throws Exception {
        PersonalMainActivity main = mainScreen();
        main.findViewById(R.id.task_around_img_btn).performClick();
        Intent nearby = nextStarted("the nearby page");
        assertEquals(NoTitleWebActivity.class.getName(), nearby.getComponent().getClassName());
        NoTitleWebActivity web = launch(nearby);
        // The page URL is built from the test server's address.
        assertEquals(server.url() + "/cmt-new/perimeter.html", loadedPage(web));

        NoTitleWebActivity.JavaScriptInterface page = (NoTitleWebActivity.JavaScriptInterface) bridge(web);
        // Opened from the main screen rather than from a task, the page has no task id.
        assertNull(page.getTaskId());
        // The changed-cargo JSON is kept until the page closes. onJSCallBack(0) then finishes with
        // RESULT_OK and returns the same text under EXTRA_STR_CARGO_STATUS_CHANGE.
        page.onCargoStatusChanged("[{\"cargoid\":\"c1\",\"status\":1}]");
        page.onJSCallBack(0);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("[{\"cargoid\":\"c1\",\"status\":1}]",
                shadowOf(web).getResultIntent().getStringExtra(NoTitleWebActivity.EXTRA_STR_CARGO_STATUS_CHANGE));
    }

    @Test
    public void theStandardLinePageOfATaskGetsTheTaskIdAndCode() throws Exception {
        Map<String, Object> task = tasks().tasks(TaskState.SEED_UID).get(0);
        openTaskList();
        // Waits for the three seed tasks before opening the first of them.
        waitForRows(3);
        openTask((String) task.get("taskid")).findViewById(R.id.standard_line_btn).performClick();
        CommonWebActivity web = launch(nextStarted("the standard line page"));
        assertEquals(server.url() + "/dangerous-cargo/mobile/index.html", loadedPage(web));

        CommonWebActivity.JavaScriptInterface page = (CommonWebActivity.JavaScriptInterface) bridge(web);
        // The bridge answers with the id and code of the task whose detail screen opened it.
        assertEquals(task.get("taskid"), page.getTaskId());
        assertEquals(task.get("taskcode"), page.getTaskCode());
    }

    @Test
    public void aModulePagesFileInputGetsThePhotoTheCameraTakesOrNothingWhenCancelled() throws Exception {
        PersonalMainActivity main = mainScreen();
        tap(rows(main, R.id.more_service_list, 3), 0);
        CommonWebActivity web = launch(nextStarted("the module page"));
        // Mounted storage, a camera, a media store provider and an activity for
        // ACTION_IMAGE_CAPTURE together let the capture intent be built and resolved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.buildContentProvider(EventTestBase.MediaScanner.class).create(MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // A one-element holder, so the lambda can record what the chooser callback receives.
        Uri[][] chosen = new Uri[1][];
        WebView view = (WebView) web.findViewById(R.id.common_web_view);
        // Calls the chooser as WebView would for a file input, with null chooser parameters.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, null);
        Intent capture = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera answers RESULT_OK with no result intent, and the file input then gets the
        // output URI the app put into the capture intent.
        shadowOf(web).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {(Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);

        // A cancelled camera answers with nothing; WebView opens no new chooser until then.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, null);
        Intent again = shadowOf(web).getNextStartedActivityForResult().intent;
        // chosen[0] still held the first photo, so the null here proves the callback ran again,
        // this time with null.
        shadowOf(web).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }
}
