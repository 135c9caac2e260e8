/*
 * Shared setup for the account tests. It logs in through the real login screen or through
 * AppTestBase.logIn, opens the Mine tab of the main screen and finds tab fragments. It also types
 * into fields, reads toasts, and waits for SMS codes and hint dialogs. openMineTab stores the main
 * screen in main, which tab reads, so tab works only after openMineTab.
 */
package com.bratavik.cmt.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.ui.PersonalInfoFragment;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.view.ClearEditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the account screens: the Mine tab, its rows, typed fields and hint dialogs. */
public abstract class AccountTestBase extends AppTestBase {

    /**
     * The org root tests move the seed user into. RegisterTest also expects new registrations to
     * land here.
     */
    protected static final String OPEN_ORG = "200M6Y";

    /** The main screen that {@link #openMineTab} opened. */
    protected ActivityController<PersonalMainActivity> main;

    /** Logs in from the login screen and returns the started screen's intent. */
    protected Intent logIn(String phone, String password) throws Exception {
        // setup runs the activity through create, start and resume, so its fields exist before
        // typing.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, phone, password);
        return nextStarted("the screen after login");
    }

    /** Logs the seed user in (moved to the open org first if asked), opens the Mine tab and returns its view. */
    protected View openMineTab(boolean openOrg) throws Exception {
        if (openOrg) {
            // Changed on the server before logging in, so the session the app loads carries it.
            server.state().user(SEED_PHONE).orgroot = OPEN_ORG;
        }
        // The intent from logIn starts the main screen.
        main = Robolectric.buildActivity(PersonalMainActivity.class, logIn()).setup();
        main.get().findViewById(R.id.radio_mine).performClick();
        return tab(PersonalInfoFragment.class);
    }

    /** The view of a tab of the main screen. */
    protected View tab(Class<? extends Fragment> cls) {
        // Tabs are fragments, so they are found by type in the fragment manager. The first match
        // wins, and a tab not yet added ends in the AssertionError.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + cls);
    }

    /** Taps a row of the Mine tab and opens the screen it starts. */
    protected <T extends Activity> T openRow(View mine, int row) throws Exception {
        mine.findViewById(row).performClick();
        // launch builds the activity the tap started. T is not checked, so the caller's variable
        // type must match that screen.
        return launch(nextStarted("the screen of the row"));
    }

    /**
     * The field must be a ClearEditText, or the cast fails.
     */
    protected static void type(Activity activity, int id, String text) {
        ((ClearEditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the server to issue an SMS code to this phone and returns it. */
    protected String smsCode(final String phone) throws Exception {
        // The server issues the code on its own thread after the app's request, so the test polls
        // until it exists.
        waitFor("the SMS code", () -> server.state().smsCode(phone) != null);
        return server.state().smsCode(phone);
    }

    /** The text of the latest toast, plain or with the app's own view. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // A toast with a view is read from its toast_text. One without a view falls back to the
        // text Robolectric recorded.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

    /** Waits for the self-closing hint dialog and checks its text. */
    protected void assertHint(final String text) throws Exception {
        waitFor("the hint " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A missing or closed dialog counts as not shown yet, so polling continues until the
            // latest showing dialog carries the text.
            View content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_content);
            return content != null && text.equals(((TextView) content).getText().toString());
        });
    }
}
