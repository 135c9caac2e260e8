/*
 * Tests event photos from end to end. A delay report takes them, one is opened and deleted full
 * screen, the rest are uploaded, and the server's copies are shown in my events and in the image
 * preview. Uploaded photos are compared with the server's stored files byte for byte. The
 * full-screen viewer is checked by its switcher holding a bitmap and by saved files named after
 * the photo URLs. Reports, locations, uploads and the events screen are set up through helpers
 * inherited from EventTestBase.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.util.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import cmtserver.EventState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventPhotosTest extends EventTestBase {

    /** Waits until the full-screen switcher holds a loaded photo. */
    private void waitForPhoto(final DisplayPhotoActivity photos) throws Exception {
        final ViewGroup switcher = (ViewGroup) photos.findViewById(R.id.imageSwitcher_show_photos);
        // The switcher holds two image views and either one may show the current photo, so both
        // are checked.
        waitFor("the photo shown", () -> ((ImageView) switcher.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                || ((ImageView) switcher.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aReportTakesUpToThreePhotosAndOneOpenedFullScreenIsDeletedThere() throws Exception {
        DelayReportActivity report = reportFromGrid(3);
        takePhoto(report, Color.RED);
        File green = takePhoto(report, Color.GREEN);
        File blue = takePhoto(report, Color.BLUE);
        View add = report.findViewById(R.id.click_to_take_photo_btn);
        // After three photos the add button hides, so three is the limit.
        assertEquals(View.GONE, add.getVisibility());
        ViewGroup slots = (ViewGroup) report.findViewById(R.id.ll_container);
        // The first slot holds the red photo.
        slots.getChildAt(0).findViewById(R.id.img_event_image).performClick();
        Intent full = nextStarted("the full-screen photo");
        // When opened from the report, the viewer offers a delete button.
        assertTrue(full.getBooleanExtra("show_delete_btn", false));
        DisplayPhotoActivity photos = launch(full);
        waitForPhoto(photos);

        photos.getTitleRightButton().performClick();
        photos.findViewById(R.id.menu_btn_delete).performClick();
        // Deleting finishes the viewer at once, with no wait.
        assertTrue(photos.isFinishing());
        assertEquals(View.VISIBLE, add.getVisibility());
        // With one photo gone, the add button returns and the third slot hides, leaving two.
        assertEquals(View.GONE, slots.getChildAt(2).getVisibility());
        giveLocation(39.91, 116.46);
        report.getTitleRightButton().performClick();
        runUploadService();

        // The uploaded event carries only the two remaining photos, green then blue.
        EventState.Event event = serverEvents(1, 2).get(0);
        assertEquals(2, event.photos.size());
        for (int i = 0; i < 2; i++) {
            String url = (String) event.photos.get(i).get("photourl");
            // The URL with the server's base URL removed is the path the server stored the file
            // under.
            assertArrayEquals(Files.readAllBytes((i == 0 ? green : blue).toPath()),
                    server.file(url.substring(server.url().length())));
        }
    }

    @Test
    public void myEventsShowsTheServersPhotosFullScreenSavingEachDownloadAndSwipesToTheNext() throws Exception {
        DelayReportActivity report = reportFromGrid(3);
        takePhoto(report, Color.RED);
        takePhoto(report, Color.BLUE);
        giveLocation(39.91, 116.46);
        report.getTitleRightButton().performClick();
        runUploadService();
        List<Map<String, Object>> uploaded = serverEvents(1, 2).get(0).photos;

        ActivityController<PersonalDelayReportActivity> events = myEvents();
        PullToRefreshListView list = (PullToRefreshListView) events.get().findViewById(R.id.task_list);
        list.performPullToRefresh(true);
        // The list wraps the row adapter in a HeaderViewListAdapter, so rows are read from the
        // wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Waits until the refreshed first row shows the server's first photo URL.
        waitFor("the server's photos listed", () -> rows.getCount() > 0
                && ((DisplayEventEntity) rows.getItem(0)).getDisplayPhotos().get(0).getPath()
                        .equals(uploaded.get(0).get("photourl")));
        GridView grid = (GridView) rows.getView(0, null, list).findViewById(R.id.item_delay_image);
        View cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.photo);
        // The tap waits until the cell has a click listener.
        waitFor("the first photo in the list", cell::hasOnClickListeners);
        cell.performClick();
        Intent full = nextStarted("the full-screen photos");
        // The viewer receives every photo URL, in the server's order.
        assertEquals(uploaded.get(0).get("photourl"), full.getStringArrayListExtra("all_display_photos").get(0));
        DisplayPhotoActivity photos = launch(full);
        waitForPhoto(photos);
        // The viewer saves each download under its URL's file name.
        waitFor("the first photo saved", () -> FileUtils.existSavedBitmapPath(photos, name(uploaded.get(0))));

        View switcher = photos.findViewById(R.id.imageSwitcher_show_photos);
        // A drag from x 300 to x 100 within 50 ms, 200 px to the left, swipes to the next photo.
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor("the second photo saved", () -> FileUtils.existSavedBitmapPath(photos, name(uploaded.get(1))));
    }

    @Test
    public void theEventImagePreviewShowsTheImageAtItsUrl() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 32 by 32 bitmap compressed as JPEG at quality 90, then served at a fixed path.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        server.putFile("/event/photo/preview.jpg", jpeg.toByteArray());
        EventReportImagePreviewActivity preview = launch(new Intent(RuntimeEnvironment.getApplication(),
                EventReportImagePreviewActivity.class).putExtra("imgurl", server.url() + "/event/photo/preview.jpg"));
        ImageView image = (ImageView) preview.findViewById(R.id.img_preview);
        // The preview loads the image from the URL passed as imgurl.
        waitFor("the previewed image", () -> image.getDrawable() instanceof BitmapDrawable);
    }

    private static String name(Map<String, Object> photo) {
        String url = (String) photo.get("photourl");
        // Keeps what follows the last slash, so ".../photo/a.jpg" gives "a.jpg".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
