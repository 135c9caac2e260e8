/*
 * Collects free-text feedback and sends it to a server. A text watcher keeps the
 * remaining-character label and the submit button state in step with the editor; a submit click
 * disables the button, validates the text in checkData and, if valid, shows a wait dialog and
 * posts the text through RequestUtils. The handler parses the reply into a CheckResponseEntity:
 * code 0 clears the editor and shows a success dialog that ends the activity, anything else shows
 * an error toast. onFinish re-enables the button and dismisses the wait dialog that showWaitDialog
 * created.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/** 意见反馈界面Activity */
public class FeedBackActivity extends BaseActivity {

    /** 结果提示 */
    private static final String RESULT_CODE = "code";

    private static final String TAG = "FeedBackActivity";

    /** 最多可输入字符 */
    private static final int MAX_INPUT_TEXT_SIZE = 120;

    /** 反馈内容编辑框 */
    private EditText mContent;

    /** 可输入字数 */
    private TextView mCanInputTextSize;

    /** 提交按钮 */
    private Button mSubMitBtn;

    /** 对话框 */
    private Dialog mDialog;

    /** 输入的内容 */
    private String mInputContent;

    /** 可输入字数格式化文字 */
    private String mInputSizeFormat;

    /** 取消dialog需要延迟的时间 */
    private static final long CANCEL_DIALOG_DELAY = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // The title right button has no role here; titleRightBtnOnClick is empty to match.
        setRightBtnVisibility(View.GONE);
        // initData must run before the watcher set in setListener formats the count label with
        // mInputSizeFormat.
        initData();
        initView();
        setListener();
    }

    /** 初始化应用数据 */
    private void initData() {
        mInputSizeFormat = getResources().getString(R.string.feedback_can_input_text_size);
    }

    /** 初始化应用控件 */
    private void initView() {
        mContent = (EditText) findViewById(R.id.feedbackContent);
        mCanInputTextSize = (TextView) findViewById(R.id.inputTextSize);
        mSubMitBtn = (Button) findViewById(R.id.feedbackCommit);
    }

    /** 注册控件监听事件 */
    private void setListener() {
        mContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is the limit minus the current length, e.g. 20 characters give 100; it
                // goes below zero if the text exceeds 120.
                String inputTextSize = String.format(mInputSizeFormat, MAX_INPUT_TEXT_SIZE - s.length());
                mCanInputTextSize.setText(inputTextSize);
                // Any non-empty text, even only spaces, enables submit; checkData rejects
                // whitespace later.
                if (s.length() == 0) {
                    mSubMitBtn.setEnabled(false);
                } else {
                    mSubMitBtn.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSubMitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.eventStatistics(FeedBackActivity.this, "submit_feedback");
                // Disabled before sending to block repeat submits. onFinish re-enables it after a
                // request; an empty-text check re-enables it directly, and a whitespace check
                // clears the editor so the watcher keeps it disabled.
                mSubMitBtn.setEnabled(false);
                commitFeedBack();
            }
        });
    }

    /** 提交意见 */
    private void commitFeedBack() {
        if (checkData()) {
            showWaitDialog();
            RequestUtils.commitFeedBack(this, mInputContent, new BaseAsyncHttpHandler() {
                @Override
                public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onExtSuccess(statusCode, headers, responseBody);
                    // A null body counts as failure, as do a non-zero code and a parse error.
                    if (responseBody == null) {
                        showErrorToast();
                    } else {
                        String json;
                        try {
                            json = new String(responseBody);
                            CheckResponseEntity entiry = JsonUtils.parse(json, CheckResponseEntity.class);

                            if (entiry != null && entiry.getCode() == 0) {
                                mContent.setText("");
                                // The count label is reset to the full limit along with clearing
                                // the editor.
                                String str = String.format(mInputSizeFormat, MAX_INPUT_TEXT_SIZE);
                                mCanInputTextSize.setText(str);
                                showCommitSuccessDialog();
                            } else {
                                showErrorToast();
                            }
                        } catch (IOException e) {
                            LogUtils.e(TAG, "got IOException where commitFeedBack", e);
                            showErrorToast();
                        }
                    }
                }

                @Override
                public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onExtFailure(statusCode, headers, responseBody, error);
                    showErrorToast();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the button and wait dialog are
                    // restored either way; mDialog was set by showWaitDialog before the request.
                    mSubMitBtn.setEnabled(true);
                    mDialog.dismiss();
                }

            });
        }
    }

    /**
     * 检查输入是否合法
     * 
     * @return 输入是否合法
     * */
    private boolean checkData() {
        // Returns true only for text with a non-whitespace character. Empty text gives a toast and
        // re-enables submit; whitespace-only text, e.g. three spaces, gives a toast and clears the
        // editor.
        boolean checkState = false;
        // Stored in mInputContent, which commitFeedBack then sends untrimmed.
        mInputContent = mContent.getText().toString();
        if (TextUtils.isEmpty(mInputContent)) {
            Utility.showCustomerToast(this, getString(R.string.feedback_input_content_not_empty));
            mSubMitBtn.setEnabled(true);
        } else if (mInputContent.length() != 0 && mInputContent.trim().length() == 0) {
            Utility.showCustomerToast(this, getString(R.string.input_invalid_space));
            mContent.setText("");
        } else {
            checkState = true;
        }

        return checkState;
    }

    @Override
    protected String getCurrentTitleName() {
        return getResources().getString(R.string.feedback);
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }
    

    @Override
    protected void titleRightBtnOnClick() {
    }

    /**
     * 显示提交成功对话框
     */
    private void showCommitSuccessDialog() {
        // The success dialog ends either by the user, whose dismissal finishes the activity
        // through the dismiss listener, or after CANCEL_DIALOG_DELAY via the timer, which cancels
        // it and finishes.
        final Dialog commitSuccessDialog = AlertDialogManager.showFinishDialog(FeedBackActivity.this,
                getString(R.string.feedback_commit_success));
        commitSuccessDialog.setCancelable(true);
        // Skipped entirely when the activity is already finishing, so no timer is scheduled then.
        if (!isFinishing()) {
            commitSuccessDialog.show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread after 3000 ms and re-checks isFinishing,
                    // since the user may have closed the screen in the meantime.
                    if (!isFinishing() && commitSuccessDialog != null) {
                        commitSuccessDialog.cancel();
                        finish();
                    }
                }
            }, CANCEL_DIALOG_DELAY);

            commitSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    /** 显示错误提示 */
    private void showErrorToast() {
        String netErrorStr = getResources().getString(R.string.feedback_commit_error);
        Utility.showCustomerToast(FeedBackActivity.this, netErrorStr);
    }

    /** 显示等待对话框 */
    private void showWaitDialog() {
        // Assigned before the request starts so onFinish can dismiss it; it is shown only while
        // the activity is not finishing.
        mDialog = Utility.createLoadingDialog(FeedBackActivity.this,
                getResources().getString(R.string.commit_please_wait), false);
        if (!isFinishing() && mDialog != null) {
            mDialog.show();
        }
    }
}
