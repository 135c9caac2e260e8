/*
 * Builds, configures and shows the app's dialogs through static factory methods. Most methods
 * return a CustomAlertDialog, and a few return a plain themed Dialog or a DatePickDialog. Each
 * method creates the dialog and applies a title, a content view or message, button listeners and
 * often a day or night background picked through ThemeManager. It then calls show and returns the
 * dialog so the caller can adjust or dismiss it. Many overloads delegate to a more general
 * sibling. The only shared state is a static HashMap keyed by task id, with no locking, which
 * keeps the task-reassignment dialog from appearing twice for one task until its button is
 * pressed.
 */
package com.bratavik.cmt.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.SelectorAdapter;
import com.bratavik.cmt.control.TaskController;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.DatePickDialog;
import com.bratavik.cmt.view.SelectTimeView;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Dialog Util for all Dialogs
 * 
 * @ClassName AlertDialogManager.java
 */
public class AlertDialogManager {

    /**
     * Log tag used by the GPS-settings dialog when neither settings screen can be opened.
     */
    private static final String TAG = "AlertDialogManager";

    // first 任务id； second 是否已经弹出来过
    private static Map<String, Boolean> sIsTaskRestDialogShow = new HashMap<>();

    /**
     * Show custom dialog
     * 
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static CustomAlertDialog showCustomDialog(Context context, int title, int message) {
        // Title and message come from resource ids. The button setup is left at
        // CustomAlertDialog's defaults, which the int-based showDoubleBtnDialog relies on when it
        // attaches its listeners afterwards.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.show();
        return customDialog;
    }

    /**
     * Show custom dialog
     * 
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static CustomAlertDialog showCustomDialog(Context context, String title, String message) {
        // Same as the resource-id variant but takes ready strings. The String-based
        // showDoubleBtnDialog builds on this one.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.show();
        return customDialog;
    }

    /**
     * 只显示消息，弹出一个按钮
     * 
     * @param context
     * @param message
     * @param btnClick
     * @return
     */
    public static CustomAlertDialog showSingleBtnDialog(Context context, String message, android.view.View.OnClickListener btnClick) {
        // Uses the R.string.i_known text as the button label and delegates to the overload that
        // takes an explicit label.
        String btnStr = context.getString(R.string.i_known);
        return showSingleBtnDialog(context, message, btnStr, btnClick);
    }

    /**
     * @param context
     * @param message
     * @param messageText
     * @param btnClick
     * @return
     */
    public static CustomAlertDialog showSingleBtnDialog(Context context, String message, String messageText,
        android.view.View.OnClickListener btnClick) {
        // The view is inflated with a null parent, so the layout's own root layout params are not
        // applied here. The message and the button both live in this custom layout rather than in
        // the dialog's built-in widgets.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_single_btn, null);
        TextView messageView = (TextView) contentView.findViewById(R.id.message);
        messageView.setText(message);
        Button btn = (Button) contentView.findViewById(R.id.sure);
        btn.setText(messageText);
        // The listener is a View.OnClickListener on the inflated button, not a dialog listener. It
        // receives only the View, and nothing in this method dismisses the dialog when the button
        // is clicked.
        btn.setOnClickListener(btnClick);

        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setMessageContentView(contentView);
        // The dialog's own buttons are turned off because the inflated layout already supplies its
        // button. The title is hidden so that only the custom content shows.
        dialog.setNoButton();
        dialog.setTitleVisibility(View.GONE);
        // The rounded background is chosen by ThemeManager's day or night mode each time this is
        // called. Switching theme later does not restyle a dialog that is already open.
        dialog.setContentBackground(ThemeManager.getInstance(context).isDayModel() ? R.drawable.radius_bg_day : R.drawable.radius_bg_night);
        dialog.show();
        return dialog;
    }

    /**
     * 显示单个按钮的弹框 Title可以设定，message可以设定内容
     * 
     * @param context
     * @param title
     *            标题
     * @param message
     *            消息内容， 注意，为view类型
     * @param doSomeThing
     *            点击按钮时方法回调
     * @return
     */
    public static CustomAlertDialog showSingleBtnDialog(Context context, int title, View message, DialogInterface.OnClickListener doSomeThing) {
        // The content is a caller-built View. The single dialog button is made visible and calls
        // doSomeThing with the DialogInterface, unlike the View-listener variants above.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessageContentView(message);
        customDialog.setOnSingleListener(doSomeThing);
        customDialog.setSingleVisible(View.VISIBLE);
        customDialog.show();
        return customDialog;
    }

