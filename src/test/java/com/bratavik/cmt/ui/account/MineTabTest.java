/*
 * Checks the Mine tab: the user details it shows, the screen each row opens, the night-mode
 * switch, and the force-upload button. Force upload resets queued requests in the ORM database and
 * starts RequestQueueService.
 */
package com.bratavik.cmt.ui.account;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskRequestGroup;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.FeedBackActivity;
import com.bratavik.cmt.ui.FollowActivity;
import com.bratavik.cmt.ui.PersonalInfoFragment;
import com.bratavik.cmt.ui.PushMsgActivity;
import com.bratavik.cmt.ui.QuickNavigationActivity;
import com.bratavik.cmt.ui.ReleaseRelationshipAct;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.ThemeManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AccountTestBase {

    @Test
    public void theMineTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        View mine = openMineTab(false);
        assertEquals("张建国", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        assertEquals(SEED_PHONE, ((TextView) mine.findViewById(R.id.phone_num)).getText().toString());
        assertEquals("京A12345", ((TextView) mine.findViewById(R.id.car_num)).getText().toString());
        assertEquals("北方干线物流北京分拨中心", ((TextView) mine.findViewById(R.id.orgName)).getText().toString());
        // Outside the open org, the car row is disabled.
        assertFalse(mine.findViewById(R.id.my_cars).isEnabled());

        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.head_pic_layout, R.id.quick_nav, R.id.feedback, R.id.message_remind, R.id.setting, R.id.follow};
        Class<?>[] screens = {ReleaseRelationshipAct.class, QuickNavigationActivity.class, FeedBackActivity.class,
                PushMsgActivity.class, SettingActivity.class, FollowActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted("the row's screen").getComponent().getClassName());
        }
        mine.findViewById(R.id.call_customer_service).performClick();
        assertEquals("tel:4000000000", nextStarted("the dialer").getDataString());
        // The loop checks only class names, so this launches one screen to see it builds.
        assertEquals(FollowActivity.class, launch(new Intent(mine.getContext(), FollowActivity.class)).getClass());
    }

    @Test
    public void theModeSwitchTurnsTheNightThemeOn() throws Exception {
        View mine = openMineTab(false);
        mine.findViewById(R.id.mode_switch).performClick();
        // The switch sets the theme type to 1.
        assertEquals(1, ThemeManager.getInstance(mine.getContext()).getCurrentThemeType());
        // After the screen is recreated, the switch still reads checked, so the choice was kept.
        main.recreate();
        assertTrue(((CheckBox) tab(PersonalInfoFragment.class).findViewById(R.id.mode_switch)).isChecked());
    }

    @Test
    public void forceUploadRetriesFailedRequestsAndStartsTheUploadService() throws Exception {
        View mine = openMineTab(false);
        Application app = RuntimeEnvironment.getApplication();
        // Released at the end of the test, matching this getHelper.
        OrmDBHelper helper = OpenHelperManager.getHelper(app, OrmDBHelper.class);
        RuntimeExceptionDao<RequestEntity, Long> requests = helper.getRuntimeExceptionDao(RequestEntity.class);
        RequestEntity failed = new RequestEntity();
        // A request at status 5 and a task group at status 4 must both end at status 1 after the
        // force upload.
        failed.setStatus(5);
        requests.create(failed);
        String uid = EntityManager.getUserID(app);
        // The group and the task group share T1 and the current user's id.
        RequestGroup group = new RequestGroup();
        group.setDescription("T1");
        group.setUserId(uid);
        helper.getRuntimeExceptionDao(RequestGroup.class).create(group);
        RuntimeExceptionDao<TaskRequestGroup, Long> taskGroups = helper.getRuntimeExceptionDao(TaskRequestGroup.class);
        TaskRequestGroup taskGroup = new TaskRequestGroup();
        taskGroup.setTaskId("T1");
        taskGroup.setUserId(uid);
        taskGroup.setStatus(4);
        taskGroups.create(taskGroup);
        // Drains the services the main screen started, so the next one polled is the one the click
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services the main screen started
        }

        mine.findViewById(R.id.force_upload).performClick();
        // A one-element array lets the lambda hand back the intent it polled.
        final Intent[] started = new Intent[1];
        waitFor("the upload service", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return started[0] != null;
        });
        assertEquals(RequestQueueService.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, requests.queryForId(failed.getId()).getStatus());
        assertEquals(1, taskGroups.queryForId(taskGroup.getId()).getStatus());
        OpenHelperManager.releaseHelper();
    }
}
