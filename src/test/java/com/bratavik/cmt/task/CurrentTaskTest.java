/*
 * Opens a seed task from the task list and checks which detail layout the task screen picks. A
 * trunk task, with projecttype set to 0, shows its waybill code and a horizontal path of sites
 * while hiding the order list. A city task shows its task code and its orders, with the path
 * hidden. Both tests wait for the first step label before reading the screen.
 */
package com.bratavik.cmt.task;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.SiteItem;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.view.HorizontalListView;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class CurrentTaskTest extends TaskTestBase {

    @Test
    public void aTrunkTaskOpensWithItsWaybillPathAndNextStep() throws Exception {
        // The project type is changed before the list opens, so the task is shown with the trunk
        // layout; the city test keeps the seed value.
        server.state().taskConfigs("ORG001").get(0).put("projecttype", 0);
        Map<String, Object> task = tasks().tasks(SEED_UID).get(2);
        openTaskList();
        // The seed user has three tasks, so the list is ready once three rows show.
        waitForRows(3);

        CurrentTaskActivity screen = openTask((String) task.get("taskid"));

        waitForText(screen, R.id.changeStatus, "出发");
        assertEquals("YD10004", ((TextView) screen.findViewById(R.id.order_code)).getText().toString());
        HorizontalListView path = (HorizontalListView) screen.findViewById(R.id.hlvPathList);
        assertEquals(View.VISIBLE, path.getVisibility());
        assertEquals(3, path.getAdapter().getCount());
        // The path holds three sites, and position 1 is the middle stop between the two ends.
        assertEquals("廊坊服务区", ((SiteItem) path.getAdapter().getItem(1)).getSiteName());
        assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void aCityTaskOpensWithItsTaskCodeAndOrderList() throws Exception {
        Map<String, Object> task = tasks().tasks(SEED_UID).get(0);
        openTaskList();
        waitForRows(3);

        CurrentTaskActivity screen = openTask((String) task.get("taskid"));

        waitForText(screen, R.id.changeStatus, "出发");
        assertEquals(task.get("taskcode"), ((TextView) screen.findViewById(R.id.order_code)).getText().toString());
        ListView orders = (ListView) screen.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, orders.getVisibility());
        assertEquals(3, orders.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.hlvPathList).getVisibility());
    }

    /**
     * The seed user's id, used to pick tasks from the server's list by index.
     */
    private static final String SEED_UID = cmtserver.TaskState.SEED_UID;
}
