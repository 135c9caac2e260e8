/*
 * Keeps at most one loading dialog in a static field. Showing a new one dismisses the previous
 * one, and dismissLoading() clears it.
 */
package com.bratavik.cmt.util;

import android.app.Activity;
import android.app.Dialog;

public class LoadingDialogManager {
    private static Dialog sLoadingDialog;

    public static Dialog showLoadingDialog(Activity act, String msg) {
        return showLoadingDialog(act, msg, false);
    }

    public static Dialog showLoadingDialog(Activity act, String msg, boolean cancelable) {
        if (sLoadingDialog != null) {
            sLoadingDialog.dismiss();
        }

        sLoadingDialog = Utility.createLoadingDialog(act, msg, cancelable);
        // For a finishing activity the dialog is still created and returned, but not shown.
        if (!act.isFinishing()) {
            sLoadingDialog.show();
        }
        return sLoadingDialog;
    }

    public static void dismissLoading() {
        // A dialog that was never shown stays referenced until the next show call replaces it.
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
            sLoadingDialog = null;
        }
    }

    public static boolean isShowing() {
        return sLoadingDialog != null && sLoadingDialog.isShowing();
    }
}
