/*
 * Releases the driver from the employer through the screen behind the Mine tab's header row,
 * confirming the dialog. On success the driver moves to the open org on the server and locally,
 * and the Mine tab updates. A refusal keeps the old org and leaves the button enabled.
 */
package com.bratavik.cmt.ui.account;

import android.view.View;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.ReleaseRelationshipAct;
import com.bratavik.cmt.util.EntityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReleaseTest extends AccountTestBase {

    private static void release(ReleaseRelationshipAct act) {
        act.findViewById(R.id.release_relationship).performClick();
        // The right button of the confirm dialog accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
    }

    @Test
    public void releasingTheEmployerMovesTheDriverToTheOpenOrgAndTheMineTabFollows() throws Exception {
        View mine = openMineTab(false);
        final ReleaseRelationshipAct act = openRow(mine, R.id.head_pic_layout);
        release(act);

        // The button turning off marks the release as done.
        waitFor("the release button to turn off", () -> !act.findViewById(R.id.release_relationship).isEnabled());
        assertEquals("开放平台", ((TextView) act.findViewById(R.id.orgName)).getText().toString());
        assertEquals(OPEN_ORG, server.state().user(SEED_PHONE).orgroot);
        assertEquals(OPEN_ORG, EntityManager.getOrgRoot(act));
        // The Mine tab follows the move: the phone shows masked and the password row appears.
        assertEquals("138****0001", ((TextView) mine.findViewById(R.id.phone_num)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.change_pwd).getVisibility());
    }

    @Test
    public void aRefusedReleaseShowsTheFailureAndKeepsTheEmployer() throws Exception {
        ReleaseRelationshipAct act = openRow(openMineTab(false), R.id.head_pic_layout);
        // A token the server no longer matches makes it refuse.
        server.state().user(SEED_PHONE).token = "expired";
        release(act);

        waitFor("the failure toast", () -> act.getString(R.string.activate_fail).equals(toastText()));
        // ORG001 is the org root the seed user starts with.
        assertEquals("ORG001", EntityManager.getOrgRoot(act));
        assertTrue(act.findViewById(R.id.release_relationship).isEnabled());
    }
}
