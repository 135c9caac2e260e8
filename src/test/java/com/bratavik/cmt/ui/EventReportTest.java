/*
 * Checks that a report made from the event grid reaches the test server with its fields and its
 * photo, and that an upload pass with nothing to send does not stop later reports. A report is
 * opened with reportFromGrid, filled in, given a GPS fix and submitted. runUploadService then
 * plays the system's start of RequestQueueService, and serverEvents waits for the server to hold
 * the expected events and photos.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.TaskRequestGroup;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.PagingGridView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cmtserver.EventState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventReportTest extends EventTestBase {

    @Test
    public void aReportFromTheEventGridIsQueuedAndUploadedWithItsAddressAndPhoto() throws Exception {
        DelayReportActivity report = reportFromGrid(0);
        // Takes the photo before the type is chosen; the upload is later checked to carry this
        // exact file.
        File photo = takePhoto(report, Color.RED);

        tapType((PagingGridView) report.findViewById(R.id.type_selector), 0);
        Dialog options = shownDialog("the delay options");
        ListView list = (ListView) options.findViewById(R.id.event_elements);
        // Index 1 of the delay options; the label check below expects the matching text to be
        // appended to the chosen type.
        list.performItemClick(null, 1, 1);
        options.findViewById(R.id.right).performClick();
        assertTrue(((TextView) report.findViewById(R.id.tv_selected_type)).getText().toString().endsWith("堵车 1小时"));
        ((ClearableEditText) report.findViewById(R.id.event_desc)).setText("京开高速拥堵");
        giveLocation(39.7901, 116.3302);
        report.getTitleRightButton().performClick();
        // Submitting offers to save the description as a template; the left button declines, so
        // only the upload path runs.
        shownDialog("the offer to save a template").findViewById(R.id.left).performClick();
        runUploadService();

        // Waits for one event that carries one photo, so the photo list read below is not empty.
        List<EventState.Event> events = serverEvents(1, 1);
        EventState.Event event = events.get(0);
        assertEquals("event002", event.body.get("eventcode"));
        assertEquals("1小时", event.body.get("delaytime"));
        assertEquals("京开高速拥堵", event.body.get("eventinstruction"));
        assertEquals("北京市大兴区京开高速西红门", event.body.get("eventaddress"));
        // The report carries the location client's fix, in GCJ-02 (the device's point plus the datum's offset).
        assertEquals(39.7914, (Double) event.body.get("eventlat"), 1e-4);
        assertTrue(report.isFinishing());
        String url = (String) event.photos.get(0).get("photourl");
        // Removing the server's base URL from the photo URL gives the key the test server stored
        // the upload under; the stored bytes must equal the JPEG written by takePhoto.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(url.substring(server.url().length())));
    }

    @Test
    public void aReportIsUploadedAfterAnUploadPassThatHadNothingToSend() throws Exception {
        mainScreen();
        // A task group with status 1 is stored for the logged-in user, so the first upload pass
        // below has a record to look at but nothing to send.
        TaskRequestGroup finished = new TaskRequestGroup();
        finished.setTaskId("T0");
        finished.setUserId(EntityManager.getUserID(main));
        finished.setStatus(1);
        OpenHelperManager.getHelper(main, OrmDBHelper.class).getRuntimeExceptionDao(TaskRequestGroup.class).create(finished);
        // Releases the helper reference taken on the line above, as OrmLite counts them.
        OpenHelperManager.releaseHelper();
        // Starting the service queues its intent, which runUploadService then takes and runs.
        main.startService(new Intent(main, RequestQueueService.class));
        runUploadService();

        DelayReportActivity report = reportFromGrid(3);
        giveLocation(39.91, 116.46);
        report.getTitleRightButton().performClick();
        runUploadService();

        // The second pass must still send the new report after the first pass found nothing to
        // send.
        assertEquals(1, serverEvents(1, 0).size());
    }
}
