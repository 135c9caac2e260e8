/*
 * Has no layout of its own. On create it prepares the share library and starts sharing the given
 * title and url to WeChat Moments, then finishes when the share reports a result or an error.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.os.Bundle;

import com.bratavik.cmt.util.ShareUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares the page opened from the discover list (extras "title" and "url") to WeChat Moments and
 * closes when the share has ended.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra comes back as null and is passed to the share call unchanged.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        ShareUtils.initUmengShare();
        ShareUtils.shareWeiXinCirCle(this, title, url, null, new UMShareListener() {

            @Override
            public void onResult(SHARE_MEDIA platform) {
                finish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                finish();
            }
        });
    }
}
