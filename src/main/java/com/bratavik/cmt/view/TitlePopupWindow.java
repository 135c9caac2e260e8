/*
 * Wraps a drop-down menu with scan, search and select-time entries that all share the click
 * listener passed in, so the caller tells them apart by view id. show toggles the window under an
 * anchor view, and onSearchShowListener is told true just before it appears and false from
 * onDismiss whenever it closes.
 */
package com.bratavik.cmt.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bratavik.cmt.R;

/**
 * 把菜单的弹出框，抽象成一个类 title的弹出框
 * 
 */
public class TitlePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Activity mAct;
    private onSearchShowListener mSearchListener;
    private View.OnClickListener mOnClickListener;

    public interface onSearchShowListener {
        void showWindow(boolean isShown);
    }

    public TitlePopupWindow(Activity act, int width, int height, View.OnClickListener onClickListener,
            onSearchShowListener searchLister) {
        mAct = act;
        mOnClickListener = onClickListener;
        mSearchListener = searchLister;
        // Being focusable and outside-touchable, with the background set below, lets a tap outside
        // or the back key dismiss the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.title_popupwindow_anim);

        View contentView = LayoutInflater.from(act).inflate(R.layout.popupwindow_search, null);
        setContentView(contentView);
        initView(contentView);

        // Fully transparent background; the layout's own drawables give the visible look.
        ColorDrawable dw = new ColorDrawable(0X00000000);
        setBackgroundDrawable(dw);

        setOnDismissListener(this);
        update();
    }

    public TitlePopupWindow(Activity act, View.OnClickListener onClickListener,
            onSearchShowListener searchLister) {
        // Width comes from the search_popup_width dimension, and height wraps the content.
        this(act, (int) act.getResources().getDimension(R.dimen.search_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, onClickListener, searchLister);

    }

    /**
     * 初始化popopwindow中的控件
     * 
     * @param contentView
     */
    private void initView(View contentView) {
        contentView.findViewById(R.id.popup_scan).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.popup_search).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.popup_select_time).setOnClickListener(mOnClickListener);
    }

    /**
     * 设置菜单显示的位置
     * 
     * @param view
     */
    public void show(View view) {
        // A second call while the menu is open closes it, and onDismiss then reports false.
        if (isShowing()) {
            dismiss();
        } else {
            if (mSearchListener != null) {
                mSearchListener.showWindow(true);
            }
            showAsDropDown(view);
        }

    }

    @Override
    public void onDismiss() {
        if (mSearchListener != null) {
            mSearchListener.showWindow(false);
        }

    }
}
