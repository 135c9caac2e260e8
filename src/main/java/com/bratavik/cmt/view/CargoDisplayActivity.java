/*
 * Shows the cargo entries of one task in an expandable list. It reads a task id from the launching
 * intent and looks the task up through OrmDBUtil inside a DBAsyncTask. The task's cargo list is
 * copied into the adapter, and every group is expanded. In the title bar, the left button goes
 * back and the right button does nothing. The database helper is fetched lazily and cached in the
 * inherited mOrmDBHelper field.
 */
package com.bratavik.cmt.view;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CargoDisplayAdapter;
import com.bratavik.cmt.database.CargoInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.ui.BaseActivity;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Cargo information list page
 */
public class CargoDisplayActivity extends BaseActivity {

    /**
     * The intent extra key under which callers must put the task id as a String.
     */
    public static final String EXTRA_STR_TASK_ID = "ExtraTaskId";
    private static final String TAG = "CargoDisplayActivity";
    private ExpandableListView mCargoListView;
    private ArrayList<CargoInfo> mCargoInfos;
    private String mTaskId;
    private CargoDisplayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_display);
        // This is null when the extra is absent, in which case loadCargoInfo does nothing and the
        // list stays empty.
        mTaskId = getIntent().getStringExtra(EXTRA_STR_TASK_ID);
        mCargoListView = (ExpandableListView) findViewById(R.id.cargo_list);
        mAdapter = new CargoDisplayAdapter(this);
        mCargoListView.setAdapter(mAdapter);
        loadCargoInfo();
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.cargo_details);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    private void loadCargoInfo() {
        if (!TextUtils.isEmpty(mTaskId)) {
            new DBAsyncTask<TaskInfo>(new DBAsyncTask.IDBAsync<TaskInfo>() {

                @Override
                public TaskInfo execute() {
                    try {
                        if (getHelper() != null) {
                            return OrmDBUtil.getTaskInfoById(getHelper(), mTaskId);
                        }

                    } catch (SQLException exp) {
                        LogUtils.e(TAG, "get SQLException when loadTaskInfoFromDB", exp);
                    }
                    return null;
                }

                @Override
                public void executeFinish(TaskInfo data) {
                    if (null != data) {
                        // Copies the task's cargo collection into a new list, so the adapter and
                        // this activity hold a list separate from the TaskInfo field.
                        mCargoInfos = new ArrayList<CargoInfo>(data.mCargoInfo);
                        mAdapter.updateData(mCargoInfos);
                        // Expands each group index from 0 to size minus 1. For example, three
                        // cargo entries expand groups 0, 1 and 2, so every entry's children are
                        // visible at once.
                        for (int index = 0; index < mCargoInfos.size(); index++) {
                            mCargoListView.expandGroup(index);
                        }
                    }
                }
            }).execute();
        }

    }

    /**
     * Obtains the helper through OpenHelperManager on first use and caches it in mOrmDBHelper, so
     * later calls reuse the same instance.
     */
    private OrmLiteSqliteOpenHelper getHelper() {
        if (mOrmDBHelper == null) {
            mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }
}
