/*
 * Shared helpers for tests that log in the seed user and work the task tab of the main screen.
 * openTaskList sets main; openTrunkTask also sets task and screen. step, press, points and groups
 * read that shared state, so openTrunkTask must run before them. Other helpers play the system's
 * part: they run the upload service the app starts, act as scanner and camera by answering result
 * requests, and read the local database and the calls logged by the in-process server.
 */
package com.bratavik.cmt.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.EventTestBase;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.fragments.TaskListFragment;
import com.bratavik.cmt.util.PrefUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the task tab of the main screen after the seed user logs in. */
public abstract class TaskTestBase extends AppTestBase {

    /**
     * Set by openTaskList; this activity hosts the task list fragment.
     */
    protected PersonalMainActivity main;
    /**
     * The server's map for the task under test, set by openTrunkTask; its status and points change
     * as the server applies steps.
     */
    protected Map<String, Object> task;
    /**
     * The task screen opened by openTrunkTask, whose status button press and step tap.
     */
    protected CurrentTaskActivity screen;
    protected ActivityController<PersonalMainActivity> mainController;

    /**
     * The server state's task area, which holds the seed tasks and any added by addTask.
     */
    protected TaskState tasks() {
        return server.state().area(TaskState.class);
    }

    /** Gives the seed user a new task with this id and task time. */
    protected Map<String, Object> addTask(String taskid, long tasktime) {
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("taskid", taskid);
        // TaskState.time converts the milliseconds into the server's stored format.
        task.put("tasktime", TaskState.time(tasktime));
        task.put("startpoint", "北京分拨中心");
        task.put("endpoint", "郑州分拨中心");
        // Returns the map that TaskState.addTask gives back for the task added to the seed phone's
        // user.
        return tasks().addTask(server.state().user(SEED_PHONE), task);
    }

