/*
 * Builds an input row in code: a weighted EditText and a delete ImageButton side by side in a
 * horizontal LinearLayout. The XML hint, maxLength, inputType and imeOptions are copied onto the
 * inner EditText. Every option change rebuilds the whole filter chain through applyFilters. A
 * TextWatcher keeps the button's visibility in step with the text and forwards each change to the
 * listener, and the setters for enabling and button display re-check the same visibility rule.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带删除按钮的输入框：一个EditText加一个删除按钮，有内容时显示删除按钮，点击清空内容。
 * 输入时过滤表情符号，可选过滤空格、转换为大写、限制长度。
 */
public class ClearableEditText extends LinearLayout {

    /**
     * 输入内容变化的回调
     */
    public interface OnInputTextChangedListener {
        /**
         * Receives the whole current text after each change, already passed through the filters.
         */
        void onInputTextChanged(CharSequence s);
    }

    private EditText mInputEditText;

    private ImageButton mDeleteButton;

    private OnInputTextChangedListener mListener;

    /**
     * 是否允许显示删除按钮
     */
    private boolean mIsShowDeleteBtn = true;

    /**
     * 是否允许输入
     */
    private boolean mInputEnable = true;

    /**
     * Set only by stopSpaces; nothing here turns it off again.
     */
    private boolean mStopSpaces;

    private boolean mTextUpper;

