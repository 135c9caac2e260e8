/*
 * Runs the sign or pick screen for one task, switching between a list of orders and an editor for
 * one or several of them. onCreate binds views, reads intent extras and saved state, and loads the
 * sign or pick configuration synchronously. It then loads the task's orders (CargoInfo groups of
 * Cargo children) through a DBAsyncTask and shows them in an expandable list whose header counts
 * signed orders. Per-order choices (status position, exception reason, photo paths) live in maps
 * keyed by order index, which onSaveInstanceState writes as JSON and initData reads back.
 * Confirming in the editor writes status and measures into each Cargo row and marks the order
 * signed; once every order is signed, submit returns the chosen values through setResult and
 * finishes.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CargoAdapter;
import com.bratavik.cmt.adapter.ElementSelectorAdapter;
import com.bratavik.cmt.adapter.PhotoAdapter;
import com.bratavik.cmt.database.BaseCargoConfig;
import com.bratavik.cmt.database.Cargo;
import com.bratavik.cmt.database.CargoInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PayTypeConfig;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.DictEntity;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.CreatePhotoHelper;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

/**
 * 签收页面。包括待签收货品列表和签收详情列表（如果订单有子项）。有子项的订单项支持修改签收数据。
 */
public class CargoSignActivity extends BaseActivity implements View.OnClickListener, CreatePhotoHelper.OnPhotoReadyListener, AdapterView.OnItemClickListener,
        ExpandableListView.OnChildClickListener, View.OnFocusChangeListener {
    private static final String TAG = "CargoSignActivity";

    /**
     * Intent extra holding an int, CARGO_SIGN or CARGO_PICK; getTitleString reads it with
     * CARGO_SIGN as the default and is the only place mCargoType is assigned.
     */
    public static final String EXTRA_INT_CARGO_TYPE = "ExtraCargoType";

    /**
     * Intent extra for the project code; it is read with a default of -1, and -1 makes
     * loadCargoConfig skip loading the configuration and creating the adapter.
     */
    public static final String EXTRA_INT_PROJECT_CODE = "ExtraProjectCode";

    /**
     * Intent extra for the org root; an empty value also makes loadCargoConfig skip, since all
     * three config lookups need it.
     */
    public static final String EXTRA_STR_ORGROOT = "ExtraOrgRoot";

    /**
     * Intent extra for the task id; with an empty id loadCargoInfos loads nothing, so the list
     * stays empty.
     */
    public static final String EXTRA_STR_TASK_ID = "ExtraTaskId";

    /**
     * Intent extra for the task type, the third key that loadCargoConfig needs together with
     * project code and org root.
     */
    public static final String EXTRA_STR_TASK_TYPE = "ExtraTaskType";

    /**
     * Intent extra holding an int; only the value 1, in sign mode, makes updateViewByConfig show
     * the sign-people row.
     */
    public static final String EXTRA_INT_SIGN_PEOPLE = "ExtraSignPeople";

    /**
     * 签收流程标识
     */
    public static final int CARGO_SIGN = 0;

    /**
     * 提货流程标识
     */
    public static final int CARGO_PICK = 1;

    /**
     * 退出签收时，返回签收状态信息
     */
    public static final String RESULT_STR_FINISH_TYPE = "ResultFinishType";

    /**
     * 退出签收时，返回异常原因。当使用异常签收或拒绝签收时，此标识位有效。
     */
    public static final String RESULT_STR_EXCEPTION_REASON = "ResultExceptionReason";

    /**
     * 退出签收时，返回实收金额
     */
    public static final String RESULT_STR_ACTUAL_AMOUNT = "ActualAmount";

    /**
     * 退出签收时，返回收款类型。
     */
    public static final String RESULT_STR_PAY_TYPE = "PayType";

    /**
     * 退出签收时，返回签收人
     */
    public static final String RESULT_STR_SIGN_PEOPLE = "SignPeople";

    /**
     * 无编辑状态
     */
    public static final int VIEW_TYPE_SELECT = 0;

    /**
     * 单个编辑态
     */
    public static final int VIEW_TYPE_EDIT = 1;

    /**
     * 多个编辑态
     */
    public static final int VIEW_TYPE_MULTI = 2;

    // 保存单个编辑时的签收操作position
    public static final String KEY_CURRENT_INDEX = "current_index";

    // 保存多个编辑时的签收position
    public static final String KEY_MULTI_SELECTED_INDEX = "multi_selected_index";

    /**
     * Bundle key for mViewType, so a recreated activity reopens the list, the single editor or the
     * multi editor.
     */
    public static final String KEY_VIEW_TYPE = "view_type";

    /**
     * Bundle key for mSelectedTypePosition; on restore loadCargoConfig uses it to pick mSelectDict
     * from mDictEntities.
     */
    public static final String KEY_SELECTED_POSITION = "selected_position";

    /**
     * Bundle key for mNeedReset, which decides whether back press rolls the status choice back.
     */
    public static final String KEY_SAVED_NEED_RESET = "key_need_reset";

    /**
     * Bundle key for the sign-people text kept between editor sessions.
     */
    public static final String KEY_SIGN_PEOPLE_VALUE = "sign_people_value";

    /**
     * Bundle key for the actual-amount text kept between editor sessions.
     */
    public static final String KEY_ACTUAL_AMOUNT_VALUE = "actual_amount_value";

    /**
     * Upper bound on photos; onItemClick asks the photo helper for only the slots left under this
     * limit.
     */
    private static final int MAX_PHOTOS = 8; // 照片的最大选择数量

    /**
     * Passed to PhotoAdapter as the number of photos per grid row, which in turn sets the height
     * updateGridView applies.
     */
    private static final int PHOTO_ROWS = 4;// 照片选择控件每行显示的照片数量

    private static final String KEY_SAVED_TASK_ID = "KeySavedTaskId";

    private static final String KEY_SAVED_SELECTED_PAY_TYPE = "KeySelectedPayType";

    /**
     * Bundle key for mPhotoListMap stored as a JSON string, because a Bundle cannot hold the map
     * directly.
     */
    private static final String KEY_SAVED_PHOTO_LIST = "KeySavedPhotoList";

    /**
     * Bundle key for mSelectTypeMap as JSON (order index to status position).
     */
    private static final String KEY_SAVED_TYPE_POSITION = "KeySavedTypePosition";

    /**
     * Bundle key for mExceptionPositionMap as JSON (status name to reason option position).
     */
    private static final String KEY_SAVED_POSITION_MAP = "KeySavedPositionMap";

    /**
     * Bundle key for mEditReason, the last free-text exception reason.
     */
    private static final String KEY_SAVED_EDIT_REASON = "KeySavedEditReason";

    private static final int ITEM_SPACING = 14;// 照片选择控件item之间的间距

    /**
     * Bundle key for mSelectedPhotos, the photos picked in the current editor session.
     */
    private static final String KEY_SAVED_SELECTED_PHOTO = "selected_photo";

    /**
     * Bundle key for mExceptionReasonMap as JSON (order index to reason text).
     */
    private static final String KEY_SAVED_EXCEPTION_REASON = "KeySavedExceptionReason";

    // 重量小数点位数
    private static final int MAX_WEIGHT_DECIMAL_DIGIT = 3;

    // 最大重量
    private static final int MAX_WEIGHT = 9000000;

    // 体积小数点位数
    private static final int MAX_VULOME_DECIMAL_DIGIT = 6;

    // 最大体积
    private static final int MAX_VOLUME = 9000;

    // 数量最大值
    private static final int MAX_COUNT = 10000000;

    /**
     * Written into send or pick count, weight and volume when a cargo's sign status is 2, and into
     * the actual amount when a status with flag 2 is chosen.
     */
    private static final String REFUSE_VALUE = "0";

    /**
     * Weight formatter with at most three decimals; initData sets FLOOR rounding, so 1.23456 is
     * shown as 1.234 rather than rounded up.
     */
    private DecimalFormat mWeightDf = new DecimalFormat("#.###");

    /**
     * Volume formatter with at most six decimals and FLOOR rounding, so 0.1234567 becomes
     * 0.123456.
     */
    private DecimalFormat mVolumeDf = new DecimalFormat("#.######");

    /**
     * Photo paths per order index. On a fresh load every index 0..n-1 gets an empty list; in multi
     * mode the selected indexes share one list object; submit flattens all lists into one result.
     */
    private Map<Integer, ArrayList<String>> mPhotoListMap = new HashMap<Integer, ArrayList<String>>();

    private String mTaskId;

    /**
     * Kept in a field so the dialog's own button listener in submitCheck can dismiss it.
     */
    private Dialog mAlertDialog;

    /**
     * Name of the chosen status, shown in mFinishType, returned as RESULT_STR_FINISH_TYPE and
     * passed to the adapter when an order is marked signed.
     */
    private String mSelectFinishType;

    private int mCargoType;

    private ExpandableListView mCargoListView;

    private TextView mFinishType;

    private TextView mMultiOperateBtn;

    private TextView mExceptionType;

    private TextView mFinishTypeLabel;

    private TextView mExceptionTypeLabel;

    /**
     * Status names in the same order as mDictEntities, so one position indexes both lists and
     * mSelectTypeMap values point into both.
     */
    private ArrayList<String> mFinishTypes = new ArrayList<String>();

    /**
     * Status entries parsed from the config's dict JSON; null when the config is missing, has no
     * dict or fails to parse.
     */
    private ArrayList<DictEntity> mDictEntities;

    private View mExceptionView;

    private View mCargoEditView;

    private PayTypeConfig mPayTypeConfig;

    private TextView mPayType;

    private EditText mExpectedAmount;

    private EditText mActualAmount;

    /**
     * Actual amount carried between editor sessions; saveCargoByStatus captures it from the field
     * and setCargoEditViewVisibility writes it back, showing "0" when empty.
     */
    private String mActualAmountValue;

    private EditText mSignPeople;

    /**
     * Sign-people text carried between editor sessions in the same way as mActualAmountValue.
     */
    private String mSignPeopleValue;

    /**
     * Pay type entries parsed from the pay type config, each a map read by its "name" and "flag"
     * keys; the first entry is the default shown.
     */
    private List<Map<String, String>> mDictMap;

    // 记录点击切换后的收款类型
    private String mSelectedPayTypeFlag;

    /**
     * Order index to position in mDictEntities of that order's chosen status; every index starts
     * at 0 on a fresh load.
     */
    private Map<Integer, Integer> mSelectTypeMap = new HashMap<Integer, Integer>();

    /**
     * Order index to exception reason text, which is either one of the status's preset options or
     * free text from the reason dialog.
     */
    private Map<Integer, String> mExceptionReasonMap = new HashMap<Integer, String>();

    private GridView mPhotosGrid;

    private PhotoAdapter mPhotoAdapter;

    private String mTaskType;

    private String mOrgRoot;

    private int mProjectCode;

    private View mHeader;

    private View mCargoDetails;

    private TextView mDetailsName;

    private TextView mDetailsType;

    private TextView mDetailsMoney;

    private TextView mDetailsAmountExpect;

    private EditText mDetailsAmountEdit;

    private ImageButton mDeCrease;

    private ImageButton mInCrease;

    private TextView mDetailsWeightExpect;

    private EditText mDetailsWeightFact;

    private TextView mDetailsVolumeExpect;

    private EditText mDetailsVolumeFact;

    /**
     * The child cargo open in the details panel; saveEditCargo writes the edited measures into
     * this object and to the database.
     */
    private Cargo mEditCargo;

    private TextView mCargoSignCount;

    private View mDetailCount;

    private View mDetailWeight;

    private View mDetailVolume;

    /**
     * Sign or pick configuration; its count, weight and volume getters returning 1 enable that
     * measure for display, editing and the mismatch checks.
     */
    private BaseCargoConfig mCargoConfig;

    /**
     * Orders of the task, copied from the loaded TaskInfo and sorted in place by
     * updateCargoAdapter before the adapter gets them.
     */
    private ArrayList<CargoInfo> mCargoInfos;

    /**
     * Group and child position of mEditCargo, used by saveEditCargo to replace the item in the
     * adapter.
     */
    private int[] mEditCargoPosition = new int[2];

    private CargoAdapter mCargoAdapter;

    private View mMultiOperateLayout;

    private CheckBox mCheckAll;

    /**
     * Last free-text reason confirmed in the reason dialog; it is reapplied whenever the last
     * option (the free-text one) is chosen, and cleared when the editor closes.
     */
    private String mEditReason;

    // 标识activity是否是重创建
    private boolean mIsRestoreUpdate = false;

    // 记录当前单个操作的订单位置，便于恢复时操作数据。
    private int mCurrentOperateIndex = 0;

    /**
     * Set when a status is picked in the editor; back press then restores
     * mLastSelectedTypePosition for the edited orders. Cleared when the editor closes.
     */
    private boolean mNeedReset;

    /**
     * Order indexes taken from the adapter when multi edit starts; status, reason and photo
     * choices in multi mode are written for each of them.
     */
    private List<Integer> mMultiSelectedIndex = new ArrayList<Integer>();

    /**
     * Status position of the order when the editor opened (0 in multi mode); back press restores
     * it when mNeedReset is set.
     */
    private int mLastSelectedTypePosition;

    /**
     * Last position picked in the status dialog; preselects the multi-mode dialog and is reset to
     * 0 after the title's right button is handled.
     */
    private int mSelectedTypePosition = 0;

    // 记录当前视图是那种模式。分为单选编辑模式，多选编辑模式和无编辑模式。
    private int mViewType;

    /**
     * 记录CheckBox的选中变化是否由点击触发。点击CheckBox时，会先触发其OnTouch回调，然后触发OnCheckedChanged回调。
     */
    private boolean mIsBtnClicked;

    /**
     * Set to false just before the adapter listener unchecks "check all", so that uncheck does not
     * clear every order's selection; the checked-change callback sets it back to true.
     */
    private boolean mIsChangeListCheck = true;

    // 保存单个编辑和多个编辑时选中的图片列表
    private ArrayList<String> mSelectedPhotos = new ArrayList<String>();

    /**
     * Status name to position of the chosen reason option; a missing entry counts as 0, and -1
     * (from getReasonPosition with no reason) skips preselection.
     */
    private Map<String, Integer> mExceptionPositionMap = new HashMap<String, Integer>();

    private boolean mIsBindTakePhoto;

    private CreatePhotoHelper mCreatePhotoHelper;

    /**
     * Currently selected status entry. Its flag decides whether quantities are zeroed (2) or
     * copied from expected values (1), and a non-zero getAbNormal shows the reason row.
     */
    private DictEntity mSelectDict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initData, because initData sets the photo grid adapter and
        // loadCargoConfig writes into text views and sets the list adapter that the loading
        // callback later fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_sign);
        initView();
        initData(savedInstanceState);
        loadCargoInfos();
    };

    // 从数据库加载订单成员数据
    private void loadCargoInfos() {
        // Without a task id nothing is queried and the list keeps the adapter's initial empty
        // state.
        if (!TextUtils.isEmpty(mTaskId)) {
            // execute returns the task row or null when the helper is missing or the query throws;
            // executeFinish receives that value and ignores null.
            new DBAsyncTask<TaskInfo>(new DBAsyncTask.IDBAsync<TaskInfo>() {
                @Override
                public TaskInfo execute() {
                    try {
                        if (getHelper() != null) {
                            return OrmDBUtil.getTaskInfoById(getHelper(), mTaskId);
                        }
                    } catch (SQLException e) {
                        LogUtils.e(TAG, "get SQLException when loadTaskInfoFromDB", e);
                    }
                    return null;
                }
                
                @Override
                public void executeFinish(TaskInfo result) {
                    if (result != null) {
                        // A copy, so sorting in updateCargoAdapter does not reorder the TaskInfo's
                        // own list.
                        mCargoInfos = new ArrayList<CargoInfo>(result.mCargoInfo);
                        // On a fresh load each order starts at status position 0; on recreation
                        // the map already came from the bundle and is left alone.
                        if (mSelectTypeMap.size() == 0 && !mIsRestoreUpdate) {
                            for (int i = 0; i < mCargoInfos.size(); i++) {
                                mSelectTypeMap.put(i, 0);
                            }
                        }

                        if (mPhotoListMap.size() == 0 && !mIsRestoreUpdate) {
                            for (int i = 0; i < mCargoInfos.size(); i++) {
                                mPhotoListMap.put(i, new ArrayList<String>());
                            }
                        }

                        // On recreation the view mode, status text and reason row are rebuilt from
                        // restored state before the list refresh below.
                        if (mIsRestoreUpdate) {
                            restoreView();
                        }

                        // The expected amount is shown normalised by parseAmount; the actual
                        // amount defaults to it only if no value was restored or entered, e.g.
                        // "30.00" gives expected and actual "30".
                        String amountValue = result.getAmountPayable();
                        if (!TextUtils.isEmpty(amountValue)) {
                            String parsedValue = parseAmount(amountValue);
                            if (TextUtils.isEmpty(mActualAmountValue)) {
                                mActualAmountValue = parsedValue;
                            }
                            mExpectedAmount.setText(parsedValue);
                        } else {
                            if (TextUtils.isEmpty(mActualAmountValue)) {
                                mActualAmountValue = "";
                            }
                            mExpectedAmount.setText(String.valueOf(0));
                        }
                        // With no orders or no config the editor opens at once with slot 0
                        // prepared, but mViewType is then forced back to VIEW_TYPE_SELECT, so the
                        // right button goes through submitCheck instead of the status confirm.
                        if (mCargoInfos.size() == 0 || mCargoConfig == null) {
                            if (mSelectTypeMap.size() == 0) {
                                mSelectTypeMap.put(0, 0);
                            }
                            
                            if (mPhotoListMap.size() == 0) {
                                mPhotoListMap.put(0, new ArrayList<String>());
                            }
                            
                            setCargoEditViewVisibility(View.VISIBLE, false);
                            mViewType = VIEW_TYPE_SELECT;
                            setTitleName(getTitleString());
                            setTitleRightBtnText(getString(R.string.submit));
                        } else {
                            // The first load marks every cargo as status 1 and copies expected
                            // values into the send or pick fields before the list is shown.
                            updateListByValue(false, UPDATE_TYPE_ALL, true);
                        }
                    }
                };
            }).execute();
        }
    }

    /**
     * Normalises an amount string for display. Whole numbers lose the fraction ("30.00" gives
     * "30"); others go through the default locale NumberFormat without grouping, which keeps at
     * most three fraction digits ("12.5" stays "12.5", "1.23456" becomes "1.235"). Unparsable text
     * is logged and treated as 0, giving "0".
     */
    private String parseAmount(String value) {
        double doubleValue = 0;
        try {
            doubleValue = Double.valueOf(value);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "catch NumberFormatException in parseAmount", e);
        }
        int intValue = (int) doubleValue;
        String s;
        if (doubleValue - intValue == 0) {
            s = String.valueOf(intValue);
        } else {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            s = String.valueOf(nf.format(doubleValue));
        }
        return s;
    }

    /**
     * Rejects amounts that start with '0' or '.' and go on with other characters, unless they
     * start with "0.".
     */
    private boolean isValidAmount(String value) {
        // An empty value has no characters and passes; "000" also passes because no character
        // other than '0' or '.' is found, while ".5" fails since its first such character is at
        // index 1 and it does not start with "0.".
        char[] chars = value.toCharArray();
        int index = 0;
        for (int i = 0; i < chars.length; i++) {
            // Finds the first character that is neither '0' nor '.'. The value passes when that
            // character is at index 0, there is none, or the value starts with "0.", so "50", "0"
            // and "0.5" pass and "05" fails.
            if ('0' != chars[i] && '.' != chars[i]) {
                index = i;
                break;
            }
        }
        return index == 0 || value.startsWith("0.");
    }

    /**
     * Which orders updateListByValue rewrites: only mCurrentOperateIndex, every order, or the
     * indexes in mMultiSelectedIndex.
     */
    public static final int UPDATE_TYPE_SIGNLE = 0;

    public static final int UPDATE_TYPE_ALL = 1;

    public static final int UPDATE_TYPE_MULTI = 2;

    // 根据签收状态更新货品数据并刷新列表。
    private void updateListByValue(boolean isSubmit, int updateType, boolean isFirstLoaded) {
        // Does nothing until orders are loaded and a status is selected; mSelectDict is set by
        // loadCargoConfig on restore or by updateViewByConfig.
        if (mCargoInfos == null || mCargoInfos.size() == 0 || mSelectDict == null) {
            return;
        }
        // On recreation, if the selected status flag is neither 1 nor 2 the stored values are kept
        // and only the list is refreshed; the restore flag is cleared only on this path.
        if (mIsRestoreUpdate && mSelectDict.getFlag() != 1
                && mSelectDict.getFlag() != 2) {
            mIsRestoreUpdate = false;
            updateCargoAdapter();
            return;
        }
        // Cargo objects are collected and changed in memory by setCargoValue first, then written
        // one by one below.
        ArrayList<Cargo> cargos = new ArrayList<Cargo>();
        switch (updateType) {
        case UPDATE_TYPE_SIGNLE:
            for (int i = 0; i < mCargoInfos.size(); i++) {
                if (mCurrentOperateIndex == i) {
                    CargoInfo cargoInfo = mCargoInfos.get(i);
                    cargos.addAll(setCargoValue(cargoInfo, isFirstLoaded));
                }
            }
            break;
        case UPDATE_TYPE_ALL:
            for (int i = 0; i < mCargoInfos.size(); i++) {
                CargoInfo cargoInfo = mCargoInfos.get(i);
                cargos.addAll(setCargoValue(cargoInfo, isFirstLoaded));
            }
            break;
        // Nested loop: an order is rewritten once for each time its index appears in
        // mMultiSelectedIndex.
        case UPDATE_TYPE_MULTI:
            for (int i = 0; i < mCargoInfos.size(); i++) {
                for (int index : mMultiSelectedIndex) {
                    if (i == index) {
                        CargoInfo cargoInfo = mCargoInfos.get(i);
                        cargos.addAll(setCargoValue(cargoInfo, isFirstLoaded));
                    }
                }
            }
            break;
        }

        // The try wraps the whole loop, so a SQL error stops the remaining writes; it is logged
        // and the list is still refreshed.
        try {
            for (Cargo cargo : cargos) {
                OrmDBUtil.updateCargo(getHelper(), cargo);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when update cargo ", e);
        }

        updateCargoAdapter();
        // Only the "confirm despite mismatches" path from submitCheck passes true, so the
        // corrected values are stored before the result is returned.
        if (isSubmit) {
            submit();
        }
    }

    /**
     * Obtains the OrmLite helper on first use and reuses mOrmDBHelper afterwards, so every query
     * and update in the activity goes through one helper.
     */
    private OrmLiteSqliteOpenHelper getHelper() {
        if (mOrmDBHelper == null) {
            mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }

    /**
     * Changes the order's Cargo objects in place and returns them for writing. isFirstLoaded
     * forces status 1 first. Status 2 sets send (sign) or pick (pick) count, weight and volume to
     * "0"; status 1 copies the expected values, so count "5" gives send count "5". Any other
     * status keeps the values edited in the details panel.
     */
    private ArrayList<Cargo> setCargoValue(CargoInfo cargoInfo, boolean isFirstLoaded) {
        ArrayList<Cargo> cargos = new ArrayList<Cargo>();
        ArrayList<Cargo> cargoList = new ArrayList<Cargo>();
        cargoList.addAll(cargoInfo.mCargoList);
        for (Cargo cargo : cargoList) {
            if (isFirstLoaded) {
                cargo.setSignStatus(1);
            }
            if (mCargoType == CARGO_SIGN) {
                if (cargo.getSignStatus() == 2) {
                    cargo.setSendCount(REFUSE_VALUE);
                    cargo.setSendWeight(REFUSE_VALUE);
                    cargo.setSendVolume(REFUSE_VALUE);
                } else if (cargo.getSignStatus() == 1) {
                    cargo.setSendCount(cargo.getCount());
                    cargo.setSendWeight(cargo.getWeight());
                    cargo.setSendVolume(cargo.getVolume());
                }
            } else {
                if (cargo.getSignStatus() == 2) {
                    cargo.setPickCount(REFUSE_VALUE);
                    cargo.setPickWeight(REFUSE_VALUE);
                    cargo.setPickVolume(REFUSE_VALUE);
                } else if (cargo.getSignStatus() == 1) {
                    cargo.setPickCount(cargo.getCount());
                    cargo.setPickWeight(cargo.getWeight());
                    cargo.setPickVolume(cargo.getVolume());
                }
            }
            cargos.add(cargo);
        }
        return cargos;
    }

    private void updateCargoAdapter() {
        // Sorts by CargoInfo's natural order before handing the list over; order indexes used as
        // map keys elsewhere refer to positions in this sorted list.
        Collections.sort(mCargoInfos);
        mCargoAdapter.setCargoInfos(mCargoInfos);
        // Every group is expanded so children can be tapped for editing; the header then shows
        // total orders and how many are signed.
        for (int i = 0; i < mCargoAdapter.getGroupCount(); i++) {
            mCargoListView.expandGroup(i);
        }
        mCargoSignCount.setText(getString(mCargoType == CARGO_SIGN ? R.string.cargo_sign_count : R.string.cargo_pick_count,
                mCargoInfos.size(), mCargoAdapter.getSignedCount()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The photo helper stores its own pending-photo arguments, which restorePhotos hands back
        // to it.
        mCreatePhotoHelper.savePhotoArgs(outState);

        // Maps and the index list are stored as JSON strings; if one conversion throws, the
        // remaining puts in this block, including amount and sign people, are skipped.
        try {
            String photoListMapStr = JsonUtils.toString(mPhotoListMap);
            outState.putString(KEY_SAVED_PHOTO_LIST, photoListMapStr);

            String selectTypeMapStr = JsonUtils.toString(mSelectTypeMap);
            outState.putString(KEY_SAVED_TYPE_POSITION, selectTypeMapStr);

            String exceptionReasonMapStr = JsonUtils.toString(mExceptionReasonMap);
            outState.putString(KEY_SAVED_EXCEPTION_REASON, exceptionReasonMapStr);

            String multiSelectedIndex = JsonUtils.toString(mMultiSelectedIndex);
            outState.putString(KEY_MULTI_SELECTED_INDEX, multiSelectedIndex);

            outState.putString(KEY_ACTUAL_AMOUNT_VALUE, mActualAmountValue);
            outState.putString(KEY_SIGN_PEOPLE_VALUE, mSignPeopleValue);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch exception in onSaveInstanceState", e);
        }
        // Plain values are written outside the JSON block so they survive a conversion error.
        outState.putString(KEY_SAVED_TASK_ID, mTaskId);
        outState.putInt(KEY_CURRENT_INDEX, mCurrentOperateIndex);
        outState.putInt(KEY_VIEW_TYPE, mViewType);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedTypePosition);
        outState.putStringArrayList(KEY_SAVED_SELECTED_PHOTO, mSelectedPhotos);
        outState.putBoolean(KEY_SAVED_NEED_RESET, mNeedReset);
        outState.putString(KEY_SAVED_SELECTED_PAY_TYPE, mSelectedPayTypeFlag);

        try {
            outState.putString(KEY_SAVED_POSITION_MAP, JsonUtils.toString(mExceptionPositionMap));
            outState.putString(KEY_SAVED_EDIT_REASON, mEditReason);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when to string map in onSaveInstanceState", e);
        }
        // The adapter saves its own state, such as checked and signed orders, which
        // loadCargoConfig restores through restoreSavedInstance.
        mCargoAdapter.onSavedInstance(outState);
    }

    private void initView() {
        setTitleRightBtnText(getString(R.string.submit));
        // The header is inflated without a parent and added to the list before loadCargoConfig
        // sets the adapter.
        mHeader = LayoutInflater.from(this).inflate(R.layout.cargo_sign_list_header, null);
        mCargoSignCount = (TextView) mHeader.findViewById(R.id.cargo_sign_count_label);
        mFinishType = (TextView) findViewById(R.id.finished_type);
        mFinishTypeLabel = (TextView) findViewById(R.id.finish_type_label);
        mExceptionType = (TextView) findViewById(R.id.exception_type);
        mExceptionTypeLabel = (TextView) findViewById(R.id.exception_label);
        mPhotosGrid = (GridView) findViewById(R.id.gridViewPhotos);

        mCargoListView = (ExpandableListView) findViewById(R.id.cargo_list);
        mCargoListView.addHeaderView(mHeader);
        mCargoListView.setOnChildClickListener(this);

        mDetailsName = (TextView) findViewById(R.id.cargo_detail_name);
        mDetailsType = (TextView) findViewById(R.id.cargo_detail_type);
        mDetailsMoney = (TextView) findViewById(R.id.cargo_detail_money);
        mDetailsAmountExpect = (TextView) findViewById(R.id.cargo_detail_amount);
        mDetailsWeightExpect = (TextView) findViewById(R.id.cargo_detail_weight_expect);
        mDetailsWeightFact = (EditText) findViewById(R.id.cargo_detail_weight_fact);
        mDetailsVolumeExpect = (TextView) findViewById(R.id.cargo_detail_volume_expect);
        mDetailsVolumeFact = (EditText) findViewById(R.id.cargo_detail_volume_fact);
        mDetailsAmountEdit = (EditText) findViewById(R.id.cargo_detail_edit_amount);
        mDeCrease = (ImageButton) findViewById(R.id.cargo_detail_decrease);
        mInCrease = (ImageButton) findViewById(R.id.cargo_detail_increase);
        mCargoDetails = findViewById(R.id.cargo_details);
        mCheckAll = (CheckBox) findViewById(R.id.multi_operate_checkbox);
        mMultiOperateBtn = (TextView) findViewById(R.id.multi_operate_btn);
        mMultiOperateBtn.setOnClickListener(this);

        // Consumes every touch on the details overlay so taps on it do not reach the list beneath.
        mCargoDetails.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mDetailCount = findViewById(R.id.detail_count_view);
        mDetailWeight = findViewById(R.id.detail_weight_view);
        mDetailVolume = findViewById(R.id.detail_volume_view);
        mExceptionView = findViewById(R.id.cargo_exception_view);
        mCargoEditView = findViewById(R.id.cargo_sign_edit);
        mMultiOperateLayout = findViewById(R.id.multi_operate_layout);
        mFinishType.setOnClickListener(this);
        mExceptionType.setOnClickListener(this);

        mInCrease.setOnClickListener(this);
        mDeCrease.setOnClickListener(this);
        findViewById(R.id.cargo_detail_close).setOnClickListener(this);
        findViewById(R.id.cargo_detail_sure).setOnClickListener(this);
        findViewById(R.id.cargo_detail_blank).setOnClickListener(this);
        mPhotosGrid.setOnItemClickListener(this);
        mDetailsVolumeFact.setOnFocusChangeListener(this);
        mDetailsAmountEdit.setOnFocusChangeListener(this);
        mDetailsWeightFact.setOnFocusChangeListener(this);

        // Chooses the label by mCargoType, which getTitleString assigns from the intent; before
        // that assignment the field holds 0, the CARGO_SIGN value.
        mFinishTypeLabel.setText(mCargoType == CARGO_SIGN ? R.string.cargo_sign_state : R.string.pick_goods_state);

        addTextWatcher(mDetailsAmountEdit);
        addTextWatcher(mDetailsWeightFact);
        addTextWatcher(mDetailsVolumeFact);

        findViewById(R.id.pay_type).setOnClickListener(this);
        findViewById(R.id.expected_amount).setOnClickListener(this);
        findViewById(R.id.actual_amount).setOnClickListener(this);

        mExpectedAmount = (EditText) findViewById(R.id.expected_amount_value);
        mActualAmount = (EditText) findViewById(R.id.actual_amount_value);
        mSignPeople = (EditText) findViewById(R.id.sign_people_value);
        mPayType = (TextView) findViewById(R.id.pay_type_value);
        // The actual amount is limited to the pattern checked by isValidDecimal while typing.
        mActualAmount.addTextChangedListener(new NumberInputListener(mActualAmount));

        mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies "check all" to the list only for a touch on the box or when
                // mIsChangeListCheck is true; the adapter listener clears that flag before
                // unchecking, so partial selections are not wiped. Both flags are reset
                // afterwards.
                if (mIsChangeListCheck || mIsBtnClicked) {
                    mCargoAdapter.checkAll(isChecked);
                }
                mIsBtnClicked = false;
                mIsChangeListCheck = true;
            }
        });

        mCheckAll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch arrives before the checked-change callback, so this marks the change as
                // user-made; returning false lets the CheckBox still handle the click.
                mIsBtnClicked = true;
                return false;
            }
        });
    }

    /**
     * Reverts an EditText to its last accepted text whenever the new text fails isValidDecimal,
     * e.g. typing a third decimal into "12.34" restores "12.34". Empty text is skipped, so the
     * field can be cleared. The reverting setText runs this watcher again with valid text, which
     * just stores it again.
     */
    class NumberInputListener implements TextWatcher {
        private String mLastValidValue = null;

        private EditText mEditText;

        public NumberInputListener(EditText editText) {
            mEditText = editText;
            // The starting text is accepted as valid without checking.
            mLastValidValue = editText.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                if (!isValidDecimal(s.toString())) {
                    mEditText.setText(mLastValidValue);
                    mEditText.setSelection(mLastValidValue.length());
                } else {
                    mLastValidValue = s.toString();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Adds a watcher to a details field. For the count field it keeps the minus button enabled
     * above 0 and plus below MAX_COUNT. After each change it clamps the value: count above
     * MAX_COUNT, weight above MAX_WEIGHT or with more than three decimals, volume above MAX_VOLUME
     * or with more than six decimals are rewritten.
     */
    private void addTextWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText == mDetailsAmountEdit) {
                    int value = Utility.parseInt(s.toString());
                    mDeCrease.setEnabled(value > 0);
                    mInCrease.setEnabled(value < MAX_COUNT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // The part after the first dot is used only to count decimals, e.g. "2.12345"
                    // gives "12345", five digits.
                    String[] split = s.toString().split("\\.");
                    String decimal = null;
                    if (split.length > 1) {
                        decimal = split[1];
                    }
                    double value = Utility.parseDouble(s.toString());
                    if (editText == mDetailsAmountEdit) {
                        if (value > MAX_COUNT) {
                            value = MAX_COUNT;
                            setEditText(editText, Utility.valueOfDouble(value));
                        }
                    } else if (editText == mDetailsWeightFact) {
                        // Weight "2.12345" has five decimals, so it is rewritten through mWeightDf
                        // with FLOOR rounding as "2.123"; "9500000" is capped to MAX_WEIGHT first.
                        // The rewritten text passes on the watcher's next run.
                        if (value > MAX_WEIGHT || (!TextUtils.isEmpty(decimal) && decimal.length() > MAX_WEIGHT_DECIMAL_DIGIT)) {
                            if (value > MAX_WEIGHT) {
                                value = MAX_WEIGHT;
                            }
                            setEditText(editText, Utility.valueOfDouble(mWeightDf, value));
                        }
                    } else if (editText == mDetailsVolumeFact) {
                        if (value > MAX_VOLUME || (!TextUtils.isEmpty(decimal) && decimal.length() > MAX_VULOME_DECIMAL_DIGIT)) {
                            if (value > MAX_VOLUME) {
                                value = MAX_VOLUME;
                            }
                            setEditText(editText, Utility.valueOfDouble(mVolumeDf, value));
                        }
                    }
                }
            }
        });
    }

    private void initData(Bundle savedInstanceState) {
        // Runs before mTaskId and mCargoType are read below, so the preference keys use the values
        // those fields hold at this point.
        clearPayTypeInfo();
        mTaskType = getIntent().getStringExtra(EXTRA_STR_TASK_TYPE);
        mProjectCode = getIntent().getIntExtra(EXTRA_INT_PROJECT_CODE, -1);
        mOrgRoot = getIntent().getStringExtra(EXTRA_STR_ORGROOT);
        mTaskId = getIntent().getStringExtra(EXTRA_STR_TASK_ID);
        // Stored from the intent with a default of false.
        mIsBindTakePhoto = getIntent().getBooleanExtra("ExtraIsTakePhoto", false);
        mCreatePhotoHelper = new CreatePhotoHelper(this, this);
        mPhotoAdapter = new PhotoAdapter(this, MAX_PHOTOS, ITEM_SPACING, PHOTO_ROWS);
        mPhotosGrid.setAdapter(mPhotoAdapter);
        // FLOOR rounding makes the formatters cut extra decimals instead of rounding them up.
        mWeightDf.setRoundingMode(RoundingMode.FLOOR);
        mVolumeDf.setRoundingMode(RoundingMode.FLOOR);
        if (savedInstanceState != null) {
            // Marks this run as a recreation; loadCargoInfos then skips default map filling and
            // calls restoreView.
            mIsRestoreUpdate = true;
            mTaskId = savedInstanceState.getString(KEY_SAVED_TASK_ID);
            mViewType = savedInstanceState.getInt(KEY_VIEW_TYPE);
            mSelectedTypePosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
            mCurrentOperateIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);
            mNeedReset = savedInstanceState.getBoolean(KEY_SAVED_NEED_RESET);
            mSelectedPayTypeFlag = savedInstanceState.getString(KEY_SAVED_SELECTED_PAY_TYPE);

            // Must run after mCurrentOperateIndex is restored, because it falls back to that
            // order's saved photos.
            restorePhotos(savedInstanceState);

            String savedPositionMap = savedInstanceState.getString(KEY_SAVED_POSITION_MAP);
            mEditReason = savedInstanceState.getString(KEY_SAVED_EDIT_REASON);
            mActualAmountValue = savedInstanceState.getString(KEY_ACTUAL_AMOUNT_VALUE);
            mSignPeopleValue = savedInstanceState.getString(KEY_SIGN_PEOPLE_VALUE);
            // Each map is replaced only when its JSON parses to a non-null value; otherwise the
            // empty default map stays.
            if (!TextUtils.isEmpty(savedPositionMap)) {
                try {
                    Map<String, Integer> positionMap = JsonUtils.parseToMap(savedPositionMap, new TypeReference<Map<String, Integer>>() {
                    });
                    if (positionMap != null) {
                        mExceptionPositionMap = positionMap;
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse Map", e);
                }
            }
            String typeMapStr = savedInstanceState.getString(KEY_SAVED_TYPE_POSITION);
            if (!TextUtils.isEmpty(typeMapStr)) {
                try {
                    Map<Integer, Integer> typeMap = JsonUtils.parseToMap(typeMapStr, new TypeReference<Map<Integer, Integer>>() {
                    });
                    if (typeMap != null) {
                        mSelectTypeMap = typeMap;
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "catch exception in initData", e);
                }
            }

            String exceptionReasonMapStr = savedInstanceState.getString(KEY_SAVED_EXCEPTION_REASON);
            if (!TextUtils.isEmpty(exceptionReasonMapStr)) {
                try {
                    Map<Integer, String> reasonMap = JsonUtils.parseToMap(exceptionReasonMapStr, new TypeReference<Map<Integer, String>>() {
                    });
                    if (reasonMap != null) {
                        mExceptionReasonMap = reasonMap;
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "catch exception in initData", e);
                }
            }

            String multiSelectedIndexStr = savedInstanceState.getString(KEY_MULTI_SELECTED_INDEX);
            if (!TextUtils.isEmpty(multiSelectedIndexStr)) {
                try {
                    List<Integer> selectedIndex = JsonUtils.parseToArrayList(multiSelectedIndexStr, Integer.class);
                    if (selectedIndex != null) {
                        mMultiSelectedIndex = selectedIndex;
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "catch exception in initData", e);
                }
            }
        } else {
            // On a fresh start photos passed in the "photo_data" extra are added through
            // onPhotoReady; in list mode they are stored under order index mCurrentOperateIndex,
            // which is 0 here. A null list is ignored.
            ArrayList<String> photoList = getIntent().getStringArrayListExtra("photo_data");
            onPhotoReady(photoList, null);
        }
        // Runs for both fresh and restored starts, after mSelectedTypePosition is restored, since
        // it uses that position to choose mSelectDict.
        loadCargoConfig(savedInstanceState);
    }

    /**
     * Rebuilds status text and reason row from restored maps, then opens or closes the editor
     * according to the restored view mode; called after orders are loaded.
     */
    private void restoreView() {
        updateViewByConfig();
        updateExceptionView();
        switch (mViewType) {
        case VIEW_TYPE_SELECT:
            setCargoEditViewVisibility(View.GONE, false);
            break;
        case VIEW_TYPE_EDIT:
        case VIEW_TYPE_MULTI:
            setCargoEditViewVisibility(View.VISIBLE, mViewType == VIEW_TYPE_MULTI);
            break;
        }
    }

    /**
     * Restores the photo helper, the per-order photo map and the current editor photos, then shows
     * the editor photos if any were saved, otherwise the current order's saved photos.
     */
    private void restorePhotos(Bundle saved) {
        mCreatePhotoHelper.restorePhotoArgs(this, saved);
        String photoListMapStr = saved.getString(KEY_SAVED_PHOTO_LIST);
        try {
            // If parsing throws, the field keeps its previous map.
            mPhotoListMap = JsonUtils.parseToMap(photoListMapStr, new TypeReference<Map<Integer, ArrayList<String>>>() {
            });
        } catch (IOException e) {
            LogUtils.e(TAG, "catch exception in restorePhotos", e);
        }

        mSelectedPhotos = saved.getStringArrayList(KEY_SAVED_SELECTED_PHOTO);
        if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
            mPhotoAdapter.setPhotoList(mSelectedPhotos);
            updateGridView();
        } else if (mPhotoListMap.get(mCurrentOperateIndex) != null && mPhotoListMap.get(mCurrentOperateIndex).size() > 0) {
            mPhotoAdapter.setPhotoList(mPhotoListMap.get(mCurrentOperateIndex));
            updateGridView();
        }
    }

    /**
     * 调整图片选择控件的高度
     */
    private void updateGridView() {
        // The grid's height is set to the adapter's computed content height plus its vertical
        // padding; the cast requires the grid to sit in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPhotosGrid.getLayoutParams();
        params.height = mPhotoAdapter.getHeightForPhotoView() + mPhotosGrid.getPaddingTop() + mPhotosGrid.getPaddingBottom();
        mPhotosGrid.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed because the adapter's photo height depends on the new screen width.
        updateGridView();
    }

    // 加载签收或提货的配置信息，并设置到界面上。
    private void loadCargoConfig(Bundle savedInstance) {
        // Needs task type, project code and org root; if any is missing no configuration is read
        // and no list adapter is created.
        if (!TextUtils.isEmpty(mTaskType) && mProjectCode != -1 && !TextUtils.isEmpty(mOrgRoot)) {

            try {
                if (mCargoType == CARGO_PICK) {
                    mCargoConfig = OrmDBUtil.queryPickConfigByCode(getHelper(), mTaskType, mProjectCode, mOrgRoot);
                } else {
                    mCargoConfig = OrmDBUtil.querySignConfigByCode(getHelper(), mTaskType, mProjectCode, mOrgRoot);
                }

                // Pay type configuration uses the same three keys and is read in both sign and
                // pick mode.
                mPayTypeConfig = OrmDBUtil.queryPayTypeConfigByCode(getHelper(), mTaskType, mProjectCode, mOrgRoot);
                if (mPayTypeConfig != null) {
                    // The pay type dict is a JSON array of objects; the first entry's name is
                    // shown and its flag stored as the default choice.
                    mDictMap = (List) JsonUtils.parseToArrayList(mPayTypeConfig.getDict(), HashMap.class);
                    if (mDictMap != null && mDictMap.size() >= 1) {
                        mPayType.setText(mDictMap.get(0).get("name"));
                        mSelectedPayTypeFlag = mDictMap.get(0).get("flag");
                    }
                }

            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when load cargo config", e);
            } catch (JsonMappingException e) {
                LogUtils.e(TAG, "catch JsonMappingException in loadCargoConfig", e);
            } catch (JsonGenerationException e) {
                LogUtils.e(TAG, "catch JsonGenerationException in loadCargoConfig", e);
            } catch (IOException e) {
                LogUtils.e(TAG, "catch IOException in loadCargoConfig", e);
            }
            // Status names are collected in dict order, so mFinishTypes and mDictEntities share
            // positions.
            if (mCargoConfig != null && !TextUtils.isEmpty(mCargoConfig.getDict())) {
                try {
                    mDictEntities = JsonUtils.parseToArrayList(mCargoConfig.getDict(), DictEntity.class);
                    if (mDictEntities != null) {
                        for (DictEntity dictEntity : mDictEntities) {
                            mFinishTypes.add(dictEntity.getName());
                        }
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse DictEntity", e);
                }
            }

            // The adapter is created even when mCargoConfig is null.
            mCargoAdapter = new CargoAdapter(this, mCargoType, mCargoConfig);
            if (savedInstance != null) {
                // Needs a saved position within the range of the parsed dict entities, if any.
                if (mDictEntities != null) {
                    mSelectDict = mDictEntities.get(mSelectedTypePosition);
                }
                mCargoAdapter.restoreSavedInstance(savedInstance);
            }
            mCargoAdapter.setOnCheckedChangedListener(new CargoAdapter.OnChangeListener() {
                @Override
                public void onCheckedChanged(int count) {
                    // count is the number of checked orders. "Check all" turns on when it equals
                    // the unsigned orders, e.g. 5 orders with 2 signed and 3 checked; otherwise
                    // mIsChangeListCheck is cleared first so unchecking the box leaves the list's
                    // selection alone.
                    mMultiOperateBtn.setText(getString(mCargoType == CARGO_SIGN ? R.string.multi_sign_label : R.string.multi_pick_label, count));
                    if (count == mCargoInfos.size() - mCargoAdapter.getSignedCount()) {
                        mCheckAll.setChecked(true);
                    } else {
                        mIsChangeListCheck = false;
                        mCheckAll.setChecked(false);
                    }
                }

                @Override
                public void onBtnClicked(int position, List<Cargo> cargoList, String orderNum) {
                    // An order's own button opens the single editor for that order index.
                    mCurrentOperateIndex = position;
                    setCargoEditViewVisibility(View.VISIBLE, false);
                }
            });
            // Setting the adapter after addHeaderView keeps the header above the groups.
            mCargoListView.setAdapter(mCargoAdapter);
            updateViewByConfig();
        }
    }

    // 设置签收视图在编辑态和非编辑态的可见性
    private void setCargoEditViewVisibility(int visibility, boolean isMulti) {
        switch (visibility) {
        case View.VISIBLE:
            mCargoEditView.setVisibility(View.VISIBLE);
            mCargoListView.setVisibility(View.GONE);
            updateMultiOperateView(View.GONE);
            mViewType = isMulti ? VIEW_TYPE_MULTI : VIEW_TYPE_EDIT;
            setTitleName(getString(mCargoType == CARGO_SIGN ? R.string.edit_cargo : R.string.edit_cargo_pick));
            setTitleRightBtnText(getString(R.string.confirm));

            // Photos picked in this session win; otherwise a single edit starts from the order's
            // saved photos, copied into mSelectedPhotos so later changes build on them.
            if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
                mPhotoAdapter.setPhotoList(mSelectedPhotos);
            } else if (!isMulti && mPhotoListMap.get(mCurrentOperateIndex) != null) {
                mPhotoAdapter.setPhotoList(mPhotoListMap.get(mCurrentOperateIndex));
                mSelectedPhotos.addAll(mPhotoListMap.get(mCurrentOperateIndex));
            }
            // In single mode this unboxes the order's map entry, so mSelectTypeMap must hold
            // mCurrentOperateIndex.
            mLastSelectedTypePosition = mViewType == VIEW_TYPE_EDIT ? mSelectTypeMap.get(mCurrentOperateIndex) : 0;
            updateViewByConfig();
            updateGridView();
            mActualAmount.setText(TextUtils.isEmpty(mActualAmountValue) ? "0" : mActualAmountValue);
            mSignPeople.setText(mSignPeopleValue);
            break;
        case View.GONE:
        case View.INVISIBLE:
            mEditReason = null;
            mNeedReset = false;
            mCargoEditView.setVisibility(View.GONE);
            mCargoListView.setVisibility(View.VISIBLE);
            updateMultiOperateView(View.VISIBLE);
            mViewType = VIEW_TYPE_SELECT;
            setTitleName(getTitleString());
            setTitleRightBtnText(getString(R.string.submit));
            mSelectedPhotos.clear();
            if (mActualAmount.getVisibility() == View.VISIBLE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActualAmount.getWindowToken(), 0);
            }
            break;
        }
    }

    // 如果所有可操作的货品项都签收异常、拒收、正常签收完成时，显示为不可编辑
    private void updateMultiOperateView(int visibility) {
        if (mCargoAdapter.getSignedCount() == mCargoInfos.size()) {
            mMultiOperateLayout.setVisibility(View.GONE);
        } else {
            mMultiOperateLayout.setVisibility(visibility);
        }
    }

    // 当加载配置文件后，根据配置更新视图
    private void updateViewByConfig() {
        if (mDictEntities != null && mDictEntities.size() > 0) {
            int selectPosition = 0;
            // An order without an entry shows the first status.
            if (mSelectTypeMap.get(mCurrentOperateIndex) != null) {
                selectPosition = mSelectTypeMap.get(mCurrentOperateIndex);
            }

            if (selectPosition < mDictEntities.size()) {
                // Multi mode always starts with the first status; on recreation the saved status
                // of the current order (single or list mode) or of the first multi-selected order
                // replaces it, which unboxes those map entries.
                mSelectDict = mDictEntities.get(mViewType == VIEW_TYPE_MULTI ? 0 : selectPosition);
                if (mIsRestoreUpdate) {
                    if (mViewType == VIEW_TYPE_EDIT || mViewType == VIEW_TYPE_SELECT) {
                        mSelectDict = mDictEntities.get(mSelectTypeMap.get(mCurrentOperateIndex));
                    } else {
                        mSelectDict = mDictEntities.get(mSelectTypeMap.get(mMultiSelectedIndex.get(0)));
                    }
                }
                mSelectFinishType = mSelectDict.getName();
                mFinishType.setText(mSelectFinishType);
                updateExceptionView();
            }
        }
        // Pay type, expected and actual amount rows show only in sign mode and only when the pay
        // type config enables them with the value 1.
        findViewById(R.id.pay_type).setVisibility(
                mPayTypeConfig != null && mCargoType == CARGO_SIGN && mPayTypeConfig.getCollectionType() == 1 ? View.VISIBLE
                        : View.GONE);
        findViewById(R.id.expected_amount).setVisibility(
                mPayTypeConfig != null && mCargoType == CARGO_SIGN && mPayTypeConfig.getAmountCollected() == 1 ? View.VISIBLE
                        : View.GONE);
        findViewById(R.id.actual_amount).setVisibility(
                mPayTypeConfig != null && mCargoType == CARGO_SIGN && mPayTypeConfig.getAmountCollected() == 1 ? View.VISIBLE
                        : View.GONE);
        findViewById(R.id.sign_people).setVisibility(
                mCargoType == CARGO_SIGN && getIntent().getIntExtra(EXTRA_INT_SIGN_PEOPLE, 0) == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.pay_type_value).setOnClickListener(this);
    }

    // 当前状态为异常状态时，显示原因选择视图。
    private void updateExceptionView() {
        // The reason row is shown for a status with a non-zero getAbNormal and hidden otherwise.
        if (mSelectDict != null && mSelectDict.getAbNormal() != 0) {
            mExceptionView.setVisibility(View.VISIBLE);
            ArrayList<String> opts = initOpts(mSelectDict);
            if (opts != null && opts.size() > 0) {
                Integer position = mExceptionPositionMap.get(mSelectDict.getName());
                // The saved option position is per status name; without one the first option is
                // used.
                int index = position == null ? 0 : position;
                // A position of -1 or one past the options keeps the order's saved reason on
                // screen, or shows the first option if none is saved.
                if (index == -1 || index >= opts.size()) {
                    if (TextUtils.isEmpty(mExceptionReasonMap.get(mCurrentOperateIndex))) {
                        mExceptionType.setText(opts.get(0));
                    } else {
                        mExceptionType.setText(mExceptionReasonMap.get(mCurrentOperateIndex));
                    }
                } else {
                    // Multi mode fills only orders that have no reason yet; choosing the last
                    // option puts the free-text reason, if any, on every selected order, and the
                    // first selected order's reason is shown.
                    if (mViewType == VIEW_TYPE_MULTI) {
                        for (Integer selected : mMultiSelectedIndex) {
                            if (TextUtils.isEmpty(mExceptionReasonMap.get(selected))) {
                                mExceptionReasonMap.put(selected, opts.get(index));
                            }
                            if (index == opts.size() - 1) {
                                if (!TextUtils.isEmpty(mEditReason)) {
                                    mExceptionReasonMap.put(selected, mEditReason);
                                }
                            }
                        }
                        mExceptionType.setText(mExceptionReasonMap.get(mMultiSelectedIndex.get(0)));
                    } else {
                        // In single mode the option overwrites an empty reason, and in list mode
                        // it overwrites any reason; the last option then gives way to mEditReason
                        // if one was entered.
                        if (TextUtils.isEmpty(mExceptionReasonMap.get(mCurrentOperateIndex))
                                || mViewType == VIEW_TYPE_SELECT) {
                            mExceptionReasonMap.put(mCurrentOperateIndex, opts.get(index));
                        }
                        if (index == opts.size() - 1) {
                            if (!TextUtils.isEmpty(mEditReason)) {
                                mExceptionReasonMap.put(mCurrentOperateIndex, mEditReason);
                            }
                        }
                        mExceptionType.setText(mExceptionReasonMap.get(mCurrentOperateIndex));
                    }
                }
            }
        } else {
            mExceptionView.setVisibility(View.GONE);
        }
    }

    // 初始化异常原因列表
    private ArrayList<String> initOpts(DictEntity dictEntity) {
        // Builds the reason options of a status: its own list, or a new one if null, with the
        // localised "other" text appended unless it is already last. So options ["A","B"] become
        // ["A","B",other], the last position always stands for free text, and a null entry yields
        // an empty list.
        ArrayList<String> opts = new ArrayList<String>();
        if (dictEntity != null) {
            opts = dictEntity.getOpts();
            if (opts == null) {
                opts = new ArrayList<String>();
            }
            if (opts.size() == 0) {
                opts.add(getString(R.string.other));
            }
            if (!getString(R.string.other).equals(opts.get(opts.size() - 1))) {
                opts.add(getString(R.string.other));
            }
        }
        return opts;
    }

    @Override
    protected String getCurrentTitleName() {
        // The base class gets the title from getTitleString, which also assigns mCargoType.
        return getTitleString();
    }

    /**
     * 获取页面标题并读取CargoType
     * 
     * @return 标题名称
     */
    private String getTitleString() {
        // The only assignment of mCargoType; any value other than CARGO_PICK gets the sign title.
        mCargoType = getIntent().getIntExtra(EXTRA_INT_CARGO_TYPE, CARGO_SIGN);
        String string;
        switch (mCargoType) {
        case CARGO_PICK:
            string = getString(R.string.pick_goods);
            break;
        case CARGO_SIGN:
        default:
            string = getString(R.string.sign);
            break;
        }
        return string;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request codes 1002 or 1003 are passed to the photo helper;
        // others are ignored here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1002:
            case 1003:
                mCreatePhotoHelper.checkOutPhotoOnActivityResult(requestCode, data);
                break;
            }
        }
    }

    /**
     * 标题栏左侧按钮点击事件
     */
    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In list mode back first closes the details panel; otherwise a confirm dialog asks before
        // leaving, and only its confirm button calls the base back handling.
        switch (mViewType) {
        case VIEW_TYPE_SELECT:
            if (mCargoDetails.getVisibility() == View.VISIBLE) {
                updateMultiOperateView(View.VISIBLE);
                mCargoDetails.setVisibility(View.GONE);
                Utility.showSoftInput(this, mCargoDetails, false);
            } else {
                AlertDialogManager.showConfirmDialog(this, R.string.sign_abandon_hint, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CargoSignActivity.super.onBackPressed();
                    }
                });
            }
            break;
        case VIEW_TYPE_EDIT:
        case VIEW_TYPE_MULTI:
            // If a status was picked in the editor, the edited order (or every selected order)
            // gets back the status position it had when the editor opened, and the status text,
            // mSelectDict and reason row follow. Reasons changed in the editor are kept.
            if (mNeedReset) {
                if (mViewType != VIEW_TYPE_MULTI) {
                    mSelectTypeMap.put(mCurrentOperateIndex, mLastSelectedTypePosition);
                } else {
                    for (Integer selected : mMultiSelectedIndex) {
                        mSelectTypeMap.put(selected, mLastSelectedTypePosition);
                    }
                }
                mSelectFinishType = mFinishTypes.get(mLastSelectedTypePosition);
                mFinishType.setText(mSelectFinishType);
                mSelectDict = mDictEntities.get(mLastSelectedTypePosition);
                updateExceptionView();
            }
            setCargoEditViewVisibility(View.GONE, false);
            break;
        }
    }

    /**
     * 标题栏右侧按键点击事件。签收和提货界面提交所有签收或提货数据
     */
    @Override
    protected void titleRightBtnOnClick() {

        switch (mViewType) {
        case VIEW_TYPE_SELECT:
            // With the details panel open the right button only closes it and records the current
            // order's reason position under the status name; the return skips resetting
            // mSelectedTypePosition.
            if (mCargoDetails.getVisibility() == View.VISIBLE) {
                updateMultiOperateView(View.VISIBLE);
                mCargoDetails.setVisibility(View.GONE);
                Utility.showSoftInput(this, mCargoDetails, false);
                mExceptionPositionMap.put(mSelectDict.getName(), getReasonPosition(mCurrentOperateIndex));
                return;
            } else {
                submitCheck();
            }
            break;
        case VIEW_TYPE_EDIT:
            // Both editor modes go through the amount check and the mismatch confirmation for the
            // selected status flag before saving.
            showStatusConfirmDialog(mSelectDict.getFlag());
            break;
        case VIEW_TYPE_MULTI:
            showStatusConfirmDialog(mSelectDict.getFlag());
            break;
        }
        mSelectedTypePosition = 0;
    }

    // 多个完成状态时，保存修改信息
    private void saveMultiCargoEditStatus() {
        // Saves status for the orders checked in the adapter and marks each as signed; then
        // records a reason position for every selected index under the same status name, so the
        // last index's position is the one kept.
        for (int index : mCargoAdapter.getSelectedOrder()) {
            saveCargoByStatus(index);
            mCargoAdapter.setOrderSigned(index, mSelectFinishType);
        }
        for (int index : mMultiSelectedIndex) {
            mExceptionPositionMap.put(mSelectDict.getName(), getReasonPosition(index));
        }
        // The editor closes before the selected orders' measures are rewritten for the new status.
        setCargoEditViewVisibility(View.GONE, false);
        updateListByValue(false, UPDATE_TYPE_MULTI, false);
    }

    // Position of the order's reason among the status options. A reason not among them maps to
    // the last, free-text option, and no reason gives -1.
    private int getReasonPosition(int index) {
        // With options ["A","B",other], reason "B" gives 1, free text "box torn" gives 2, and no
        // reason gives -1.
        ArrayList<String> opts = initOpts(mSelectDict);
        String reason = mExceptionReasonMap.get(index);
        int position = opts.indexOf(reason);
        return position == -1 && !TextUtils.isEmpty(reason) ? opts.size() - 1 : position;
    }

    // 根据签收或提货状态，更新数据库数据。
    private void saveCargoByStatus(int index) {
        // Writes order number, status name, status flag and reason into each child row separately;
        // a failed write is logged and the next row is still tried.
        List<Cargo> cargos = new ArrayList<Cargo>();
        cargos.addAll(mCargoAdapter.getCargoInfoList(index));
        for (Cargo info : cargos) {
            info.setOrderNumber(mCargoAdapter.getGroup(index).getOrderNum());
            info.setStatusType(mSelectDict.getName());
            info.setSignStatus(mSelectDict.getFlag());
            info.setStatusReason(mExceptionReasonMap.get(index));
            try {
                OrmDBUtil.updateCargo(getHelper(), info);
            } catch (SQLException e) {
                LogUtils.e(TAG, "catch exception in");
            }
        }
        mCargoAdapter.setOrderSigned(index, mSelectDict.getName());
        // The pay type flag is cleared here; submit recomputes it from the shown pay type text.
        // Amount and sign-people text are captured so the next editor session shows them.
        mSelectedPayTypeFlag = null;
        mActualAmountValue = mActualAmount.getText().toString();
        mSignPeopleValue = mSignPeople.getText().toString();
    }

    private void savePayTypeInfo() {
        // Keys are prefixed with 2 for sign and 1 for pick and end with the task id, so sign task
        // "T1" stores its flag under "2KeyCargoPayTypeFlagT1" in the "KeySavedMsgName"
        // preferences.
        int saveCargoType = mCargoType == CARGO_SIGN ? 2 : 1;
        PrefUtils.setStringPreferences(this, "KeySavedMsgName",
                saveCargoType + "KeyCargoPayType" + mTaskId, TextUtils.isEmpty(mSelectedPayTypeFlag) ? "" : mPayType.getText().toString());
        PrefUtils.setStringPreferences(this, "KeySavedMsgName",
                saveCargoType + "KeyCargoPayTypeFlag" + mTaskId, mSelectedPayTypeFlag);
        PrefUtils.setStringPreferences(this, "KeySavedMsgName",
                saveCargoType + "KeyCargoExpectedAmount" + mTaskId, mExpectedAmount.getText().toString());
        PrefUtils.setStringPreferences(this, "KeySavedMsgName",
                saveCargoType + "KeyCargoActualAmount" + mTaskId, mActualAmount.getText().toString());
        PrefUtils.setStringPreferences(this, "KeySavedMsgName",
                saveCargoType + "KeyCargoSignPeople" + mTaskId, mSignPeople.getText().toString());
    }

    private void clearPayTypeInfo() {
        // Writes null under the same five keys that savePayTypeInfo uses.
        int i = mCargoType == CARGO_SIGN ? 2 : 1;
        PrefUtils.setStringPreferences(this, "KeySavedMsgName", i + "KeyCargoPayType" + mTaskId, null);
        PrefUtils.setStringPreferences(this, "KeySavedMsgName", i + "KeyCargoPayTypeFlag" + mTaskId, null);
        PrefUtils.setStringPreferences(this, "KeySavedMsgName", i + "KeyCargoExpectedAmount" + mTaskId, null);
        PrefUtils.setStringPreferences(this, "KeySavedMsgName", i + "KeyCargoActualAmount" + mTaskId, null);
        PrefUtils.setStringPreferences(this, "KeySavedMsgName", i + "KeyCargoSignPeople" + mTaskId, null);
    }

    // 提交校验，当所有订单项都签收后，返回签收结果，如果存在未签收订单项，则提示用户签收完所有订单项。
    private void submitCheck() {
        // The amount is checked here only when the editor is shown in list mode, which happens
        // when the task has no orders or no config.
        if (mCargoEditView.getVisibility() == View.VISIBLE) {
            if (mViewType == VIEW_TYPE_SELECT && !isValidAmount(mActualAmount.getText().toString())) {
                DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the invalid-amount dialog brings the keyboard back for the
                        // amount field.
                        timerHideKeyboard(mActualAmount);
                    }
                };
                AlertDialogManager.showConfirmDialog(this, R.string.invalid_actual_amount, null, rightListener);
                return;
            }
        }

        // Every order must be signed before submitting; otherwise a single-button dialog explains
        // this.
        if (mCargoAdapter.getSignedCount() != mCargoInfos.size()) {
            mAlertDialog = AlertDialogManager.showSingleBtnDialog(this, getString(mCargoType == CARGO_SIGN ? R.string.need_all_cargo_signed
                    : R.string.need_all_cargo_picked), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
        } else {
            String hint = getString(R.string.cargo_commit_hint);
            DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submit();
                }
            };
            // Counts orders with at least one cargo whose measure disagrees with its status:
            // status 2 with a non-zero value, or status 1 with a value different from the expected
            // one. Per cargo only the first enabled measure with an expected value is compared,
            // e.g. count enabled, count "5", send count "4" with status 1 counts the order.
            int exceptionOrderCount = 0;
            for (int i = 0; i < mCargoAdapter.getGroupCount(); i++) {
                List<Cargo> cargoList = mCargoAdapter.getCargoInfoList(i);
                boolean isWrong = false;
                for (Cargo info : cargoList) {
                    if (info.getSignStatus() == 2) {
                        if (mCargoType == CARGO_SIGN) {
                            if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(info.getCount())) {
                                isWrong = Utility.parseDouble(info.getSendCount()) != 0;
                            } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(info.getWeight())) {
                                isWrong = Utility.parseDouble(info.getSendWeight()) != 0;
                            } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(info.getVolume())) {
                                isWrong = Utility.parseDouble(info.getSendVolume()) != 0;
                            }
                        } else {
                            if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(info.getCount())) {
                                isWrong = Utility.parseDouble(info.getPickCount()) != 0;
                            } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(info.getWeight())) {
                                isWrong = Utility.parseDouble(info.getPickWeight()) != 0;
                            } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(info.getVolume())) {
                                isWrong = Utility.parseDouble(info.getPickVolume()) != 0;
                            }
                        }
                    } else if (info.getSignStatus() == 1) {
                        if (mCargoType == CARGO_SIGN) {
                            if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(info.getCount())) {
                                isWrong = Utility.parseDouble(info.getSendCount()) != Utility.parseDouble(info.getCount());
                            } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(info.getWeight())) {
                                isWrong = Utility.parseDouble(info.getSendWeight()) != Utility.parseDouble(info.getWeight());
                            } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(info.getVolume())) {
                                isWrong = Utility.parseDouble(info.getSendVolume()) != Utility.parseDouble(info.getVolume());
                            }
                        } else {
                            if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(info.getCount())) {
                                isWrong = Utility.parseDouble(info.getPickCount()) != Utility.parseDouble(info.getCount());
                            } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(info.getWeight())) {
                                isWrong = Utility.parseDouble(info.getPickWeight()) != Utility.parseDouble(info.getWeight());
                            } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(info.getVolume())) {
                                isWrong = Utility.parseDouble(info.getPickVolume()) != Utility.parseDouble(info.getVolume());
                            }
                        }
                    }
                    if (isWrong) {
                        exceptionOrderCount++;
                        break;
                    }
                }
            }
            // With mismatches the hint shows their count and confirming rewrites all orders'
            // measures to match their status before submitting.
            if (exceptionOrderCount != 0) {
                hint = String.format(getString(mCargoType == CARGO_SIGN ? R.string.cargo_error_hint : R.string.pick_error_hint), exceptionOrderCount);
                rightListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateListByValue(true, UPDATE_TYPE_ALL, false);
                    }
                };
            }
            AlertDialogManager.showConfirmDialog(this, hint, null, rightListener);
        }
    }

    // 实际提交
    private void submit() {
        // The flag is looked up again from the shown pay type name, and the preferences are saved
        // before the result is built.
        mSelectedPayTypeFlag = getPayTypeFlagByString(mPayType.getText().toString());
        savePayTypeInfo();
        Intent result = new Intent();
        result.putExtra(RESULT_STR_FINISH_TYPE, mSelectFinishType);
        result.putExtra(RESULT_STR_ACTUAL_AMOUNT, mActualAmount.getText().toString());
        result.putExtra(RESULT_STR_SIGN_PEOPLE, mSignPeople.getText().toString());
        result.putExtra(RESULT_STR_PAY_TYPE, TextUtils.isEmpty(mSelectedPayTypeFlag) ? "" : mPayType.getText().toString());
        // The reason is sent only when the selected status flag is not 1, and only the reason of
        // order index mCurrentOperateIndex.
        if (mSelectDict != null && mSelectDict.getFlag() != 1) {
            result.putExtra(RESULT_STR_EXCEPTION_REASON, mExceptionReasonMap.get(mCurrentOperateIndex));
        }

        // All orders' photos go into one "photo_path_list" in the map's key iteration order; empty
        // lists are skipped and no extra is added when nothing remains.
        if (mPhotoListMap != null && mPhotoListMap.size() != 0) {
            Bundle bundle = new Bundle();
            ArrayList<String> photoList = new ArrayList<String>();
            for (Integer key : mPhotoListMap.keySet()) {
                List<String> orderPhoto = mPhotoListMap.get(key);
                if (orderPhoto == null || orderPhoto.size() == 0) {
                    continue;
                }
                photoList.addAll(orderPhoto);
            }
            if (photoList.size() != 0) {
                bundle.putStringArrayList("photo_path_list", photoList);
                result.putExtras(bundle);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Matches the text shown in mPayType against each entry's name and returns that entry's flag;
     * if several match, the last one wins. Returns null when mDictMap is null or nothing matches.
     */
    private String getPayTypeFlagByString(String payType) {
        String s = null;
        if (mDictMap == null) {
            return s;
        }
        String selectedPayType = mPayType.getText().toString();
        for (Map<String, String> map : mDictMap) {
            if (selectedPayType.equals(map.get("name"))) {
                s = map.get("flag");
            }
        }
        return s;
    }

    // 判断订单是否有异常情况
    private boolean isCargoWrong(int index, int flag) {
        // Checks an order's children as currently held by the adapter. With flag 2 a child is
        // wrong if its first enabled measure is non-zero; otherwise, when the selected status flag
        // is 1, it is wrong if that measure differs from the expected value. The first wrong child
        // ends the loop.
        boolean isWrong = false;
        CargoInfo cargoInfo = mCargoAdapter.getGroup(index);
        ArrayList<Cargo> cargoList = new ArrayList<Cargo>();
        cargoList.addAll(cargoInfo.mCargoList);
        for (Cargo cargo : cargoList) {
            if (flag == 2) {
                if (mCargoType == CARGO_SIGN) {
                    if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(cargo.getCount())) {
                        isWrong = Utility.parseDouble(cargo.getSendCount()) != 0;
                    } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(cargo.getWeight())) {
                        isWrong = Utility.parseDouble(cargo.getSendWeight()) != 0;
                    } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(cargo.getVolume())) {
                        isWrong = Utility.parseDouble(cargo.getSendVolume()) != 0;
                    }
                } else {
                    if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(cargo.getCount())) {
                        isWrong = Utility.parseDouble(cargo.getPickCount()) != 0;
                    } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(cargo.getWeight())) {
                        isWrong = Utility.parseDouble(cargo.getPickWeight()) != 0;
                    } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(cargo.getVolume())) {
                        isWrong = Utility.parseDouble(cargo.getPickVolume()) != 0;
                    }
                }
                if (isWrong) {
                    break;
                }
            } else if (mSelectDict.getFlag() == 1) {
                if (mCargoType == CARGO_SIGN) {
                    if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(cargo.getCount())) {
                        isWrong = Utility.parseDouble(cargo.getSendCount()) != Utility.parseDouble(cargo.getCount());
                    } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(cargo.getWeight())) {
                        isWrong = Utility.parseDouble(cargo.getSendWeight()) != Utility.parseDouble(cargo.getWeight());
                    } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(cargo.getVolume())) {
                        isWrong = Utility.parseDouble(cargo.getSendVolume()) != Utility.parseDouble(cargo.getVolume());
                    }
                    if (isWrong) {
                        break;
                    }
                } else {
                    if (mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(cargo.getCount())) {
                        isWrong = Utility.parseDouble(cargo.getPickCount()) != Utility.parseDouble(cargo.getCount());
                    } else if (mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(cargo.getWeight())) {
                        isWrong = Utility.parseDouble(cargo.getPickWeight()) != Utility.parseDouble(cargo.getWeight());
                    } else if (mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(cargo.getVolume())) {
                        isWrong = Utility.parseDouble(cargo.getPickVolume()) != Utility.parseDouble(cargo.getVolume());
                    }
                    if (isWrong) {
                        break;
                    }
                }

            }
        }
        return isWrong;
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.multi_operate_btn:
            // The multi button needs at least one checked order; otherwise a toast is shown.
            if (mCargoAdapter.getSelectedOrder().size() == 0) {
                Utility.showToast(this, R.string.no_selected_order);
            } else {
                multiSign();
            }
            break;
        case R.id.finished_type:
            showFinishSelectDialog();
            break;
        case R.id.cargo_detail_blank:
        case R.id.cargo_detail_close:
            updateMultiOperateView(View.VISIBLE);
            mCargoDetails.setVisibility(View.GONE);
            Utility.showSoftInput(this, mCargoDetails, false);
            break;
        case R.id.cargo_detail_decrease:
            changeFactCount(false);
            break;
        case R.id.cargo_detail_increase:
            changeFactCount(true);
            break;
        // Saves the details panel edits first, then closes it and hides the keyboard.
        case R.id.cargo_detail_sure:
            saveEditCargo();
            updateMultiOperateView(View.VISIBLE);
            mCargoDetails.setVisibility(View.GONE);
            Utility.showSoftInput(this, mCargoDetails, false);
            break;
        case R.id.exception_type:
            showExceptionSelectDialog();
            break;
        case R.id.pay_type_value:
            showPayTypeSelectDialog();
            break;

        }
    }

    // 显示收款类型选择对话框
    private void showPayTypeSelectDialog() {
        // Needs both the pay type config and its parsed entries; otherwise a toast is shown and
        // nothing opens.
        if (mPayTypeConfig == null || mDictMap == null) {
            Utility.showToast(this, R.string.no_pay_type);
            return;
        }
        final ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.map_preference_select_view, null);
        final List<String> options = new ArrayList<String>();
        // Option names follow mDictMap's order, so a clicked position indexes mDictMap directly
        // for the flag.
        for (Map map : mDictMap) {
            options.add((String) map.get("name"));
        }
        final Dialog dialog = AlertDialogManager.showSelectorDialog(this, options, R.string.select_pay_type, listView, true, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPayType.setText(options.get(position));
                mSelectedPayTypeFlag = mDictMap.get(position).get("flag");
                listView.setItemChecked(position, true);
                dialog.dismiss();
            }
        });
        // The currently shown pay type is preselected; if it is not found, the first option is
        // checked.
        int selectedIndex = 0;
        String selectedPayType = mPayType.getText().toString();

        if (!TextUtils.isEmpty(selectedPayType)) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).equals(selectedPayType)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex != -1) {
            listView.setItemChecked(selectedIndex, true);
        }
    }

    // 多个订单同时操作时，跳转到和单个操作一样的视图中。
    private void multiSign() {
        // The selection is captured first, then the editor opens and the photo grid is emptied for
        // the multi edit.
        mMultiSelectedIndex = mCargoAdapter.getSelectedOrder();
        setCargoEditViewVisibility(View.VISIBLE, true);
        mPhotoAdapter.clearPhotoList();
    }

    // 保存单个订单项的编辑过的数据。
    private void saveEditCargo() {
        // Nothing is saved unless a child was opened in the details panel.
        if (mEditCargo != null) {
            String factCount = mDetailsAmountEdit.getText().toString().trim();
            // Count, weight and volume are capped at their maximums, e.g. weight "9500000" is
            // saved as 9000000; the values go to send fields in sign mode and pick fields in pick
            // mode.
            int count = Utility.parseInt(factCount);
            if (count > MAX_COUNT) {
                count = MAX_COUNT;
            }

            String factWeight = mDetailsWeightFact.getText().toString().trim();
            double weight = Utility.parseDouble(factWeight);
            if (weight > MAX_WEIGHT) {
                weight = MAX_WEIGHT;
            }

            String factVolume = mDetailsVolumeFact.getText().toString().trim();
            double volume = Utility.parseDouble(factVolume);
            if (volume > MAX_VOLUME) {
                volume = MAX_VOLUME;
            }

            if (mCargoType == CARGO_SIGN) {
                mEditCargo.setSendCount(String.valueOf(count));
                mEditCargo.setSendWeight(Utility.valueOfDouble(weight));
                mEditCargo.setSendVolume(Utility.valueOfDouble(volume));
            } else {
                mEditCargo.setPickCount(String.valueOf(count));
                mEditCargo.setPickWeight(Utility.valueOfDouble(weight));
                mEditCargo.setPickVolume(Utility.valueOfDouble(volume));
            }
            try {
                // The adapter is updated only after the database write succeeds.
                OrmDBUtil.updateCargo(getHelper(), mEditCargo);
                mCargoAdapter.updateCargo(mEditCargoPosition[0], mEditCargoPosition[1], mEditCargo);
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when update cargo on save", e);
            }

        }
    }

    // 订单项展开后，修改实际数据。此处主要处理操作状态的变化。
    private void changeFactCount(boolean isInCrease) {
        // Steps the count by one and disables the button at its limit, e.g. decreasing 1 gives 0
        // and disables minus. A negative result is clamped to 0; the new text also runs the count
        // watcher, which sets both buttons from the shown value.
        String factCount = mDetailsAmountEdit.getText().toString().trim();
        int count = Utility.parseInt(factCount);
        if (isInCrease) {
            mInCrease.setEnabled(++count < MAX_COUNT);
        } else {
            mDeCrease.setEnabled(--count > 0);
        }
        count = count < 0 ? 0 : count;
        mDetailsAmountEdit.setText(String.valueOf(count));
    }

    private void showExceptionSelectDialog() {
        // No status is selected until the config is loaded, so the dialog is not shown before
        // then.
        if (mSelectDict == null) {
            return;
        }
        final ArrayList<String> opts = initOpts(mSelectDict);
        final View view = LayoutInflater.from(this).inflate(R.layout.event_type_element_selector, null);
        ListView typeList = (ListView) view.findViewById(R.id.event_elements);
        ElementSelectorAdapter adapter = new ElementSelectorAdapter(this, opts);
        typeList.setAdapter(adapter);
        Integer position = mExceptionPositionMap.get(mSelectDict.getName());
        // The option saved for this status name is preselected, defaulting to the first; -1
        // preselects nothing.
        int selectExceptionPosition = position == null ? 0 : position;
        if (selectExceptionPosition != -1) {
            typeList.setItemChecked(selectExceptionPosition, true);
        }
        final View editView = LayoutInflater.from(this).inflate(R.layout.view_edit_cargo_exception, null);
        final CustomAlertDialog typeDialog;
        // When "other" is the only option or the saved option is the last one, the dialog opens
        // directly on the free-text editor with buttons; otherwise it shows the option list
        // without buttons.
        if (opts.size() == 1 || selectExceptionPosition == opts.size() - 1) {
            typeDialog = AlertDialogManager.showOwnerDialog(this, R.string.exception_reason, editView, null, null);
        } else {
            typeDialog = AlertDialogManager.showNoBtnDialog(this, R.string.exception_reason, view);
        }
        editView.findViewById(R.id.edit_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free-text view's switch button drops the buttons, shows the option list
                // again and hides the keyboard.
                typeDialog.setNoButton();
                typeDialog.setMessageContentView(view);
                Utility.showSoftInput(CargoSignActivity.this, editView.findViewById(R.id.edit_exception_content),
                        false);
            }
        });

        setupEditView(typeDialog, editView);

        final ArrayList<String> finalOpts = opts;
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is remembered per status name, then written as the reason
                // for the current order or every selected order; the last option uses mEditReason
                // if one exists.
                mExceptionPositionMap.put(mSelectDict.getName(), position);
                if (position >= 0 && position < finalOpts.size()) {
                    if (mViewType == VIEW_TYPE_MULTI) {
                        for (Integer selected : mMultiSelectedIndex) {
                            mExceptionReasonMap.put(selected, finalOpts.get(position));
                            if (position == finalOpts.size() - 1) {
                                if (!TextUtils.isEmpty(mEditReason)) {
                                    mExceptionReasonMap.put(selected, mEditReason);
                                }
                            }
                        }
                        mExceptionType.setText(mExceptionReasonMap.get(mMultiSelectedIndex.get(0)));
                    } else {
                        mExceptionReasonMap.put(mCurrentOperateIndex, finalOpts.get(position));
                        if (position == finalOpts.size() - 1) {
                            if (!TextUtils.isEmpty(mEditReason)) {
                                mExceptionReasonMap.put(mCurrentOperateIndex, mEditReason);
                            }
                        }
                        mExceptionType.setText(mExceptionReasonMap.get(mCurrentOperateIndex));
                    }

                    // The last option turns the dialog into the free-text editor; any other option
                    // closes it.
                    if (position == finalOpts.size() - 1) {
                        typeDialog.setButtonItemVisible();
                        typeDialog.setMessageContentView(editView);
                        setupEditView(typeDialog, editView);
                    } else {
                        typeDialog.dismiss();
                    }
                } else {
                    if (TextUtils.isEmpty(mExceptionReasonMap.get(mCurrentOperateIndex))) {
                        mExceptionType.setText(finalOpts.get(0));
                    } else {
                        mExceptionType.setText(mExceptionReasonMap.get(mCurrentOperateIndex));
                    }
                }
            }
        });
    }

    private void setupEditView(final CustomAlertDialog typeDialog, final View editView) {
        // The confirm button starts disabled and is enabled once the field has text.
        final ClearableEditText editText = (ClearableEditText) editView.findViewById(R.id.edit_exception_content);
        setTypeDialogRightEnable(typeDialog, false);
        // Prefills only a saved reason that is not one of the preset options. Needs a status entry
        // for the current order.
        if ((mViewType == VIEW_TYPE_EDIT || mCargoInfos.size() == 0) && !TextUtils.isEmpty(mExceptionReasonMap.get(mCurrentOperateIndex))) {
            boolean needSetText = true;
            List<String> opts = initOpts(mDictEntities.get(mSelectTypeMap.get(mCurrentOperateIndex)));
            for (String opt : opts) {
                if (opt.equals(mExceptionReasonMap.get(mCurrentOperateIndex))) {
                    needSetText = false;
                }
            }
            editText.setText(needSetText ? mExceptionReasonMap.get(mCurrentOperateIndex) : null);
            setTypeDialogRightEnable(typeDialog, true);
        }

        editText.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence charSequence) {
                setTypeDialogRightEnable(typeDialog, charSequence.length() != 0);
            }
        });

        typeDialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editContent = editText.getText();
                // Text of only spaces is cleared, the dialog is held open and a toast is shown;
                // otherwise the trimmed text becomes mEditReason and the reason of the current
                // order, or of each selected order in multi mode.
                if (editContent.length() != 0) {
                    if (editContent.trim().length() == 0) {
                        editText.clearText();
                        typeDialog.setHoldAfterClick(true);
                        Utility.showToast(CargoSignActivity.this, R.string.input_invalid_space);
                    } else {
                        mEditReason = editContent.trim();
                        if (mViewType == VIEW_TYPE_EDIT || mViewType == VIEW_TYPE_SELECT) {
                            mExceptionReasonMap.put(mCurrentOperateIndex, mEditReason);
                        } else if (mViewType == VIEW_TYPE_MULTI) {
                            for (Integer selected : mMultiSelectedIndex) {
                                mExceptionReasonMap.put(selected, mEditReason);
                            }
                        }
                        mExceptionType.setText(mEditReason);
                        Utility.showSoftInput(CargoSignActivity.this, editText, false);
                    }
                }
            }
        });

        typeDialog.setOnLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.showSoftInput(CargoSignActivity.this, editText, false);
            }
        });
        typeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling releases the hold set after blank input.
                typeDialog.setHoldAfterClick(false);
            }
        });
    }

    private void setTypeDialogRightEnable(CustomAlertDialog typeDialog, boolean enble) {
        // Besides enabling, the right button's text colour switches between the active and muted
        // colour of the day or night theme.
        typeDialog.setRightButtonEnable(enble);
        if (enble) {
            typeDialog.setRightButtonTextColor(getResources().getColor(ThemeManager.getInstance(this).isDayModel() ? R.color.c1_d1 : R.color.c1_n1));
        } else {
            typeDialog.setRightButtonTextColor(getResources().getColor(ThemeManager.getInstance(this).isDayModel() ? R.color.c4_d : R.color.c4_n));
        }
    }

    /**
     * 通过定时器延时显示输入法。
     * 
     * @param v
     *            需要显示输入法的视图
     */
    public void timerHideKeyboard(final View v) {
        final Timer timer = new Timer();
        // 设置定时器时长
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs 100 ms later on the Timer's own thread and asks the input method to show
                // the keyboard for v.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    // 根据不同的签收或提货状态显示二次确认对话框
    private void showStatusConfirmDialog(int flag) {
        // An invalid actual amount stops the save and shows a dialog whose confirm brings the
        // keyboard back.
        if (!isValidAmount(mActualAmount.getText().toString())) {
            DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    timerHideKeyboard(mActualAmount);
                }
            };
            AlertDialogManager.showConfirmDialog(this, R.string.invalid_actual_amount, null, rightListener);
            return;
        }
        boolean isWrong = false;
        switch (mViewType) {
        case VIEW_TYPE_EDIT:
            isWrong = isCargoWrong(mCurrentOperateIndex, flag);
            break;
        case VIEW_TYPE_MULTI:
            // In multi mode the check stops at the first order with a mismatch.
            for (int i : mMultiSelectedIndex) {
                isWrong = isCargoWrong(i, flag);
                if (isWrong) {
                    break;
                }
            }
            break;
        }
        int messageId;
        // A mismatch with status flag 2 or 1 needs a second confirmation; any other case saves
        // straight away.
        if (flag == 2 && isWrong) {
            messageId = mCargoType == CARGO_SIGN ? R.string.dialog_hint_refuse_confirm : R.string.dialog_hint_refuse_confirm_pick;
        } else if (flag == 1 && isWrong) {
            messageId = mCargoType == CARGO_SIGN ? R.string.dialog_hint_all_confirm : R.string.dialog_hint_all_confirm_pick;
        } else {
            // The editor photos are stored for the edited orders and cleared before saving, as the
            // confirmed path below also does.
            appendNewImage(mSelectedPhotos);
            mSelectedPhotos.clear();
            if (mViewType == VIEW_TYPE_EDIT) {
                saveCargoEditStatus();
            } else {
                saveMultiCargoEditStatus();
            }
            return;
        }
        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appendNewImage(mSelectedPhotos);
                mSelectedPhotos.clear();
                if (mViewType == VIEW_TYPE_EDIT) {
                    saveCargoEditStatus();
                } else {
                    saveMultiCargoEditStatus();
                }
            }
        };
        AlertDialogManager.showConfirmDialog(this, messageId, null, rightListener);

    }

    // 保存单个签收操作状态，包括异常原因，异常状态等。
    private void saveCargoEditStatus() {
        // Saves the rows and marks the order signed, updates the multi bar, closes the editor,
        // then rewrites only this order's measures to match its new status.
        saveCargoByStatus(mCurrentOperateIndex);
        mCargoAdapter.setOrderSigned(mCurrentOperateIndex, mSelectFinishType);
        updateMultiOperateView(View.VISIBLE);
        setCargoEditViewVisibility(View.GONE, false);
        updateListByValue(false, UPDATE_TYPE_SIGNLE, false);
    }

    // 显示签收状态选择对话框
    private void showFinishSelectDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.event_type_element_selector, null);
        ListView typeList = (ListView) view.findViewById(R.id.event_elements);
        ElementSelectorAdapter adapter = new ElementSelectorAdapter(this, mFinishTypes);
        typeList.setAdapter(adapter);
        // Multi mode preselects the last picked position; single mode preselects the order's saved
        // status unless missing or -1.
        if (mViewType == VIEW_TYPE_MULTI) {
            typeList.setItemChecked(mSelectedTypePosition, true);
        } else if (mSelectTypeMap.get(mCurrentOperateIndex) != null
                && mSelectTypeMap.get(mCurrentOperateIndex) != -1) {
            typeList.setItemChecked(mSelectTypeMap.get(mCurrentOperateIndex), true);
        }
        final Dialog typeDialog = AlertDialogManager.showNoBtnDialog(this, mCargoType == CARGO_SIGN ? R.string.cargo_sign_state
                : R.string.pick_goods_state, view);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectTypePosition;
                if (mViewType == VIEW_TYPE_MULTI) {
                    selectTypePosition = 0;
                } else {
                    // Outside multi mode this unboxes the current order's map entry, so it must
                    // exist.
                    selectTypePosition = mSelectTypeMap.get(mCurrentOperateIndex);
                }
                // Only when the old position is within the status list is the new one applied;
                // mNeedReset lets back press undo it.
                if (selectTypePosition < mFinishTypes.size()) {
                    mNeedReset = true;
                    selectTypePosition = position;
                    mSelectedTypePosition = selectTypePosition;

                    if (mViewType != VIEW_TYPE_MULTI) {
                        mSelectTypeMap.put(mCurrentOperateIndex, selectTypePosition);
                    } else {
                        for (Integer selected : mMultiSelectedIndex) {
                            mSelectTypeMap.put(selected, selectTypePosition);
                        }
                    }
                    mSelectFinishType = mFinishTypes.get(selectTypePosition);
                    mFinishType.setText(mSelectFinishType);
                    mSelectDict = mDictEntities.get(selectTypePosition);
                    // A status with flag 2 sets the actual amount to REFUSE_VALUE in both the
                    // field and the stored value.
                    if (mSelectDict.getFlag() == 2) {
                        mActualAmountValue = REFUSE_VALUE;
                        mActualAmount.setText(mActualAmountValue);
                    }
                    updateExceptionView();
                }
                typeDialog.dismiss();
            }
        });
    }

    // 当通过回调或直接调用获取到图片选择控件的返回图片时，更新图片选择控件的数据
    @Override
    public void onPhotoReady(ArrayList<String> photoList, ImageView receiver) {
        // New photos are appended to the editor list, shown, and stored for the edited orders; a
        // null list is ignored.
        if (photoList != null) {
            mSelectedPhotos.addAll(photoList);
            mPhotoAdapter.setPhotoList(mSelectedPhotos);
            appendNewImage(mSelectedPhotos);
        }
    }

    private void appendNewImage(ArrayList<String> files) {
        if (files != null) {
            // A copy is stored, so clearing mSelectedPhotos later does not empty the saved lists.
            ArrayList<String> savedPhotos = new ArrayList<String>();
            savedPhotos.addAll(files);
            switch (mViewType) {
            case VIEW_TYPE_EDIT:
            case VIEW_TYPE_SELECT:
                mPhotoListMap.put(mCurrentOperateIndex, savedPhotos);
                mPhotoAdapter.setPhotoList(mPhotoListMap.get(mCurrentOperateIndex));
                break;
            case VIEW_TYPE_MULTI:
                // In multi mode every selected order shares this one list; showing it reads the
                // first selected index, so the selection must not be empty.
                for (Integer selected : mMultiSelectedIndex) {
                    mPhotoListMap.put(selected, savedPhotos);
                }
                mPhotoAdapter.setPhotoList(mPhotoListMap.get(mMultiSelectedIndex.get(0)));
                break;
            }
            // Whatever the mode, the grid ends up showing the list just stored.
            mPhotoAdapter.setPhotoList(savedPhotos);
            updateGridView();
        }
    }

    // 图片选择控件列表点击事件。点击已有图片时展示列表中图片，点击空位时拍照
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A filled slot opens the photo viewer with delete enabled; the delete listener is set on
        // the viewer class after starting it, and each deletion goes to clearPhoto.
        if (mPhotoAdapter.getItem(position) != null) {
            Intent displayIntent = new Intent(this, DisplayPhotoActivity.class);
            displayIntent.putExtra("default_position", position);
            displayIntent.putStringArrayListExtra("all_display_photos", mPhotoAdapter.getPhotos());
            displayIntent.putExtra("show_delete_btn", true);
            startActivity(displayIntent);
            DisplayPhotoActivity.setOnImageDeletedListener(new DisplayPhotoActivity.OnImageDeletedListener() {
                @Override
                public void onImageDeleted(int position) {
                    clearPhoto(position);
                }
            });

        } else {
            // An empty slot asks for only the remaining photos, e.g. 8 allowed and 3 present gives
            // 5.
            int leftCount = MAX_PHOTOS - mPhotoAdapter.getPhotos().size();
            mCreatePhotoHelper.takePhotoForResult(this, null, leftCount);
        }
    }

    // 从列表中移除照片
    private void clearPhoto(int index) {
        // Removes from the editing list when it has photos and stores a copy of that list for the
        // current order. Otherwise removes from the saved list if index is in range.
        if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
            mSelectedPhotos.remove(index);
            mPhotoAdapter.setPhotoList(mSelectedPhotos);
            mPhotoListMap.put(mCurrentOperateIndex, new ArrayList<String>(mSelectedPhotos));
            updateGridView();
        } else if (index < mPhotoListMap.get(mCurrentOperateIndex).size()) {
            mPhotoListMap.get(mCurrentOperateIndex).remove(index);
            mPhotoAdapter.setPhotoList(mPhotoListMap.get(mCurrentOperateIndex));
            updateGridView();
        }
    }

    // 开始编辑订单项
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only children with at least one enabled measure open the details panel; returning false
        // leaves the click to the list's default handling.
        if (isEditanble(mCargoAdapter.getChild(groupPosition, childPosition))) {
            mEditCargoPosition[0] = groupPosition;
            mEditCargoPosition[1] = childPosition;
            showCargoDetails(mCargoAdapter.getChild(groupPosition, childPosition));
        }
        return false;
    }

    // 判断订单项是否需要显示在编辑界面。
    // 当商品的数量、重量、体积三个状态都不显示时，商品不需要在签收编辑界面中显示。
    private boolean isEditanble(Cargo cargo) {
        return (!TextUtils.isEmpty(cargo.getCount()) && mCargoConfig.getCount() == 1)
                || (!TextUtils.isEmpty(cargo.getWeight()) && mCargoConfig.getWeight() == 1)
                || (!TextUtils.isEmpty(cargo.getVolume()) && mCargoConfig.getVolume() == 1);
    }

    private void showCargoDetails(Cargo cargo) {
        // The tapped child becomes mEditCargo, and the multi bar is hidden while the panel is
        // open.
        mEditCargo = cargo;
        updateMultiOperateView(View.GONE);
        mCargoDetails.setVisibility(View.VISIBLE);
        mDetailsName.setText(cargo.getName());
        mDetailsType.setText(cargo.getType());
        mDetailsType.setVisibility(TextUtils.isEmpty(cargo.getType()) ? View.GONE : View.VISIBLE);
        mDetailsAmountExpect.setText(TextUtils.isEmpty(cargo.getCount()) ? "" : String.format(getString(R.string.cargo_num), cargo.getCount(),
                TextUtils.isEmpty(cargo.getUnit()) ? "" : cargo.getUnit()));
        // Each measure row shows only if the config enables it and the cargo has an expected
        // value.
        mDetailCount.setVisibility(mCargoConfig.getCount() == 1 && !TextUtils.isEmpty(cargo.getCount()) ? View.VISIBLE : View.GONE);
        mDetailsWeightExpect.setText(String.format(getString(R.string.cargo_fact_weight), cargo.getWeight()));
        mDetailsWeightFact.setText(cargo.getWeight());
        mDetailWeight.setVisibility(mCargoConfig.getWeight() == 1 && !TextUtils.isEmpty(cargo.getWeight()) ? View.VISIBLE : View.GONE);
        mDetailsVolumeExpect.setText(String.format(getString(R.string.cargo_volume), cargo.getVolume()));
        mDetailsVolumeFact.setText(cargo.getVolume());
        mDetailVolume.setVisibility(mCargoConfig.getVolume() == 1 && !TextUtils.isEmpty(cargo.getVolume()) ? View.VISIBLE : View.GONE);
        // Buttons are first set from the expected count; setting the actual count below runs the
        // count watcher, which sets them again from the shown value.
        String factCount = TextUtils.isEmpty(cargo.getCount()) ? "0" : cargo.getCount();
        mDeCrease.setEnabled(Utility.parseInt(factCount) > 0);
        mInCrease.setEnabled(Utility.parseInt(factCount) < MAX_COUNT);
        // Actual values prefer the send (sign) or pick fields and fall back to the expected values
        // when those are empty.
        if (mCargoType == CARGO_SIGN) {
            mDetailsAmountEdit.setText(TextUtils.isEmpty(cargo.getSendCount()) ? cargo.getCount() : cargo.getSendCount());
            mDetailsWeightFact.setText(TextUtils.isEmpty(cargo.getSendWeight()) ? cargo.getWeight() : cargo.getSendWeight());
            mDetailsVolumeFact.setText(TextUtils.isEmpty(cargo.getSendVolume()) ? cargo.getVolume() : cargo.getSendVolume());
        } else {
            mDetailsAmountEdit.setText(TextUtils.isEmpty(cargo.getPickCount()) ? cargo.getCount() : cargo.getPickCount());
            mDetailsWeightFact.setText(TextUtils.isEmpty(cargo.getPickWeight()) ? cargo.getWeight() : cargo.getPickWeight());
            mDetailsVolumeFact.setText(TextUtils.isEmpty(cargo.getPickVolume()) ? cargo.getVolume() : cargo.getPickVolume());
        }
        mDetailsAmountEdit.setTextColor(getResources().getColor(ThemeManager.getInstance(this).isDayModel() ? R.color.c4_d : R.color.c2_n));
    }

    // 签收界面输入框失去焦点时，修正输入值为合法值
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When a details field loses focus, empty text becomes "0", and the value is capped and
        // rewritten in normalised form.
        if ((v instanceof EditText) && !hasFocus) {
            EditText editText = (EditText) v;
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                editText.setText("0");
            }
            if (editText == mDetailsAmountEdit) {
                int count = Utility.parseInt(text);
                if (count > MAX_COUNT) {
                    count = MAX_COUNT;
                }
                setEditText(editText, String.valueOf(count));
            } else if (editText == mDetailsWeightFact) {
                double weight = Utility.parseDouble(text);
                if (weight > MAX_WEIGHT) {
                    weight = MAX_WEIGHT;
                }
                setEditText(editText, Utility.valueOfDouble(weight));
            } else if (editText == mDetailsVolumeFact) {
                double volume = Utility.parseDouble(text);
                if (volume > MAX_VOLUME) {
                    volume = MAX_VOLUME;
                }
                setEditText(editText, Utility.valueOfDouble(volume));
            }
        }
    }

    private void setEditText(EditText editText, String text) {
        // The cursor is placed at the end so typing continues after the rewritten text.
        editText.setText(text);
        editText.setSelection(text.length());
    }


    private boolean isValidDecimal(String value) {
        // Accepts up to ten digits, then optionally a dot and up to two digits: "1234.56", "12."
        // and ".5" pass, "12.345" and eleven digits fail. Empty text is rejected by the guard even
        // though the pattern would match it.
        return TextUtils.isEmpty(value) ? false : value.matches("\\d{0,10}(\\.{1}\\d{0,2})?");
    }
}
