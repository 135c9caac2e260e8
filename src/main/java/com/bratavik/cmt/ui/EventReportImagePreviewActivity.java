/*
 * Full-screen preview of one image: onCreate inflates the layout, then initView hides the action
 * bar, reads the URL from the imgurl extra and loads it with ImageLoader, using memory and disc
 * caching.
 */
package com.bratavik.cmt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.bratavik.cmt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventReportImagePreviewActivity extends BaseActivity {
    public final static String STR_EXTRA_IMAGE_URL = "imgurl";
    private ImageView mImgPreview;
    private String mUrlImg;
    private DisplayImageOptions mDisplayImageOptions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_report_img_preview_activity);
        initView();
    }

    /**
     * No title is given and both title buttons do nothing, since the action bar is hidden in
     * initView.
     */
    @Override
    protected String getCurrentTitleName() {
        return null;
    }

    @Override
    protected void titleLeftBtnOnClick() {

    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    private void initView() {
        getSupportActionBar().hide();
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        mUrlImg = getIntent().getStringExtra(STR_EXTRA_IMAGE_URL);
        mImgPreview = (ImageView) findViewById(R.id.img_preview);
        ImageLoader.getInstance().displayImage(mUrlImg, mImgPreview, mDisplayImageOptions);
    }
}
