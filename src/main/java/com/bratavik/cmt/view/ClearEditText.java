/*
 * A compound input view that wraps an EditText and a delete button. A text watcher forwards each
 * change to an optional listener and shows the delete button only while the text is non-empty.
 * Tapping the button clears the text and hides the button. setOnShowPwdClick sets a one-shot flag
 * that makes the next text change leave the button's visibility alone. setMaxLength installs a
 * length limit plus a filter that drops a lone space or a lone newline.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bratavik.cmt.R;

/**
 * customize edit text,it will add delete button when user enter words,
 * and the delete button will be hided when there is not any words
 */
public class ClearEditText extends LinearLayout {

    /**
     * normal phone number maximum length
     */
    public static final int DEFAULT_PHONE_LENGTH = 11;

    /**
     * normal password maximum length
     */
    public static final int DEFAULT_PWD_LENGTH = 20;

    /**
     * normal verify code maximum length
     */
    public static final int DEFAULT_VERIFY_LENGTH = 6;

    private EditText mInputEditText;

    private ImageButton mDeleteButton;

    /**
     * A one-shot flag that is set by setOnShowPwdClick and cleared at the end of the next
     * afterTextChanged.
     */
    private boolean mIsShowPwdOnclick;

    private OnInputTextChangedListener mListener;

    public interface OnInputTextChangedListener {
        void onInputTextChanged(CharSequence s);
    }

    /**
     * Both constructors inflate the layout and wire the listeners. Every other method
     * here relies on those child views.
     */
    public ClearEditText(Context context) {
        super(context);
        initView(context);
        setListener();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setListener();
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so findViewById below can locate them.
        inflate(context, R.layout.login_edit_text, this);
        mInputEditText = (EditText) findViewById(R.id.login_input);
        mDeleteButton = (ImageButton) findViewById(R.id.login_delete);
    }

    private void setListener() {

        mInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onInputTextChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the flag is set, the button keeps its current visibility whatever the text
                // now is.
                if (!mIsShowPwdOnclick) {
                    String userName = getText();
                    if (TextUtils.isEmpty(userName)) {
                        mDeleteButton.setVisibility(View.GONE);
                    } else {
                        mDeleteButton.setVisibility(View.VISIBLE);
                    }

                }
                // The flag is reset unconditionally, so only one text change is skipped.
                mIsShowPwdOnclick = false;
            }
        });

        mDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher; hiding the button explicitly here
                // still hides it when the one-shot flag would make the watcher skip.
                mInputEditText.setText("");
                mDeleteButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * set on focus change listener
     * 
     * @param listener
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {

        // The listener is routed to the inner EditText, because focus lands there and not on this
        // layout.
        mInputEditText.setOnFocusChangeListener(listener);
    }

    /**
     * get input text
     * 
     * @return input text
     */
    public String getText() {
        return mInputEditText.getText().toString();
    }

    /**
     * set the initial hint
     * 
     * @param content
     */
    public void setHint(String content) {
        mInputEditText.setHint(content);
    }

    public void setText(String text) {
        mInputEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Moves the caret to the end of the new text; for example, "abc" puts the selection at
            // 3. Null or empty text leaves the selection alone.
            mInputEditText.setSelection(text.length());
        }
    }

    public void setEnable(boolean enable) {
        mInputEditText.setEnabled(enable);
    }

    public void setMaxLength(int maxLength) {
        // setFilters replaces any filters already on the EditText, so a second call overrides the
        // earlier limit.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        filters[1] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // source is the inserted chunk. Returning "" discards it, and null accepts it
                // unchanged. Only a chunk that is a lone space or a lone newline is dropped, so
                // typing a space alone is blocked but pasting "a b" passes through.
                if (" ".equals(source) || (source.toString()).contentEquals("\n")) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        mInputEditText.setFilters(filters);

    }

    public void setInputType(int inputType) {
        mInputEditText.setInputType(inputType);
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    /**
     * Call this just before a programmatic text change so that the change does not update the
     * delete button's visibility.
     */
    public void setOnShowPwdClick() {
        mIsShowPwdOnclick = true;
    }

    public ImageButton getDeleteButton() {
        return mDeleteButton;
    }

    public void setOnInputTextChangedListener(OnInputTextChangedListener listener) {
        this.mListener = listener;
    }
}
