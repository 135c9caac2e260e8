/*
 * Checks three report rules by driving the report screen from the event grid. The first rule is
 * the number limits and body keys of a type that asks for two numbers. The second is that a report
 * without a location fix is refused. The third is that the earlier choice comes back when the
 * options of a type on the next grid page are cancelled. Each test uses the helpers of
 * EventTestBase in the same order: open a report, answer its dialogs, give a fix, submit, run the
 * upload service, then read what the test server received.
 */
package com.bratavik.cmt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.view.PagingGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cmtserver.EventState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
public class EventReportRulesTest extends EventTestBase {

    /** Types the text one key at a time, as the keyboard does. */
    private static void type(EditText input, String text) {
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
        }
    }

    @Test
    public void aTwoKeyBindingAsksForBothNumbersWithSevenDigitsAndTwoDecimalsAndSendsEachUnderItsKey()
            throws Exception {
        DelayReportActivity report = reportFromGrid(2);
        Dialog numbers = shownDialog("the fee and litre dialog");
        EditText fee = (EditText) numbers.findViewById(R.id.input_double_first);
        EditText litres = (EditText) numbers.findViewById(R.id.input_double_second);
        // Traced through the limits: "1234567" is accepted, the eighth digit "8" is refused, "."
        // and "99" are accepted and the last "9" is refused, giving the value asserted below.
        type(fee, "12345678.999");
        // The body is expected to carry "7", so the leading zeros typed here do not survive to the
        // upload.
        type(litres, "007");
        assertEquals("1234567.99", fee.getText().toString());
        numbers.findViewById(R.id.right).performClick();
        giveLocation(39.52, 116.70);
        report.getTitleRightButton().performClick();
        runUploadService();

        EventState.Event event = serverEvents(1, 0).get(0);
        assertEquals("event008", event.body.get("eventcode"));
        assertEquals("1234567.99", event.body.get("fee"));
        assertEquals("7", event.body.get("liter"));
        assertEquals("1234567.99元 7升", event.desc);
        // This type sends numbers only, so the delay key stays absent from the body.
        assertNull(event.body.get("delaytime"));
    }

    @Test
    public void withoutALocationFixTheReportIsRefusedAndNothingIsQueued() throws Exception {
        // No giveLocation call comes before submitting, which is the case under test.
        DelayReportActivity report = reportFromGrid(3);
        report.getTitleRightButton().performClick();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals(report.getString(R.string.msg_need_event_location), shadowOf(refused).getMessage().toString());
        assertFalse(report.isFinishing());
        // No started service means the upload service was never asked to run, so nothing was
        // queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void cancellingTheOptionsOfATypeOnTheNextPageGoesBackToTheTypeChosenBefore() throws Exception {
        List<Map<String, Object>> types = (List<Map<String, Object>>) server.state().eventProjects("ORG001").get(0)
                .get("eventconfig");
        // Four copies of the second type, each with a new code and an order number past the end,
        // make the grid long enough for position 7 to fall on a later page.
        for (String code : new String[] {"event003", "event004", "event005", "event007"}) {
            Map<String, Object> type = new LinkedHashMap<String, Object>(types.get(1));
            type.put("eventcode", code);
            type.put("ordernum", types.size() + 1);
            types.add(type);
        }
        DelayReportActivity report = reportFromGrid(0);
        PagingGridView grid = (PagingGridView) report.findViewById(R.id.type_selector);
        tapType(grid, 0);
        Dialog delays = shownDialog("the delay options");
        ((ListView) delays.findViewById(R.id.event_elements)).performItemClick(null, 2, 2);
        delays.findViewById(R.id.right).performClick();
        // Lets the posted work of the confirmed choice run before another type is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        tapType(grid, 7);
        assertEquals(7, grid.getCheckedItemPosition());
        shownDialog("the options of the type on page 2").findViewById(R.id.left).performClick();
        // The return to position 0 may be posted, so the test polls instead of checking at once.
        waitFor("the type chosen before", () -> grid.getCheckedItemPosition() == 0);
        TextView chosen = (TextView) report.findViewById(R.id.tv_selected_type);
        assertTrue(chosen.getText().toString().endsWith("堵车 2小时"));
        giveLocation(39.52, 116.70);
        report.getTitleRightButton().performClick();
        runUploadService();
        EventState.Event event = serverEvents(1, 0).get(0);
        assertEquals("event002", event.body.get("eventcode"));
        assertEquals("2小时", event.body.get("delaytime"));
    }
}
