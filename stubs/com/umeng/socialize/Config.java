// Stand-in for the Umeng share SDK's Config: the global share settings the app writes.
package com.umeng.socialize;

import android.app.Dialog;

/**
 * Setting these fields changes nothing in these files.
 */
public class Config {
    public static boolean isloadUrl;
    public static Dialog dialog;
    public static boolean IsToastTip;

    private Config() {
    }
}
