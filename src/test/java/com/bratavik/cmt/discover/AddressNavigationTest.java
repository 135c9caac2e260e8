/*
 * Checks the address action on an order row. It lists the installed map apps in a dialog and
 * starts the chosen one with the task's receiver address as a keyword. A second tap starts the
 * same app again without asking.
 */
package com.bratavik.cmt.discover;

import android.content.Intent;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.CurrentTaskActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AddressNavigationTest extends DiscoverTestBase {

    @Test
    public void theAddressRowHandsTheAddressToTheChosenMapAppAndRemembersTheChoice() throws Exception {
        // The seed task is changed in server state before the list is loaded, so the app reads the
        // new address.
        Map<String, Object> task = tasks().tasks(TaskState.SEED_UID).get(0);
        task.put("receiveraddr", "天津市西青区中转路8号");
        installMapApp("com.baidu.BaiduMap", "百度地图");
        installMapApp("com.autonavi.minimap", "高德地图");
        openTaskList();
        waitForRows(3);
        CurrentTaskActivity screen = openTask((String) task.get("taskid"));
        ListView orders = rows(screen, R.id.list_view, 3);

        orders.getChildAt(2).findViewById(R.id.order_operate).performClick();
        ListView apps = dialogList();
        assertEquals(2, apps.getAdapter().getCount());
        // The order of the choices is not fixed, so the index is found by label.
        int gaode = "高德地图".equals(apps.getAdapter().getItem(0)) ? 0 : 1;
        apps.performItemClick(null, gaode, gaode);
        Intent map = nextStarted("the map app");
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertTrue(map.getDataString(), map.getDataString().contains("keyword=天津市西青区中转路8号"));

        // The current dialog is kept; if the second tap showed another chooser, the latest dialog
        // would no longer be this one.
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        orders.getChildAt(2).findViewById(R.id.order_operate).performClick();
        assertEquals("com.autonavi.minimap", nextStarted("the remembered map app").getPackage());
        assertSame("no second choice is asked", chooser, ShadowDialog.getLatestDialog());
    }
}
