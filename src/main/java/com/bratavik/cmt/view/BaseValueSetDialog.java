/*
 * A base dialog that builds a shared frame with a title, a content slot and two buttons, and
 * leaves the content view, the title and the returned value to subclasses. The frame is inflated
 * in the constructor. onCreate then puts the subclass content into the slot, sets the title and
 * wires both buttons. A left click reports a negative answer and a right click reports getValue().
 * Either click then dismisses the dialog.
 */
package com.bratavik.cmt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bratavik.cmt.R;

public abstract class BaseValueSetDialog<T> extends Dialog implements View.OnClickListener {

    private LayoutInflater mInflate;

    protected View mView;

    protected TextView mTitle;

    public interface OnDialogButtonClickListener<T> {
        void onPositiveButtonClicked(T value);

        void onNegativeButtonClicked();
    }

    protected OnDialogButtonClickListener<T> mListener = null;

    public BaseValueSetDialog(Context context) {
        super(context);
        mInflate = LayoutInflater.from(context);
        // The frame exists from construction, but the button listeners, the title text and the
        // subclass content are only attached in onCreate.
        mView = mInflate.inflate(R.layout.base_value_input_dialog, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // after content is set; that is why setContentView comes last.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView.findViewById(R.id.btn_dialog_left).setOnClickListener(this);
        mView.findViewById(R.id.btn_dialog_right).setOnClickListener(this);
        mTitle = (TextView)mView.findViewById(R.id.event_dialog_title);
        ViewGroup content = (ViewGroup) mView.findViewById(R.id.event_content_view);
        // getContentView is called once per onCreate, with the same inflater that built the frame.
        content.addView(getContentView(mInflate));
        
        mTitle.setText(getTitle());

        setContentView(mView);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener<T> listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_left:
                if (mListener != null) {
                    mListener.onNegativeButtonClicked();
                }
                break;
            case R.id.btn_dialog_right:
                if (mListener != null) {
                    // The value is read at click time, so it reflects whatever the subclass
                    // content view holds at that moment.
                    mListener.onPositiveButtonClicked(getValue());
                }
                break;
        }
        // The dialog is dismissed on both buttons, even when no listener is set.
        dismiss();
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected abstract String getTitle();

    protected abstract T getValue();

}
