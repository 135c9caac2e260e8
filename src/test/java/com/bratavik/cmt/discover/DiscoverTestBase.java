package com.bratavik.cmt.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.PersonalMainActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Logs in and opens the main screen; taps rows of the app's lists. */
public abstract class DiscoverTestBase extends AppTestBase {

    /** The main screen after the seed user logs in; tab 1 is discover, tab 2 is mine. */
    protected PersonalMainActivity mainScreen() throws Exception {
        Intent main = logIn();
        assertEquals(PersonalMainActivity.class.getName(), main.getComponent().getClassName());
        return launch(main);
    }

    /** Waits until the list has this many rows, lays it out and returns it. */
    protected ListView rows(final Activity act, final int id, final int count) throws Exception {
        waitFor("a list of " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) act.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        ListView list = (ListView) act.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The page a web screen (any of the three) has loaded last. */
    protected String loadedPage(Activity web) {
        return org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.common_web_view))
                .getLastLoadedUrl();
    }

    /** Taps row i of a list as the user would. */
    protected void tap(ListView list, int i) {
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }
}
