/*
 * Confirmation page for a new task: it lists the entered field names and values and, on submit,
 * sends the task to the server. The intent carries two JSON strings. EXTRA_CREATE_TASK_ALIAS_VALUE
 * is parsed into a map only for display, and EXTRA_CREATE_TASK_ENTITY is sent to
 * RequestUtils.createTask exactly as received. Server code 0 opens a non-cancelable dialog whose
 * button returns to PersonalMainActivity with a reload flag. Other codes go to
 * OpenRequestUtils.errorCodeHint, and a transport failure shows a toast. finish releases both
 * dialogs.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CreatedFieldAdapter;
import com.bratavik.cmt.entity.ResultEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.OpenRequestUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.codehaus.jackson.type.TypeReference;

/**
 * 新建订单 信息确认页面
 */
public class TaskPreviewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TaskPreviewActivity";
	
	public static final String EXTRA_CREATE_TASK_ENTITY = "ExtraCreateTaskEntity";
    public static final String EXTRA_CREATE_TASK_ALIAS_VALUE = "ExtraCreateTaskAliasValue";

    private CreatedFieldAdapter mFieldAdapter;
    private Button mSubmit;
    private String mFieldsJson;
    private CustomAlertDialog mFinishDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_info);

        // initView must come first, because initData uses mSubmit and mFieldAdapter.
        initView();
        initData();
    }

    private void initData() {
        mFieldsJson = getIntent().getStringExtra(EXTRA_CREATE_TASK_ENTITY);
        String fieldsAliasJson = getIntent().getStringExtra(EXTRA_CREATE_TASK_ALIAS_VALUE);
        
        Map<String, String> fieldsKeyValue = null;
        try {
			// If parsing fails, the map stays null, so the list stays empty and submit stays
			// disabled.
			fieldsKeyValue = JsonUtils.parseToMap(fieldsAliasJson, new TypeReference<Map<String, String>>() { });
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException when parse fields to Map ", e);
		}
        
        mSubmit.setEnabled(fieldsKeyValue != null);
        
        if (fieldsKeyValue != null) {
            mFieldAdapter.setFields(fieldsKeyValue);
        }
    }

    private void initView() {
        ListView fieldListView = (ListView) findViewById(R.id.choice_list_view);
        
        mFieldAdapter = new CreatedFieldAdapter(this);
        fieldListView.setAdapter(mFieldAdapter);
        
        mSubmit = (Button) findViewById(R.id.info_submit);
        mSubmit.setOnClickListener(this);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.task_info);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_submit:	
			submit();
			break;
		}
	}
    
    private void submit() {
        // With no network or no field JSON, the tap does nothing and shows nothing.
        if (!Utility.isNetEnable(this) || TextUtils.isEmpty(mFieldsJson)) {
        	return;
        }

        // The loading dialog is dismissed in both callbacks and again in finish, so it does not
        // outlive the request or the screen.
        LoadingDialogManager.showLoadingDialog(this, getString(R.string.creating));
        RequestUtils.createTask(this, mFieldsJson, new BaseAsyncHttpHandler() {
            
            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onExtSuccess(statusCode, headers, response);
                
                LoadingDialogManager.dismissLoading();
                
                String respString = JsonHttpResponseHandler.getResponseString(
                		response, getCharset());
                try {
					ResultEntity resultEntity = JsonUtils.parse(respString, ResultEntity.class);
        			// Any code other than 0 is logged with the full response and passed to
        			// errorCodeHint with the "create fail" text as the fallback message.
        			if (resultEntity.getCode() == 0) {	//create success
        				createTaskSuccess();
        			} else {
                        LogUtils.e(TAG, respString);
                        
        				OpenRequestUtils.errorCodeHint(TaskPreviewActivity.this, 
        						resultEntity.getCode(), getString(R.string.create_fail));
        			}
				} catch (IOException e) {
					// A response that does not parse shows nothing beyond this log; the loading
					// dialog has already been dismissed.
					LogUtils.e(TAG, "got exception when parse json", e);
				}
            }
            
            @Override
            public void onExtFailure(int statusCode, Header[] headers,
                    byte[] errorResponse, Throwable e) {
                super.onExtFailure(statusCode, headers, errorResponse, e);
                
                LoadingDialogManager.dismissLoading();
                
                Utility.showToast(TaskPreviewActivity.this, R.string.network_invalid);
            }
        });
    }
    
    private void createTaskSuccess() {
        mFinishDialog = AlertDialogManager.showSingleBtnDialog(this, getString(R.string.create_success_hint),
    			new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startMainAct();
					}
				});
        // Because the dialog cannot be cancelled, its button, which goes to the main screen and
        // finishes this one, is the only way out.
        mFinishDialog.setCancelable(false);
    }
    
    private void startMainAct() {
        Intent intent = new Intent(this, PersonalMainActivity.class);
        // isReloadTask asks PersonalMainActivity to reload its task list so that the new task
        // appears.
        intent.putExtra("isReloadTask", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
    	super.finish();
    	// The finish dialog is dismissed and released here so it does not stay attached to a
    	// finished activity.
    	if (mFinishDialog != null) {
			mFinishDialog.dismiss();
			mFinishDialog = null;
		}
		LoadingDialogManager.dismissLoading();
    }
}
