/*
 * Wraps the Umeng social SDK. initUmengShare registers the WeChat credentials, and the setters
 * write global SDK flags that apply to every later share. share() builds one ShareAction for a
 * single platform and attaches only the items that are present.
 */
package com.bratavik.cmt.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.bratavik.cmt.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class ShareUtils {
	/**
	 * 初始化连接到第3方系统,方便分享
	 */
	public static void initUmengShare() {
		// PlatformConfig holds these values statically for the whole process.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
	}

	public static void setIsLoadUrl(boolean isLoadUrl) {
		// These setters change static fields in the SDK, not per-share options.
		Config.isloadUrl = isLoadUrl;
	}

	public static void setProgressDialog(Dialog dialog) {
		Config.dialog = dialog;
	}

	public static void setIsLog(boolean isLog) {
		Log.LOG = isLog;
	}

	public static void setIsToast(boolean isToast) {
		Config.IsToastTip = isToast;
	}

	public static void shareWeiXinCirCle(Activity act, String title, String targetUrl, UMImage image,
			UMShareListener umShareListener) {
		// The body text is always the app name; the title, link and image come from the caller.
		share(act, SHARE_MEDIA.WEIXIN_CIRCLE, title, act.getString(R.string.app_name), targetUrl, image,
				umShareListener);
	}

	/**
	 * 分享到指定平台，只设置非空的内容
	 */
	public static void share(Activity act, SHARE_MEDIA platform, final String title,
			String content, final String targetUrl, UMImage image, UMShareListener umShareListener) {
		ShareAction shareAction = new ShareAction(act).setPlatform(platform).setCallback(umShareListener);
		// A null image or an empty string is skipped, so nothing is attached for it rather than an
		// empty value.
		if (image != null) {
			shareAction.withMedia(image);
		}
		if(!TextUtils.isEmpty(targetUrl)){
			shareAction.withTargetUrl(targetUrl);
		}
		if(!TextUtils.isEmpty(title)){
			shareAction.withTitle(title);
		}
		if(!TextUtils.isEmpty(content)){
			shareAction.withText(content);
		}
		// The result of the share is reported through the listener set above.
		shareAction.share();
	}

	
}
