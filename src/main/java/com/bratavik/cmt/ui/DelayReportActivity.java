/*
 * Collects an event report (one chosen event type, optional parameter values, a free-text
 * description and camera photos) and queues it for background upload. onCreate reads intent
 * extras, builds the type grid from the project's event configuration and restores saved state.
 * Tapping a type may open an option or number dialog; confirming stores the values on
 * mSelectedEventType and loads any saved description template. The title's right button runs
 * submit, which combines the selection with the latest location callback, saves a request group to
 * the database, may offer to save the description as a template, then starts the queue service and
 * closes. The dialogs share mIsInputDialogShowing, mEventTypeConfirm and
 * mLastSelectedTypeItemPosition to block a second dialog and to undo the grid check when canceled.
 */
package com.bratavik.cmt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.ElementSelectorAdapter;
import com.bratavik.cmt.adapter.TypeSelectorAdapter;
import com.bratavik.cmt.data.Constants;
import com.bratavik.cmt.database.EventTemplet;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.EventImage;
import com.bratavik.cmt.entity.EventReportEntity;
import com.bratavik.cmt.entity.EventReportSetEntity;
import com.bratavik.cmt.entity.EventSetEntity;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.entity.PhotoReportEntity;
import com.bratavik.cmt.entity.TypeOptionInfo;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.EventReportConstants;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.ImageUtils;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.EventSelectorItem;
import com.bratavik.cmt.view.MultiPhotoSelectLayout;
import com.bratavik.cmt.view.PagingGridView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 延误上报主界面
 */
public class DelayReportActivity extends BaseActivity {
    private static final String AMAP_LOCATION_EXTRA_ADDR_DESC = "desc";

    /**
     * Request code passed to startActivityForResult in takePhoto and matched in onActivityResult;
     * any other code is ignored there.
     */
    public static final int REQUEST_TAKE_PHOTO = 0;

    // 默认百度地图数据扫描间隔，单位毫秒
    private static final int DEFAULT_LOCATION_SCAN_SPAN = 1000;

    /**
     * Put as false on the capture intent next to EXTRA_OUTPUT; onActivityResult reads the photo
     * from mFilePath and never looks at the returned Intent.
     */
    private static final String EXTRA_RETURN_DATA = "return-data";

    /**
     * 是否直接打开相机的标志，会自动打开系统相机成功拍照
     */
    public static final String EXTRA_BOOL_IS_OPEN_CAMERA = "is_open";

    /**
     * 是否弹出输入对话框
     */
    public static final String EXTRA_BOOL_SHOW_DIALOG = "show_dialog";

    /**
     * 默认事件类型
     */
    public static final String EXTRA_STR_EVENT_TYPE = "event_type";

    /**
     * 车牌号
     */
    public static final String EXTRA_STR_CAR_NUM = "car_num";

    /**
     * 上报来源页面的任务类型
     */
    public static final String EXTRA_STR_TASK_TYPE = "tasktype";

    /**
     * 上报来源页面的任务ID
     */
    public static final String EXTRA_STR_TASK_ID = "taskid";

    /**
     * Task context extras copied into fields by initData. Start/end point, start time, task code
     * and task time go into the display entity on submit, while project code and org root choose
     * which event configuration initEventTypeSelector loads.
     */
    public static final String EXTRA_STR_START_POINT = "start_point";
    public static final String EXTRA_STR_END_POINT = "end_point";
    public static final String EXTRA_STR_START_TIME = "start_time";
    public static final String EXTRA_STR_TASK_CODE = "task_code";
    public static final String EXTRA_STR_END_TIME = "end_time";
    public static final String EXTRA_STR_TASK_TIME = "task_time";
    public static final String EXTRA_STR_PROJECT_CODE = "project_code";
    public static final String EXTRA_STR_ORGROOT = "org_root";

    /**
     * Set types found in the event configuration: radio and select attach a list of options to a
     * type, and editnum attaches one or two numeric inputs with units.
     */
    private static final String INPUT_TYPE_RADIO = "radio";
    private static final String INPUT_TYPE_SELECT = "select";
    private static final String INPUT_TYPE_NUMBER = "editnum";

    /**
     * Capture files are named from the current millisecond count plus this suffix, so each photo
     * gets its own file in the photo directory.
     */
    private static final String SUFFIX_JPG = ".jpg";

    // 坐标系分类常量
    private static final String COOR_TYPE_GCJ02 = "gcj02";
    private static final String COOR_TYPE_DB09 = "bd09";
    private static final String COOR_TYPE_DB09LL = "bd09ll";

    /**
     * The counter under the description shows this value minus the typed length, so 30 typed
     * characters show 70 remaining.
     */
    private static final int MAX_INPUT_DESC_SIZE = 100;

    // 友盟统计目标值Key

    // 事件编码
    private static final String UMENG_EVENT_CODE = "eventCode";

    // 事件名称
    private static final String UMENG_EVENT_NAME = "eventName";

    // 文本描述字数
    private static final String UMENG_TEXT_SIZE = "textSize";

    // 上传照片数
    private static final String UMENG_PHOTOT_SIZE = "photoSize";

    private static final String TAG = "DelayReportActivity";

    /**
     * Obtained from OpenHelperManager in onCreate and released in onDestroy; used to save the
     * request group and to read and write description templates.
     */
    private OrmLiteSqliteOpenHelper mDBHelper;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private final String ARG_PHOTO_URI = "photo_uri";

    private final String ARG_FILE_PATH = "file_path";

    private final String ARG_LAST_SELECTED_POSITION = "last_selected_position";

    private final String ARG_EVENT_IMAGE_LIST = "image_list";

    private final String ARG_EVENT_TYPE_DATA = "event_type_data";

    /**
     * Absolute path of the file the camera is asked to write. It is set before the camera starts
     * and kept in the saved state, so onActivityResult can still find the file if the activity was
     * recreated while the camera was open.
     */
    private String mFilePath;

    /**
     * File URI handed to the camera as EXTRA_OUTPUT; it points to the same file as mFilePath.
     */
    private Uri mPhotoUri;

    private TextView mSelectedType;

    private PagingGridView mTypeSelector;

    /**
     * One EventType per configured option, in option order; grid positions index straight into
     * this list, and the TypeSelectorAdapter is given the same list object.
     */
    private List<EventType> mEventTypeData = new ArrayList<EventType>();

    private MultiPhotoSelectLayout mPhotoSelector;