    /**
     * Sets the title from titleId and passes the layout resource id resId as the content. Only the
     * single button is shown, wired to listener.
     */
    public static CustomAlertDialog showDoubleBtnNoTitleDialog(Context context, int titleId, int resId,
        DialogInterface.OnClickListener listener) {
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(titleId);
        customDialog.setMessageContentView(resId);
        customDialog.setOnSingleListener(listener);
        customDialog.setSingleVisible(View.VISIBLE);
        customDialog.show();
        return customDialog;
    }

    /**
     * Title and content view with every button hidden. showSelectorDialog uses this to host its
     * list.
     */
    public static CustomAlertDialog showNoBtnDialog(Context context, int title, View message) {
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessageContentView(message);
        customDialog.setNoButton();
        customDialog.show();
        return customDialog;
    }

    /**
     * Content-only dialog with both the title and the buttons hidden. The caller's view must
     * provide any way to close it.
     */
    public static CustomAlertDialog showSingleDialog(Context context, View contentView) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setNoButton();
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessageContentView(contentView);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the confirm dialog first, so it is already showing when the gravity is applied to the
     * view returned by getTitleTextView.
     */
    public static CustomAlertDialog showConfirmDialog(Context context, int message, DialogInterface.OnClickListener cancel,
        DialogInterface.OnClickListener sure, int gravity) {
        CustomAlertDialog customAlertDialog = showConfirmDialog(context, message, cancel, sure);
        customAlertDialog.getTitleTextView().setGravity(gravity);
        return customAlertDialog;
    }

    public static CustomAlertDialog showConfirmDialog(Context context, int message, DialogInterface.OnClickListener cancel,
        DialogInterface.OnClickListener sure) {
        // The left button gets cancel and the right button gets sure. setConfirmMode receives the
        // message resource id and sets up the dialog's confirm layout.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setOnLeftListener(cancel);
        customDialog.setOnRightListener(sure);
        customDialog.setConfirmMode(message);
        customDialog.show();
        return customDialog;
    }

    public static CustomAlertDialog showConfirmDialog(Context context, String message, DialogInterface.OnClickListener cancel,
        DialogInterface.OnClickListener sure) {
        // String counterpart of the confirm dialog, with the same left-cancel and right-sure
        // listener order.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setOnLeftListener(cancel);
        customDialog.setOnRightListener(sure);
        customDialog.setConfirmMode(message);
        customDialog.show();
        return customDialog;
    }

    /**
     * Show custom dialog with two buttons
     * 
     * @param context
     * @param title
     * @param message
     * @param leftClickMonitor
     * @param rightClickMonitor
     * @return
     */
    public static CustomAlertDialog showDoubleBtnDialog(Context context, int title, int message, DialogInterface.OnClickListener leftClickMonitor,
        DialogInterface.OnClickListener rightClickMonitor) {
        // showCustomDialog has already shown the dialog, so the listeners are attached to a
        // visible dialog. The show call below comes after that wiring.
        CustomAlertDialog customDialog = showCustomDialog(context, title, message);
        customDialog.setOnLeftListener(leftClickMonitor);
        customDialog.setOnRightListener(rightClickMonitor);
        customDialog.show();
        return customDialog;
    }

    /**
     * Show custom dialog with two buttons and no title
     * 
     * @param context
     * @param title
     * @param message
     * @param leftClickMonitor
     * @param rightClickMonitor
     * @return CustomAlertDialog
     */
    public static CustomAlertDialog showDoubleBtnDialog(Context context, String title, String message, DialogInterface.OnClickListener leftClickMonitor,
        DialogInterface.OnClickListener rightClickMonitor) {
        // The title string is set by showCustomDialog, then hidden by the GONE visibility below,
        // so only the message is visible. Unlike the int variant, this one is cancelable and uses
        // the top-rounded background.
        CustomAlertDialog customDialog = showCustomDialog(context, title, message);
        customDialog.setOnLeftListener(leftClickMonitor);
        customDialog.setOnRightListener(rightClickMonitor);
        customDialog.setCancelable(true);
        customDialog.setTitleVisibility(View.GONE);
        customDialog.setContentBackground(ThemeManager.getInstance(context).isDayModel() ? R.drawable.top_radius_bg_day : R.drawable.top_radius_bg_night);
        customDialog.show();
        return customDialog;
    }

