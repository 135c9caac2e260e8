/*
 * Shows one locally stored task as a read-only list of label/value rows, with a header that links
 * to the task's upload queue and cargo sign screen. onCreate builds the views and then reads
 * intent extras. getTaskInfo loads the TaskInfo and the project's field configs from the local
 * database. getTaskDetails turns each config into a row in a single group, and updateView binds
 * that group to the adapter and expands it. mTaskInfo, mFieldsConfigs, mTaskStatusCode and
 * mTaskDetailDisplayGroups are shared by these steps. When the upload queue returns RESULT_OK,
 * updateTaskInfo re-reads the record and rebuilds the rows only if the record has moved forward.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.TaskDetailsAdapter;
import com.bratavik.cmt.database.FieldsConfig;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.TaskDetailDisplayGroup;
import com.bratavik.cmt.entity.TaskDetailsDisplay;
import com.bratavik.cmt.entity.TaskDetailsInfoEntity;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CargoDisplayActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务详细信息
 * */
public class TaskDetailsActivity extends BaseActivity {

    private static final String TAG = "TaskDetailsActivity";
    
    /**
     * When this extra is true, both header links (upload queue and sign) are hidden.
     */
    public static final String EXTRA_BOOL_FROM_UPLOAD = "startFromUpload";

    private static final int COLUMN_SIZE = 8;

    private static final int TEXT_LENGTH = 2;

    private static final String TASK_TYPE = "trunk";
    
    private TextView mShowEvent;

    private List<TaskDetailsDisplay> mTaskViewData;

    private TaskDetailsInfoEntity mTaskDetailsInfoEntity;

    private List<TaskDetailDisplayGroup> mTaskDetailDisplayGroups;

    private ExpandableListView mExpandableList;

    private TaskDetailsAdapter mAdapter;

    private TextView mShowSign;

    private String mEndPoint;

    private String mStartPoint;

    private View mHeader;

    private TextView mProjectTv;

    private List<FieldsConfig> mFieldsConfigs;

    private String mTaskId;

    /**
     * Starts from the "taskStatus" extra (default 0) and is overwritten with the stored record's
     * current status once it loads; onBackPressed compares it with 5000.
     */
    private int mTaskStatusCode;

    /**
     * Read from the "receivePush" extra; combined with status 5000 it makes back navigation open
     * PersonalMainActivity first.
     */
    private boolean isBaiduPush = false;