    private ClearableEditText mEventDesc;

    private TextView mRemainTextSize;

    private ScrollView mScrollView;

    private String mTaskType;

    private String mTaskId;

    /**
     * Also the position each dialog's dismiss listener restores when the user cancels, so the grid
     * returns to the last committed choice.
     */
    private int mLastSelectedTypeItemPosition = -1; // 记录用户最后一次手动选择的事件类型item的位置

    /**
     * Photos in display order. onPhotoDeleted removes by the same position, and submit turns each
     * entry into one upload subtask.
     */
    private List<EventImage> mEventImageList = new ArrayList<EventImage>();

    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private MyLocationListener mMyLocationListener;

    /**
     * Replaced by each location callback. submit only uses it when Utility.isValidLocation accepts
     * its latitude and longitude, otherwise it asks the user to wait for a location.
     */
    private BDLocation mMyLocation = new BDLocation();

    // 事件配置
    private String mStartPoint;
    private String mEndPoint;
    private String mStartTime;
    private String mTaskCode;
    private String mEndTime;
    private String mTaskTime;
    private String mProjectCode;
    private String mOrgRoot;
    private String mCarNum;

    // 当前选中的事件类型
    private EventType mSelectedEventType = null;

    // 标志是否确认了选取的事件类型
    private boolean mEventTypeConfirm = false;

    // 是否输入对话框正处于弹出状态
    private boolean mIsInputDialogShowing = false;

    /**
     * Registers the location listener and opens the database helper before anything reads them.
     * initData has to run before initEventTypeSelector, because the selector needs mProjectCode
     * and mOrgRoot to load the configuration. On recreation, the restored bundle values replace
     * what initEventTypeSelector set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delay_report_activity);

        mMyLocationListener = new MyLocationListener();
        CmtApplication.registBdLocationListener(mMyLocationListener);
        mDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);

        mTaskType = getIntent().getStringExtra(EXTRA_STR_TASK_TYPE);
        mTaskId = getIntent().getStringExtra(EXTRA_STR_TASK_ID);
        mCarNum = getIntent().getStringExtra(EXTRA_STR_CAR_NUM);

        mSelectedType = (TextView) findViewById(R.id.tv_selected_type);

        mPhotoSelector = (MultiPhotoSelectLayout) findViewById(R.id.photo_select);
        mEventDesc = (ClearableEditText) findViewById(R.id.event_desc);
        mRemainTextSize = (TextView) findViewById(R.id.remain_text_size);
        mTypeSelector = (PagingGridView) findViewById(R.id.type_selector);
        mScrollView = (ScrollView) findViewById(R.id.delay_report_view_container);

        // The add button starts the camera. The delete callback checks the size first, so a stale
        // position that is no longer in the list changes nothing.
        mPhotoSelector.setOnAddButtonClickedListener(new MultiPhotoSelectLayout.OnStateChangeListener() {
            @Override
            public void onAddButtonClick() {
                takePhoto();
            }

            @Override
            public void onPhotoDeleted(int position) {
                if (mEventImageList.size() > position) {
                    mEventImageList.remove(position);
                    mPhotoSelector.notifyDataChange(mEventImageList);
                }
            }
        });

        mEventDesc.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence charSequence) {
                // Recomputed on every change, e.g. 100 - 42 typed characters shows 58; the value
                // can go below zero if the field allows more than the limit.
                String content = getString(R.string.feedback_can_input_text_size,
                    String.valueOf(MAX_INPUT_DESC_SIZE - charSequence.length()));
                mRemainTextSize.setText(content);
            }
        });

        // Order matters: initEventTypeSelector reads the project code and org root that initData
        // copies from the intent.
        initTitleBar();
        initData();
        initEventTypeSelector();

        Intent extras = getIntent();
        // The camera opens automatically only on a fresh start, so a rotation or recreation does
        // not launch it a second time.
        if (savedInstanceState == null && extras.getBooleanExtra(EXTRA_BOOL_IS_OPEN_CAMERA, false)) {
            takePhoto();
        }

        // The restored lists replace the ones just built. setEventTypeItemChecked then takes
        // mSelectedEventType from the restored list by saved position, so the values entered in
        // dialogs come back with the parcelled types before the label is redrawn.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable(ARG_PHOTO_URI);
            mFilePath = savedInstanceState.getString(ARG_FILE_PATH);
            mLastSelectedTypeItemPosition = savedInstanceState.getInt(ARG_LAST_SELECTED_POSITION);
            mEventImageList = savedInstanceState.getParcelableArrayList(ARG_EVENT_IMAGE_LIST);
            mEventTypeData = savedInstanceState.getParcelableArrayList(ARG_EVENT_TYPE_DATA);
            setEventTypeItemChecked(mLastSelectedTypeItemPosition);
            restoreSelectedText();
        }

        // 初始化描述模板
        if (mSelectedEventType != null) {
            // If a type is selected at this point (from the intent default or from restored
            // state), a saved description template for it is put into the description field.
            setEventDescTempletText(mSelectedEventType.getType());
        }

        // Draws the photo strip from the current list: empty on a fresh start, the saved images
        // after recreation.
        mPhotoSelector.notifyDataChange(mEventImageList);
    }

    /**
     * Saves the pending camera path and URI together with the selection and the photos. The casts
     * hold because both lists are created as ArrayList or come back from getParcelableArrayList.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_PHOTO_URI, mPhotoUri);
        outState.putString(ARG_FILE_PATH, mFilePath);
        outState.putInt(ARG_LAST_SELECTED_POSITION, mLastSelectedTypeItemPosition);
        outState.putParcelableArrayList(ARG_EVENT_IMAGE_LIST, (ArrayList<EventImage>) mEventImageList);
        outState.putParcelableArrayList(ARG_EVENT_TYPE_DATA, (ArrayList<EventType>) mEventTypeData);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the helper taken in onCreate and unregisters the listener, so location callbacks
     * stop updating this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        OpenHelperManager.releaseHelper();
        CmtApplication.unRegistBdLocationListener(mMyLocationListener);
        super.onDestroy();
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.trunk_eventReport);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    /**
     * Blocks only descriptions made entirely of whitespace: an empty description is submitted, "
     * " shows a toast and clears the field, and " a " is submitted. IO and SQL failures from
     * submit are logged and the screen stays open.
     */
    @Override
    protected void titleRightBtnOnClick() {
        try {
            if (mEventDesc.getText() == null || mEventDesc.getText().length() == 0 || mEventDesc.getText().trim().length() != 0) {
                submit();
            } else {
                Utility.showToast(this, getString(R.string.input_invalid_space));
                mEventDesc.setText("");
            }
        } catch (IOException ioe) {
            LogUtils.e(TAG, "IOException", ioe);
        } catch (SQLException ex) {
            LogUtils.e(TAG, "SQLException", ex);
        }
    }

