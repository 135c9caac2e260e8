/*
 * Sends feedback from the Mine tab's feedback screen and reads what the fake server kept. kept
 * returns the list in the server's account state, where each entry maps feedback and phone.
 */
package com.bratavik.cmt.ui.account;

import android.widget.EditText;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.FeedBackActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import cmtserver.AccountMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AccountTestBase {

    private List<Map<String, String>> kept() {
        return server.state().area(AccountMethods.AccountState.class).feedback;
    }

    @Test
    public void feedbackIsSentWithThePhoneAndKeptByTheServer() throws Exception {
        FeedBackActivity feedback = openRow(openMineTab(false), R.id.feedback);
        ((EditText) feedback.findViewById(R.id.feedbackContent)).setText("导航偶尔卡顿 & 100%");
        feedback.findViewById(R.id.feedbackCommit).performClick();

        waitFor("the screen to close", () -> feedback.isFinishing());
        assertEquals(1, kept().size());
        assertEquals("导航偶尔卡顿 & 100%", kept().get(0).get("feedback"));
        assertEquals(SEED_PHONE, kept().get(0).get("phone"));
    }

    @Test
    public void blankFeedbackIsRefusedBeforeSending() throws Exception {
        FeedBackActivity feedback = openRow(openMineTab(false), R.id.feedback);
        EditText content = (EditText) feedback.findViewById(R.id.feedbackContent);
        content.setText("   ");
        feedback.findViewById(R.id.feedbackCommit).performClick();

        assertEquals(feedback.getString(R.string.input_invalid_space), toastText());
        // Blank input is refused and also cleared from the field.
        assertEquals("", content.getText().toString());
        assertTrue(kept().isEmpty());
    }
}