    /** The phone has external storage and a camera app. */
    @Before
    public void cameraAndStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolver for ACTION_IMAGE_CAPTURE gives the app's implicit capture intents
        // a camera app to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Serves MediaStore's authority with EventTestBase's MediaScanner provider.
        Robolectric.setupContentProvider(EventTestBase.MediaScanner.class, MediaStore.AUTHORITY);
    }

    protected PersonalMainActivity openTaskList() throws Exception {
        // setup takes the main screen through create, start and resume with the login intent; the
        // controller is kept for later lifecycle calls.
        mainController = Robolectric.buildActivity(PersonalMainActivity.class, logIn()).setup();
        main = mainController.get();
        return main;
    }

    protected TaskListFragment fragment() {
        return main.getTaskListFragment();
    }

    protected PullToRefreshListView refreshList() {
        return (PullToRefreshListView) fragment().getView().findViewById(R.id.task_list);
    }

    protected ListView listView() {
        return refreshList().getRefreshableView();
    }

    /** The task on list row n (row 0 is the refresh header). */
    protected TaskInfo task(int row) {
        // Row positions count the header, so row 1 is the first task.
        return (TaskInfo) listView().getAdapter().getItem(row);
    }

    /** Taps the list row that shows this task and opens the task screen the list starts. */
    protected CurrentTaskActivity openTask(final String taskid) throws Exception {
        // The list's save of the task ends first, so the screen doesn't open behind its update dialog.
        waitFor("the task saved", () -> !PrefUtils.getBooleanPreferences(RuntimeEnvironment.getApplication(),
                "TaskUpdateState", taskid, false));
        // Taps the row through the fragment's own view.
        tapRow(fragment().getView(), taskid);
        Intent open = nextStarted("the task screen");
        assertEquals(taskid, open.getStringExtra("KeyTaskId"));
        // Launches the exact intent the list started and returns the task screen it creates.
        return launch(open);
    }

    /** Taps the row of this task in the pull-to-refresh task list inside the view. */
    protected void tapRow(View parent, final String taskId) throws Exception {
        final ListView list = ((PullToRefreshListView) parent.findViewById(R.id.task_list)).getRefreshableView();
        // Waits for the row first, because the list may still be loading.
        waitFor("the task's row", () -> row(list, taskId) > 0);
        int row = row(list, taskId);
        // The row position doubles as the item id.
        list.performItemClick(null, row, row);
    }

    /** The row of this task in the list (row 0 is the refresh header), or -1. */
    protected static int row(ListView list, String taskId) {
        // Checks rows 1 to count − 2, skipping the header and the footer. With 3 tasks the count
        // is 5, so rows 1 to 3 are checked. A list with no adapter yet gives -1.
        for (int row = 1; list.getAdapter() != null && row < list.getAdapter().getCount() - 1; row++) {
            if (taskId.equals(((TaskInfo) list.getAdapter().getItem(row)).getTaskId())) {
                return row;
            }
        }
        return -1;
    }

    /** Waits until the view shows this text. */
    protected void waitForText(final Activity screen, final int id, final String text) throws Exception {
        waitFor("the text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    /** Starts the services the app asked for (the upload queue), as the system would. */
    protected void runStartedServices() {
        Intent service;
        // Drains every started service; services other than RequestQueueService are dropped
        // without running.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RequestQueueService.class.getName())) {
                // Creates the service and delivers one start command with flags 0 and start id 1.
                Robolectric.buildService(RequestQueueService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** The ids of the tasks the list shows. */
    protected Set<String> shownTaskIds() {
        Set<String> ids = new TreeSet<String>();
        for (int row = 1; row < listView().getAdapter().getCount() - 1; row++) {
            ids.add(task(row).getTaskId());
        }
        return ids;
    }

    /** Waits until the list shows this many task rows (not counting the header and footer). */
    protected void waitForRows(final int rows) throws Exception {
        waitFor(rows + " task rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = listView();
                // The count minus header and footer must equal the wanted rows, and a refresh
                // still running keeps the wait going, so a half-loaded page is never accepted.
                return list.getAdapter() != null && list.getAdapter().getCount() - 2 == rows
                        && !refreshList().isRefreshing();
            }
        });
    }

    protected void openTrunkTask() throws Exception {
        // Sets projecttype 0 on ORG001's first task config before the app opens, so every config
        // the app fetches carries it.
        server.state().taskConfigs("ORG001").get(0).put("projecttype", 0);
        // The seed user's third task becomes the shared task.
        task = tasks().tasks(TaskState.SEED_UID).get(2);
        openTaskList();
        waitForRows(3);
        screen = openTask((String) task.get("taskid"));
        // The task is ready once its status button shows 出发.
        waitForText(screen, R.id.changeStatus, "出发");
    }

    /** Taps the status button showing this text, confirms, and waits until the server has the status. */
    protected void step(String button, final int status) throws Exception {
        waitForText(screen, R.id.changeStatus, button);
        // Counts the queued groups before pressing, so exactly one new group is expected.
        final int queued = groups().size();
        press();
        // groups lists newest first, so element 0 is the group this press queued. The wait ends
        // only when that group has status 3 and the server shows the target status. For example,
        // step("出发", 2000) with no groups queued waits for one group and status 2000.
        waitFor("the step sent", () -> groups().size() == queued + 1 && TaskState.status(task) == status
                && groups().get(0).getStatus() == 3);
    }

    /** Taps the status button, confirms the dialog and lets the queue service run. */
    protected void press() throws Exception {
        // A showing dialog without a right button keeps the wait going, so a pending update dialog
        // closes before the tap.
        waitFor("no update dialog over the task", () -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog().findViewById(R.id.right) != null);
        screen.findViewById(R.id.changeStatus).performClick();
        // The confirmation is taken to be the showing dialog that has a right button.
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.right) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed step starts the queue service, and the service runs only here.
        runStartedServices();
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> points() {
        // An unchecked cast of the task's points entry; it gives null when the map has no such
        // key.
        return (List<Map<String, Object>>) task.get("points");
    }

    /**
     * Scans with the camera: the scanner started for result by the caller (after its tip dialog,
     * when shown) gets a picture of this code; returns the scanner.
     */
    protected Activity scan(Activity caller, String code) throws Exception {
        Intent scan = nextStarted("the scanner");
        Activity capture = launch(scan);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip dialog is told apart by its checkbox; confirming it lets the scanner go on to
        // the camera.
        if (tip != null && tip.isShowing() && tip.findViewById(R.id.checkbox) != null) {
            tip.findViewById(R.id.right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent camera = nextCamera(capture);
        // Answers the camera request with the code's QR bitmap in "data".
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qrCode(code)));
        final Intent[] again = new Intent[1];
        // The wait ends when the scanner finishes with a result or asks the camera again; again[0]
        // keeps that second request.
        waitFor("the decoded code", () -> capture.isFinishing() || (again[0] = nextCamera(capture)) != null);
        // Only a finished scanner hands a result back; a scanner that asked again is returned
        // unfinished to the caller.
        if (capture.isFinishing()) {
            returnResult(capture, caller);
        }
        return capture;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected static void returnResult(Activity done, Activity caller) {
        // The finished screen's own intent is the request its caller started, and receiveResult
        // matches it to the caller's pending request.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG, as the camera writes it. */
    protected static byte[] jpeg() throws Exception {
        // The image is 64 by 48 pixels, and ImageIO writes it as JPEG bytes.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The camera app (a device): answers the screen's capture request by writing a JPEG where it asked. */
    protected static void takePicture(Activity screen) throws Exception {
        Intent capture = nextCamera(screen);
        // The capture request names the file through EXTRA_OUTPUT. The JPEG goes to that path and
        // the result intent stays empty, as a full-size capture reports.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next picture request (camera or gallery chooser) started for result, or null. */
    protected static Intent nextCamera(Activity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Picture requests are implicit, with no component, while requests for the app's own
            // screens carry one; those are consumed and skipped.
            if (started.intent.getComponent() == null) {
                return started.intent;
            }
        }
        return null;
    }

    /** The task's queued status groups, newest first. */
    protected List<RequestGroup> groups() throws Exception {
        // Looks the groups up by the shared task's id, so openTrunkTask must run first.
        return OrmDBUtil.getStatusRequestGroupsByTaskId(helper(), (String) task.get("taskid"));
    }

    protected static OrmDBHelper helper() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmDBHelper.class);
    }

    protected int count(String method) {
        int n = 0;
        for (String call : server.calls()) {
            // Counts exact matches of the method name among every call the server logged.
            n += method.equals(call) ? 1 : 0;
        }
        return n;
    }

    /** The camera's picture of a QR code (its thumbnail, as a camera hands it back). */
    protected static Bitmap qrCode(String text) throws Exception {
        // Builds a 200 by 200 module matrix; each set module becomes an opaque black pixel and
        // every other module opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixels are stored row-major: pixel (x, y) sits at index y * 200 + x.
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }
}
