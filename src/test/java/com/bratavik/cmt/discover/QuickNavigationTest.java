/*
 * Drives the quick navigation screen from start to finish. The screen opens from the main screen's
 * mine tab, a sync fills its list, and a search box in the action bar filters it. A chosen point
 * goes to an external map app through a view intent. The right tab holds the history, and the two
 * tests show a point lands there only when the map app could be started.
 */
package com.bratavik.cmt.discover;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.QuickNavigationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickNavigationTest extends DiscoverTestBase {

    /** Quick navigation opened from the mine tab. */
    private QuickNavigationActivity quickNavigation() throws Exception {
        PersonalMainActivity main = mainScreen();
        main.findViewById(R.id.radio_mine).performClick();
        main.findViewById(R.id.quick_nav).performClick();
        Intent open = nextStarted("quick navigation");
        assertEquals(QuickNavigationActivity.class.getName(), open.getComponent().getClassName());
        return launch(open);
    }

    /**
     * Reads the title of the i-th child view, so i counts drawn rows, not adapter positions, and
     * the list must already hold at least i+1 drawn rows.
     */
    private static String title(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.nav_item_title)).getText().toString();
    }

    @Test
    public void syncedPointsAreSearchedAndTheChosenOneGoesToTheMapAppAndIntoHistory() throws Exception {
        QuickNavigationActivity nav = quickNavigation();
        // The list stays empty until the sync button is pressed, and the sync brings three points.
        rows(nav, R.id.quick_nav_list, 0);
        nav.findViewById(R.id.sync_btn).performClick();
        rows(nav, R.id.quick_nav_list, 3);

        EditText search = (EditText) nav.getSupportActionBar().getCustomView().findViewById(R.id.nav_search_input);
        // The search keeps only the points that match the text, which leaves one of the three.
        search.setText("天津");
        ListView list = rows(nav, R.id.quick_nav_list, 1);
        list.getChildAt(0).findViewById(R.id.nav_item_btn).performClick();
        Intent map = nextStarted("the map app");
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.autonavi.minimap", map.getPackage());
        // The destination is written with four decimals, so 39.12 shows up as 39.1200.
        assertTrue(map.getDataString(), map.getDataString().contains("dlat=39.1200&dlon=117.1000"));

        search.setText("");
        rows(nav, R.id.quick_nav_list, 3);
        // With the search cleared, the right tab shows the history, which holds only the point
        // just chosen.
        nav.findViewById(R.id.right_tablet).performClick();
        assertEquals("天津中转场", title(rows(nav, R.id.quick_nav_list, 1), 0));
    }

    @Test
    public void withoutTheMapAppItAsksToInstallItAndKeepsNoHistory() throws Exception {
        QuickNavigationActivity nav = quickNavigation();
        nav.findViewById(R.id.sync_btn).performClick();
        // With checkActivities on, Robolectric throws when no activity answers an intent, so
        // starting the map app fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows(nav, R.id.quick_nav_list, 3).getChildAt(0).findViewById(R.id.nav_item_btn).performClick();

        assertEquals(nav.getString(R.string.please_install_gaode), ShadowToast.getTextOfLatestToast());
        // The failed start leaves nothing in the history.
        nav.findViewById(R.id.right_tablet).performClick();
        rows(nav, R.id.quick_nav_list, 0);
    }
}
