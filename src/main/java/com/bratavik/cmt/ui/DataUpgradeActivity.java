/*
 * Shows a progress screen while a shared upgrade operation runs, then hands off to the next
 * screen. onCreate binds the views and shows 0 before initData starts the upgrade, so the listener
 * callbacks find the views ready. Progress callbacks are posted to the UI thread. On completion a
 * boolean preference is written, then either the main or the login screen opens, depending on the
 * launch extra.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.UpgradeOperations;

public class DataUpgradeActivity extends Activity {

    /**
     * Intent extra naming the screen to open after the upgrade; it is read once in initData.
     */
    public static final String EXTRA_INT_LAUNCH_ACTIVITY = "ExtraLaunchActivity";

    public static final int LAUNCH_MAIN_ACTIVITY = 1;

    public static final int LAUNCH_LOGIN_ACTIVITY = 2;

    private TextView mUpgradeProgress;

    private ProgressBar mUpgradeProgressbar;

    private int mLaunchActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_upgrade_activity);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.startViewStatistics(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.finishViewStatistics(this);
    }

    private void initData() {
        // Any value other than LAUNCH_MAIN_ACTIVITY, including a missing extra, leads to the login
        // screen.
        mLaunchActivity = getIntent().getIntExtra(EXTRA_INT_LAUNCH_ACTIVITY, LAUNCH_LOGIN_ACTIVITY);
        UpgradeOperations mUpgradeOperation = UpgradeOperations.getInstance(this);
        mUpgradeOperation.startUpgrade(new UpgradeOperations.IOperationListener() {

            @Override
            public void nextOperation() {
                // Stores true under this key before navigating, so the value is saved before the
                // activity finishes.
                PrefUtils.setBooleanPreferences(
                        DataUpgradeActivity.this,
                        "key_app_config_json",
                        "KeyUpgradeVersionv3.4.4g7",
                        true);
                startNextActivity();
            }

            @Override
            public void onProgress(final int progress) {
                // The views may only be touched on the UI thread, so the update is posted there
                // whatever thread UpgradeOperations reports from.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mUpgradeProgress.setText(String.format(getString(R.string.data_upgrade), progress));
                        mUpgradeProgressbar.setProgress(progress);
                    }
                });

            }
        });
    }

    private void startNextActivity() {
        Intent intent = null;
        if (mLaunchActivity == LAUNCH_MAIN_ACTIVITY) {
            intent = new Intent(this, PersonalMainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in the next screen
        // does not return here.
        finish();
    }

    private void initView() {
        mUpgradeProgress = (TextView) findViewById(R.id.upgrade_progress);
        mUpgradeProgressbar = (ProgressBar) findViewById(R.id.upgrade_progressBar);
        // With a max of 100, progress values act as percentages; for example, 45 fills 45% of the
        // bar.
        mUpgradeProgressbar.setMax(100);
        mUpgradeProgress.setText(String.format(getString(R.string.data_upgrade), 0));
    }

}