    private void initTitleBar() {
        setTitleRightBtnText(getString(R.string.event_report_btn));
    }

    @Override
    protected ActionBarActivity getContext() {
        return DelayReportActivity.this;
    }

    /**
     * On RESULT_OK, decodes the file the camera wrote to mFilePath, scaled to the screen size,
     * then compresses it and writes it back. A canceled capture does nothing. A failed decode or a
     * failed save shows the same failure toast, and no image is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    Bitmap bmp = ImageUtils.getBitmapFromFile(mFilePath, Utility.getScreenWidth(this),
                        Utility.getScreenHeight(this));
                    if (bmp == null) {
                        Toast.makeText(this, R.string.event_take_picture_failure, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    bmp = ImageUtils.compress(bmp, 3072);
                    // The compressed bitmap replaces the file at the same path; a null return from
                    // saveBitmap is treated as a failed capture.
                    mFilePath = FileUtils.saveBitmap(bmp, mFilePath);

                    if (mFilePath != null) {
                        addPic(mFilePath);
                    } else {
                        Toast.makeText(this, R.string.event_take_picture_failure, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The list adds the image only if contains() finds no equal entry, so the duplicate check
     * depends on EventImage.equals. The timestamp records when the photo was added.
     */
    private void addPic(String filePath) {
        EventImage imageItem = new EventImage(filePath, TimeUtils.getTime());
        if(!mEventImageList.contains(imageItem)){
            mEventImageList.add(imageItem);
            mPhotoSelector.notifyDataChange(mEventImageList);
        }
    }

    /**
     * Copies the task context extras; any extra that is missing leaves its field null, and that
     * null is what later goes into the display entity.
     */
    private void initData() {
        mStartPoint = getIntent().getStringExtra(EXTRA_STR_START_POINT);
        mEndPoint = getIntent().getStringExtra(EXTRA_STR_END_POINT);
        mStartTime = getIntent().getStringExtra(EXTRA_STR_START_TIME);
        mTaskCode = getIntent().getStringExtra(EXTRA_STR_TASK_CODE);
        mEndTime = getIntent().getStringExtra(EXTRA_STR_END_TIME);
        mTaskTime = getIntent().getStringExtra(EXTRA_STR_TASK_TIME);
        mProjectCode = getIntent().getStringExtra(EXTRA_STR_PROJECT_CODE);
        mOrgRoot = getIntent().getStringExtra(EXTRA_STR_ORGROOT);
    }

    /**
     * Builds one EventType from each configured option and attaches the parameter sets named by
     * the option's bind key. It then picks the intent's default type, shows its label, may open
     * the number dialog for it, installs the adapter and click handler, and finally checks the
     * default item in the grid.
     */
    private void initEventTypeSelector() {
        List<TypeOptionInfo> optionList = EventConfigManager.getEventTypeOptionsByProject(this, mProjectCode, mOrgRoot);
        if (optionList != null && optionList.size() > 0) {
            // 初始化事件类型
            for (TypeOptionInfo info : optionList) {
                EventType eventType = new EventType();
                eventType.setName(info.getEventName());
                eventType.setType(info.getEventCode());
                eventType.setIcon(info.getIcon());

                EventConfigEntity configEntity = EventConfigManager.getProjectEventConfigByCode(this, eventType.getType(), mProjectCode, mOrgRoot);
                if (configEntity != null && !TextUtils.isEmpty(configEntity.getBindKey())) {
                    List<EventSetEntity> sets = new ArrayList<EventSetEntity>();
                    if (configEntity != null) {
                        sets = configEntity.getEventSetList();
                    }
                    String bindKey1 = null;
                    String bindKey2 = null;
                    // The bind key holds up to two set keys split on the first "|": "count|fee"
                    // gives bindKey1 "count" and bindKey2 "fee", while "count" alone leaves
                    // bindKey2 null.
                    int index = configEntity.getBindKey().indexOf("|");
                    if (index != -1) {
                        bindKey1 = configEntity.getBindKey().substring(0, index);
                        bindKey2 = configEntity.getBindKey().substring(index + 1, configEntity.getBindKey().length());
                    } else {
                        bindKey1 = configEntity.getBindKey();
                    }
                    // Every set whose key matches is applied in list order, so if two sets share a
                    // key, the later one overwrites the fields the earlier one set.
                    for (EventSetEntity set : sets) {
                        // 第一个bindKey绑定的set的相关设置
                        if (bindKey1.equals(set.getKey())) {
                            if (set.getType().equals(INPUT_TYPE_SELECT) || set.getType().equals(INPUT_TYPE_RADIO)) {
                                List<String> options = set.getOptions();
                                // A select or radio set with no options leaves the set type unset,
                                // so clicking that type commits it right away with no dialog.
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

                        // 第二个bindKey绑定的set的相关设置
                        if (!TextUtils.isEmpty(bindKey2) && bindKey2.equals(set.getKey())) {
                            if (set.getType().equals(INPUT_TYPE_NUMBER)) {
                                eventType.setSetName2(set.getName());
                                eventType.setUnit2(set.getUnit());
                                eventType.setSetType2(set.getType());
                                eventType.setKey2(set.getKey());
                            }
                        }
                    }
                }
                mEventTypeData.add(eventType);
            }
        }

        // -1 means no default type was found; setEventTypeItemChecked(-1) at the end then leaves
        // nothing checked and mSelectedEventType null.
        int selectedEventTypeIndex = -1;

        String defaultType = getIntent().getStringExtra(EXTRA_STR_EVENT_TYPE);

        for (int i = 0; i < mEventTypeData.size(); i++) {
            if (defaultType.equals(mEventTypeData.get(i).getType())) {
                selectedEventTypeIndex = i;
                break;
            }
        }

        if (selectedEventTypeIndex != -1) {
            mSelectedEventType = mEventTypeData.get(selectedEventTypeIndex);
        }
        restoreSelectedText();

        // The number dialog opens by itself only when the intent asks for it and the default type
        // is an editnum type with a key; other set types wait for a tap.
        if (getIntent().getBooleanExtra(EXTRA_BOOL_SHOW_DIALOG, false) && mSelectedEventType != null
            && !TextUtils.isEmpty(mSelectedEventType.getSetType())
            && mSelectedEventType.getSetType().equals(INPUT_TYPE_NUMBER) && !TextUtils.isEmpty(mSelectedEventType.getKey())) {
            showNumberInputDialog(mSelectedEventType);
        }

        mLastSelectedTypeItemPosition = selectedEventTypeIndex;
        // The adapter gets the same list object as mEventTypeData, so grid positions and list
        // indexes always agree.
        mTypeSelector
            .setAdapter(new TypeSelectorAdapter(mEventTypeData, this, 3, 2));
        mTypeSelector.setOnItemClickedListener(new PagingGridView.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                EventType type = mEventTypeData.get(position);
                // 如果查询到事件类型配置参数 则使用mSelectedEventType 避免mSelectedEventType 对象被覆盖
                if (mSelectedEventType != null && type.getType().equals(mSelectedEventType.getType())) {
                    type = mSelectedEventType;
                }
                // The grid check and mSelectedEventType change at once. If a dialog opened below
                // is canceled, its dismiss listener restores mLastSelectedTypeItemPosition.
                setEventTypeItemChecked(position);

                // Three outcomes: a type with options opens the option dialog, an editnum type
                // with a key opens the number dialog, and anything else is committed at once
                // (position remembered, label set, template loaded).
                if (!TextUtils.isEmpty(type.getSetType())
                    && (type.getSetType().equals(INPUT_TYPE_RADIO) || type.getSetType().equals(INPUT_TYPE_SELECT))) {
                    if (type.getItems() != null && type.getItems().size() > 0) {
                        // showElementSelectDialog reads mSelectedEventType, which
                        // setEventTypeItemChecked has just pointed at this entry.
                        showElementSelectDialog();
                    } else {
                        mLastSelectedTypeItemPosition = mTypeSelector.getCheckedItemPosition();
                        mSelectedType.setText(type.getName());
                        setEventDescTempletText(type.getType());
                    }
                } else if (!TextUtils.isEmpty(type.getSetType()) && type.getSetType().equals(INPUT_TYPE_NUMBER)) {
                    if (!TextUtils.isEmpty(type.getKey())) {
                        showNumberInputDialog(type);
                    } else {
                        mLastSelectedTypeItemPosition = mTypeSelector.getCheckedItemPosition();
                        mSelectedType.setText(type.getName());
                        setEventDescTempletText(type.getType());
                    }
                } else {
                    mLastSelectedTypeItemPosition = mTypeSelector.getCheckedItemPosition();
                    mSelectedType.setText(type.getName());
                    setEventDescTempletText(type.getType());
                }
            }
        });

        // The default check is applied after the click listener is installed; it only marks the
        // item and does not open a dialog.
        setEventTypeItemChecked(selectedEventTypeIndex);
    }

