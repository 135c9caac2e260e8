/*
 * Tests the message centre, whose first pager page lists fines and whose second lists notices,
 * each loaded from the test server into a pull-to-refresh list. Opening a notice marks it read in
 * the local database. A later refresh adds a newer notice and keeps that mark.
 */
package com.bratavik.cmt.messages;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.MessageInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.ui.MessageActivity;
import com.bratavik.cmt.ui.MsgCenterActivity;
import com.bratavik.cmt.view.PagerTabGroupView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cmtserver.MessageState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCentreTest extends AppTestBase {

    @Test
    public void finesAndNoticesAreListedAndAnOpenedNoticeIsMarkedRead() throws Exception {
        logIn();
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView fines = list(centre, 0);
        // The count is two fines from the server plus two list rows that are not fines.
        waitFor("the fines", () -> fines.getAdapter().getCount() == 2 + 2);

        ((PagerTabGroupView) centre.findViewById(R.id.button_group)).selectButton(MsgCenterActivity.MSG_LIST_INDEX);
        ListView notices = list(centre, 1);
        waitFor("the notices", () -> notices.getAdapter().getCount() == 2 + 2);
        // Position 1 has to be the notice the server lists at index 1, which the title check below
        // confirms.
        notices.performItemClick(null, 1, 0);
        Intent open = nextStarted("the notice");
        MessageActivity notice = launch(open);
        Map<String, Object> newest = server.state().area(MessageState.class).notices(SEED_PHONE, null).get(1);
        assertEquals(newest.get("title"), ((TextView) notice.findViewById(R.id.msg_title)).getText().toString());

        // a refresh brings the newer notice and keeps the read mark
        server.state().area(MessageState.class).addNotice(SEED_PHONE, "New", "A newer notice",
                MessageState.time(System.currentTimeMillis()));
        // The refresh button lives in the notices fragment, found through the fragment manager the
        // same way list() finds its list.
        centre.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.update_btn).performClick();
        waitFor("the newer notice", () -> notices.getAdapter().getCount() == 3 + 2);
        OrmDBHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmDBHelper.class);
        for (MessageInfo info : OrmDBUtil.getMsgList(helper)) {
            // Only the opened notice is marked read, and the new one and every other notice stay
            // unread.
            assertEquals(info.getMessageId().equals(newest.get("id")), info.getIsRead());
        }
    }

    /**
     * Assumes getFragments() returns the pages in order, 0 for fines and 1 for notices. Both
     * fragments use the task_list id, and the ListView inside the pull-to-refresh wrapper is
     * returned.
     */
    private static ListView list(MsgCenterActivity centre, int page) throws Exception {
        Fragment fragment = centre.getSupportFragmentManager().getFragments().get(page);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.task_list)).getRefreshableView();
    }
}
