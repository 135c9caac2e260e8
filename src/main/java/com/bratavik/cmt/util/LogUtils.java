/*
 * Wraps android.util.Log under one shared tag, logging only when Log.isLoggable allows that tag at
 * the call's level.
 */
package com.bratavik.cmt.util;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtils {
	private static final String LOG_TAG = "cmt_new";
	
	private LogUtils() {
	}

	public static void d(String subTag, String msg) {
		if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
			Log.d(LOG_TAG, combineMessage(subTag, msg));
		}
	}
	
	public static void e(String subTag, String msg) {
		if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
			Log.e(LOG_TAG, combineMessage(subTag, msg));
		}
	}

	public static void e(String subTag, String msg, Throwable tr) {
		if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
			Log.e(LOG_TAG, combineMessage(subTag, msg), tr);
		}
	}

	/**
	 * For example ("Net", "ok") gives "Net : ok"; a null or empty sub-tag leaves msg as is.
	 */
	private static String combineMessage(String subTag, String msg) {
		return !TextUtils.isEmpty(subTag) ? (subTag + " : " + msg) : msg;
	}

}
