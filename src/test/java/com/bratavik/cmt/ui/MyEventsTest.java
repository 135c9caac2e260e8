/*
 * Seeds the fake server with events the seed driver already reported, opens the My Events list and
 * checks two things: its paging, and its re-upload of a report the server refused. The helpers
 * build on one another. list finds the pull-to-refresh view, rows unwraps its adapter to the app's
 * own one, waitForRows polls that adapter's count, and status builds the first row to read its
 * upload label. Server state, myEvents, waitFor and the upload helpers come from EventTestBase.
 */
package com.bratavik.cmt.ui;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cmtserver.EventState;

import static org.junit.Assert.assertEquals;

@SuppressWarnings("unchecked")
public class MyEventsTest extends EventTestBase {

    /** Events the driver reported earlier (on another phone), as the server holds them. */
    private void serverHolds(int count) {
        // i starts at 1, so ids run E1 through E<count>, and %02d keeps the minute two digits,
        // which gives each event its own time.
        for (int i = 1; i <= count; i++) {
            EventState.Event event = new EventState.Event();
            // The uid is the seed user's, so the server counts these events as that driver's.
            event.uid = server.state().user(SEED_PHONE).uid;
            event.name = "堵车";
            event.body = new LinkedHashMap<String, Object>();
            event.body.put("eventid", "E" + i);
            event.body.put("eventcode", "event002");
            event.body.put("eventtime", String.format("2026-12-01 08:%02d:00", i));
            event.body.put("eventaddress", "北京市朝阳区东三环中路");
            event.body.put("eventinstruction", "第" + i + "次拥堵");
            // Written straight into server state, bypassing the app, so the list can only show
            // them by loading them.
            server.state().area(EventState.class).add(event);
        }
    }

    private static PullToRefreshListView list(ActivityController<PersonalDelayReportActivity> events) {
        return (PullToRefreshListView) events.get().findViewById(R.id.task_list);
    }

    private static ListAdapter rows(ActivityController<PersonalDelayReportActivity> events) {
        // The list view wraps its adapter to hold the pull-to-refresh header and footer, so
        // getAdapter returns a HeaderViewListAdapter. The wrapped adapter's count is the event
        // rows alone.
        return ((HeaderViewListAdapter) list(events).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private void waitForRows(final ActivityController<PersonalDelayReportActivity> events, final int count)
            throws Exception {
        waitFor(count + " events listed", () -> rows(events).getCount() == count);
    }

    /** The upload status the first row shows. */
    private static String status(ActivityController<PersonalDelayReportActivity> events) {
        // Passing a null convertView builds a fresh row from the adapter's current data, rather
        // than reading a view that may be stale.
        return ((TextView) rows(events).getView(0, null, list(events)).findViewById(R.id.item_delay_status))
                .getText().toString();
    }

    @Test
    public void myEventsLoadsTheServersPagesAndPullingUpAddsTheOlderPage() throws Exception {
        // Twelve events is more than the first load shows (10), so two are left for the pull-up to
        // add.
        serverHolds(12);
        ActivityController<PersonalDelayReportActivity> events = myEvents();
        waitForRows(events, 10);
        PullToRefreshListView list = list(events);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        list.performPullToRefresh(false);
        waitForRows(events, 12);
        // The next pull's request will be the call stored at index calls.
        int calls = server.calls().size();
        list.performPullToRefresh(true);
        // The wait needs both a new call and the end of refreshing, so the count is not read
        // mid-reload.
        waitFor("the first page again", () -> server.calls().size() > calls && !list.isRefreshing());
        assertEquals("mission.event.getMyEvent", server.calls().get(calls));
        // Reloading the first page keeps the older page's rows: the count stays 12.
        assertEquals(12, rows(events).getCount());
    }

    @Test
    public void aReportTheServerRefusedShowsAsFailedAndReUploadsFromMyEvents() throws Exception {
        mainScreen();
        List<Map<String, Object>> types = (List<Map<String, Object>>) server.state().eventProjects(OPEN_ORG).get(0)
                .get("eventconfig");
        // Takes type 3 out of the server's event config while the app still offers it, so the
        // report made from grid 3 is refused. The removed entry is kept for later.
        Map<String, Object> weather = types.remove(3);
        DelayReportActivity report = reportFromGrid(3);
        giveLocation(39.91, 116.46);
        report.getTitleRightButton().performClick();
        runUploadService();

        ActivityController<PersonalDelayReportActivity> events = myEvents();
        waitForRows(events, 1);
        waitFor("the failed upload", () -> status(events).equals(report.getString(R.string.upload_failure)));
        // With the type restored, the retry is accepted.
        types.add(weather);
        // Tapping the status area queues the report again. The alarm and the service run then send
        // it.
        rows(events).getView(0, null, list(events)).findViewById(R.id.status_container).performClick();
        fireUploadAlarm();
        runUploadService();

        // The server now stores exactly this report, with its event code.
        assertEquals("event001", serverEvents(1, 0).get(0).body.get("eventcode"));
        waitFor("the uploaded row", () -> status(events).equals(report.getString(R.string.label_uploaded)));
    }
}
