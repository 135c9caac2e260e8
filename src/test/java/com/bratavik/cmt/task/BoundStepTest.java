/*
 * Tests the task steps a status config binds to an extra screen: a waybill scan, photos, a finish
 * remark, cargo pick-up or sign-off, an SMS check, a web page, an electronic signature, and the
 * scan and photo on arriving at a stop. Each test first edits the seed project's config held by
 * the test server, then opens the task, presses the step button, launches the screen the app
 * starts next, works it and hands its result back to the task screen with returnResult. Each flow
 * runs the started services before polling the server's task map and its newest status log entry.
 * The inherited task and screen fields hold that server-side task map and the opened detail
 * activity.
 */
package com.bratavik.cmt.task;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.ui.CargoSignActivity;
import com.bratavik.cmt.ui.EventTestBase;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
public class BoundStepTest extends TaskTestBase {

    /** Opens the trunk task with its first step bound to a scan of a waybill code (YD + 5 digits). */
    private void openTaskWithScanStep() throws Exception {
        // Index 0 is the 1000 step, so a valid scan moves the task to 2000; YD10004 is YD followed
        // by five digits, while XD10004 fails the rule and leaves the task at 1000.
        Map<String, Object> start = statusConfig(0);
        start.put("bindscan", 1);
        start.put("scantip", "请扫描运单号");
        start.put("scantiprule", "YD\\d{5}");
        openTrunkTask();
    }

    @Test
    public void aScanStepSendsTheScannedCodeWithTheStatus() throws Exception {
        openTaskWithScanStep();

        press();
        scan(screen, "YD10004");
        runStartedServices();

        waitFor("the status on the server", () -> TaskState.status(task) == 2000);
        // The scanned code travels in the newest status log entry, next to the new status.
        assertEquals("YD10004", lastLog().get("scancode"));
    }

    @Test
    public void aCodeThatFailsTheRuleIsScannedAgain() throws Exception {
        openTaskWithScanStep();
        press();

        // scan returns the capture screen: a code failing the rule keeps it open, shows the
        // config's scantip as a toast and changes no status.
        Activity capture = scan(screen, "XD10004");

        assertFalse(capture.isFinishing());
        assertEquals("请扫描运单号", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, TaskState.status(task));
    }

