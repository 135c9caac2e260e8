/*
 * Tests the no-network banner on the upload queue screen. A connectivity broadcast with no active
 * network slides the banner in, and one with a connected network slides it out, with an animation
 * attached each time.
 */
package com.bratavik.cmt.messages;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.MyUploadQueueActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class OfflineBannerTest extends AppTestBase {

    @Test
    public void theBannerSlidesInWhileOfflineAndOutOnceOnline() throws Exception {
        logIn();
        View banner = Robolectric.buildActivity(MyUploadQueueActivity.class).setup().get().findViewById(R.id.net_reminder);
        assertEquals(View.GONE, banner.getVisibility());

        // A null active network stands for being offline.
        connect(null, banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getAnimation());
        // Clears the slide-in animation, so the non-null check below proves a new slide-out
        // started.
        banner.clearAnimation();

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED), banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertNotNull(banner.getAnimation());
    }

    /** Changes the connection and runs the main looper until the banner turns, while its slide still runs. */
    private static void connect(NetworkInfo network, View banner) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int visibility = banner.getVisibility();
        // Runs one main-looper task at a time and stops as soon as the visibility changes. It runs
        // at most 100 tasks, so if the banner never turns, the caller's assertion fails instead of
        // the loop hanging.
        for (int i = 0; i < 100 && banner.getVisibility() == visibility; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
