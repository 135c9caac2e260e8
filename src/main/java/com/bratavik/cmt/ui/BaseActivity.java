/*
 * Gives every subclass activity a custom title bar with a left button, a centred title and a right
 * button, shown as the support action bar's custom view. It also hands out one ORM helper per
 * activity and holds at most one loading dialog. Subclasses supply the title text and both button
 * actions through the abstract methods, and they adjust the bar only after super.onCreate, because
 * that is where the bar's views are created.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/** 带标题栏(左按钮、标题、右按钮)的Activity基类 */
public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Taken in onCreate and released in onDestroy; subclasses can use it anywhere between those
     * two calls.
     */
    protected OrmDBHelper mOrmDBHelper;

    private View mTitleBar;
    private TextView mTitleName;
    private Button mLeftBtn;
    private Button mRightBtn;
    private Dialog mInteractiveDialog;

    protected abstract String getCurrentTitleName();

    protected abstract void titleLeftBtnOnClick();

    protected abstract void titleRightBtnOnClick();

    protected abstract ActionBarActivity getContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views and the action bar are
        // built with it.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme());
        super.onCreate(savedInstanceState);
        // Each getHelper here is balanced by exactly one releaseHelper in onDestroy, guarded by
        // the null check there.
        mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        initTitleBar();
    }

    private void initTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        // The bar is inflated without a parent, so its size comes from the LayoutParams passed to
        // setCustomView below and not from the XML root.
        mTitleBar = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
        mTitleName = (TextView) mTitleBar.findViewById(R.id.title_name);
        mLeftBtn = (Button) mTitleBar.findViewById(R.id.title_left_btn);
        mRightBtn = (Button) mTitleBar.findViewById(R.id.title_right_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLeftBtnOnClick();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightBtnOnClick();
            }
        });
        // This calls the subclass's getCurrentTitleName from inside super.onCreate, before any
        // subclass code that follows super.onCreate has run, so that method must not depend on
        // such state.
        setTitleName();
        // With no support action bar (for example under a theme without one), the bar is built but
        // never attached. The setters below still work on it, but nothing they change is shown.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mTitleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open loading dialog so that it is not left attached to a window that is
        // being destroyed.
        canceInteractiveDialog();
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }
    }

    public void setTitleName() {
        mTitleName.setText(getCurrentTitleName());
    }

    public void setTitleName(String title) {
        mTitleName.setText(title);
    }

    public void setTitleRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setTitleRightBtnEnable(boolean enable) {
        mRightBtn.setEnabled(enable);
    }

    public void setRightBtnVisibility(int visibility) {
        mRightBtn.setVisibility(visibility);
    }

    public void setLeftBtnVisibility(int visibility) {
        mLeftBtn.setVisibility(visibility);
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);
    }

    public View getTitleRightButton() {
        return mRightBtn;
    }

    /** 用自定义控件替换标题文字 */
    public void setCustomTitleView(View view) {
        // With no size given, the custom view wraps its content.
        setCustomTitleView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCustomTitleView(View view, ViewGroup.LayoutParams params) {
        // The view is centred between the two buttons and the title text is hidden. Each call adds
        // one more view to the bar and leaves the earlier ones in place.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.title_left_btn);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.title_right_btn);
        mTitleName.setVisibility(View.GONE);
        ((ViewGroup) mTitleBar).addView(view, lp);
    }

    public void showInteractiveDialog(int resId, boolean cancelable) {
        // Any earlier dialog is dismissed first, so only the newest dialog is tracked and can
        // later be cancelled.
        canceInteractiveDialog();
        mInteractiveDialog = Utility.createLoadingDialog(this, getString(resId), cancelable);
        mInteractiveDialog.show();
    }

    public void canceInteractiveDialog() {
        // Dismisses only a dialog that is still showing, but always drops the reference so that
        // the next show starts fresh.
        if (mInteractiveDialog != null && mInteractiveDialog.isShowing()) {
            mInteractiveDialog.dismiss();
        }
        mInteractiveDialog = null;
    }
}