    /**
     * 最大长度，小于等于0表示不限制
     */
    private int mMaxLength;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, because setListener attaches to the children it creates.
        initView(context, attrs);
        setListener();
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mInputEditText = new EditText(context);
        mInputEditText.setSingleLine(true);
        // Neither child has a background drawable, so the row shows as one field.
        mInputEditText.setBackgroundDrawable(null);
        // Width 0 with weight 1 gives the field all the width left over after the button.
        addView(mInputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mDeleteButton = new ImageButton(context);
        mDeleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mDeleteButton.setBackgroundDrawable(null);
        // The button starts hidden because the field is empty; afterTextChanged shows it later.
        mDeleteButton.setVisibility(View.GONE);
        addView(mDeleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // The indexes used below follow this array's order: 0 hint, 1 maxLength, 2 inputType,
            // 3 imeOptions.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType,
                    android.R.attr.imeOptions
            });
            CharSequence hint = a.getText(0);
            if (hint != null) {
                mInputEditText.setHint(hint);
            }
            // hasValue keeps the EditText's own input type when the attribute is absent.
            if (a.hasValue(2)) {
                mInputEditText.setInputType(a.getInt(2, mInputEditText.getInputType()));
            }
            if (a.hasValue(3)) {
                mInputEditText.setImeOptions(a.getInt(3, mInputEditText.getImeOptions()));
            }
            // An absent maxLength gives 0, which applyFilters reads as no limit.
            mMaxLength = a.getInt(1, 0);
            a.recycle();
        }
        // This runs even without attributes, so the emoji filter is always installed.
        applyFilters();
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
                // Runs after every edit, including clearText and setText, so the button always
                // follows the text.
                updateDeleteButton();
            }
        });

        mDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearText();
            }
        });
    }

    private void updateDeleteButton() {
        // All three conditions must hold to show the button. For example, the text "abc" with
        // input disabled keeps it hidden.
        boolean show = mIsShowDeleteBtn && mInputEnable && mInputEditText.length() > 0;
        mDeleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 按当前设置重建输入过滤器：表情、空格、大写、长度
     */
    private void applyFilters() {
        // A fresh list is built each time, and setFilters replaces the old array. The flags carry
        // earlier options into the rebuilt chain.
        List<InputFilter> filters = new ArrayList<InputFilter>();
        filters.add(new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                    int dend) {
                // Only the inserted range source[start, end) is checked; text already in dest is
                // left alone.
                CharSequence input = source.subSequence(start, end);
                boolean changed = false;
                StringBuilder sb = new StringBuilder(input.length());
                for (int i = 0; i < input.length();) {
                    // The loop walks by code point, so a character above U+FFFF is dropped as a
                    // whole and never leaves half a surrogate pair.
                    int cp = Character.codePointAt(input, i);
                    int len = Character.charCount(cp);
                    if (isEmojiCodePoint(cp) || (mStopSpaces && Character.isWhitespace(cp))) {
                        changed = true;
                    } else {
                        sb.appendCodePoint(cp);
                    }
                    i += len;
                }
                // Null tells the framework to accept the input as is. A built string is returned
                // only when something was removed; for example, with spaces stopped "a b" becomes
                // "ab".
                return changed ? sb.toString() : null;
            }
        });
        if (mTextUpper) {
            // AllCaps comes after the emoji filter, so it upper-cases only what survived.
            filters.add(new InputFilter.AllCaps());
        }
        if (mMaxLength > 0) {
            // The length filter is applied last, so removed characters do not count against the
            // limit.
            filters.add(new InputFilter.LengthFilter(mMaxLength));
        }
        mInputEditText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * @return 输入的内容，不为null
     */
    public String getText() {
        return mInputEditText.getText().toString();
    }

    /**
     * 设置内容(null表示清空)，光标移到末尾
     */
    public void setText(String text) {
        mInputEditText.setText(text);
        // Moves the cursor to the end so that typing continues after the new text. The text itself
        // passes through the filters first.
        resetSelection();
    }

    public void clearText() {
        // The empty text triggers afterTextChanged, which hides the button.
        mInputEditText.setText("");
    }

    /**
     * 光标移到内容末尾
     */
    public void resetSelection() {
        mInputEditText.setSelection(mInputEditText.length());
    }

    public void setHint(String hint) {
        mInputEditText.setHint(hint);
    }

    public void setInputType(int inputType) {
        mInputEditText.setInputType(inputType);
    }

    public void setEtImeOptions(int imeOptions) {
        mInputEditText.setImeOptions(imeOptions);
    }

    public void setMaxLength(int maxLength) {
        // A value of 0 or less drops the length filter when the chain is rebuilt.
        mMaxLength = maxLength;
        applyFilters();
    }

    /**
     * 禁止输入空格
     */
    public void stopSpaces() {
        mStopSpaces = true;
        applyFilters();
    }

    /**
     * 输入的字母转为大写
     */
    public void setTextUpper() {
        mTextUpper = true;
        applyFilters();
    }

    /**
     * 是否可以输入；不可输入时不显示删除按钮
     */
    public void setInputEnable(boolean enable) {
        mInputEnable = enable;
        // Focusability is switched together with enabled, so a disabled field cannot take focus by
        // touch.
        mInputEditText.setEnabled(enable);
        mInputEditText.setFocusable(enable);
        mInputEditText.setFocusableInTouchMode(enable);
        updateDeleteButton();
    }

    public void setIsShowDeleteBtn(boolean isShow) {
        mIsShowDeleteBtn = isShow;
        updateDeleteButton();
    }

    public void showSoftInput() {
        // Focus comes first so that the input method has a view to attach to.
        mInputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInputEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        }
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    public void setOnInputTextChangedListener(OnInputTextChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * @return 文本中是否含有表情符号
     */
    public static boolean containsEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length();) {
            int cp = text.codePointAt(i);
            if (isEmojiCodePoint(cp)) {
                return true;
            }
            // Stepping by charCount checks a supplementary character once, by its whole code
            // point.
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、符号、交通、旗帜等
                || (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
                || (cp >= 0x2300 && cp <= 0x23FF) // 杂项技术符号(⌚⏰等)
                || (cp >= 0x2B05 && cp <= 0x2B55) // 箭头、星、圆
                || (cp >= 0xFE00 && cp <= 0xFE0F) // 变体选择符
                || cp == 0x200D || cp == 0x20E3 // 连接符、键帽
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
                || (cp >= 0xE0020 && cp <= 0xE007F); // 标签字符
    }
}
