/*
 * Covers the three entries of the task list's title search menu: a typed word, a scanned waybill
 * code and a picked day. searchMenu opens the popup and taps one entry. The scan test plays the
 * scanner and camera screens by hand, handing each result back to the screen that asked for it.
 * The day test finds the DatePicker inside the dialog's content view. Each test waits for the list
 * to load before it searches.
 */
package com.bratavik.cmt.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.DatePicker;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.CaptureActivity;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.view.ClearableEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeSet;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskSearchTest extends TaskTestBase {

    @Test
    public void typingAWordListsTheTasksThatMatchIt() throws Exception {
        openTaskList();
        waitForRows(3);

        searchMenu(R.id.popup_search);
        ((ClearableEditText) fragment().getView().findViewById(R.id.search_word)).setText("济南");

        // No wait follows the typing, so the list must be filtered as the text changes; only the
        // seed user's third task matches.
        assertEquals(Collections.singleton(tasks().tasks(TaskState.SEED_UID).get(2).get("taskid")), shownTaskIds());
    }

    @Test
    public void aScannedWaybillOpensItsTask() throws Exception {
        openTaskList();
        waitForRows(3);

        searchMenu(R.id.popup_scan);
        // The scan entry starts the scanner for result from the main screen.
        Intent scan = nextStarted("the scanner");
        Activity capture = launch(scan);
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The camera's result carries the QR picture as its "data" bitmap, the way a thumbnail
        // capture does.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qrCode("YD10003")));
        // The scanner finishes once it has decoded the picture, leaving behind its result code and
        // intent.
        waitFor("the decoded code", () -> capture.isFinishing());
        // Hands that result to the main screen under the same request intent; the main screen then
        // opens the matching task.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        Intent open = nextStarted("the task screen");
        assertEquals(CurrentTaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(tasks().tasks(TaskState.SEED_UID).get(1).get("taskid"), open.getStringExtra("KeyTaskId"));
    }

    @Test
    public void pickingADayListsThatDaysTasks() throws Exception {
        Calendar day = Calendar.getInstance();
        // The day is ten days back at noon. The minutes stay as they are, so at 12:mm and 13:mm
        // both tasks fall on that day.
        day.add(Calendar.DAY_OF_MONTH, -10);
        day.set(Calendar.HOUR_OF_DAY, 12);
        addTask("T-DAY1", day.getTimeInMillis());
        addTask("T-DAY2", day.getTimeInMillis() + 3600000L);
        openTaskList();
        // 5 rows are the 3 seed tasks and the 2 added.
        waitForRows(5);

        searchMenu(R.id.popup_select_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = findPicker(dialog.findViewById(R.id.content_view));
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.right).performClick();

        // A count of 4 is that day's two tasks plus the header and footer rows.
        waitFor("that day's tasks", () -> listView().getAdapter().getCount() == 4);
        assertEquals(new TreeSet<String>(Arrays.asList("T-DAY1", "T-DAY2")), shownTaskIds());
    }

    /** Opens the title's search menu and taps one of its entries. */
    private void searchMenu(int entry) throws Exception {
        fragment().getView().findViewById(R.id.main_title_right_btn).performClick();
        // The pause and the idle let the popup appear before getLatestPopupWindow reads it.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first and returns the first DatePicker found, or null when
     * there is none.
     */
    private static DatePicker findPicker(android.view.View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DatePicker found = findPicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
