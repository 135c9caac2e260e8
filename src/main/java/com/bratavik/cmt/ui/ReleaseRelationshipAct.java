/*
 * Shows the organisation the user currently serves and lets them leave it by switching the org
 * root to the fixed code "200M6Y". The release button is disabled whenever that code is already
 * the root, both at start and after each switch. Confirming the dialog clears the stored config
 * MD5s for the old root, asks TaskNetUtils to switch, and refreshes the view on success.
 */
package com.bratavik.cmt.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.net.TaskNetUtils;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.Utility;

public class ReleaseRelationshipAct extends BaseActivity implements View.OnClickListener {

    private TextView mOrgName;

    private Button mReleaseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_relationship);
        initView();
    }

    private void initView() {
        setRightBtnVisibility(View.GONE);
        mReleaseBtn = (Button) findViewById(R.id.release_relationship);
        mReleaseBtn.setOnClickListener(this);
        // Disabled when the root already equals "200M6Y", the code this screen switches to.
        mReleaseBtn.setEnabled(!"200M6Y".equals(EntityManager.getOrgRoot(this)));
        mOrgName = (TextView) findViewById(R.id.orgName);
        mOrgName.setText(EntityManager.getUser(ReleaseRelationshipAct.this).getOrgName());
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.serve_to);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {
        // 暂时不处理
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.release_relationship:
                // The click itself releases nothing; releaseRelation runs only from the confirming
                // button's listener.
                AlertDialogManager.showDoubleBtnDialog(this, getString(R.string.release_serivce),
                        getString(R.string.release_service_hint), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                releaseRelation();
                            }
                        }, 3);
                break;
            default:
                break;
        }
    }

    private void releaseRelation() {
        // Without network the method does nothing, and no loading dialog is shown.
        if (Utility.isNetEnable(ReleaseRelationshipAct.this)) {
            LoadingDialogManager.showLoadingDialog(this, getString(R.string.load), false);
            // Clearing happens before the switch request, while getOrgRoot still returns the old
            // root, so the cleared keys are the old root's.
            PrefUtils.setStringPreferences(this, "cmt_prefs",
                    "task_config_md5" + EntityManager.getOrgRoot(this), "");
            EventConfigManager.setMd5(this, "", EntityManager.getOrgRoot(this));
            TaskNetUtils.switchOrgRoot(this, "200M6Y", 1, new TaskNetUtils.OnNetOperateListener() {
                @Override
                public void onOperateFinish(int finishType) {
                    // The loading dialog is dismissed on every outcome, before the result is
                    // checked.
                    LoadingDialogManager.dismissLoading();
                    // finish types 6, 1 and 3 mean the switch failed
                    if (finishType == 6 || finishType == 1 || finishType == 3) {
                        Utility.showToast(ReleaseRelationshipAct.this, getString(R.string.activate_fail));
                    } else {
                        updateView();
                    }
                }
            });
        }
    }

    /**
     * Re-reads the user and root after a successful switch, so the name and button state reflect
     * the new organisation.
     */
    private void updateView() {
        mOrgName.setText(EntityManager.getUser(ReleaseRelationshipAct.this).getOrgName());
        mReleaseBtn.setEnabled(!"200M6Y".equals(EntityManager.getOrgRoot(this)));
    }

}