    public static CustomAlertDialog showDoubleBtnDialog(Context context, String title, String message, DialogInterface.OnClickListener leftClickMonitor,
        DialogInterface.OnClickListener rightClickMonitor, int gravity) {
        // Delegates fully, then applies the gravity to the title text view of the already shown
        // dialog.
        CustomAlertDialog customDialog = showDoubleBtnDialog(context, title, message, leftClickMonitor, rightClickMonitor);
        customDialog.getTitleTextView().setGravity(gravity);
        return customDialog;
    }

    /**
     * 弹出 标题，消息（可指定view），确定/取消 按钮的 Dialog
     * 
     * @param context
     * @param title
     *            标题resourceId
     * @param message
     *            view view
     * @param leftClickMonitor
     *            取消按钮回调函数
     * @param rightClickMonitor
     *            确定按钮回调函数
     * @return CustomAlertDialog
     */
    public static CustomAlertDialog showOwnerDialog(Context context, int title, View message, DialogInterface.OnClickListener leftClickMonitor,
        DialogInterface.OnClickListener rightClickMonitor) {
        // Resolves the title resource through context.getString and forwards to the String
        // overload, so both overloads share one build path.
        return showOwnerDialog(context, context.getString(title), message, leftClickMonitor, rightClickMonitor);
    }

    /**
     * 同上
     * 
     * @param context
     * @param title
     *            标题字符串
     * @param message
     *            消息view
     * @param leftClickMonitor
     *            左按钮回调函数
     * @param rightClickMonitor
     *            右按钮回调函数
     * @return CustomAlertDialog
     */
    public static CustomAlertDialog showOwnerDialog(Context context, String title, View message, DialogInterface.OnClickListener leftClickMonitor,
        DialogInterface.OnClickListener rightClickMonitor) {
        // General two-button dialog with a View body. The left listener is documented as cancel
        // and the right as confirm, matching the order used by the confirm dialogs.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessageContentView(message);
        customDialog.setOnLeftListener(leftClickMonitor);
        customDialog.setOnRightListener(rightClickMonitor);
        customDialog.show();
        return customDialog;
    }

    /**
     * 同上
     * 
     * @param context
     * @param title
     *            标题
     * @param message
     *            消息
     * @param leftClickMonitor
     *            左按钮回调函数
     * @param rightClickMonitor
     *            右按钮回调函数
     * @param inputView
     * @return CustomAlertDialog
     */
    public static CustomAlertDialog showInputDialog(final Context context, String title, View message, DialogInterface.OnClickListener leftClickMonitor,
        DialogInterface.OnClickListener rightClickMonitor, final View inputView) {
        // inputView is used only as the target of the keyboard request and is not added to the
        // dialog here. Any input field has to be part of message.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessageContentView(message);
        customDialog.setOnLeftListener(leftClickMonitor);
        customDialog.setOnRightListener(rightClickMonitor);
        // The keyboard request waits for onShow because the dialog's window exists only once it is
        // shown. The listener is set before show so it fires for this first showing. SHOW_IMPLICIT
        // marks the request as not explicitly made by the user.
        customDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        customDialog.show();
        return customDialog;
    }