    private TaskInfo mTaskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_details_activity);
        setRightBtnVisibility(View.GONE);
        // initView must run before initData, because getTaskInfo writes to mShowEvent and mHeader
        // and initData writes to mProjectTv.
        initView();
        initData();
    }

    private void initView() {
        mHeader = LayoutInflater.from(TaskDetailsActivity.this)
                .inflate(R.layout.task_details_header, null);
        mProjectTv = (TextView)mHeader.findViewById(R.id.project_name);
        mExpandableList = (ExpandableListView)findViewById(R.id.task_details_list);
        mExpandableList.setClickable(false);
        View footView = LayoutInflater.from(TaskDetailsActivity.this).inflate(
                R.layout.list_footer, null);
        mExpandableList.addFooterView(footView);

        mShowEvent = (TextView)mHeader.findViewById(R.id.show_event);
        mShowSign = (TextView)mHeader.findViewById(R.id.show_sign);
        
        // Hiding the links here leaves their click listeners set, but hidden views cannot be
        // tapped.
        if (getIntent().getBooleanExtra(EXTRA_BOOL_FROM_UPLOAD, false)) {
        	mShowEvent.setVisibility(View.GONE);
        	mShowSign.setVisibility(View.GONE);
        }
        
        mShowEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUploadQueueActivity();
            }
        });

        mShowSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSignActivity();
            }
        });
    }

    private void startSignActivity() {
        Intent intent = new Intent(TaskDetailsActivity.this,
                CargoDisplayActivity.class);
        intent.putExtra("ExtraTaskId", mTaskId);
        startActivity(intent);
    }

    private void startUploadQueueActivity() {
        Intent intent = new Intent(TaskDetailsActivity.this,
                MyUploadQueueActivity.class);
        intent.putExtra("reportType", 0);
        intent.putExtra("KeyTaskId", mTaskId);
        intent.putExtra("startFromTaskDetail", true);
        // Request code 0 is not checked in onActivityResult; any RESULT_OK from any started
        // activity triggers a reload.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            updateTaskInfo();
        }
    }

    private void initData() {
        mTaskDetailDisplayGroups = new ArrayList<TaskDetailDisplayGroup>();
        mTaskId = getIntent().getStringExtra("KeyTaskId");
        mTaskStatusCode = getIntent().getIntExtra("taskStatus", 0);
        isBaiduPush = getIntent().getBooleanExtra("receivePush", false);
        mAdapter = new TaskDetailsAdapter(this);
        
        // Loads the record, adds the header, builds the rows and binds the list, all
        // synchronously. If no record is found, mTaskInfo stays null, no adapter is set and no
        // toast is shown.
        getTaskInfo();
        
        if (mTaskInfo != null) {
            TaskConfigGroup configGroup = null;
        	try {
        		// If this query throws, configGroup stays null, and a task with a nonzero project
        		// code gets a null project name.
        		configGroup = OrmDBUtil.queryTaskConfigGroupBy(mOrmDBHelper, mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());
        	} catch (SQLException e) {
        		LogUtils.e(TAG, "catch exception when initData", e);
        	}
        	
        	String projectName = null;
        	// Project code 0 uses the app name instead of a configured project name.
        	if (mTaskInfo != null && mTaskInfo.getProjectCode() == 0) {
        		projectName = getString(R.string.app_name);
        	} else if (configGroup != null) {
        		projectName = configGroup.getProjectName();
        	}
            mProjectTv.setText(projectName);
        }
    }

    private void addHeadrerView() {
        if (mTaskInfo != null) {
            mStartPoint = mTaskInfo.getStartPoint();
            mEndPoint = mTaskInfo.getEndPoint();
            
            // The header is added here, before getTaskDetails reaches setAdapter in updateView.
            // ListView before API 19 rejects headers added after an adapter is set. updateTaskInfo
            // does not call this, so the header is added only once.
            mExpandableList.addHeaderView(mHeader);
        }
    }

    private void updateView() {
        if (mTaskDetailDisplayGroups != null && !mTaskDetailDisplayGroups.isEmpty()) {
            // The adapter is set again on every rebuild, so the list shows the newly cleared and
            // refilled groups.
            mExpandableList.setAdapter(mAdapter);
            mAdapter.setData(mTaskDetailDisplayGroups);
            mAdapter.notifyDataSetChanged();
            // Every group is expanded, and the click listener below returns true to consume group
            // clicks, so groups cannot be collapsed.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mExpandableList.expandGroup(i);
            }
        } else {
            Utility.showCustomerToast(this, getString(R.string.login_bad_net));
        }

        mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
        
		// mTaskInfo is non-null here because getTaskDetails returns before calling this method
		// when it is null. The sign link is enabled only when the task has at least one cargo
		// entry; otherwise it is disabled and greyed with the theme's colour.
		boolean disabled = mTaskInfo.mCargoInfo == null
				|| mTaskInfo.mCargoInfo.size() == 0;
		mShowSign.setEnabled(!disabled);

		if (disabled) {
			mShowSign
					.setTextColor(getResources().getColor(
							ThemeManager.getInstance(this).isDayModel() ? R.color.c6_d
									: R.color.c6_n));
		} else {
			mShowSign
					.setTextColor(getResources().getColor(
							ThemeManager.getInstance(this).isDayModel() ? R.color.c1_d1
									: R.color.c1_n1));
		}
    }

    /**
     * 从DB 加载TaskInfo
     */
    public void getTaskInfo() {
    	TaskInfo taskInfo = null;
    	try {
			taskInfo = OrmDBUtil.getTaskInfoById(mOrmDBHelper, mTaskId);
		} catch (SQLException e) {
			LogUtils.e(TAG, "get SQLException when loadTaskInfoFromDB", e);
		}
    	
        if (taskInfo != null) {
            mTaskInfo = taskInfo;
            
            // Status 1000 disables the upload-queue link and greys its text.
            if (mTaskInfo.getCurrStatus() == 1000) {
            	mShowEvent.setEnabled(false);
            	mShowEvent.setTextColor(getResources().getColor(
            			ThemeManager.getInstance(this).isDayModel() ? R.color.c6_d : R.color.c6_n));
            }
            
            mTaskStatusCode = mTaskInfo.getCurrStatus();
            
            //读取配置数据
            try {
            	// If this fails, mFieldsConfigs stays null (or keeps an earlier value), and
            	// getTaskDetails then returns without building or showing any rows.
            	mFieldsConfigs = OrmDBUtil.queryFieldConfigs(mOrmDBHelper, mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());
            } catch (SQLException e) {
            	LogUtils.e(TAG, "got SQLException when queryFieldConfigs", e);
            }
            
            addHeadrerView();
            getTaskDetails();
        }
    }

    /**
     * 更新TaskInfo
     */
    private void updateTaskInfo() {
    	TaskInfo taskInfo = null;
    	try {
			taskInfo = OrmDBUtil.getTaskInfoById(mOrmDBHelper, mTaskId);
		} catch (SQLException e) {
			LogUtils.e(TAG, "get SQLException when loadTaskInfoFromDB", e);
		}
    	
        if (taskInfo == null) 
        	return;

        // The view is rebuilt only if the stored record is newer: either its status time, as
        // parsed by TimeUtils.str2Long, is later, or its status code is higher. For example, 2000
        // in memory and 3000 in the database triggers a rebuild, while equal values leave the
        // screen as it is. setResult(RESULT_OK) tells the caller that the task changed.
        if (mTaskInfo != null 
        		&& (TimeUtils.str2Long(taskInfo.getStatusTime()) > TimeUtils.str2Long(mTaskInfo.getStatusTime())
        				|| taskInfo.getCurrStatus() > mTaskInfo.getCurrStatus())) {
        	setResult(RESULT_OK);
        	
            mTaskInfo = taskInfo;

            if (mTaskInfo.getCurrStatus() == 1000) {
            	mShowEvent.setEnabled(false);
            	// On this path the link's background is swapped, whereas getTaskInfo changes its
            	// text colour.
            	mShowEvent.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() 
                		? R.drawable.btn_common_disable : R.drawable.ngt_btn_common_disable);
            }
            mTaskStatusCode = mTaskInfo.getCurrStatus();
            
            // Clearing is required because getTaskDetails appends a new group; without it, the
            // rebuilt rows would show as a second group below the old one.
            mTaskDetailDisplayGroups.clear();
            getTaskDetails();
        }
    }

    private void getTaskDetails() {
        // mTaskViewData collects only the rows from the general branch further down. itemList
        // collects every row, in config order, for display.
        mTaskViewData = new ArrayList<TaskDetailsDisplay>();
        List<TaskDetailsDisplay> itemList = new ArrayList<TaskDetailsDisplay>();
        
        if (mFieldsConfigs == null || mTaskInfo == null) 
        	return;
        
        for (FieldsConfig fieldsConfig : mFieldsConfigs) {
            TaskDetailsDisplay taskDetailsDisplay = new TaskDetailsDisplay();
            
            String field = fieldsConfig.getField();
			String fieldValue;
            // For these six fixed fields, an empty value shows the "nothing" placeholder and
            // tasktime is reformatted as date and minutes. currstatus shows the configured status
            // text for mTaskStatusCode rather than the raw value, and if that text is empty the
            // row keeps no content. These rows are added to itemList only.
            if ("taskcode".equals(field) || "orgcode".equals(field)
            		|| "tasktime".equals(field) || "currstatus".equals(field)
            		 || "donetype".equals(field)|| "postmanname".equals(field)) {
    			fieldValue = mTaskInfo.get(field);
            	
            	if (TextUtils.isEmpty(fieldValue)) {
            		fieldValue = getString(R.string.nothing);
            	}
            	
            	if ("tasktime".equals(field)) {
            		fieldValue = TimeUtils.getDate(TimeUtils.SDF_YMDHM, fieldValue);
            	}
            	
            	if ("currstatus".equals(field)) {
            		String currStatus = getTaskStatus(mTaskStatusCode, mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());
            		if (!TextUtils.isEmpty(currStatus)) {
            			taskDetailsDisplay.setContent(currStatus);
            		}
            	} else {
            		taskDetailsDisplay.setContent(fieldValue);
            	}

            	taskDetailsDisplay.setLabel(fieldsConfig.getAlias());
            	itemList.add(taskDetailsDisplay);
            	continue;
            }
            
			fieldValue = mTaskInfo.get(field);
			
			// The reformat applies only when TimeUtils.isValidDate accepts the value.
			if ("activetime".equals(field) || "arrivetime".equals(field)
					|| "endtime".equals(field) || "starttime".equals(field)
					|| "totaltime".equals(field) || "synctime".equals(field)) {
				// A valid time value is reformatted; any other value becomes null and so shows
				// the placeholder.
				if (!TextUtils.isEmpty(fieldValue)
						&& TimeUtils.isValidDate(fieldValue)) {
					fieldValue = TimeUtils.getDate(TimeUtils.SDF_YMDHM, fieldValue);
				} else {
					fieldValue = null;
				}
			}
			
			if (TextUtils.isEmpty(fieldValue)) {
			    fieldValue = getString(R.string.nothing);
			}
            
			// For car_buses and sort, a numeric value of 0 shows an empty cell instead of the
			// placeholder or the raw value.
			if ("car_buses".equals(field) && mTaskInfo.getCarUses() == 0) {
				fieldValue = "";
			}
			if ("sort".equals(field) && mTaskInfo.getSort() == 0) {
				fieldValue = "";
			}
			
			taskDetailsDisplay.setLabel(fieldsConfig.getAlias());
            taskDetailsDisplay.setContent(fieldValue);
            
            mTaskViewData.add(taskDetailsDisplay);
            itemList.add(taskDetailsDisplay);
        }
        
        // All rows go into one group with no title.
        TaskDetailDisplayGroup detailDisplayGroup = new TaskDetailDisplayGroup();
        detailDisplayGroup.setList(itemList);

        mTaskDetailDisplayGroups.add(detailDisplayGroup);
        updateView();
    }

    /**
     * Returns the "deny reviewing" text when the task's resetting flag is 1, no matter what the
     * config says. Otherwise it returns the configured text for the status code, or null when no
     * config matches. The query runs first, so an SQLException yields null even for a resetting
     * task.
     */
    private String getTaskStatus(int statusCode, int projectCode, String taskType, String orgRoot) {
    	TaskStatusConfig config = null;
    	try {
    		config = OrmDBUtil.queryStatusConfigByCode(mOrmDBHelper, statusCode, projectCode, taskType, orgRoot);
    		if (mTaskInfo.getResetting() == 1) {
    			return getString(R.string.deny_reviewing);
    		}
    		
    		if (config != null) {
    			return config.getStatusText();
    		}
    	} catch (SQLException e) {
    		LogUtils.e(TAG, "got SQLException where getTaskStatus", e);
    	}
    	
		return null;
    }
    
    private void initItem() {
        List<TaskDetailsDisplay> childs = null;
        for (int i = 0; i < mTaskViewData.size(); i++) {
            if (i % COLUMN_SIZE == 0) {
                childs = new ArrayList<TaskDetailsDisplay>();
            }
            childs.add(mTaskViewData.get(i));
            if (i % COLUMN_SIZE == 0) {
                TaskDetailDisplayGroup taskDetailDisplayGroup = new TaskDetailDisplayGroup();
                if (i == 0) {
                    taskDetailDisplayGroup
                            .setTitle(getStringData(R.string.trunk_detail_label));
                }
                taskDetailDisplayGroup.setList(childs);
                mTaskDetailDisplayGroups.add(taskDetailDisplayGroup);
            }
        }
    }

    @Override
    protected String getCurrentTitleName() {
        return getStringData(R.string.trunk_detail_label);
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

    public String getStringData(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onBackPressed() {
        // A task at status 5000 opened from a push clears the stack back to PersonalMainActivity,
        // and the normal back handling then closes this screen.
        if (mTaskStatusCode == 5000
                && isBaiduPush) {
            Intent intent = new Intent(this, PersonalMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
