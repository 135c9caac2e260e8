/*
 * An alert dialog with a title, a message area that a custom view can replace, and either a
 * left/right button pair or a single button. The day or night style is chosen from ThemeManager at
 * construction, and the layout is set right away, so every setter works before show. All clicks go
 * through one onClick. It calls the matching DialogInterface listener with a private id and then
 * cancels the dialog. Only the right button can be told to keep the dialog open. Taps on the top
 * and bottom offset areas cancel the dialog only when it is cancelable.
 */
package com.bratavik.cmt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;

/**
 * Customize alert dialog
 * 
 */

public class CustomAlertDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView mTitle;

    private TextView mContent;

    private TextView mLeftBtn;

    private TextView mRightBtn;

    private Button mSinglebtn;

    private RelativeLayout mContentView;

    private View mDialogView;

    /**
     * Each of these listeners may be null, in which case the click only cancels, or is held for
     * the right button.
     */
    private DialogInterface.OnClickListener mLeftListener;

    private DialogInterface.OnClickListener mRightListener;

    private DialogInterface.OnClickListener mSingleListener;

    /**
     * Listeners receive these values as which: 0 for left, 1 for right, 2 for single. They differ
     * from the DialogInterface.BUTTON_* constants.
     */
    private static final int LEFT_BUTTON_ID = 0x00;

    private static final int RIGHT_BUTTON_ID = 0x01;

    private static final int SINGLE_BUTTON_ID = 0x02;

    /**
     * Kept in step with Dialog's cancelable state through the setCancelable override, so onClick
     * can decide whether offset taps cancel.
     */
    private boolean mCancelable = true;
    private boolean mIsHold = false;

    public CustomAlertDialog(Context context, boolean cancelable) {
        // The style is picked once, here; a later day/night switch does not restyle an existing
        // dialog.
        super(context, ThemeManager.getInstance(context).isDayModel() ? R.style.alert_dialog
                : R.style.alert_dialog_night);
        init(context);
        // This goes through the override below, so mCancelable matches the flag passed in.
        setCancelable(cancelable);
    }

    public CustomAlertDialog(Context context) {
        this(context, true);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    private void init(Context context) {
        // The content is set during construction, so the lookups below and every later setter find
        // their views immediately.
        setContentView(R.layout.custom_dialog_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mLeftBtn = (TextView) findViewById(R.id.left);
        mRightBtn = (TextView) findViewById(R.id.right);
        mSinglebtn = (Button) findViewById(R.id.single);
        mContentView = (RelativeLayout) findViewById(R.id.content_view);
        mDialogView = findViewById(R.id.dialog_bg);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mSinglebtn.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        // The offset areas are made clickable so that onClick can treat taps there as cancel
        // requests, depending on mCancelable.
        findViewById(R.id.top_offset).setOnClickListener(this);
        findViewById(R.id.bottom_offset).setOnClickListener(this);
    }

    /**
     * add the widget need custom
     * 
     * @param view
     */
    public void setMessageContentView(View view) {
        // Clears the area first so it holds at most one child; getContentView relies on this by
        // reading child 0.
        mContentView.removeAllViews();
        mContentView.addView(view);
    }

    /**
     * setMessageContentView the view need layout format
     * 
     * @param viewId
     */
    public void setMessageContentView(int viewId) {
        mContentView.removeAllViews();
        // Inflating with a null parent means the root's own layout_* attributes are not applied.
        View view = View.inflate(getContext(), viewId, null);
        mContentView.addView(view);
    }

    /**
     * get current content view
     * 
     * @return
     */
    public View getContentView() {
        // Returns null when no custom view has been added, since getChildAt returns null for an
        // index out of range.
        return mContentView.getChildAt(0);
    }

    /**
     * set title visibility
     * 
     * @param visiblity
     */
    public void setTitleVisibility(int visiblity) {
        mTitle.setVisibility(visiblity);
        // The line under the title follows the title's visibility.
        findViewById(R.id.title_split_line).setVisibility(visiblity);
    }

    public void setMessage(int resId) {
        // An id of 0 or below is ignored, and the current text stays.
        if (resId > 0) {
            mContent.setText(resId);
        }
    }

    public void setMessage(String msg) {
        mContent.setText(msg);
    }

    @Override
    public void setTitle(int resId) {
        if (resId > 0) {
            mTitle.setText(resId);
        }
    }

    public void setTitleBackgroud(int resId) {
        mTitle.setBackgroundResource(resId);
    }

    public void setSingleBtnBg(int res) {
        mSinglebtn.setBackgroundResource(res);
    }

    public void setSingleBtnTextColor(int res) {
        // Despite the parameter name, setTextColor takes a color value, not a resource id.
        mSinglebtn.setTextColor(res);
    }

    /**
     * set the single confirm button
     * 
     * @param layoutParams
     */
    public void setSingleButtonLayout(LinearLayout.LayoutParams layoutParams) {
        mSinglebtn.setLayoutParams(layoutParams);
    }

    /**
     * set title text via String
     * 
     * @param title
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftText(int resId) {
        if (resId > 0) {
            mLeftBtn.setText(resId);
        }
    }

    public void setRightText(int resId) {
        if (resId > 0) {
            mRightBtn.setText(resId);
        }
    }

    public void setSingleText(int resId) {
        if (resId > 0) {
            mSinglebtn.setText(resId);
        }
    }

    public void setBtnSpliteLineVisible(int visible) {
        findViewById(R.id.split_line).setVisibility(visible);
    }

    /**
     * set content view background Resource
     * 
     * @param resId
     */
    public void setContentBackground(int resId) {
        mContentView.setBackgroundResource(resId);
    }

    /**
     * set the visiblity of single button
     * 
     * @param visibility VISIBLE, the single button is shown; otherwise only
     *            the left and right buttons are shown
     */
    public void setSingleVisible(int visibility) {

        mSinglebtn.setVisibility(visibility);
        // With VISIBLE, the single button shows and the pair row and its split line are hidden;
        // any other value hides the single button and shows the pair row and the split line.
        findViewById(R.id.btn_item).setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.split_line).setVisibility(visibility != View.VISIBLE ? View.VISIBLE : View.GONE);

    }

    /**
     * no button
     */
    public void setNoButton() {
        findViewById(R.id.btn_item).setVisibility(View.GONE);
        findViewById(R.id.split_line).setVisibility(View.GONE);
        findViewById(R.id.title_split_line).setVisibility(View.VISIBLE);
        // Converts 3 dp to pixels for the bottom padding, which replaces any padding the content
        // area had.
        int margin = Utility.dip2px(getContext(), 3);
        mContentView.setPadding(0, 0, 0, margin);
        mTitle.setBackgroundResource(R.color.transparent);
        mContentView.setBackgroundResource(R.color.transparent);
        // The dialog gets a rounded background for the current mode, while the title and content
        // become transparent.
        mDialogView.setBackgroundResource(ThemeManager.getInstance(getContext()).isDayModel() ? R.drawable.radius_bg_day
                : R.drawable.radius_bg_night);
    }

    /**
     * set button item visible
     */
    public void setButtonItemVisible() {
        // Restores the button row and the split lines and applies the same backgrounds as
        // setNoButton. It does not undo the bottom padding that setNoButton added.
        findViewById(R.id.btn_item).setVisibility(View.VISIBLE);
        findViewById(R.id.split_line).setVisibility(View.VISIBLE);
        findViewById(R.id.title_split_line).setVisibility(View.VISIBLE);
        mTitle.setBackgroundResource(R.color.transparent);
        mContentView.setBackgroundResource(R.color.transparent);
        mDialogView.setBackgroundResource(ThemeManager.getInstance(getContext()).isDayModel() ? R.drawable.radius_bg_day
                : R.drawable.radius_bg_night);
    }

    public void setOnRightListener(DialogInterface.OnClickListener listener) {
        mRightListener = listener;
    }

    /**
     * set confirm mode display
     * 
     * @param msgId message id,such R.string.loading
     */
    public void setConfirmMode(int msgId) {
        // The id is resolved immediately, so an unknown id throws Resources.NotFoundException
        // here.
        setConfirmMode(mContent.getResources().getString(msgId));
    }

    /**
     * set confirm mode display
     * 
     * @param msg
     */
    public void setConfirmMode(String msg) {
        setMessage(msg);
        setTitleVisibility(View.GONE);
        // Compares the current theme with the day theme exactly, so any other theme gets the black
        // background.
        if (ThemeManager.getInstance(getContext()).getCurrentTheme() == R.style.Theme_cmt_day) {
            mContentView.setBackgroundResource(R.drawable.popup_titlebar_bg_white);
        } else {
            mContentView.setBackgroundResource(R.drawable.popup_titlebar_bg_black);
        }
    }

    public void setOnLeftListener(DialogInterface.OnClickListener listener) {
        mLeftListener = listener;
    }

    public void setOnSingleListener(DialogInterface.OnClickListener listener) {
        mSingleListener = listener;
    }

    public void hideLeftBtn() {
        mLeftBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if (mLeftListener != null) {
                    // The left button always cancels after its listener runs.
                    mLeftListener.onClick(this, LEFT_BUTTON_ID);
                }
                cancel();
                break;

            case R.id.right:
                if (mRightListener != null) {
                    mRightListener.onClick(this, RIGHT_BUTTON_ID);
                }
                // The right button cancels only when hold is off; see isCancel.
                isCancel();
                break;
            case R.id.bottom_offset:
            case R.id.top_offset:
                // An offset tap is ignored when the dialog was made non-cancelable.
                if (mCancelable) {
                    cancel();
                }
                break;

            case R.id.single:
                if (mSingleListener != null) {
                    mSingleListener.onClick(this, SINGLE_BUTTON_ID);
                }
                // Like the left button, the single button always cancels.
                cancel();
                break;

            default:
                cancel();
                break;
        }
    }
    
    /**
     * Cancels unless setHoldAfterClick(true) was called; only the right button goes through here.
     */
    private void isCancel(){
        if (!mIsHold) { cancel(); }
    }
    
    /**
     * 点击按钮后是否挂起
     * 
     * @param isHold
     *            默认false ,如果为true,则点击按钮后不会挂断
     */
    public void setHoldAfterClick(boolean isHold) {
        // Only the right button checks this flag; left, single and offset clicks still cancel.
        this.mIsHold = isHold;
    }

    /**
     * set left button text color
     * 
     * @param color
     */
    public void setLeftButtonTextColor(int color) {
        mLeftBtn.setTextColor(color);
    }

    /**
     * set right button text color
     * 
     * @param color
     */
    public void setRightButtonTextColor(int color) {
        mRightBtn.setTextColor(color);
    }
    
    /**
     * left button enable
     * 
     * @param enable
     *            true,if the left button can click,otherwise,false
     */
    public void setLeftbuttonEnable(boolean enable) {
        mLeftBtn.setEnabled(enable);
    }

    /**
     * right button enable
     * 
     * @param enable
     *            true,if the right button can click,otherwise,false
     */
    public void setRightButtonEnable(boolean enable) {
        mRightBtn.setEnabled(enable);
    }

    public TextView getContentTextView() {
        return mContent;
    }

    public TextView getTitleTextView() {
        return mTitle;
    }
}
