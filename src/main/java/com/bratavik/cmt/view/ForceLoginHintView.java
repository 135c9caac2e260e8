/*
 * Content view for a verification-code login prompt. It inflates a layout with a code input field
 * and a send-code button, and exposes the entered text and the button to the caller, who supplies
 * the button's click handling.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;

public class ForceLoginHintView extends LinearLayout {

    private EditText mVerifyCodeInput;
    private TextView mGetCodeBtn;
    private View mSubView;

    public ForceLoginHintView(Context context) {
        // Delegates to the two-argument constructor with no attributes, then inflates and adds the
        // sub-layout; the two-argument constructor by itself only calls the superclass.
        this(context, null);

        mSubView = LayoutInflater.from(context).inflate(
                R.layout.force_login_dialog_view, null);
        mVerifyCodeInput = (EditText) mSubView
                .findViewById(R.id.input_verify_code);
        mGetCodeBtn = (TextView) mSubView.findViewById(R.id.send_btn);
        addView(mSubView);
    }

    public ForceLoginHintView(Context context, AttributeSet set) {
        super(context, set);
    }

    public void setGetCodeBtnClickListener(OnClickListener onClickListener) {
        mGetCodeBtn.setOnClickListener(onClickListener);
    }

    public String getVerifyCode() {
        // Returns the field's current text exactly as entered, without trimming.
        return mVerifyCodeInput.getText().toString();
    }

    public TextView getCodeBtn() {
        return mGetCodeBtn;
    }
}
