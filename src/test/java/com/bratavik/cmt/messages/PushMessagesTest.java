/*
 * Tests the grab-order message on the push message screen. Accepting it assigns the task to the
 * user on the test server and stores it locally, while refusing it marks the message refused. In
 * both cases the row then shows the new status. Rows are taken from the list's data adapter and
 * drawn afresh, so each check sees the adapter's current data rather than what was last laid out.
 */
package com.bratavik.cmt.messages;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PushMsgInfo;
import com.bratavik.cmt.ui.PushMsgActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

import cmtserver.MessageState;
import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushMessagesTest extends AppTestBase {

    @Test
    public void acceptingAGrabOrderAddsTheTaskToMyTasks() throws Exception {
        PushMsgActivity screen = openMessages();
        Map<String, Object> order = order();
        row(screen, R.id.push_task_take_order).performClick();

        // The server writes the task id into the order message once the order is taken.
        waitFor("the order taken", () -> order.get("taskid") != null);
        String taskid = (String) order.get("taskid");
        // On the server, the task now belongs to the seed user.
        assertEquals(server.state().user(SEED_PHONE).uid, server.state().area(TaskState.class).task(taskid).get("userId"));
        OrmDBHelper helper = OpenHelperManager.getHelper(screen, OrmDBHelper.class);
        waitFor("the task in my list", () -> OrmDBUtil.getTaskInfoById(helper, taskid) != null);
        waitForStatus(screen, R.string.task_accepted);
    }

    @Test
    public void refusingAGrabOrderMarksIt() throws Exception {
        PushMsgActivity screen = openMessages();
        row(screen, R.id.push_task_refuse).performClick();

        // order() is called afresh on each poll, and the server records the refusal as isAccept 2.
        waitFor("the order refused", () -> Integer.valueOf(2).equals(order().get("isAccept")));
        waitForStatus(screen, R.string.task_refused);
    }

    /** Logs in, opens the Mine tab's message row and waits for the server's two messages. */
    private PushMsgActivity openMessages() throws Exception {
        FragmentActivity main = launch(logIn());
        main.findViewById(R.id.radio_mine).performClick();
        main.findViewById(R.id.message_remind).performClick();
        PushMsgActivity screen = launch(nextStarted("the messages"));
        // Lets 100 ms of main-looper time pass so the screen's delayed work can run before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("the messages", () -> adapter(screen).getCount() == 2);
        return screen;
    }

    private Map<String, Object> order() {
        // Reads the seed user's push messages from the server, so each call reflects the latest
        // state.
        for (Map<String, Object> message : server.state().area(MessageState.class).pushes(server.state().user(SEED_PHONE).uid)) {
            if ("taskRobOrder".equals(message.get("title"))) {
                return message;
            }
        }
        throw new AssertionError("no grab order");
    }

    private static ListAdapter adapter(PushMsgActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.task_list)).getRefreshableView();
        // Unwraps the header adapter, so counts and positions cover the messages only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A view of the grab-order row, as the list draws it now. */
    private static View row(PushMsgActivity screen, int id) {
        ListAdapter adapter = adapter(screen);
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("taskRobOrder".equals(((PushMsgInfo) adapter.getItem(i)).getTitle())) {
                // Builds a new view with no recycled view, so a click acts on the current item and
                // a status read sees its current data.
                return adapter.getView(i, null, null).findViewById(id);
            }
        }
        throw new AssertionError("no grab-order row");
    }

    private void waitForStatus(PushMsgActivity screen, int text) throws Exception {
        // Rebuilds the row on every poll, so the status follows the adapter once the server has
        // answered.
        waitFor("the row's status", () -> {
            TextView status = (TextView) row(screen, R.id.task_status_text);
            return status.getVisibility() == View.VISIBLE && screen.getString(text).equals(status.getText().toString());
        });
    }
}
