// Stand-in for the Umeng share SDK's ShareAction: collects the share; share() reports an error, since no share client is installed.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private UMImage mImage;
    private String mTargetUrl;
    private String mTitle;
    private String mText;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    /** Calls the listener's onError: there is no client for the platform on this device. */
    public void share() {
        // Title, text, image and URL are never read, unlike the SDK, which hands them to the
        // platform's client.
        if (mListener != null) {
            mListener.onError(mPlatform, new IllegalStateException("no share client for " + mPlatform));
        }
    }
}
