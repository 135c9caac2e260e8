package com.bratavik.cmt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.bratavik.cmt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cmtserver.EventState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        type(fee, "12345678.999");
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
        assertNull(event.body.get("delaytime"));
    }

    @Test
    public void withoutALocationFixTheReportIsRefusedAndNothingIsQueued() throws Exception {
        DelayReportActivity report = reportFromGrid(3);
        report.getTitleRightButton().performClick();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals(report.getString(R.string.msg_need_event_location), shadowOf(refused).getMessage().toString());
        assertFalse(report.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
