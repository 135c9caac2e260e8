/*
 * Covers the discover tab. The org's modules are listed, and each opens its own kind of screen: a
 * web page, a page whose bridge hands over the user's secret field, or the share screen. A user of
 * the open org gets the around button, and its nearby page can show his events. Releasing the
 * employer relationship reloads the tab with the open org's modules.
 */
package com.bratavik.cmt.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.CommonWebActivity;
import com.bratavik.cmt.ui.NoTitleUnCacheWebAct;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.ui.PersonalDelayReportActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cmtserver.DiscoverState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DiscoverTest extends DiscoverTestBase {

    @Test
    public void theDiscoverTabListsTheOrgsModulesAndATapOpensTheModulesPage() throws Exception {
        PersonalMainActivity main = mainScreen();
        ((android.widget.RadioButton) main.findViewById(R.id.radio_discover)).performClick();
        ListView list = rows(main, R.id.more_service_list, 3);
        // rows has laid the list out, so getChildAt returns real row views.
        assertEquals("油耗查询", ((TextView) list.getChildAt(0).findViewById(R.id.more_service_title)).getText());

        tap(list, 0);
        Intent page = nextStarted("the module page");
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("fuelQuery", page.getStringExtra("pushTitle"));
        // Module paths are resolved against the fake server's base url.
        assertEquals(server.url() + "/cmt-new/fuel.html", loadedPage(launch(page)));

        tap(list, 1);
        Intent perimeter = nextStarted("the perimeter page");
        assertEquals(NoTitleUnCacheWebAct.class.getName(), perimeter.getComponent().getClassName());
        NoTitleUnCacheWebAct around = launch(perimeter);
        assertEquals(server.url() + "/cmt-new/perimeter.html", loadedPage(around));
        // The page's bridge must give the seed user's secret field from server state.
        assertEquals(server.state().user(SEED_PHONE).secret,
                ((NoTitleUnCacheWebAct.JavaScriptInterface) bridge(around)).getSecret());

        tap(list, 2);
        Intent share = nextStarted("the share screen");
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue("closes when the share has ended", launch(share).isFinishing());
    }

    @Test
    public void anOpenOrgDriverHasTheAroundButtonToTheNearbyPageThatShowsHisEvents() throws Exception {
        // The org root is changed in server state before login, so the app sees it from the start.
        server.state().user(SEED_PHONE).orgroot = "200M6Y";
        PersonalMainActivity main = mainScreen();
        View around = main.findViewById(R.id.around_img_btn);
        // The button's visibility changes only after loading, hence the wait.
        waitFor("the around button", () -> around.getVisibility() == View.VISIBLE);

        around.performClick();
        Intent nearby = nextStarted("the nearby page");
        assertEquals(NoTitleWebActivity.class.getName(), nearby.getComponent().getClassName());
        NoTitleWebActivity web = launch(nearby);
        assertEquals(server.url() + "/cmt-new/perimeter.html", loadedPage(web));
        // The bridge is called directly, as the page's script would call it.
        NoTitleWebActivity.JavaScriptInterface page = (NoTitleWebActivity.JavaScriptInterface) bridge(web);
        assertTrue(page.isShowEventBtn());
        page.showMyEvent();
        assertEquals(PersonalDelayReportActivity.class.getName(),
                nextStarted("the driver's events").getComponent().getClassName());
    }

    @Test
    public void releasedToTheOpenOrgTheTabReloadsThatOrgsModulesWithTheAroundButton() throws Exception {
        PersonalMainActivity main = mainScreen();
        rows(main, R.id.more_service_list, 3);
        // The module is added for the open org after the first load, so only a reload can show it.
        server.state().area(DiscoverState.class).addModule("200M6Y", "o1", "附近货源", "/cmt-new/fuel.html", "", null);
        main.findViewById(R.id.radio_mine).performClick();
        main.findViewById(R.id.head_pic_layout).performClick();
        Activity release = launch(nextStarted("the employer screen"));
        release.findViewById(R.id.release_relationship).performClick();
        // Confirming releases the relationship; the main screen must then reload to that single
        // module and show the around button.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        ListView list = rows(main, R.id.more_service_list, 1);
        assertEquals("附近货源", ((TextView) list.getChildAt(0).findViewById(R.id.more_service_title)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.around_img_btn).getVisibility());
    }
}