    /**
     * 显示拍照对话框
     * 
     * @param context
     * @param leftClick
     * @param rightClick
     * @param checkClick
     * @return
     */
    public static CustomAlertDialog showTakePhotoDialog(final Context context, DialogInterface.OnClickListener leftClick,
        DialogInterface.OnClickListener rightClick, CompoundButton.OnCheckedChangeListener checkClick) {
        // The checkbox listener lets the caller react to the checkbox in the inflated layout. This
        // method does not read or store that state itself.
        View view = View.inflate(context, R.layout.dialog_content_take_phtoto, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(checkClick);

        // showOwnerDialog already shows the dialog, so the right-button text, hidden title and
        // background below are applied to a dialog on screen.
        CustomAlertDialog dialog = showOwnerDialog(context, R.string.take_picture, view, leftClick, rightClick);

        dialog.setRightText(R.string.trunk_photo_dialog_conform);
        dialog.setTitleVisibility(View.GONE);
        dialog.setContentBackground(ThemeManager.getInstance(context).isDayModel() ? R.drawable.top_radius_bg_day : R.drawable.top_radius_bg_night);
        return dialog;
    }

    /**
     * 显示二维码对话框
     * 
     * @param context
     * @param leftClick
     *            :取消按钮点击监听
     * @param rightClick
     *            ：确定按钮点击监听
     * @param checkClick
     *            ：不再提示的checkbox点击监听
     * @return CustomAlertDialog
     */
    public static CustomAlertDialog showScanQRDialog(final Context context, DialogInterface.OnClickListener leftClick,
        DialogInterface.OnClickListener rightClick, CompoundButton.OnCheckedChangeListener checkClick) {
        // Reuses the take-photo layout and only replaces its content text with the scan message.
        // The checkbox therefore behaves exactly as in the photo dialog.
        View view = View.inflate(context, R.layout.dialog_content_take_phtoto, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(checkClick);
        TextView message = (TextView) view.findViewById(R.id.content);
        message.setText(R.string.scan_dialog_msg);
        // Goes through the same shown-then-restyled path as showTakePhotoDialog, with the QR title
        // (hidden) and a start-scan right button.
        CustomAlertDialog dialog = showOwnerDialog(context, R.string.check_QR, view, leftClick, rightClick);
        dialog.setRightText(R.string.start_scan_qr);
        dialog.setTitleVisibility(View.GONE);
        dialog.setContentBackground(ThemeManager.getInstance(context).isDayModel() ? R.drawable.top_radius_bg_day : R.drawable.top_radius_bg_night);
        return dialog;
    }

    /**
     * 需要一个布局
     * 
     * @param context
     * @param msgLists
     * @param title
     * @param listView
     * @return
     */
    public static CustomAlertDialog showSelectorDialog(Context context, List<String> msgLists, int title, ListView listView) {
        // Defaults to clickable items and, through the next overload, a hidden check view.
        return showSelectorDialog(context, msgLists, title, listView, true);
    }

    /**
     * 需要一个布局
     * 
     * @param context
     * @param msgLists
     * @param title
     * @param listView
     * @return
     */
    public static CustomAlertDialog showSelectorDialog(Context context, List<String> msgLists, int title, ListView listView, boolean isItemClick) {
        // Hides the per-item check view by default by passing View.GONE.
        return showSelectorDialog(context, msgLists, title, listView, isItemClick, View.GONE);
    }

    /**
     * 需要一个布局
     * 
     * @param context
     * @param msgLists
     * @param title
     * @param listView
     * @return
     */
    public static CustomAlertDialog showSelectorDialog(Context context, List<String> msgLists, int title, ListView listView, boolean isItemClick,
        int checkViewVisibility) {
        // The caller supplies the ListView and keeps its reference. The dialog has no buttons, so
        // any reaction to a selection has to come through that ListView. Item text is
        // left-aligned, and isItemClick and checkViewVisibility are passed straight to the
        // adapter.
        SelectorAdapter adapter = new SelectorAdapter(context);
        adapter.setData(msgLists);
        adapter.setCheckViewVisibility(checkViewVisibility);
        adapter.setTextGravity(Gravity.LEFT);
        adapter.setIsItemClickable(isItemClick);
        listView.setAdapter(adapter);
        return showNoBtnDialog(context, title, listView);
    }

    public static Dialog showFinishDialog(Context context, String msg, boolean success) {
        // Uses a plain Dialog with a loading style instead of CustomAlertDialog, with the style
        // picked by day or night mode. Being cancelable lets the user dismiss it with back.
        final Dialog hintDialog = new Dialog(context,
            ThemeManager.getInstance(context).isDayModel() ? R.style.loading_dialog : R.style.loading_dialog_night);
        hintDialog.setCancelable(true);
        View dialog = LayoutInflater.from(context).inflate(R.layout.finish_task_dialog, null);

        ImageView mIcon = (ImageView) dialog.findViewById(R.id.dialog_icon);
        TextView hintContent = (TextView) dialog.findViewById(R.id.dialog_content);
        // Starts from the failure icon for the current mode and swaps in the success icon only
        // when success is true. With success false in night mode, the icon is
        // ngt_promptbox_icon_fail.
        Drawable top = context.getResources()
            .getDrawable(ThemeManager.getInstance(context).isDayModel() ? R.drawable.promptbox_icon_fail : R.drawable.ngt_promptbox_icon_fail);
        if (success) {
            top = context.getResources()
                .getDrawable(ThemeManager.getInstance(context).isDayModel() ? R.drawable.promptbox_icon_certain : R.drawable.ngt_promptbox_ico_certain);
        }
        mIcon.setImageDrawable(top);
        hintContent.setText(msg);
        // The content view is given MATCH_PARENT in both directions. Its final size within the
        // window depends on the dialog style.
        hintDialog.setContentView(dialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        hintDialog.show();
        return hintDialog;
    }

    /**
     * 完成任务提示框 带有成功的图标
     * 
     * @param context
     * @param message
     */
    public static Dialog showFinishDialog(Context context, String message) {
        // Shortcut that always shows the success icon.
        return AlertDialogManager.showFinishDialog(context, message, true);
    }

    /**
     * 重新分配任务弹框
     * 
     * @param context
     * @return
     */
    public static CustomAlertDialog showTaskResetDialog(final Context context, final OrmLiteSqliteOpenHelper helper, final String taskId) {
        // Returns null when the task cannot be loaded or its dialog is already pending. For
        // example, the first call for task A shows the dialog and the map becomes {A: true}, so a
        // second call for A returns null. With pending dialogs for A and B, pressing A's button
        // leaves {B: true}, so the app navigates only after B's button is pressed too.
        final TaskInfo finalTaskInfo;
        CustomAlertDialog singleBtnDialog = null;
        TaskInfo taskInfo = null;
        try {
            // A SQLException is logged and swallowed. taskInfo then stays null and the method
            // returns null without showing anything.
            taskInfo = OrmDBUtil.getTaskInfoById(helper, taskId);
        } catch (SQLException e) {
            LogUtils.e("ResetTaskDialog", "got SQLException when query task info", e);
        }
        // A final copy is needed because the anonymous click listener below captures the task.
        finalTaskInfo = taskInfo;
        if (taskInfo == null) {// no task info in local
            return singleBtnDialog;

        } else {
            // The null check guards the Boolean unboxing. A missing key means the task has no
            // dialog pending, either never shown or already acknowledged.
            if (sIsTaskRestDialogShow.get(taskId) != null && sIsTaskRestDialogShow.get(taskId)) {
                return singleBtnDialog;
            } else {

                View content = View.inflate(context, R.layout.dialog_task_reset, null);
                TextView resetTaskCode = (TextView) content.findViewById(R.id.reset_taskCode);
                TextView startPoint = (TextView) content.findViewById(R.id.reset_start_point);
                TextView finishPoint = (TextView) content.findViewById(R.id.reset_finish_point);
                TextView startTime = (TextView) content.findViewById(R.id.reset_start_time);
                TextView finishTime = (TextView) content.findViewById(R.id.reset_finish_time);

                String placeHolder = context.getString(R.string.placeholder_taskCode);
                // The task code is inserted into the placeholder_taskCode format string.
                resetTaskCode.setText(String.format(placeHolder, taskInfo.getTaskCode()));

                startPoint.setText(taskInfo.getStartPoint());
                finishPoint.setText(taskInfo.getEndPoint());

                String startTimeStr = "";

                // An empty or null stored time is not passed to the formatter. The plan-start
                // format is then filled with an empty string, so the label still shows without a
                // time.
                if (!TextUtils.isEmpty(taskInfo.getStartTime())) {
                    startTimeStr = TimeUtils.getTime(TimeUtils.SDF_YMDHM_CN, taskInfo.getStartTime());
                }

                String startPlaceHolder = context.getString(R.string.plan_start);
                startTime.setText(String.format(startPlaceHolder, startTimeStr));

                String finishTimeStr = "";
                // Same empty-time handling for the planned arrival time, which fills the
                // plan_arrived format.
                if (!TextUtils.isEmpty(taskInfo.getPlaningArrivalTime())) {
                    finishTimeStr = TimeUtils.getTime(TimeUtils.SDF_YMDHM_CN, taskInfo.getPlaningArrivalTime());
                }
                String finishPlaceHolder = context.getString(R.string.plan_arrived);
                finishTime.setText(String.format(finishPlaceHolder, finishTimeStr));

                // The listener first removes the map entry so the size check below sees the
                // current state. It then clears the task's preferences, deletes the task's related
                // rows and sets the refresh_main flag. A SQLException from any call inside the try
                // skips the remaining steps, but the entry has already been removed.
                singleBtnDialog = showSingleBtnDialog(context, R.string.task_reassignment, content, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            sIsTaskRestDialogShow.remove(taskId);
                            TaskController.clearTaskPre(CmtApplication.sApplication, helper, finalTaskInfo);

                            OrmDBUtil.deleteTaskRelated(helper, finalTaskInfo);

                            PrefUtils.setBooleanPreferences(CmtApplication.sApplication, "BAIDU_KEY_SETTING", "refresh_main", true);
                            // Opens PersonalMainActivity only once the last pending reassignment
                            // dialog has been acknowledged.
                            if (sIsTaskRestDialogShow.size() == 0) {
                                Intent intent = new Intent(context, PersonalMainActivity.class);
                                context.startActivity(intent);
                            }
                        } catch (SQLException e) {
                            LogUtils.e("ResetTaskDialog", "got SQLException when delete task and related in dialog", e);
                        }
                    }
                });
                singleBtnDialog.setTitleVisibility(View.GONE);
                singleBtnDialog.setSingleText(R.string.i_known);
                singleBtnDialog.hideLeftBtn();
                // The dialog cannot be dismissed by back or by touching outside. This makes the
                // button the path that runs the listener, which is where the map entry is cleared.
                singleBtnDialog.setCancelable(false);
                singleBtnDialog.setCanceledOnTouchOutside(false);
                // The entry is recorded before show, so a repeated call for the same id returns
                // null.
                sIsTaskRestDialogShow.put(taskId, true);
                singleBtnDialog.show();
            }
        }
        return singleBtnDialog;
    }