    /**
     * 回复SelectedText的状态
     */

    private void restoreSelectedText() {
        // Label rules: a type with options shows its name and selected value, a single editnum key
        // shows its name and value, two keys show both values, and anything else shows only the
        // name. Empty numeric values are written back as "0", so a later submit sends "0" and not
        // an empty value.
        if (mSelectedEventType != null) {
            if (mSelectedEventType.getItems() != null && mSelectedEventType.getItems().size() > 0) {
                mSelectedType.setText(getString(R.string.text_selected_item, mSelectedEventType.getName(),
                    mSelectedEventType.getSelectedValue()));
            } else if (mSelectedEventType.getSetType() != null && mSelectedEventType.getSetType().equals(INPUT_TYPE_NUMBER)) {

                if (TextUtils.isEmpty(mSelectedEventType.getKey2()) && !TextUtils.isEmpty(mSelectedEventType.getKey())) {
                    if (TextUtils.isEmpty(mSelectedEventType.getValue())) {
                        mSelectedEventType.setValue("0");
                    }
                    mSelectedType.setText(getString(R.string.text_selected_item, mSelectedEventType.getName(),
                        mSelectedEventType.getValue()));
                } else if (!TextUtils.isEmpty(mSelectedEventType.getKey2()) && !TextUtils.isEmpty(mSelectedEventType.getKey())) {
                    if (TextUtils.isEmpty(mSelectedEventType.getValue())) {
                        mSelectedEventType.setValue("0");
                    }
                    if (TextUtils.isEmpty(mSelectedEventType.getValue2())) {
                        mSelectedEventType.setValue2("0");
                    }
                    mSelectedType.setText(getString(R.string.text_input_number, mSelectedEventType.getName(),
                        mSelectedEventType.getValue(), mSelectedEventType.getValue2()));
                } else {
                    mSelectedType.setText(mSelectedEventType.getName());
                }
            } else {
                mSelectedType.setText(mSelectedEventType.getName());
            }
        }
    }

    /**
     * 多个配置参数的选择
     */
    public void showElementSelectDialog() {
        // The guard stops a second dialog from stacking on an open one; the flag is cleared in
        // onDismiss.
        if (!mIsInputDialogShowing) {
            View view = LayoutInflater.from(this).inflate(R.layout.event_type_element_selector, null);
            final ListView listView = (ListView) view.findViewById(R.id.event_elements);
            listView.setAdapter(new ElementSelectorAdapter(this, mSelectedEventType.getItems()));
            // Pre-checks the index stored on the type, so reopening the dialog shows the earlier
            // choice.
            listView.setItemChecked(mSelectedEventType.getSelectedItemIndex(), true);

            // The title is the description when there is one, otherwise the type name.
            String title = mSelectedEventType.getDesc() == null ? mSelectedEventType.getName() : mSelectedEventType.getDesc();

            // Reset before each dialog. Only the positive button sets it to true, and onDismiss
            // runs for every close, so a close without confirming undoes the grid check.
            mEventTypeConfirm = false;
            DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming stores the checked row on the type and commits the grid position,
                    // the label and the template, in the same way as the direct-commit branch of
                    // the click handler.
                    mSelectedEventType.setSelectedItemIndex(listView.getCheckedItemPosition());
                    mSelectedType.setText(getString(R.string.text_selected_item, mSelectedEventType.getName(),
                        mSelectedEventType.getSelectedValue()));
                    mLastSelectedTypeItemPosition = mTypeSelector.getCheckedItemPosition();
                    setEventDescTempletText(mSelectedEventType.getType());
                    mEventTypeConfirm = true;
                }
            };