    @Test
    public void aPhotoStepUploadsThePhotosWithTheStatus() throws Exception {
        // Binds photos to the 1000 step, so submitting the photos moves the trunk task to 2000.
        statusConfig(0).put("bindphoto", 1);
        openTrunkTask();

        press();
        Activity camera = launch(nextStarted("the photo screen"));
        takePicture(camera);
        camera.findViewById(R.id.trunk_photo_submit).performClick();
        returnResult(camera, screen);
        runStartedServices();

        // lastLog is null while the status log is empty, hence the null check before reading
        // photolist.
        waitFor("the photo on the server", () -> lastLog() != null && lastLog().get("photolist") != null);
        assertEquals(2000, TaskState.status(task));
        String url = (String) ((List<Map<String, Object>>) lastLog().get("photolist")).get(0).get("photourl");
        // The photo URL is absolute; stripping the server's base URL leaves the path server.file
        // finds the upload by, and those bytes must decode as an image 64 pixels wide.
        byte[] uploaded = server.file(url.substring(server.url().length()));
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(uploaded)).getWidth());
    }

    @Test
    public void theFinishRemarkGoesWithTheLastStatus() throws Exception {
        // A task already at 4000 shows 完成 on the step button, and its remark step moves it to
        // 5000.
        task = addTask("T-REMARK", System.currentTimeMillis());
        task.put("currstatus", 4000);
        openTaskList();
        waitForRows(4);
        screen = openTask("T-REMARK");
        waitForText(screen, R.id.changeStatus, "完成");

        press();
        Activity remark = launch(nextStarted("the remark screen"));
        // Option 1 of the finish types reaches the server as 外包装破损; option 0, used further down,
        // reaches it as 货物完好.
        choose(remark, R.id.finish_view, 1);
        ((ClearableEditText) remark.findViewById(R.id.remark_content)).setText("箱体有划痕");
        remark.findViewById(R.id.title_right_btn).performClick();
        returnResult(remark, screen);
        runStartedServices();

        waitFor("the last status on the server", () -> TaskState.status(task) == 5000);
        assertEquals("外包装破损", task.get("finishtype"));
        assertEquals("箱体有划痕", task.get("finishremark"));
    }

    @Test
    public void cargoSignOffSendsEachLineTheSignerAndAnAmountBelowOneToTheTasksCargo() throws Exception {
        // Signing off from 3000 moves the task to 4000; the payable amount 0.5 is below one and
        // must come back unchanged as actual_amount.
        openCargoTask(3000, "0.5");

        press();
        Activity sign = launch(nextStarted("the sign-off screen"));
        signOff(sign, "王五");
        returnResult(sign, screen);
        runStartedServices();

        waitFor("the signed status on the server", () -> TaskState.status(task) == 4000);
        Map<String, Object> line = cargoLine();
        // All 5 pieces of the only line are sent as the count, as a string, with the first finish
        // type 正常签收, which also becomes the task's sign type.
        assertEquals("5", line.get("sendcount"));
        assertEquals("正常签收", line.get("statustype"));
        assertEquals("正常签收", task.get("signtype"));
        assertEquals("王五", task.get("signpeople"));
        assertEquals(2, lastLog().get("cargoflag"));
        assertEquals("0.5", task.get("actual_amount"));
    }

    @Test
    public void aRefusedPickUpZeroesTheLineAndSendsTheReason() throws Exception {
        // The 2000 step gets the pick-up binding and the task starts at 2000, so pressing opens
        // the pick-up screen and the result moves the task to 3000.
        statusConfig(1).put("bindpick", 1);
        openCargoTask(2000);

        press();
        Activity pick = launch(nextStarted("the pick-up screen"));
        ExpandableListView orders = (ExpandableListView) pick.findViewById(R.id.cargo_list);
        waitFor("the order list", () -> orders.getExpandableListAdapter() != null
                && orders.getExpandableListAdapter().getGroupCount() == 1);
        orders.getExpandableListAdapter().getGroupView(0, false, null, orders).findViewById(R.id.sign_button).performClick();
        // Finish type 1 reaches the server as 拒提 and exception type 0 as 货未备齐, which is also
        // copied to the task's pickreason.
        choose(pick, R.id.finished_type, 1);
        choose(pick, R.id.exception_type, 0);
        pick.findViewById(R.id.title_right_btn).performClick();
        // The line still holds its 5 pieces, so refusing it asks first and then zeroes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // Once the line is zeroed, a second submit shows another dialog, and confirming it sends
        // the result back.
        pick.findViewById(R.id.title_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        returnResult(pick, screen);
        runStartedServices();

        waitFor("the picked status on the server", () -> TaskState.status(task) == 3000);
        Map<String, Object> line = cargoLine();
        // The 5 pieces become a pick count of "0", sent as a string.
        assertEquals("0", line.get("pickcount"));
        assertEquals("拒提", line.get("statustype"));
        assertEquals("货未备齐", line.get("statusremark"));
        assertEquals("货未备齐", task.get("pickreason"));
    }

    @Test
    public void theSignerConfirmsWithTheSmsCodeBeforeSigningOff() throws Exception {
        ((Map<String, Object>) statusConfig(2).get("signconfig")).put("message", 1);
        // The SMS flag set just above sits in the 3000 step's sign config, so pressing at 3000
        // opens the check before the sign-off screen.
        openCargoTask(3000);

        press();
        final Activity check = launch(nextStarted("the SMS check"));
        // Skipping the check is offered only after three codes were asked for.
        assertEquals(View.GONE, check.findViewById(R.id.pass_verify).getVisibility());
        check.findViewById(R.id.get_verification_code_btn).performClick();
        // The server records the code it sent for the task; the phone it went to is the receiver's
        // number set in openCargoTask.
        waitFor("the code sent", () -> tasks().signCode("T-CARGO") != null);
        assertEquals("13900000002", tasks().signPhone("T-CARGO"));
        String code = tasks().signCode("T-CARGO");
        ((EditText) check.findViewById(R.id.verification_code_input)).setText(code.equals("123456") ? "654321" : "123456");
        check.findViewById(R.id.verification_confirm).performClick();
        waitFor("the wrong code refused", () -> check.getString(R.string.verify_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());

        ((EditText) check.findViewById(R.id.verification_code_input)).setText(code);
        check.findViewById(R.id.verification_confirm).performClick();
        // Once the right code is accepted the check closes, and after its result reaches the task
        // screen the app starts CargoSignActivity.
        waitFor("the check passed", () -> check.isFinishing());
        returnResult(check, screen);
        assertEquals(CargoSignActivity.class.getName(), nextStarted("the sign-off screen").getComponent().getClassName());
    }

    @Test
    public void aWebStepOpensItsPageAndSendsWhatThePageReturns() throws Exception {
        // The 2000 step is bound to a page the test server serves, so the task at 2000 opens it
        // and then moves to 3000.
        Map<String, Object> unload = statusConfig(1);
        unload.put("bindwycz", 1);
        unload.put("wyczinfo", Collections.singletonMap("address", server.url() + "/web/unload.html"));
        openCargoTask(2000);

        press();
        Activity page = launch(nextStarted("the step's page"));
        WebView web = (WebView) page.findViewById(R.id.common_web_view);
        assertEquals(server.url() + "/web/unload.html", shadowOf(web).getLastLoadedUrl());
        // What the page's script does when the driver confirms the unloading.
        NoTitleWebActivity.JavaScriptInterface script =
                (NoTitleWebActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("native");
        script.onCargoStatusChanged("[{\"id\":\"C901\",\"count\":\"4\"}]");
        script.onJSCallBack(0);
        returnResult(page, screen);
        runStartedServices();

        waitFor("the status on the server", () -> TaskState.status(task) == 3000);
        // The page address and the JSON the page passed are sent unchanged as appurl and
        // spareinfo.
        assertEquals(server.url() + "/web/unload.html", lastLog().get("appurl"));
        assertEquals("[{\"id\":\"C901\",\"count\":\"4\"}]", lastLog().get("spareinfo"));
    }

    @Test
    public void anElectronicSignatureUploadsTheSignedFormWithTheStatus() throws Exception {
        ((Map<String, Object>) statusConfig(2).get("signconfig")).put("electronic", 1);
        // The electronic flag set just above in the 3000 sign config adds a signed form after the
        // sign-off, and the form opens a signature pad; both are launched in the order the app
        // starts them.
        openCargoTask(3000);
        press();
        Activity sign = launch(nextStarted("the sign-off screen"));
        signOff(sign, "王五");
        returnResult(sign, screen);

        final Activity form = launch(nextStarted("the signed form"));
        Activity pad = launch(nextStarted("the signature pad"));
        // find searches the pad's whole window for the first view whose class is named
        // SignPadView.
        View drawing = find(pad.getWindow().getDecorView(), "SignPadView");
        long t = SystemClock.uptimeMillis();
        // One stroke from (10,10) through (60,40) to (90,50) over 90 ms, every event sharing the
        // same down time t.
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 50, 0));
        pad.findViewById(R.id.title_right_btn).performClick();
        // A submit before the form image is saved does nothing.
        form.findViewById(R.id.title_right_btn).performClick();
        assertFalse(form.isFinishing());
        returnResult(pad, form);
        // The form is drawn once laid out: let the screen's frames run.
        waitFor("the form rendered", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The form view being hidden is what this wait takes as the form image having been
            // made.
            return form.findViewById(R.id.form_view).getVisibility() == View.GONE;
        });
        waitFor("the form saved", () -> {
            // Exactly one non-empty file whose name starts with Signature_ must appear in the
            // photo directory.
            File[] saved = FileUtils.getPhotoDir().listFiles((dir, name) -> name.startsWith("Signature_"));
            return saved.length == 1 && saved[0].length() > 0;
        });
        // With the image gone a submit fails and closes its dialog, so the next one is not blocked.
        File saved = FileUtils.getPhotoDir().listFiles((dir, name) -> name.startsWith("Signature_"))[0];
        File away = new File(saved.getPath() + ".away");
        assertTrue(saved.renameTo(away));
        Dialog before = ShadowDialog.getLatestDialog();
        // The submit is retried until a dialog newer than the one seen before appears and is
        // already closed, which is how the failed submit shows.
        waitFor("the failed submit", () -> {
            form.findViewById(R.id.title_right_btn).performClick();
            return ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing();
        });
        // With the image back in place the same submit goes through, uploads the form and closes
        // the screen.
        assertTrue(away.renameTo(saved));
        form.findViewById(R.id.title_right_btn).performClick();
        waitFor("the form uploaded", () -> form.isFinishing());
        returnResult(form, screen);
        runStartedServices();

        waitFor("the signed status with its form", () -> TaskState.status(task) == 4000
                && lastLog().get("photolist") != null);
        String url = (String) ((List<Map<String, Object>>) lastLog().get("photolist")).get(0).get("photourl");
        // The upload only has to decode as an image; ImageIO.read returns null for bytes no reader
        // accepts.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(server.file(url.substring(server.url().length())))));
    }

    @Test
    public void aPhotoPickedFromTheGalleryGoesWithTheFinishRemark() throws Exception {
        Activity remark = openRemarkWithPhoto();

        pickFromGallery(remark);
        // Option 0 of the finish types reaches the server as 货物完好.
        choose(remark, R.id.finish_view, 0);
        remark.findViewById(R.id.title_right_btn).performClick();
        returnResult(remark, screen);
        runStartedServices();

        waitFor("the remark and its photo on the server", () -> TaskState.status(task) == 5000
                && lastLog().get("photolist") != null);
        assertEquals("货物完好", task.get("finishtype"));
    }

    @Test
    public void aPhotoDeletedInTheViewerIsNoLongerSentAndTheRemarkAsksForOne() throws Exception {
        Activity remark = openRemarkWithPhoto();
        pickFromGallery(remark);
        GridView photos = (GridView) remark.findViewById(R.id.gridViewPhotos);

        // Tapping the first photo opens the viewer; its title button shows a menu whose delete
        // item is found in the viewer's window, and deleting closes the viewer.
        photos.performItemClick(null, 0, 0);
        Activity viewer = launch(nextStarted("the photo viewer"));
        viewer.findViewById(R.id.title_right_btn).performClick();
        viewer.getWindow().getDecorView().findViewById(R.id.menu_btn_delete).performClick();
        assertTrue(viewer.isFinishing());
        choose(remark, R.id.finish_view, 0);
        remark.findViewById(R.id.title_right_btn).performClick();

        // With the only photo deleted, the step that needs a photo refuses to submit and asks for
        // one.
        assertFalse(remark.isFinishing());
        assertEquals(remark.getString(R.string.please_upload_photo), ShadowToast.getTextOfLatestToast());
    }

    /** The finish remark step of a task at 4000 that needs a photo, on a phone with one picture. */
    private Activity openRemarkWithPhoto() throws Exception {
        // The picture file is written with bytes from jpeg() at the path the provider below
        // reports for it.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), jpeg());
        // Robolectric creates the provider instance itself from the class, so the picture reaches
        // it through a static field set beforehand.
        Gallery.picture = picture;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Index 3 is the 4000 step, the one a task at 4000 presses, so its remark needs a photo.
        statusConfig(3).put("bindphoto", 1);
        task = addTask("T-REMARK", System.currentTimeMillis());
        task.put("currstatus", 4000);
        openTaskList();
        waitForRows(4);
        screen = openTask("T-REMARK");
        waitForText(screen, R.id.changeStatus, "完成");
        press();
        return launch(nextStarted("the remark screen"));
    }

    /** Adds the phone's picture to the screen's photos through the album. */
    private void pickFromGallery(Activity screen) throws Exception {
        GridView photos = (GridView) screen.findViewById(R.id.gridViewPhotos);
        // The grid's last cell opens the choice of photo source; entry 1 of that list leads to the
        // gallery.
        int shown = photos.getAdapter().getCount();
        photos.performItemClick(null, shown - 1, 0);
        ListView choice = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ListView");
        choice.performItemClick(null, 1, 1);
        final Activity gallery = launch(nextStarted("the gallery"));
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        // The gallery lists the one picture Gallery reports.
        waitFor("the gallery's pictures", () -> grid.getAdapter().getCount() == 1);
        // Unlike the other item clicks here, a real item view built by the adapter is passed.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.findViewById(R.id.buttonSend).performClick();
        returnResult(gallery, screen);
        // The picture is compressed in the background before it shows.
        waitFor("the picked photo", () -> photos.getAdapter().getCount() > shown);
    }

    /** The device's pictures: one picture in the camera album (and no thumbnails yet). */
    public static class Gallery extends EventTestBase.MediaScanner {
        /**
         * Set before the provider is registered and read on every query.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Any thumbnails URI gets an empty cursor, so the app finds no thumbnails.
            if (!uri.toString().contains("thumbnails")) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put(MediaStore.Images.Media._ID, "7");
                row.put(MediaStore.Images.Media.BUCKET_ID, "100");
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
                row.put(MediaStore.Images.Media.DATA, picture.getPath());
                row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
                row.put(MediaStore.Images.Media.TITLE, "IMG_0001");
                row.put(MediaStore.Images.Media.SIZE, String.valueOf(picture.length()));
                // Only the requested columns are filled, in the caller's order, and a column
                // missing from the row map comes back null; for columns _id and _data the row is
                // "7" and the picture's path.
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    @Test
    public void arrivingAtAStopAsksForItsCodeAndPhotoAndSendsBoth() throws Exception {
        // The project's path-point config is edited so that arriving at a stop needs a scan
        // matching P and three digits, and a photo.
        Map<String, Object> points = (Map<String, Object>) server.state().taskConfigs("ORG001").get(0).get("pointsconfig");
        points.put("startbindscan", 1);
        points.put("startbindphoto", 1);
        points.put("startrulescantip", "P\\d{3}");
        openTrunkTask();
        // Three plain steps are pressed first; after them the button shows 到达 again, for the next
        // stop.
        step("出发", 2000);
        step("到达", 3000);
        step("离开", 3000);

        waitForText(screen, R.id.changeStatus, "到达");
        press();
        // P003 matches the rule, so the photo screen follows the scan.
        scan(screen, "P003");
        Activity camera = launch(nextStarted("the photo screen"));
        takePicture(camera);
        camera.findViewById(R.id.trunk_photo_submit).performClick();
        returnResult(camera, screen);
        runStartedServices();

        // Point 1 is the stop just reached; its start code, start photo list and gstarttime are
        // written there, and gstarttime must differ from -1.
        Map<String, Object> stop = points().get(1);
        waitFor("the stop reached with its photo", () -> stop.get("startphotolist") != null);
        assertEquals("P003", stop.get("startcode"));
        assertNotEquals(-1L, ((Number) stop.get("gstarttime")).longValue());
    }

    /** Signs every order off as the first finish type with this signer and submits. */
    private void signOff(Activity sign, String signer) throws Exception {
        // Waits for the single order, taps its header's sign button, fills the signer, taps submit
        // twice and confirms the latest dialog's right button.
        ExpandableListView orders = (ExpandableListView) sign.findViewById(R.id.cargo_list);
        waitFor("the order list", () -> orders.getExpandableListAdapter() != null
                && orders.getExpandableListAdapter().getGroupCount() == 1);
        orders.getExpandableListAdapter().getGroupView(0, false, null, orders).findViewById(R.id.sign_button).performClick();
        ((EditText) sign.findViewById(R.id.sign_people_value)).setText(signer);
        sign.findViewById(R.id.title_right_btn).performClick();
        sign.findViewById(R.id.title_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
    }

    /** The first view in the tree whose class has this simple name. */
    private static View find(View view, String className) {
        // Depth-first with the parent before its children, returning the first match or null; a
        // subclass with another simple name does not match.
        if (view.getClass().getSimpleName().equals(className)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), className);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the field and picks the option at this position in the list dialog it opens. */
    private static void choose(Activity screen, int field, int position) {
        // The options are the event_elements list of the latest dialog; position is passed as both
        // the item position and its id.
        screen.findViewById(field).performClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.event_elements);
        options.performItemClick(null, position, position);
    }

    /** A task at this status with one order of one cargo line (5 pieces, 200 kg) and no path points. */
    private void openCargoTask(int status) throws Exception {
        openCargoTask(status, null);
    }

    /** The cargo task above, payable this amount when not null. */
    private void openCargoTask(int status, String amountPayable) throws Exception {
        // Each call makes T-CARGO with one order YD20001 whose single line C901 holds 5 pieces of
        // 200; the receiver's phone is where the SMS check sends its code.
        task = addTask("T-CARGO", System.currentTimeMillis());
        if (amountPayable != null) {
            task.put("amount_payable", amountPayable);
        }
        task.put("currstatus", status);
        task.put("receivername", "李四");
        task.put("receivertel", "13900000002");
        task.put("cargoinfo", TaskState.cargoInfo("YD20001",
                new ArrayList<Map<String, Object>>(Arrays.asList(TaskState.cargo("C901", "家电", 5, 200)))));
        openTaskList();
        waitForRows(4);
        screen = openTask("T-CARGO");
        // Waits for an enabled step button with any label rather than a fixed text, since the
        // label depends on the status given.
        waitFor("the step button", () -> screen.findViewById(R.id.changeStatus).isEnabled()
                && ((TextView) screen.findViewById(R.id.changeStatus)).getText().length() > 0);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> cargoLine() {
        // Reads the first line of the first order from the server's task map, where the app's
        // updates land.
        Map<String, Object> order = ((List<Map<String, Object>>) task.get("cargoinfo")).get(0);
        return ((List<Map<String, Object>>) order.get("cargolist")).get(0);
    }

    /** The seed project's status config at this index (1000, 2000, 3000, 4000, 5000). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> statusConfig(int index) {
        // Returns the map held in the server state, so a change made before the task is opened is
        // what the app is served.
        return ((List<Map<String, Object>>) server.state().taskConfigs("ORG001").get(0).get("statusconfig")).get(index);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lastLog() {
        // null when the task has no status log entries yet.
        List<Map<String, Object>> log = (List<Map<String, Object>>) task.get("statuslog");
        return log.isEmpty() ? null : log.get(log.size() - 1);
    }
}
