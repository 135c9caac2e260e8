package com.bratavik.cmt.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.bratavik.cmt.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cmtserver.EventState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventPhotosTest extends EventTestBase {

    /** The photo the full-screen switcher shows, once it shows one. */
    private ImageView shownPhoto(final DisplayPhotoActivity photos) throws Exception {
        final ImageSwitcher switcher = (ImageSwitcher) photos.findViewById(R.id.imageSwitcher_show_photos);
        waitFor("the photo shown", () -> ((ImageView) switcher.getCurrentView()).getDrawable() != null);
        return (ImageView) switcher.getCurrentView();
    }

    @Test
    public void aPhotoOfTheReportOpensFullScreenAndIsDeletedThere() throws Exception {
        DelayReportActivity report = reportFromGrid(3);
        takePhoto(report, Color.RED);
        File blue = takePhoto(report, Color.BLUE);
        ViewGroup slots = (ViewGroup) report.findViewById(R.id.ll_container);
        slots.getChildAt(0).findViewById(R.id.img_event_image).performClick();
        Intent full = nextStarted("the full-screen photo");
        assertTrue(full.getBooleanExtra("show_delete_btn", false));
        DisplayPhotoActivity photos = launch(full);
        shownPhoto(photos);

        photos.getTitleRightButton().performClick();
        photos.findViewById(R.id.menu_btn_delete).performClick();
        assertTrue(photos.isFinishing());
        assertEquals(View.VISIBLE, slots.getChildAt(0).getVisibility());
        assertEquals(View.GONE, slots.getChildAt(1).getVisibility());
        giveLocation(39.91, 116.46);
        report.getTitleRightButton().performClick();
        runUploadService();

        EventState.Event event = serverEvents(1, 1).get(0);
        assertEquals(1, event.photos.size());
        String url = (String) event.photos.get(0).get("photourl");
        assertArrayEquals(Files.readAllBytes(blue.toPath()), server.file(url.substring(server.url().length())));
    }
}
