/*
 * Text button with two looks, focus and normal. Callers set background resources, text colour ids
 * and an optional alpha beforehand, and setFocusState or setNormalState applies one of the two
 * sets. The current state is not tracked, so the last call wins.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratavik.cmt.R;

public class MsgCenterButton extends TextView {

    /**
     * Sentinel meaning no custom alpha has been set; any other value is applied to the background
     * drawable, where Drawable.setAlpha expects 0 to 255.
     */
    private static final int INVALID_ALPHA_VALUE = -1;

    private int mFocusBackgroudRes;

    private int mNormalBackgroudRes;

    private int mCustomAlpha = INVALID_ALPHA_VALUE;

    private int mTextNormalColorId;

    private int mTextFocusColorId;

    public MsgCenterButton(Context context) {
        super(context);
    }

    public MsgCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusState() {
        this.setBackgroundResource(mFocusBackgroudRes);

        // The alpha is applied after setBackgroundResource because it belongs to the drawable just
        // set.
        if (mCustomAlpha != INVALID_ALPHA_VALUE) {
            getBackground().setAlpha(mCustomAlpha);
        }

        // A colour id of 0 means unset; white is then stored as the focus colour and black as the
        // normal one, and a later setter call still overrides it.
        if (mTextFocusColorId == 0) {
            mTextFocusColorId = R.color.white;
        }
        this.setTextColor(getContext().getResources().getColor(
                mTextFocusColorId));
    }

    public void setNormalState() {
        this.setBackgroundResource(mNormalBackgroudRes);

        if (mCustomAlpha != INVALID_ALPHA_VALUE) {
            getBackground().setAlpha(mCustomAlpha);
        }

        if (mTextNormalColorId == 0) {
            mTextNormalColorId = R.color.black;
        }
        this.setTextColor(getContext().getResources().getColor(
                mTextNormalColorId));
    }

    public void setFocusBackgroudRes(int focusBackgroudRes) {
        this.mFocusBackgroudRes = focusBackgroudRes;
    }

    public void setNormalBackgroudRes(int normalBackgroudRes) {
        this.mNormalBackgroudRes = normalBackgroudRes;
    }

    public int getmCustomAlpha() {
        return mCustomAlpha;
    }

    public void setmCustomAlpha(int mCustomAlpha) {
        this.mCustomAlpha = mCustomAlpha;
    }

    public void setmTextNormalColorId(int mTextNormalColorId) {
        this.mTextNormalColorId = mTextNormalColorId;
    }

    public void setmTextFocusColorId(int mTextFocusColorId) {
        this.mTextFocusColorId = mTextFocusColorId;
    }

}
