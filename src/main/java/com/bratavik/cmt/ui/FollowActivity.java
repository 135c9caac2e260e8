/*
 * Shows a single fixed text under the shared title bar. The left button closes the page. The right
 * button is hidden, so its empty handler is never reached.
 */
package com.bratavik.cmt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.bratavik.cmt.R;

/** 关注页面：显示关注我们的说明 */
public class FollowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        content.setText(R.string.follow_us_content);
        // The content is set after super.onCreate, which has already placed the title bar in the
        // action bar.
        setContentView(content);
        setRightBtnVisibility(View.GONE);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.follow_us);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }
}
