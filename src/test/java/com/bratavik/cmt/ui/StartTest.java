/*
 * Drives startup from SplashActivity through DataUpgradeActivity against the fake server, in four
 * cases: no stored user, a logged-in user, a database rolled back to schema version 19, and a
 * server offering an app upgrade. Each test starts the splash, takes the intent it started with
 * nextStarted and builds that screen with launch, so the screens chain in the order the app opens
 * them.
 */
package com.bratavik.cmt.ui;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.PushMsgInfo;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.PrefUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import cmtserver.CmtServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void withNoUserSplashLoadsConfigAndOpensLoginThroughTheMigration() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Every startup here passes through the migration screen first.
        Intent upgrade = nextStarted("the data migration screen");
        assertEquals(DataUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The request URL comes from the config the splash loaded, so matching the fake server's
        // endpoint shows the config was fetched from it.
        assertEquals(server.url() + "/rest/service.php",
                EntityManager.getAppConfig(org.robolectric.RuntimeEnvironment.getApplication()).getRequestUrl());

        launch(upgrade);
        Intent login = nextStarted("the login screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The migration screen records in preferences that it has run.
        assertTrue(PrefUtils.getBooleanPreferences(org.robolectric.RuntimeEnvironment.getApplication(),
                "key_app_config_json", "KeyUpgradeVersionv3.4.4g7", false));

        // A second start, with that flag set, goes straight to login without the migration screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted("login, with the migration done").getComponent().getClassName());
    }

    @Test
    public void withAUserStoredSplashFetchesTheConfigsAndOpensTheMainScreen() throws Exception {
        logIn();
        // Only calls made by this splash start are checked.
        int callsBefore = server.calls().size();
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent upgrade = nextStarted("the data migration screen");
        // This extra tells the migration screen to open the main screen next, rather than login.
        assertEquals(DataUpgradeActivity.LAUNCH_MAIN_ACTIVITY, upgrade.getIntExtra("ExtraLaunchActivity", 0));
        List<String> calls = server.calls().subList(callsBefore, server.calls().size());
        assertTrue(calls.contains("zpt.mobileservice.gettrunkstatusconfig"));
        assertTrue(calls.contains("event.mobileapi.geteventconfigofproject"));
        launch(upgrade);
        Intent main = nextStarted("the main screen");
        assertEquals(PersonalMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen must also build without failing.
        assertNotNull(launch(main));
    }

    @Test
    public void aDatabaseLeftAtVersion19IsUpgradedAndTheAppStillOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opening once creates the current schema on disk so it can be cut back below. Releasing
        // closes it before the raw connection opens.
        OpenHelperManager.getHelper(app, OrmDBHelper.class).getWritableDatabase();
        OpenHelperManager.releaseHelper();
        // Roll the current schema back to what the app at version 19 left: no push_msg_info,
        // payTypeConfig or location_info, and none of the columns the later versions add.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cmt_new").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Every statement must succeed, so the current schema must still hold each of these tables
        // and columns.
        for (String sql : new String[] {"DROP TABLE push_msg_info", "DROP TABLE payTypeConfig",
                "DROP TABLE location_info", "ALTER TABLE task_config_group DROP COLUMN projectType",
                "ALTER TABLE sign_config DROP COLUMN sign_people", "ALTER TABLE user_info DROP COLUMN token",
                "ALTER TABLE cargo DROP COLUMN \"desc\""}) {
            db.execSQL(sql);
        }
        for (String column : new String[] {"amount_payable", "actual_amount", "car_buses", "sort", "signpeople",
                "tasktime_in_milsec"}) {
            db.execSQL("ALTER TABLE all_task DROP COLUMN " + column);
        }
        // A stored version of 19 makes the helper's next open run the upgrade path from 19.
        db.setVersion(19);
        db.close();
        resetProcessState(); // a helper a leftover thread opened meanwhile must not skip the upgrade

        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(nextStarted("the data migration screen"));
        assertEquals(LoginActivity.class.getName(), nextStarted("the login screen").getComponent().getClassName());
        OrmDBHelper helper = OpenHelperManager.getHelper(app, OrmDBHelper.class);
        // The upgrade ends at version 26. Querying push_msg_info shows the dropped table was
        // created again, empty.
        assertEquals(26, helper.getReadableDatabase().getVersion());
        assertEquals(0, helper.getRuntimeExceptionDao(PushMsgInfo.class).queryForAll().size());
        // Balances the getHelper above, since OpenHelperManager counts its users.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void anUpgradeDownloadsTheApkFromTheServerAndAsksToInstallIt() throws Exception {
        // The fake server offers a newer build with a description.
        server.state().setUpgrade(488, false, "a newer version");
        // The download is written under external storage, so it must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The upgrade check answers asynchronously, so the test polls for the button.
        waitFor("the update button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(R.id.splash_update).getVisibility() == View.VISIBLE;
            }
        });

        splash.findViewById(R.id.splash_update).performClick();
        Intent install = nextStarted("the install screen");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file. It must sit at cmt/app/cmt.apk and
        // hold exactly the server's bytes.
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "cmt/app/cmt.apk"), apk);
        assertArrayEquals(server.file(CmtServer.APK_PATH), Files.readAllBytes(apk.toPath()));
    }
}
