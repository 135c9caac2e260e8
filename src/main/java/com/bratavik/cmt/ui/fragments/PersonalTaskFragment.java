/*
 * Shows a paged grid of event types built from the organisation's project "0" event configuration.
 * Tapping a tile opens the delay report screen for that type. Other buttons open the car screen, a
 * fixed web page, the personal report list, and task creation, which first needs a server
 * permission check. onCreate caches the activity, and onCreateView rebuilds mEventTypeData before
 * initView hands that list to the adapter. onResume decides from a per-user preference whether the
 * web-page button is shown and clickable.
 */
package com.bratavik.cmt.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.TypeSelectorAdapter;
import com.bratavik.cmt.entity.AssistantConfig;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.EventSetEntity;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.entity.TypeOptionInfo;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.ui.CarActivity;
import com.bratavik.cmt.ui.CreateTaskActivity;
import com.bratavik.cmt.ui.DelayReportActivity;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.ui.PersonalDelayReportActivity;
import com.bratavik.cmt.util.CreateTaskFieldManager;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.PagingGridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PersonalTaskFragment extends BaseFragment implements PagingGridView.OnItemClickedListener,
        View.OnClickListener {

    private static final String TAG = "PersonalTaskFragment";

    /**
     * Set once from System.nanoTime() when the class is initialised, so every instance of this
     * fragment returns the same value from generateId.
     */
    public static final long ID = System.nanoTime();

    private PagingGridView mTypeSelector;

    private Activity mAct;

    /**
     * Filled by initEventTypeSelector, then given by reference to the grid adapter; onItemClicked
     * uses the clicked position as an index into it, so the grid and this list must stay in the
     * same order.
     */
    private List<EventType> mEventTypeData = new ArrayList<EventType>();

    private static final String INPUT_TYPE_RADIO = "radio";

    private static final String INPUT_TYPE_NUMBER = "editnum";

    private static final String INPUT_TYPE_SELECT = "select";

    private View mNearbyBtn;

    public static PersonalTaskFragment newInstance() {
        PersonalTaskFragment fragment = new PersonalTaskFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because onCreateView and the click handlers use it, and onCreate runs before
        // onCreateView.
        mAct = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_task, container, false);
        // onCreateView can run again on the same fragment instance when its view is recreated;
        // without clearing, every type would be appended a second time.
        mEventTypeData.clear();
        // The list is filled before initView builds the adapter, so the grid gets populated data
        // when it is first set up.
        initEventTypeSelector();
        initView(view);

        return view;
    }

    private void initView(View view) {
        mTypeSelector = (PagingGridView)view.findViewById(R.id.event_type_selector);
        mTypeSelector.setAdapter(new TypeSelectorAdapter(mEventTypeData, mAct, 4, 2, true));
        mTypeSelector.setOnItemClickedListener(this);
        mTypeSelector.setIndicatorVisibility(View.GONE);

        view.findViewById(R.id.personal_task_title_left_btn).setOnClickListener(this);
        view.findViewById(R.id.show_my_car_btn).setOnClickListener(this);
        view.findViewById(R.id.create_task_item).setOnClickListener(this);

        // No click listener is set here; onResume attaches one only when the button is shown.
        mNearbyBtn = view.findViewById(R.id.task_around_img_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key is the user id followed by "nearby_event", so each user has a separate flag;
        // when nothing is stored the default true shows the button.
        boolean nearbyBtnShow = PrefUtils.getBooleanPreferences(mAct, "cmt_prefs",
                Utility.getUserId() + "nearby_event", true);
        if (nearbyBtnShow) {
            mNearbyBtn.setVisibility(View.VISIBLE);
            mNearbyBtn.setOnClickListener(this);
        } else {
            mNearbyBtn.setVisibility(View.GONE);
        }
    }

    private void initEventTypeSelector() {

        // Project code "0" and the org root here match the project_code and org_root extras sent
        // in onItemClicked.
        List<TypeOptionInfo> optionList = EventConfigManager.getEventTypeOptionsByProject(mAct, "0",
                EntityManager.getOrgRoot(mAct));

        // With a null or empty option list nothing is added, and the grid stays empty.
        if (optionList != null && optionList.size() > 0) {

            for (TypeOptionInfo info : optionList) {
                EventType eventType = new EventType();
                eventType.setName(info.getEventName());
                eventType.setType(info.getEventCode());
                eventType.setIcon(info.getIcon());
                EventConfigEntity configEntity = EventConfigManager.getProjectEventConfigByCode(mAct,
                        eventType.getType(), "0", EntityManager.getOrgRoot(mAct));
                // Types with no config or an empty bind key are still added below, carrying only
                // name, type code and icon.
                if (configEntity != null && !TextUtils.isEmpty(configEntity.getBindKey())) {

                    List<EventSetEntity> sets = new ArrayList<EventSetEntity>();
                    if (configEntity != null) {
                        sets = configEntity.getEventSetList();
                    }

                    // The bind key may carry a second key after a '|'
                    String bindKey = null;
                    String bindKey2 = null;
                    // For example, bind key "a|b" gives index 1, so bindKey is "a" and bindKey2 is
                    // "b"; without a '|' bindKey2 stays null and the second-key branch is skipped
                    // by the isEmpty check.
                    int index = configEntity.getBindKey().indexOf("|");
                    if (index != -1) {
                        bindKey = configEntity.getBindKey().substring(0, index);
                        bindKey2 = configEntity.getBindKey().substring(index + 1, configEntity.getBindKey().length());
                    } else {
                        bindKey = configEntity.getBindKey();
                    }

                    // Each set is checked against both keys; if several sets match the same key,
                    // the later one overwrites the fields set by the earlier one.
                    for (EventSetEntity set : sets) {
                        if (bindKey.equals(set.getKey())) {
                            // A select or radio set is used only if it has an options list; a
                            // matching set of any other type apart from editnum leaves the type
                            // unchanged.
                            if (set.getType().equals(INPUT_TYPE_SELECT) || set.getType().equals(INPUT_TYPE_RADIO)) {
                                List<String> options = set.getOptions();
                                if (options != null) {
                                    eventType.setItems(options);
                                    eventType.setKey(set.getKey());
                                    eventType.setSetType(set.getType());
                                }
                            } else if (set.getType().equals(INPUT_TYPE_NUMBER)) {
                                eventType.setUnit(set.getUnit());
                                eventType.setSetType(set.getType());
                                eventType.setKey(set.getKey());
                                eventType.setSetName(set.getName());
                            }
                        }

                        // The second key only fills the "2" fields when its set is of number type;
                        // other types are ignored.
                        if (!TextUtils.isEmpty(bindKey2)) {
                            if (bindKey2.equals(set.getKey())) {
                                if (set.getType().equals(INPUT_TYPE_NUMBER)) {
                                    eventType.setSetName2(set.getName());
                                    eventType.setUnit2(set.getUnit());
                                    eventType.setSetType2(set.getType());
                                    eventType.setKey2(set.getKey());
                                }
                            }
                        }
                    }
                }

                // Added whether or not a bound set was found, so the tile order matches the option
                // order from the config.
                mEventTypeData.add(eventType);
            }
        }

    }

    @Override
    public void onItemClicked(int position) {
        // -1 clears the checked state so the tapped tile is not left highlighted after returning.
        mTypeSelector.setItemChecked(-1);
        EventType eventType = mEventTypeData.get(position);
        // Opens the report screen with empty task fields, "trunktask" as the task type and is_open
        // false, so the report is not linked to an existing task.
        Intent intent = new Intent(mAct, DelayReportActivity.class);
        intent.putExtra("taskid", "");
        intent.putExtra("tasktype", "trunktask");
        intent.putExtra("event_type", eventType.getType());
        intent.putExtra("is_open", false);
        intent.putExtra("start_point", "");
        intent.putExtra("end_point", "");
        intent.putExtra("start_time", "");
        intent.putExtra("task_code", "");
        intent.putExtra("end_time", "");
        // The report time is the current time from TimeUtils when the tile is tapped.
        intent.putExtra("task_time", TimeUtils.getTime());
        intent.putExtra("project_code", "0");
        intent.putExtra("org_root", EntityManager.getOrgRoot(mAct));
        intent.putExtra("show_dialog", true);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_my_car_btn:
                Intent intent = new Intent(mAct, CarActivity.class);
                startActivity(intent);
                break;
            case R.id.task_around_img_btn:
                // The statistics event is recorded before the web page is opened.
                UmengUtils.eventStatistics(mAct, "check_around_event_from_task");
                Intent interestingArticleIntent = new Intent(mAct, NoTitleWebActivity.class);
                interestingArticleIntent.putExtra("url",
                        "http://portal.example/cmt-new/perimeter.html");
                startActivity(interestingArticleIntent);
                break;
            case R.id.personal_task_title_left_btn:
                startActivity(new Intent(getActivity(), PersonalDelayReportActivity.class));
                break;
            case R.id.create_task_item:
                getCreateAuthority();
                break;
            default:
                break;
        }
    }

    private void getCreateAuthority() {
        // When the network is unavailable nothing happens: no loading dialog, no request and no
        // toast.
        if (Utility.isNetEnable(mAct)) {
            LoadingDialogManager.showLoadingDialog(mAct, mAct.getString(R.string.get_authority));
            RequestUtils.getCreateTaskAuthority(mAct, " ", new BaseAsyncHttpHandler() {
                @Override
                public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onExtSuccess(statusCode, headers, responseBody);
                    // The loading dialog is dismissed on both the success and failure paths, so it
                    // never stays on screen after a reply.
                    LoadingDialogManager.dismissLoading();
                    String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
                    AssistantConfig resultEntity = null;
                    try {
                        // A parse error is logged and leaves resultEntity null, which falls
                        // through to the failure toast below.
                        resultEntity = JsonUtils.parseResponse(response, AssistantConfig.class);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "catch exception when parse json", e);
                    }
                    // Only result code 0 counts as a valid reply; any other code, or a null
                    // result, logs the raw response and shows the failure toast.
                    if (resultEntity != null && resultEntity.getCode() == 0) {
                        // A valid reply may still deny creation, in which case a toast is shown
                        // instead of opening the create screen.
                        if (resultEntity.getEnableCreate()) {
                            Intent createTask = new Intent(mAct, CreateTaskActivity.class);
                            // The create screen receives its extra field definitions from
                            // CreateTaskFieldManager as a parcelable list under
                            // "ExtraFieldConfigList".
                            createTask.putParcelableArrayListExtra("ExtraFieldConfigList",
                                    CreateTaskFieldManager.getOpenVersionFields(mAct));
                            startActivity(createTask);
                        } else {
                            Utility.showToast(mAct, mAct.getString(R.string.open_authority));
                        }
                    } else {
                        LogUtils.e(TAG, response);
                        Utility.showToast(mAct, mAct.getString(R.string.get_authority_fail));
                    }
                }

                @Override
                public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onExtFailure(statusCode, headers, responseBody, error);
                    LoadingDialogManager.dismissLoading();
                    // An HTTP failure shows the same toast as an invalid reply, so the user cannot
                    // tell the two apart.
                    Utility.showToast(mAct, mAct.getString(R.string.get_authority_fail));
                }
            });
        }
    }

    @Override
    public long generateId() {
        // Returns the class-wide ID, so separate instances of this fragment are not told apart by
        // it.
        return ID;
    }

}
