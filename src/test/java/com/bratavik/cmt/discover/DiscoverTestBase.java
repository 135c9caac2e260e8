/*
 * Helpers that the discover tests add on top of TaskTestBase. They log the seed user in to the
 * main screen, wait for lists to fill, and lay those lists out so rows exist as children. They
 * read a web screen's last loaded page and script bridge, fake a GPS fix and installed map apps,
 * and find views inside dialogs. rows must run before getChildAt or tap is used on a list, since a
 * list that was never laid out has no children.
 */
package com.bratavik.cmt.discover;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.task.TaskTestBase;
import com.bratavik.cmt.ui.PersonalMainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logs in and opens the main screen; taps rows of the app's lists. */
public abstract class DiscoverTestBase extends TaskTestBase {

    /** The main screen after the seed user logs in; tab 1 is discover, tab 2 is mine. */
    protected PersonalMainActivity mainScreen() throws Exception {
        Intent main = logIn();
        // Login must lead to the personal main screen; any other target fails here.
        assertEquals(PersonalMainActivity.class.getName(), main.getComponent().getClassName());
        return launch(main);
    }

    /** Waits until the list has this many rows, lays it out and returns it. */
    protected ListView rows(final Activity act, final int id, final int count) throws Exception {
        waitFor("a list of " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) act.findViewById(id);
                // The exact count is required, so a list with more rows than expected never
                // satisfies the wait.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        ListView list = (ListView) act.findViewById(id);
        // Laying out at 480 by 4000 pixels turns the adapter's rows within that height into child
        // views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Gives the device a GPS fix and starts the app's location client, as the core service (which
     * the main screen starts) does; the client hands the fix on to the app.
     */
    protected void deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so the app's location client may read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Starting the client and idling the main looper delivers the simulated fix before the
        // method returns.
        CmtApplication.sLocationClient.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page a web screen (any of the three) has loaded last. */
    protected String loadedPage(Activity web) {
        // All three web screens use the common_web_view id, so one lookup serves each of them.
        return shadowOf((WebView) web.findViewById(R.id.common_web_view))
                .getLastLoadedUrl();
    }

    /** Installs a map app that the app can hand navigation to. */
    protected void installMapApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the name the chooser dialog shows and the tests match on.
        app.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The list of choices in the dialog shown last. */
    protected ListView dialogList() {
        // Searches the latest dialog's whole view tree; null if it holds no list.
        return find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /** The first view of this class inside the group. */
    protected static <T extends View> T find(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Depth first: a match inside an earlier child wins over a later sibling, and null
            // means there is no match anywhere below.
            T found = cls.isInstance(child) ? cls.cast(child)
                    : child instanceof ViewGroup ? find((ViewGroup) child, cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The object a page of a web screen reaches as window.native. */
    protected static Object bridge(Activity web) {
        // The interface registered under the name native, as the shadow WebView recorded it.
        return shadowOf((WebView) web.findViewById(R.id.common_web_view)).getJavascriptInterface("native");
    }

    /** Taps row i of a list as the user would. */
    protected void tap(ListView list, int i) {
        // Passes the laid-out child view and the adapter's item id, as a real tap would; an empty
        // or unlaid list gives a null view.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }
}
