/*
 * Shows the signed-in user's profile page and routes its menu rows to other screens. Each time the
 * page resumes, and whenever the result controller delivers "KeyUpdateInfo", it re-reads the user
 * entity and the stored unread-message count. Push messages refresh only the unread badge, through
 * a listener that is registered while the view is built and removed in onDestroy. The force-upload
 * row rewrites pending request rows in the ORM database on a background thread, stops the group
 * request queue, then starts RequestQueueService again on the main thread.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavik.cmt.R;
import com.bratavik.cmt.control.FragmentsController;
import com.bratavik.cmt.control.Result;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskRequestGroup;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.receiver.JPushMsgReceiver;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.fragments.BaseFragment;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.GroupRequestQueue;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 个人信息页
 * </pre>
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Taken once when the class loads and returned by generateId, so every instance in the same
     * process reports the same id.
     */
    public static final long ID = System.nanoTime();

    private static final String TAG = "PersonalInfoFragment";

    private TextView mUserName, mPhoneText, mCarNum, mMsgUnreadCount, mOrgName;

    private View mMyCars, mChangePwd, mRightIcon;

    /**
     * Kept from the last updateView so the change-password screen gets the full number rather than
     * the masked text shown on screen.
     */
    private String mPhone;

    public static PersonalInfoFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A null bundle leaves the arguments unset instead of attaching an empty bundle.
     */
    public static PersonalInfoFragment newInstance(Bundle bundle) {
        PersonalInfoFragment f = new PersonalInfoFragment();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        // Registering here is what lets notifyResult receive the "KeyUpdateInfo" refresh signal.
        FragmentsController.getInstance().registerResultListener(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mPhoneText = (TextView) view.findViewById(R.id.phone_num);
        mUserName = (TextView) view.findViewById(R.id.name);
        mMyCars = view.findViewById(R.id.my_cars);
        mCarNum = (TextView) view.findViewById(R.id.car_num);
        mChangePwd = view.findViewById(R.id.change_pwd);
        mRightIcon = view.findViewById(R.id.right_icon);
        mMsgUnreadCount = (TextView) view.findViewById(R.id.msg_unread_count);
        mMyCars.setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.call_customer_service).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.follow).setOnClickListener(this);
        view.findViewById(R.id.change_pwd).setOnClickListener(this);
        view.findViewById(R.id.quick_nav).setOnClickListener(this);
        view.findViewById(R.id.force_upload).setOnClickListener(this);
        view.findViewById(R.id.message_remind).setOnClickListener(this);
        CheckBox modeSwitcher = (CheckBox) view.findViewById(R.id.mode_switch);
        modeSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // switchTheme returns the new theme type, which is logged as 0 for day and 1 for
                // night. Any other value logs nothing, but the activity is still recreated so the
                // new theme gets applied.
                int theme = ThemeManager.getInstance(getActivity()).switchTheme();
                // 用户点击是记录用户当前的模式
                switch (theme) {
                    case 0:
                        UmengUtils.eventStatistics(getActivity(), "day_mode");
                        break;
                    case 1:
                        UmengUtils.eventStatistics(getActivity(), "night_mode");
                        break;
                    default:
                        break;
                }
                // 切换完毕后刷新页面
                getActivity().recreate();
            }
        });
        view.findViewById(R.id.head_pic_layout).setOnClickListener(this);
        mOrgName = (TextView) view.findViewById(R.id.orgName);

        // Sets the initial checked state before any user click; setThemeCheck also records an
        // analytics event on every view creation.
        int currentTheme = ThemeManager.getInstance(getActivity()).getCurrentThemeType();
        // 适配黑色主题与白色主题
        setThemeCheck(modeSwitcher, currentTheme);
        // The listener field is initialised when the instance is constructed, so it already exists
        // here. It is removed again only in onDestroy.
        JPushMsgReceiver.registerPushMsgListener(mListener);
    }

    private void updateMsgUnreadCountText() {
        int count = PrefUtils.getIntPreferences(getActivity(), "cmt_prefs", "new_msg_count", 0);
        // Zero hides the badge, 100 or more shows the more_msg string, and anything else shows the
        // number itself, so a count of 5 displays "5".
        if (count == 0) {
            mMsgUnreadCount.setVisibility(View.GONE);
            return;
        } else if (count >= 100) {
            mMsgUnreadCount.setText(R.string.more_msg);
            mMsgUnreadCount.setVisibility(View.VISIBLE);
            return;
        } else {
            mMsgUnreadCount.setVisibility(View.VISIBLE);
            mMsgUnreadCount.setText(String.valueOf(count));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the receiver stops calling
        // updateMsgUnreadCountText on this fragment.
        JPushMsgReceiver.unregisterPushMsgListener(mListener);
    }

    /**
     * Called from onResume and notifyResult; it reads the user fresh each time, so edits made on
     * other screens show up when the page returns.
     */
    private void updateView() {
        UserInfoEntity user = EntityManager.getUser(getActivity());

        mUserName.setText(user.getName());
        mPhone = user.getPhone();
        // A null phone is treated as empty, so the length checks below never see null.
        String phone = mPhone == null ? "" : mPhone;
        // Masks only numbers of 11 or more digits, keeping the first three and digits 8 to 11. For
        // example, "12345678901" becomes "123****8901"; shorter numbers are shown unmasked.
        String start = phone.length() >= 11 ? phone.substring(0, 3) : phone;
        String end = phone.length() >= 11 ? phone.substring(7, 11) : "";
        int theme = ThemeManager.getInstance(getActivity()).getCurrentThemeType();
        // In the open version the name is hidden, password change is offered and the cars row is
        // clickable. Otherwise the full phone is shown and the cars row is disabled.
        if (Utility.isOpenVersion(getActivity())) {
            mUserName.setVisibility(View.GONE);
            mChangePwd.setVisibility(View.VISIBLE);
            mPhoneText.setText(phone.length() >= 11 ? start + "****" + end : phone);

            mRightIcon.setVisibility(View.VISIBLE);
            mMyCars.setEnabled(true);
        } else {
            mUserName.setVisibility(View.VISIBLE);
            mChangePwd.setVisibility(View.GONE);
            mPhoneText.setText(user.getPhone());
            mRightIcon.setVisibility(View.INVISIBLE);
            mMyCars.setEnabled(false);
        }

        if (TextUtils.isEmpty(user.getCarNum())) {
            mCarNum.setText(R.string.un_added);
            // Theme type 0 picks the day colour resource (_d) and any other type picks the night
            // one (_n).
            mCarNum.setTextColor((theme == 0) ? getResources().getColor(R.color.c4_d) : getResources().getColor(R.color.c4_n));
        } else {
            mCarNum.setText(user.getCarNum());
            mCarNum.setTextColor((theme == 0) ? getResources().getColor(R.color.c1_d2) : getResources().getColor(R.color.c1_n2));
        }
        mUserName.setText(user.getName());
        mOrgName.setText(user.getOrgName());
        mOrgName.setVisibility(TextUtils.isEmpty(user.getOrgName()) ? View.GONE : View.VISIBLE);
        // 提醒次数更新
        updateMsgUnreadCountText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_pic_layout:
                Intent intentImg = new Intent(mAct, ReleaseRelationshipAct.class);
                startActivity(intentImg);
                break;
            case R.id.change_pwd:
                Intent modifyIntent = new Intent(getActivity(), ResetPwdActivity.class);
                modifyIntent.putExtra("ExtraIsModify", true);
                modifyIntent.putExtra("ExtraPhoneNum", mPhone);
                startActivity(modifyIntent);
                break;
            case R.id.my_cars:
                // 我的车辆界面
                startActivity(new Intent(getActivity(), CarActivity.class));
                break;
            case R.id.force_upload:
                // 强制上传
                forceUpload();
                break;
            case R.id.quick_nav:
                Intent intent = new Intent(mAct, QuickNavigationActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback:
                // 反馈
                Intent intent2 = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent2);
                break;
            case R.id.message_remind:
                Intent intent3 = new Intent(getActivity(), PushMsgActivity.class);
                startActivity(intent3);
                break;
            case R.id.call_customer_service:
                // 呼叫客服
                UmengUtils.eventStatistics(getActivity(), "contact_service");
                Utility.callCustomerService(getActivity(), "4000000000");
                break;
            case R.id.setting:
                // 设置页面
                Intent settingIntient = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntient);
                break;
            case R.id.follow:
                // 关注页面
                UmengUtils.eventStatistics(mAct, "follow");
                startActivity(new Intent(getActivity(), FollowActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 显示主题模式,适配黑暗主题以及白色主题。
     * 
     * @param box
     * @param type
     */
    private void setThemeCheck(CheckBox box, int type) {
        // A checked box means night mode; any type other than 0 or 1 leaves the box unchecked.
        boolean isChecked = false;
        switch (type) {
        // 选中代表当前是夜间模式
            case 0:
                isChecked = false;
                UmengUtils.eventStatistics(getActivity(), "night_mode");
                break;
            case 1:
                isChecked = true;
                UmengUtils.eventStatistics(getActivity(), "day_mode");
                break;
            default:
                break;
        }
        box.setChecked(isChecked);
    }

    /**
     * 强制上传
     *
     */
    private void forceUpload() {
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        final Dialog dialog = Utility.createLoadingDialog(getActivity(), mAct.getString(R.string.handling_please_wait), false);
        dialog.show();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    //重试失败的非法请求状态置为未上传
                    List<RequestEntity> failedList = OrmDBUtil.getCodeFailedRequestEntity(mOrmDBHelper);
                    for (RequestEntity request : failedList) {
                        request.setStatus(1);
                        OrmDBUtil.updateRequest(mOrmDBHelper, request);
                    }
                    // Each unsent group's description is used as a task id to look up its task
                    // group. The contains check ensures that when several groups share one task,
                    // its status is set and saved only once.
                    List<RequestGroup> requestGroup = OrmDBUtil.getUnUploadedRequestGroups(mOrmDBHelper, -1L);
                    List<TaskRequestGroup> taskRequestGroups = new ArrayList<>();
                    for (RequestGroup group : requestGroup) {
                        String taskId = group.getDescription();
                        TaskRequestGroup taskRequestGroup = OrmDBUtil.getTaskRequestGroupByTaskId(mOrmDBHelper, taskId);
                        if (taskRequestGroup != null && !taskRequestGroups.contains(taskRequestGroup)) {
                            taskRequestGroups.add(taskRequestGroup);
                            taskRequestGroup.setStatus(1);
                            OrmDBUtil.updateTaskRequestGroup(mOrmDBHelper, taskRequestGroup);
                        }
                    }
                    //停止请求队列
                    GroupRequestQueue queue = GroupRequestQueue.getInstance(getActivity(), mOrmDBHelper);
                    queue.stop();
                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when reset Queue", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                //重新启动上传服务提交请求
                mAct.startService(new Intent(mAct, RequestQueueService.class));
                dialog.dismiss();
                Toast.makeText(mAct, R.string.force_upload_hint, Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();

    }

    @Override
    public long generateId() {

        return ID;
    }

    /**
     * Only the badge is refreshed, because the count it reads is kept in preferences rather than
     * on the user entity.
     */
    private JPushMsgReceiver.OnPushMsgReceivedListener mListener = new JPushMsgReceiver.OnPushMsgReceivedListener() {
        @Override
        public void onPushMsgReceive() {
            updateMsgUnreadCountText();
        }
    };

    @Override
    public void notifyResult(Result result) {
        // Null results, empty keys and other keys are ignored; only "KeyUpdateInfo" rebuilds the
        // page.
        if (result != null && !TextUtils.isEmpty(result.getResult())) {
            if ("KeyUpdateInfo".equals(result.getResult())) {
                updateView();
            }
        }
    }

}