    public static CustomAlertDialog showEnclosureDialog(final Context context, String distance, int imageResId, DialogInterface.OnClickListener leftListener,
        DialogInterface.OnClickListener rightListener) {
        // Records an analytics event each time the dialog is built.
        UmengUtils.eventStatistics(context, "show_enclosure_dialog");
        View contentView = LayoutInflater.from(context).inflate(R.layout.enclosure_layout, null);
        TextView distanceText = (TextView) contentView.findViewById(R.id.distance);
        ImageView enclosureBg = (ImageView) contentView.findViewById(R.id.enclosure_bg);
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
        // Each toggle writes the HideLocationDialog flag straight away, whichever button is
        // pressed later. This method never reads the flag and always shows the dialog.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBooleanPreferences(context, "KeyShowLocationDialog", "HideLocationDialog", isChecked);
            }
        });
        // distance is inserted into the distance_hint format string.
        distanceText.setText(context.getString(R.string.distance_hint, distance));
        enclosureBg.setBackgroundResource(imageResId);
        CustomAlertDialog dialog = new CustomAlertDialog(context);

        // Explicit width and height params are set because the layout was inflated with a null
        // parent. This makes the content span the dialog's width while wrapping its height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);

        dialog.setMessageContentView(contentView);

        dialog.setTitleVisibility(View.GONE);
        dialog.setContentBackground(ThemeManager.getInstance(context).isDayModel() ? R.drawable.top_radius_bg_day : R.drawable.top_radius_bg_night);
        dialog.setOnLeftListener(leftListener);
        dialog.setOnRightListener(rightListener);
        // The right button is relabelled to continue. Both buttons keep their default visibility
        // with the caller's listeners.
        dialog.setRightText(R.string.continue_);
        dialog.show();

        return dialog;
    }

    public static CustomAlertDialog showSelectTimeDialog(Context context, String title, long time, SelectTimeView.onSelectTimeListener onSelectTimeListener,
        DialogInterface.OnClickListener listener) {
        // The time view is built in code and then given the listener and the initial time in
        // milliseconds. Only the right button gets a listener here, so the left button keeps
        // CustomAlertDialog's default behaviour.
        SelectTimeView contentView = new SelectTimeView(context);
        contentView.setOnSelectTime(onSelectTimeListener);
        contentView.setSelectTime(time);
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        dialog.setMessageContentView(contentView);
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setTitle(title);
        dialog.setOnRightListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Three seconds in milliseconds: 1000 * 3 = 3000.
     */
    public static final long CANCAL_DIALOG_DELAY = 1000 * 3;

    /**
     * 位置提示Dialog
     * 
     * @param context
     */
    public static CustomAlertDialog showNeedOpenGpsDialog(final Context context) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(R.string.gps_not_open);
        dialog.setMessage(R.string.please_open_gps);
        dialog.setRightText(R.string.go_open);
        // Tries the location-source settings screen first and falls back to the general settings
        // screen if no activity handles it. A failure of the fallback is caught broadly and only
        // logged, so pressing the button never throws.
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The same Intent is reused, so its NEW_TASK flag carries over to the
                    // fallback.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    LogUtils.e(TAG, "got ActivityNotFoundException when open gps setting", e);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        LogUtils.e(TAG, "got Exception when open gps setting", e1);
                    }
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static DatePickDialog showDatePickDialog(Context context, Calendar calendar, DatePickDialog.OnTimeSelectedListener listener) {
        // The dialog starts from the given Calendar and reports the chosen date through the
        // listener. It is shown before being returned.
        DatePickDialog dialog = new DatePickDialog(context, calendar, listener);
        dialog.show();
        return dialog;
    }
}