            mIsInputDialogShowing = true;
            CustomAlertDialog dialog = AlertDialogManager.showOwnerDialog(this, title, view, null, positiveBtnListener);
            // Touching outside does not close the dialog, so the dialog stays open until the user
            // uses its own controls.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsInputDialogShowing = false;
                    if (!mEventTypeConfirm) {
                        setEventTypeItemChecked(mLastSelectedTypeItemPosition);
                    }
                }
            });
        }
    }

    /**
     * 正则表达式判定
     *
     * @param value 小数或者整数
     */
    private boolean isValidDecimal(String value) {
        // Allows up to 7 integer digits and an optional dot with up to 2 decimals: "1234567.89",
        // "12." and "." pass, "12.345" and "12345678" fail. An empty value returns false, but the
        // watcher never checks empty text.
        return TextUtils.isEmpty(value) ? false : value.matches("\\d{0,7}(\\.{1}\\d{0,2})?");
    }

    /**
     * 精度输入一个参数和两个参数弹出显示的方式
     *
     * @param eventType 当前选定的EventType
     */
    public void showNumberInputDialog(final EventType eventType) {
        // One input when the type has no second key, two when it does. Title and units come from
        // the argument while the prefilled values are read from mSelectedEventType; both callers
        // pass the entry that mSelectedEventType already points at.
        if (!mIsInputDialogShowing) {
            String key2 = eventType.getKey2();
            String unit = eventType.getUnit();
            String unit2 = eventType.getUnit2();
            if (TextUtils.isEmpty(key2)) {
                View view = LayoutInflater.from(this).inflate(R.layout.single_number_input_dialog, null);
                ((TextView) view.findViewById(R.id.input_single_unit)).setText(unit);
                final EditText input = (EditText) view.findViewById(R.id.input_single);
                // An empty or "0" value leaves the field blank, so the "0" hint shows when the
                // field is not focused.
                if (TextUtils.isEmpty(mSelectedEventType.getValue()) || mSelectedEventType.getValue().equals("0")) {
                } else {
                    input.setText(String.valueOf(mSelectedEventType.getValue()));
                    input.setSelection(String.valueOf(mSelectedEventType.getValue()).length());
                }
                input.setOnFocusChangeListener(new OnInputTextFocusChangedListener());
                // The watcher is attached after the prefill, so its first last-valid value is the
                // prefilled text.
                input.addTextChangedListener(new NumberInputListener(input));

                mEventTypeConfirm = false;
                DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank field commits "0"; anything else is normalized by
                        // formatValueString, e.g. "5." becomes "5.0".
                        String value = "0";
                        if (!TextUtils.isEmpty(input.getText())) {
                            value = formatValueString(input.getText().toString());
                        }
                        mSelectedEventType.setValue(value);
                        mSelectedType.setText(getString(R.string.text_selected_item, mSelectedEventType.getName(), value));
                        mLastSelectedTypeItemPosition = mTypeSelector.getCheckedItemPosition();
                        setEventDescTempletText(mSelectedEventType.getType());
                        mEventTypeConfirm = true;
                    }
                };

                mIsInputDialogShowing = true;
                CustomAlertDialog dialog = AlertDialogManager.showInputDialog(this, eventType.getName(), view, null, positiveBtnListener, input);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsInputDialogShowing = false;
                        // Both confirm and cancel clear the guard and scroll the form back to the
                        // top.
                        mScrollView.scrollTo(0, 0);
                        if (!mEventTypeConfirm) {
                            setEventTypeItemChecked(mLastSelectedTypeItemPosition);
                        }
                    }
                });
            } else {
                // Two-field variant: the first field maps to value/unit and the second to
                // value2/unit2; each has its own prefill, hint handling and input watcher.
                View view = LayoutInflater.from(this).inflate(R.layout.double_number_input_dialog, null);
                ((TextView) view.findViewById(R.id.input_unit_first)).setText(unit);
                ((TextView) view.findViewById(R.id.input_unit_second)).setText(unit2);
                final EditText firstInput = (EditText) view.findViewById(R.id.input_double_first);
                final EditText secondInput = (EditText) view.findViewById(R.id.input_double_second);
                if (TextUtils.isEmpty(mSelectedEventType.getValue()) || mSelectedEventType.getValue().equals("0")) {
                } else {
                    firstInput.setText(String.valueOf(mSelectedEventType.getValue()));
                    firstInput.setSelection(String.valueOf(mSelectedEventType.getValue()).length());
                }

                if (TextUtils.isEmpty(mSelectedEventType.getValue2()) || mSelectedEventType.getValue2().equals("0")) {
                } else {
                    secondInput.setText(String.valueOf(mSelectedEventType.getValue2()));
                    secondInput.setSelection(String.valueOf(mSelectedEventType.getValue2()).length());
                }
                firstInput.setOnFocusChangeListener(new OnInputTextFocusChangedListener());
                firstInput.addTextChangedListener(new NumberInputListener(firstInput));

                secondInput.setOnFocusChangeListener(new OnInputTextFocusChangedListener());
                secondInput.addTextChangedListener(new NumberInputListener(secondInput));

                mEventTypeConfirm = false;
                DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each value defaults to "0" when its field is blank, so one empty field
                        // still commits a pair of values.
                        String fuelVolume = "0";
                        String fuelFee = "0";
                        if (!TextUtils.isEmpty(firstInput.getText())) {
                            fuelVolume = formatValueString(firstInput.getText().toString());
                        }

                        if (!TextUtils.isEmpty(secondInput.getText())) {
                            fuelFee = formatValueString(secondInput.getText().toString());
                        }
                        mSelectedEventType.setValue(fuelVolume);
                        mSelectedEventType.setValue2(fuelFee);
                        mSelectedType.setText(getString(R.string.text_input_number, mSelectedEventType.getName(),
                            mSelectedEventType.getValue(), mSelectedEventType.getValue2()));
                        mLastSelectedTypeItemPosition = mTypeSelector.getCheckedItemPosition();
                        setEventDescTempletText(mSelectedEventType.getType());
                        mEventTypeConfirm = true;
                    }
                };

                mIsInputDialogShowing = true;
                CustomAlertDialog dialog = AlertDialogManager.showInputDialog(this, eventType.getName(), view, null, positiveBtnListener,
                    firstInput);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsInputDialogShowing = false;
                        mScrollView.scrollTo(0, 0);
                        if (!mEventTypeConfirm) {
                            setEventTypeItemChecked(mLastSelectedTypeItemPosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the hint "0" only while the field is unfocused, so an empty field reads as zero, which
     * is also what the positive button stores for empty input.
     */
    class OnInputTextFocusChangedListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            if (hasFocus) {
                editText.setHint(null);
                editText.setCursorVisible(true);
            } else {
                editText.setHint("0");
                editText.setCursorVisible(false);
            }
        }
    }

    /**
     * 输入框监听类
     */
    class NumberInputListener implements TextWatcher {
        /**
         * Last text that passed isValidDecimal; invalid edits are replaced with it.
         */
        private String mLastValidValue;
        private EditText mEditText;

        public NumberInputListener(EditText editText) {
            mEditText = editText;
            // 以输入框已有的内容作为初始的有效值
            mLastValidValue = editText.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * An edit that breaks the pattern is undone: with "12.34" shown, typing "5" gives
         * "12.345", which fails, so the field is reset to "12.34" with the cursor at the end. That
         * setText triggers this method again with valid text, which only records it. Empty text is
         * let through, so the field can be cleared.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                if (isValidDecimal(s.toString())) {
                    mLastValidValue = s.toString();
                } else {
                    mEditText.setText(mLastValidValue);
                    mEditText.setSelection(mLastValidValue.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sets mFilePath and mPhotoUri before starting the camera, because onActivityResult reads the
     * image from that path. If FileUtils.getPhotoDir returns null, nothing happens and no message
     * is shown; if the camera is unavailable, a toast appears.
     */
    private void takePhoto() {
        if (Utility.isCameraAble()) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = System.currentTimeMillis() + SUFFIX_JPG;
            File dir = FileUtils.getPhotoDir();

            if (dir != null) {
                File file = new File(dir, fileName);
                mFilePath = file.getAbsolutePath();
                mPhotoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                openCameraIntent.putExtra(EXTRA_RETURN_DATA, false);

                startActivityForResult(openCameraIntent, REQUEST_TAKE_PHOTO);
            }

        } else {
            Utility.showToast(this, getString(R.string.cannot_open_camera));
        }
    }

    /**
     * createEventReportEntity returns null after showing its own message when something is
     * missing, and then nothing is queued. Otherwise the report becomes a main request plus one
     * photo subtask per image, saved as one group, and the upload starts either at once or after
     * the template dialog closes.
     */
    private void submit() throws IOException, SQLException {
        final DisplayEventEntity displayEventEntity = new DisplayEventEntity();
        final EventReportEntity eventReportEntity = createEventReportEntity(displayEventEntity);
        if (eventReportEntity != null) {

            // 应用内事件统计
            HashMap<String, String> recordMap = new HashMap<String, String>();
            recordMap.put(UMENG_EVENT_CODE, mSelectedEventType.getType());
            recordMap.put(UMENG_EVENT_NAME, mSelectedEventType.getName());
            recordMap.put(UMENG_TEXT_SIZE, String.valueOf(eventReportEntity.getEventInstruction().length()));
            recordMap.put(UMENG_PHOTOT_SIZE, String.valueOf(mEventImageList.size()));
            UmengUtils.eventStatistics(this, "submit_report", recordMap);

            displayEventEntity.setEventCode(eventReportEntity.getEventCode());
            displayEventEntity.setTaskCode(mTaskCode);
            displayEventEntity.setTaskId(mTaskId);
            displayEventEntity.setInstruction(eventReportEntity.getEventInstruction());
            displayEventEntity.setStartPoint(mStartPoint);
            displayEventEntity.setEndPoint(mEndPoint);
            displayEventEntity.setStartTime(mStartTime);
            displayEventEntity.setTaskTime(mTaskTime);
            displayEventEntity.setEventId(eventReportEntity.getEventId());
            displayEventEntity.setEventDate(eventReportEntity.getEventTime());
            //如果当前上报的类型有直送的配置参数
            if (!TextUtils.isEmpty(mSelectedEventType.getSelectedValue())) {
                displayEventEntity.setDesc(getString(R.string.text_event_desc, mSelectedEventType.getName(), mSelectedEventType
                    .getSelectedValue()));
            } else if (!TextUtils.isEmpty(mSelectedEventType.getValue())) {
                String desc = String.valueOf(mSelectedEventType.getValue());
                if (!TextUtils.isEmpty(mSelectedEventType.getUnit())) {
                    desc += mSelectedEventType.getUnit();
                }

                if (!TextUtils.isEmpty(mSelectedEventType.getKey2())) {
                    desc += " " + mSelectedEventType.getValue2() + mSelectedEventType.getUnit2();
                }
                displayEventEntity.setDesc(getString(R.string.text_event_desc, mSelectedEventType.getName(), desc));
            } else {
                displayEventEntity.setDesc(mSelectedEventType.getName());
            }

            // If the display entity cannot be serialized, the error is logged and the description
            // stays null; the request is still queued.
            String mainTaskDesc = null;
            try {
                mainTaskDesc = JsonUtils.toString(displayEventEntity);
            } catch (IOException ioe) {
                LogUtils.e(TAG, "got IOException when parse entity", ioe);
            }

            ObjectMapper mapper = new ObjectMapper();
            String jsonStr = mapper.writeValueAsString(eventReportEntity);
            // The request body is the whole report serialized by Jackson, sent under the sync
            // method name to the host URL; an IOException here leaves submit and is logged by
            // titleRightBtnOnClick.
            RequestEntity mainTask = RequestUtils.createRequestEntity(this, "zpt.mobileapi.syncevent", jsonStr,
                1, Urls.getHostUrl(this));
            mainTask.setDescription(mainTaskDesc);
            mainTask.setStatus(1);
            List<RequestEntity> subTasks = new ArrayList<RequestEntity>();

            // Each photo becomes a multipart subtask. The file goes under the form key "file" and
            // the body is the serialized PhotoReportEntity linked by event id, sent to the event
            // center URL.
            for (EventImage item : mEventImageList) {
                PhotoReportEntity photoEntity = createPhotoReportEntity(item, eventReportEntity.getEventId());
                DisplayEventEntity displayPhotoEntity = new DisplayEventEntity();
                displayPhotoEntity.setTaskCode(mTaskCode);
                displayPhotoEntity.setTaskId(mTaskId);
                String subTaskDesc = null;
                try {
                    subTaskDesc = JsonUtils.toString(displayPhotoEntity);
                } catch (IOException ioe) {
                    LogUtils.e(TAG, "got IOException when parse entity", ioe);
                }

                RequestEntity subTask = RequestUtils.createRequestEntity(this, "event.mobileapi.uploadphoto",
                    JsonUtils.toString(photoEntity), 2, Urls.getEventCenterUrl());
                subTask.setFileKey("file");
                subTask.setFilePath(item.getImagePath());
                subTask.setStatus(1);
                subTask.setDescription(subTaskDesc);
                subTasks.add(subTask);
            }

            // The group ties the main request to its photo subtasks and records type, time,
            // status, user id and task id. save writes it to the database before the queue service
            // is started.
            RequestGroup group = new RequestGroup();
            group.setType("EventReport");
            group.setMainTask(mainTask);
            group.setSubTasks(subTasks);
            group.setTimeStamp(System.currentTimeMillis());
            group.setStatus(1);
            group.setUserId(EntityManager.getUser(this).getUserId());
            group.setDescription(mTaskId);
            group.save(mDBHelper);

            // 确保是系统内置事件之一才提示缓存
            if (!TextUtils.isEmpty(eventReportEntity.getEventInstruction()) && !TextUtils.isEmpty(eventReportEntity.getEventInstruction().trim())
                && EventReportConstants.isDefaultEventType(eventReportEntity.getEventCode())
                && TextUtils.isEmpty(getEventDescCache(mSelectedEventType.getType()))) {
                // The save-template offer appears only when the description is not blank, the code
                // is a built-in event type and no template exists yet for the type. The upload
                // starts from the dismiss listener, so finish waits until the dialog closes.
                String title = mSelectedEventType.getDesc() == null ? mSelectedEventType.getName() : mSelectedEventType.getDesc();
                CustomAlertDialog dialog = AlertDialogManager.showDoubleBtnDialog(this, getString(R.string.templet_save_dialog_title, title),
                    getString(R.string.templet_save_dialog_msg), null,
                    new OnCacheDialogPositiveButtonClickedListener(eventReportEntity), Gravity.START);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startToUpload();
                    }
                });
                dialog.setLeftText(R.string.dont_save);
                dialog.setRightText(R.string.save);
                dialog.getTitleTextView().setTextSize(18);
                dialog.getContentTextView().setTextSize(16);
                // Dialog text colors follow the day or night theme that is active.
                if (ThemeManager.getInstance(this).getCurrentTheme() == R.style.Theme_cmt_day) {
                    dialog.getContentTextView().setTextColor(getResources().getColor(R.color.c3_d));
                    dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.c2_d));
                } else {
                    dialog.getContentTextView().setTextColor(getResources().getColor(R.color.c3_n));
                    dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.c2_n));
                }
            } else {
                // No template offer applies, so the upload starts at once.
                startToUpload();
            }
        }
    }

    /**
     * Keeps the report so the save button can store its description as the template for its event
     * code.
     */
    class OnCacheDialogPositiveButtonClickedListener implements DialogInterface.OnClickListener {
        private EventReportEntity mEventReportEntity;

        public OnCacheDialogPositiveButtonClickedListener(EventReportEntity eventReportEntity) {
            mEventReportEntity = eventReportEntity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            saveEventDescCache(mEventReportEntity);
        }
    }

    /**
     * Starts RequestQueueService and tells the user the report is sent in the background. The
     * title button listener is removed before finish, so a second tap cannot save a second group.
     */
    private void startToUpload() {
        Intent intent = new Intent(this, RequestQueueService.class);
        startService(intent);
        Utility.showToast(this, R.string.msg_reporting_background);
        getTitleRightButton().setOnClickListener(null);
        finish();
    }

    /**
     * Returns null after telling the user when no type is selected, no user is signed in (no event
     * id) or the location is not valid. Otherwise it fills the id, code, description, parameter
     * sets, coordinates, address, task link, time, car number and driver name. It also writes the
     * address text into the display entity passed in.
     */
    private EventReportEntity createEventReportEntity(DisplayEventEntity displayEventEntity) {
        EventReportEntity entity = null;
        if (mSelectedEventType == null) {
            Utility.showToast(this, R.string.msg_need_select_task);
        } else {
            String eventId = generateEventId();
            if (eventId == null) {
                Toast.makeText(this, R.string.network_expired_login, Toast.LENGTH_SHORT).show();
            } else {
                entity = new EventReportEntity();
                entity.setEventId(eventId);
                String eventCode = mSelectedEventType.getType();
                entity.setEventCode(eventCode);
                entity.setEventInstruction(mEventDesc.getText());
                List<EventReportSetEntity> sets = new ArrayList<EventReportSetEntity>();

                // 如果类型是单选
                if (!TextUtils.isEmpty(mSelectedEventType.getSetType())
                    && (mSelectedEventType.getSetType().equals(INPUT_TYPE_RADIO) || mSelectedEventType.getSetType().equals(INPUT_TYPE_SELECT))) {
                    if (!TextUtils.isEmpty(mSelectedEventType.getSelectedValue())) {
                        EventReportSetEntity set = new EventReportSetEntity();
                        set.setKey(mSelectedEventType.getKey());
                        set.setValue(mSelectedEventType.getSelectedValue());
                        sets.add(set);
                        entity.setSets(sets);
                    }
                } else if (!TextUtils.isEmpty(mSelectedEventType.getSetType()) && mSelectedEventType.getSetType().equals(INPUT_TYPE_NUMBER)) {
                    EventReportSetEntity set = new EventReportSetEntity();
                    set.setKey(mSelectedEventType.getKey());
                    set.setValue(String.valueOf(mSelectedEventType.getValue()));
                    sets.add(set);
                    if (!TextUtils.isEmpty(mSelectedEventType.getSetType2()) && mSelectedEventType.getSetType2().equals(INPUT_TYPE_NUMBER)) {
                        EventReportSetEntity set2 = new EventReportSetEntity();
                        set2.setKey(mSelectedEventType.getKey2());
                        set2.setValue(String.valueOf(mSelectedEventType.getValue2()));
                        sets.add(set2);
                    }
                    entity.setSets(sets);
                }

                // The same fix fills both the reporter coordinates and the event coordinates.
                if (mMyLocation != null && Utility.isValidLocation(mMyLocation.getLatitude(), mMyLocation.getLongitude())) {
                    entity.setLat(mMyLocation.getLatitude());
                    entity.setLng(mMyLocation.getLongitude());
                    entity.setEventLat(mMyLocation.getLatitude());
                    entity.setEventLng(mMyLocation.getLongitude());

                    String address = mMyLocation.getAddrStr();
                    if (TextUtils.isEmpty(address)) {
                        // With no address text, the server field is left null. The display text
                        // says the address is unknown when the coordinates differ from the invalid
                        // marker value, and that it could not be fetched when they match it.
                        if (Constants.INVALID_BAIDU_LOCATION_VALUE.compareTo(new BigDecimal(mMyLocation.getLatitude())) != 0
                            && Constants.INVALID_BAIDU_LOCATION_VALUE.compareTo(new BigDecimal(mMyLocation.getLongitude())) != 0) {
                            entity.setEventAddress(null);
                            displayEventEntity.setAddress(getString(R.string.unknown_address));
                        } else {
                            entity.setEventAddress(null);
                            displayEventEntity.setAddress(getString(R.string.cannot_get_address));
                        }
                    } else {
                        entity.setEventAddress(mMyLocation.getAddrStr());
                        displayEventEntity.setAddress(mMyLocation.getAddrStr());
                    }

                    // The report is linked to the source task only when both task id and task type
                    // came in with the intent.
                    if (!TextUtils.isEmpty(mTaskId) && !TextUtils.isEmpty(mTaskType)) {
                        entity.setKeyType(mTaskType);
                        entity.setKeyValue(mTaskId);
                    }
                    entity.setEventTime(TimeUtils.getTime());
                    UserInfoEntity userInfo = EntityManager.getUser(this);
                    entity.setCarNum(mCarNum);
                    entity.setDriverName(userInfo.getName());
                } else {
                    new AlertDialog.Builder(this).setMessage(R.string.msg_need_event_location)
                        .setPositiveButton(R.string.confirm, null).show();
                    entity = null;
                }
            }
        }
        return entity;
    }

    /**
     * The format field holds the image path, and the photo time is the submit time, not the time
     * stored on the EventImage when it was added.
     */
    private PhotoReportEntity createPhotoReportEntity(EventImage eventImage, String eventId) {
        PhotoReportEntity entity = new PhotoReportEntity();
        entity.setFormat(eventImage.getImagePath());
        entity.setPhotoTime(TimeUtils.getTime());
        entity.setEventId(eventId);
        return entity;
    }

    /**
     * Joins the user id and the current milliseconds as strings, e.g. user id 42 and 1000 ms give
     * "421000". It returns null when there is no user, and submit then stops.
     */
    private String generateEventId() {
        String id = null;
        UserInfoEntity userInfo = EntityManager.getUser(this);
        if (userInfo != null) {
            id = userInfo.getUserId() + System.currentTimeMillis();
        }
        return id;
    }

    /**
     * Each callback replaces the whole stored location, so submit uses whichever fix arrived last.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            mMyLocation = location;
        }
    }

    /**
     * Keeps the grid check and mSelectedEventType in step, and -1 clears both. mSelectedEventType
     * points at the list entry itself, so values set in dialogs live in mEventTypeData and are
     * kept in the saved state.
     */
    private void setEventTypeItemChecked(int position) {
        mTypeSelector.setItemChecked(position);
        if (position != -1) {
            mSelectedEventType = mEventTypeData.get(position);
        } else {
            mSelectedEventType = null;
        }
    }

    /**
     * 事件类型Adapter
     */
    private class EventTypeSelectorAdapter extends BaseAdapter {
        /**
         * A null list passed to the constructor keeps this empty list, so getCount returns 0 and
         * no views are built.
         */
        private List<EventType> mData = new ArrayList<EventType>();

        private Context mContext;

        private LayoutInflater mInflater;

        public EventTypeSelectorAdapter(Context context, List<EventType> data) {
            mContext = context;
            if (data != null) {
                mData = data;
            }

            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            EventType type = mData.get(i);
            // Only views created here are reused, so the cast below holds for every convertView
            // passed in. One made for another type is rebuilt, so its icon matches the label.
            if (convertView == null || convertView.getTag() != type) {
                convertView = new EventSelectorItem(DelayReportActivity.this, type, i);
                convertView.setTag(type);
            }
            EventSelectorItem item = (EventSelectorItem) convertView;
            item.setText(type.getName());

            return convertView;
        }
    }

    /**
     * 保存事件描述缓存
     */
    private void saveEventDescCache(EventReportEntity eventReportEntity) {
        // Stores the report's description as the template for its event code; a SQL error is
        // logged and the upload still goes ahead.
        EventTemplet eventTemplet = new EventTemplet();
        eventTemplet.setDesc(eventReportEntity.getEventInstruction());
        eventTemplet.setTypeCode(eventReportEntity.getEventCode());
        try {
            OrmDBUtil.saveEventTemplet(mDBHelper, eventTemplet);
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException in saveEventDescCache", e);
        }
    }

    /**
     * 根据事件类型从数据库获取描述缓存
     */
    private String getEventDescCache(String typeCode) {
        // Returns null when no template is stored or the query fails; callers treat null and empty
        // the same, as no template.
        String desc = null;
        try {
            EventTemplet cache = OrmDBUtil.getEventTempletBy(mDBHelper, typeCode);
            if (cache != null) {
                desc = cache.getDesc();
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException in getEventDescCache", e);
        }

        return desc;
    }

    /**
     * 如果之前保存过描述模板, 则给描述输入框赋值
     */
    private void setEventDescTempletText(String typeCode) {
        // The field is overwritten only when a non-empty template exists; otherwise whatever the
        // user typed stays.
        String cachedDesc = getEventDescCache(typeCode);
        if (!TextUtils.isEmpty(cachedDesc)) {
            mEventDesc.getInputEditText().setText(cachedDesc);
        }
    }

    // 将输入的数字字符串规范化，单独的"."视为0
    private String formatValueString(String value) {
        // Normalizes confirmed input: "." gives "0", "007" gives "7", ".5" gives "0.5" and "5."
        // gives "5.0". The 7-digit limit in isValidDecimal keeps integer input within int range.
        String result = null;
        if (value.equals(".")) {
            result = "0";
        } else if (value.contains(".")) {
            double doubleValue = Double.valueOf(value);
            result = String.valueOf(doubleValue);
        } else {
            int intValue = Integer.valueOf(value);
            result = String.valueOf(intValue);
        }
        return result;
    }
}
