package com.bratavik.cmt.ui;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cmtserver.EventState;

import static org.junit.Assert.assertEquals;

public class MyEventsTest extends EventTestBase {

    /** Events the driver reported earlier (on another phone), as the server holds them. */
    private void serverHolds(int count) {
        for (int i = 1; i <= count; i++) {
            EventState.Event event = new EventState.Event();
            event.uid = server.state().user(SEED_PHONE).uid;
            event.name = "堵车";
            event.body = new LinkedHashMap<String, Object>();
            event.body.put("eventid", "E" + i);
            event.body.put("eventcode", "event002");
            event.body.put("eventtime", String.format("2026-12-01 08:%02d:00", i));
            event.body.put("eventaddress", "北京市朝阳区东三环中路");
            event.body.put("eventinstruction", "第" + i + "次拥堵");
            server.state().area(EventState.class).add(event);
        }
    }

    private ListAdapter rows(ActivityController<PersonalDelayReportActivity> events, final int count) throws Exception {
        final PullToRefreshListView list = (PullToRefreshListView) events.get().findViewById(R.id.task_list);
        waitFor(count + " events listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount()
                        - list.getRefreshableView().getHeaderViewsCount() - list.getRefreshableView().getFooterViewsCount() == count;
            }
        });
        return list.getRefreshableView().getAdapter();
    }

    @Test
    public void myEventsLoadsTheServersPagesAndPullingUpAddsTheOlderPage() throws Exception {
        serverHolds(12);
        ActivityController<PersonalDelayReportActivity> events = myEvents();
        rows(events, 10);
        PullToRefreshListView list = (PullToRefreshListView) events.get().findViewById(R.id.task_list);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        list.performPullToRefresh(false);
        rows(events, 12);
        int calls = server.calls().size();
        list.performPullToRefresh(true);
        waitFor("the first page again", () -> server.calls().size() > calls && !list.isRefreshing());
        assertEquals("mission.event.getMyEvent", server.calls().get(calls));
        rows(events, 12);
    }
}
