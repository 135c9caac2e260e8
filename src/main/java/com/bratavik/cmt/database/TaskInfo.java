/*
 * Maps one row of the ORMLite table all_task to a task object. Each column name is a public
 * constant, each persisted field carries a DatabaseField annotation with that constant, and two
 * foreign collections link path and cargo child rows to the task. Besides plain accessors,
 * get(String) reads any handled column's value as a string by its column name. compareTo orders
 * tasks by status so that statuses 1000 and 5000 sink to the end, the static compareTo orders date
 * strings newest first with blanks last, and equals identifies tasks by task id alone. Instances
 * share no state; ORMLite builds them through the implicit no-argument constructor and fills the
 * fields directly.
 */
package com.bratavik.cmt.database;

import android.text.TextUtils;

import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Date;

/**
 * Each instance is one row of the table named by TABLE_NAME. No constructor is declared, so
 * ORMLite uses the implicit no-argument one when it builds objects from query results. Natural
 * ordering looks only at status while equality looks only at task id, so two different tasks can
 * compare as 0 and still be unequal.
 */
@DatabaseTable(tableName = TaskInfo.TABLE_NAME)
public class TaskInfo implements Comparable<TaskInfo> {

    /**
     * Orders tasks by status alone; time, sort and id are never consulted. Equal statuses, two
     * statuses that are both neither 1000 nor 5000, and the pair 1000 and 5000 in either order,
     * return 0.
     */
    @Override
    public int compareTo(TaskInfo another) {
        // Passing a null task throws NullPointerException here. The other task's status is read
        // through its getter, while this task's status is read from the field.
        int otherTaskStatus = another.getCurrStatus();
        // statuses 1000 and 5000 rank equally and after all other statuses
        if (mCurrStatus == otherTaskStatus
                || (mCurrStatus == 1000 && otherTaskStatus == 5000)
                || (mCurrStatus == 5000 && otherTaskStatus == 1000)) {
            // Example: 1000 against 5000, 5000 against 1000, or 7 against 7 all return 0 here.
            return 0;
        }
        // Reaching this line means the pair is neither equal nor the 1000 and 5000 pair. So when
        // the other status is 1000 or 5000, this one is neither, and this task sorts first.
        // Example: 3 against 5000 returns -1.
        if (otherTaskStatus == 1000 || otherTaskStatus == 5000) {
            return -1;
        }
        // This status is 1000 or 5000 and the other task's status is not, so this task goes after
        // it. Two statuses that are neither 1000 nor 5000 rank equally.
        if (mCurrStatus == 1000 || mCurrStatus == 5000) {
            // Example: this status 5000 against another task's 3 returns 1. An unset status reads
            // as 0, the int default, and is treated like any other status.
            return 1;
        }
        // Example: 3 against 7 returns 0. A stable sort such as Collections.sort therefore keeps
        // such tasks in their existing relative order and only moves the 1000 and 5000 tasks to
        // the end.
        return 0;
    }
    
    /**
     * Orders two date-time strings so the later instant comes first, and places null or empty
     * strings after any non-empty one. It is a static helper that only shares its name with the
     * instance compareTo and is not part of the Comparable contract, so callers pass the strings
     * in themselves.
     */
    public static int compareTo(String first, String second) {
        // Starts at 0 so that a parse failure, which skips every assignment below, leaves the pair
        // counted as equal.
        int result = 0;
        // Only the two parse calls can throw ParseException; the emptiness checks before them
        // cannot.
        try {
            // TextUtils.isEmpty treats null and the empty string alike, so neither argument needs
            // its own null check. Two blank values compare as equal.
            if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
                result = 0;
            } else if (TextUtils.isEmpty(first)) {
                // Example: an empty first and a non-empty second give 1, so the blank value
                // follows the dated one in an ascending sort.
                result = 1;
            } else if (TextUtils.isEmpty(second)) {
                // Example: a non-empty first and a null second give -1, so the blank value again
                // goes last.
                result = -1;
            } else {
                // Both strings must match the pattern of TimeUtils.SDF_ALL. If either fails to
                // parse, control jumps to the catch block and result keeps its initial 0.
                Date date1 = TimeUtils.SDF_ALL.parse(first);
                Date date2 = TimeUtils.SDF_ALL.parse(second);
                // The swapped order reverses natural date order. If first is the later instant,
                // date2.compareTo(date1) is negative and first sorts ahead, which gives
                // newest-first order.
                result = date2.compareTo(date1);
            }
        } catch (ParseException e) {
            // The failure is only logged under TAG and not rethrown, so a malformed string
            // compares as equal to whatever it is paired with.
            LogUtils.e(TAG, "get ParseException when compare", e);
        }
        return result;
    }
    
    /**
     * Returns the value stored under the given column name as a string, so callers can read
     * columns generically by the COLUMN_ constants. Keys are matched with case-sensitive equals
     * down a fixed chain, and the first match wins. A key with no branch, such as COLUMN_USER_ID,
     * COLUMN_R_LAT or COLUMN_RESETTING, returns null, the same as a handled column whose value is
     * null. A null key throws NullPointerException at the first equals call.
     */
    public String get(String key) {
        if (key.equals(COLUMN_TASK_CODE)) {
            return getTaskCode();
        } else if (key.equals(COLUMN_TASK_ID)) {
            return getTaskId();
        } else if (key.equals(COLUMN_ORDER_CODE)) {
            return getOrderCode();
        } else if (key.equals(COLUMN_PROJECT)) {
            return getProject();
        } else if (key.equals(COLUMN_ORG_CODE)) {
            return getOrgCode();
        } else if (key.equals(COLUMN_TRUNK_CODE)) {
            return getTrunkCode();
        } else if (key.equals(COLUMN_START_POINT)) {
            return getStartPoint();
        } else if (key.equals(COLUMN_END_POINT)) {
            return getEndPoint();
        } else if (key.equals(COLUMN_POST_MAN_NAME)) {
            return getPostManName();
        } else if (key.equals(COLUMN_CAR_NUM)) {
            return getCarNum();
        } else if (key.equals(COLUMN_FINISH_TYPE)) {
            return getFinishType();
        } else if (key.equals(COLUMN_FINISH_REMARK)) {
            return getFinishRemark();
        } else if (key.equals(COLUMN_CANCEL_TYPE)) {
            return getCancelType();
        } else if (key.equals(COLUMN_CHANGE_TYPE)) {
            return getChangeType();
        } else if (key.equals(COLUMN_TRUNK_NAME)) {
            return getTrunkName();
        } else if (key.equals(COLUMN_START_TIME)) {
            return getStartTime();
        } else if (key.equals(COLUMN_PLAN_TASK)) {
            return getPlanTask();
        } else if (key.equals(COLUMN_REMARK)) {
            return getRemark();
        } else if (key.equals(COLUMN_PIC_NUM)) {
            return getPicNum();
        } else if (key.equals(COLUMN_CURR_STATUS)) {
            // The int status is rendered with String.valueOf, so an unset status reads as "0" and
            // never as null.
            return String.valueOf(getCurrStatus());
        } else if (key.equals(COLUMN_DONE_TYPE)) {
            return getDoneType();
        } else if (key.equals(COLUMN_PROGRESS)) {
            return getProgress();
        } else if (key.equals(COLUMN_ARRIVE_TIME)) {
            return getArriveTime();
        } else if (key.equals(COLUMN_TRUNK_STATUS)) {
            return getTrunkStatus();
        } else if (key.equals(COLUMN_PAY_TYPE)) {
            return getPayType();
        } else if (key.equals(COLUMN_TASK_TIME)) {
            return getTaskTime();
        } else if (key.equals(COLUMN_TASK_DESC)) {
            return getTaskDesc();
        } else if (key.equals(COLUMN_END_TIME)) {
            // The endtime column lives in mEndTime, and its accessor is getPlaningArrivalTime.
            // This key therefore returns that value.
            return getPlaningArrivalTime();
        } else if (key.equals(COLUMN_PASS_SITE_NAMES)) {
            return getPassSiteNames();
        } else if (key.equals(COLUMN_FIELD_1)) {
            return getField_1();
        } else if (key.equals(COLUMN_FIELD_2)) {
            return getField_2();
        } else if (key.equals(COLUMN_FIELD_3)) {
            return getField_3();
        } else if (key.equals(COLUMN_FIELD_4)) {
            return getField_4();
        } else if (key.equals(COLUMN_FIELD_5)) {
            return getField_5();
        } else if (key.equals(COLUMN_FIELD_6)) {
            return getField_6();
        } else if (key.equals(COLUMN_FIELD_7)) {
            return getField_7();
        } else if (key.equals(COLUMN_FIELD_8)) {
            return getField_8();
        } else if (key.equals(COLUMN_FIELD_9)) {
            return getField_9();
        } else if (key.equals(COLUMN_FIELD_10)) {
            return getField_10();
        } else if (key.equals(COLUMN_FIELD_11)) {
            return getField_11();
        } else if (key.equals(COLUMN_FIELD_12)) {
            return getField_12();
        } else if (key.equals(COLUMN_FIELD_13)) {
            return getField_13();
        } else if (key.equals(COLUMN_FIELD_14)) {
            return getField_14();
        } else if (key.equals(COLUMN_FIELD_15)) {
            return getField_15();
        } else if (key.equals(COLUMN_FIELD_16)) {
            return getField_16();
        } else if (key.equals(COLUMN_FIELD_17)) {
            return getField_17();
        } else if (key.equals(COLUMN_FIELD_18)) {
            return getField_18();
        } else if (key.equals(COLUMN_FIELD_19)) {
            return getField_19();
        } else if (key.equals(COLUMN_FIELD_20)) {
            return getField_20();
        } else if (key.equals(COLUMN_CARGO_WEIGHT)) {
            return getCargoWeight();
        } else if (key.equals(COLUMN_CARGO_VOLUME)) {
            return getCargoVolume();
        } else if (key.equals(COLUMN_S_LAT)) {
            return getSLat();
        } else if (key.equals(COLUMN_S_LNG)) {
            return getSLng();
        } else if (key.equals(COLUMN_RELEASE_DATE)) {
            return getReleaseDate();
        } else if (key.equals(COLUMN_SYNC_TIME)) {
            return getSyncTime();
        } else if (key.equals(COLUMN_TOTAL_TIME)) {
            return getTotalTime();
        } else if (key.equals(COLUMN_MILEAGE)) {
            return getMileage();
        } else if (key.equals(COLUMN_ACTIVE_TIME)) {
            return getActiveTime();
        } else if (key.equals(COLUMN_CATEGORY)) {
            return getCategory();
        } else if (key.equals(COLUMN_SENDER_NAME)) {
            return getSenderName();
        } else if (key.equals(COLUMN_SENDER_TEL)) {
            return getSenderTel();
        } else if (key.equals(COLUMN_RECEIVER_NAME)) {
            return getReceiverName();
        } else if (key.equals(COLUMN_RECEIVER_TEL)) {
            return getReceiverTel();
        } else if (key.equals(COLUMN_SENDER_ADDR)) {
            return getSenderAddr();
        } else if (key.equals(COLUMN_RECEIVER_ADDR)) {
            return getReceiverAddr();
        } else if (key.equals(COLUMN_ORDER_NUM)) {
            return getOrderNum();
        } else if (key.equals(COLUMN_TASK_TYPE)) {
            return getTaskType();
        } else if (key.equals(COLUMN_PICK_TYPE)) {
            return getPickType();
        } else if (key.equals(COLUMN_PICK_REASON)) {
            return getPickReason();
        } else if (key.equals(COLUMN_SIGN_TYPE)) {
            return getSignType();
        } else if (key.equals(COLUMN_SIGN_REASON)) {
            return getSignReason();
        } else if (key.equals(COLUMN_ORG_ROOT)) {
            // From here on the branches read fields directly instead of calling getters. The
            // matching getters return the same fields, so the result is identical.
            return mOrgRoot;
        } else if (key.equals(COLUMN_PAY_TYPE)) {
            return mPayType;
        } else if (key.equals(COLUMN_AMOUNT_PAYABLE)) {
            return mAmountPayable;
        }  else if (key.equals(COLUMN_ACTUAL_AMOUNT)) {
            return mActualAmount;
        } else if (key.equals(COLUMN_CAR_BUSES)) {
            // The car_buses column is stored in mCarUses. Like the other int and long branches,
            // this one never returns null; an unset value gives "0".
            return String.valueOf(mCarUses);
        } else if (key.equals(COLUMN_SORT)) {
            return String.valueOf(mSort);
        } else if ( key.equals(COLUMN_SIGN_PEOPLE) ) {
            return mSignPeople;
        } else if ( key.equals(COLUMN_TASK_TIME_IN_MILSEC) ) {
            // The long millisecond value is returned as plain decimal digits and is not formatted
            // as a date.
            return String.valueOf(mTaskTimeInMilsec);
        } else {
            return null;
        }
    }

    /**
     * Referenced by the class annotation, so changing this string changes the table ORMLite
     * creates and queries.
     */
    public static final String TABLE_NAME = "all_task";

    /**
     * Each constant is the real SQL column name, used both by the DatabaseField annotations and by
     * get(String). Changing a value changes the schema the entity maps to, and rows saved under
     * the old name are no longer read into the field.
     */
    public static final String COLUMN_TASK_CODE = "taskcode";
    public static final String COLUMN_TASK_ID = "taskid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_PHOTO_LIST_JSON = "photoListJson";
    public static final String COLUMN_ORDER_CODE = "ordercode";
    public static final String COLUMN_PROJECT = "project";
    public static final String COLUMN_ORG_CODE = "orgcode";
    public static final String COLUMN_TRUNK_CODE = "trunkcode";
    public static final String COLUMN_START_POINT = "startpoint";
    public static final String COLUMN_END_POINT = "endpoint";
    public static final String COLUMN_POST_MAN_NAME = "postmanname";
    public static final String COLUMN_CAR_NUM = "carnum";
    public static final String COLUMN_FINISH_TYPE = "finishtype";
    public static final String COLUMN_FINISH_REMARK = "finishremark";
    public static final String COLUMN_CANCEL_TYPE = "canceltype";
    public static final String COLUMN_CHANGE_TYPE = "changetype";
    public static final String COLUMN_TRUNK_NAME = "trunkname";
    public static final String COLUMN_START_TIME = "starttime";
    public static final String COLUMN_PLAN_TASK = "plantask";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_PIC_NUM = "picnum";
    public static final String COLUMN_CURR_STATUS = "currstatus";
    public static final String COLUMN_DONE_TYPE = "donetype";
    public static final String COLUMN_PROGRESS = "progress";
    public static final String COLUMN_ARRIVE_TIME = "arrivetime";
    public static final String COLUMN_TRUNK_STATUS = "trunkstatus";
    public static final String COLUMN_PAY_TYPE = "paytype";
    public static final String COLUMN_TASK_TIME = "tasktime";
    public static final String COLUMN_TASK_DESC = "taskdesc";
    /**
     * This column backs mEndTime, which is read and written through getPlaningArrivalTime and
     * setPlaningArrivalTime.
     */
    public static final String COLUMN_END_TIME = "endtime";
    public static final String COLUMN_PASS_SITE_NAMES = "passsitenames";
    public static final String COLUMN_FIELD_1 = "field_1";
    public static final String COLUMN_FIELD_2 = "field_2";
    public static final String COLUMN_FIELD_3 = "field_3";
    public static final String COLUMN_FIELD_4 = "field_4";
    public static final String COLUMN_FIELD_5 = "field_5";
    public static final String COLUMN_FIELD_6 = "field_6";
    public static final String COLUMN_FIELD_7 = "field_7";
    public static final String COLUMN_FIELD_8 = "field_8";
    public static final String COLUMN_FIELD_9 = "field_9";
    public static final String COLUMN_FIELD_10 = "field_10";
    public static final String COLUMN_FIELD_11 = "field_11";
    public static final String COLUMN_FIELD_12 = "field_12";
    public static final String COLUMN_FIELD_13 = "field_13";
    public static final String COLUMN_FIELD_14 = "field_14";
    public static final String COLUMN_FIELD_15 = "field_15";
    public static final String COLUMN_FIELD_16 = "field_16";
    public static final String COLUMN_FIELD_17 = "field_17";
    public static final String COLUMN_FIELD_18 = "field_18";
    public static final String COLUMN_FIELD_19 = "field_19";
    public static final String COLUMN_FIELD_20 = "field_20";
    public static final String COLUMN_CARGO_WEIGHT = "cargoweight";
    public static final String COLUMN_CARGO_VOLUME = "cargovolume";
    /**
     * slat and slng are stored as text, while rlat and rlng below back double fields. get handles
     * only the two text ones.
     */
    public static final String COLUMN_S_LAT = "slat";
    public static final String COLUMN_S_LNG = "slng";
    
    public static final String COLUMN_R_LAT = "rlat";
    public static final String COLUMN_R_LNG = "rlng";
    public static final String COLUMN_RELEASE_DATE = "releasedate";
    public static final String COLUMN_SYNC_TIME = "synctime";
    public static final String COLUMN_TOTAL_TIME = "totaltime";
    public static final String COLUMN_MILEAGE = "mileage";
    public static final String COLUMN_ACTIVE_TIME = "activetime";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_PROJECT_CODE = "projectCode";
    public static final String COLUMN_LONG_TASK_TIME = "longTaskTime";

    public static final String COLUMN_SENDER_NAME = "sendername";
    public static final String COLUMN_SENDER_TEL = "sendertel";
    public static final String COLUMN_RECEIVER_NAME = "receivername";
    public static final String COLUMN_RECEIVER_TEL = "receivertel";
    public static final String COLUMN_SENDER_ADDR = "senderaddr";
    public static final String COLUMN_RECEIVER_ADDR = "receiveraddr";
    public static final String COLUMN_ORDER_NUM = "ordernum";
    public static final String COLUMN_TASK_TYPE = "tasktype";
    public static final String COLUMN_PICK_TYPE = "picktype";
    public static final String COLUMN_PICK_REASON = "pickreason";
    public static final String COLUMN_SIGN_TYPE = "signtype";
    public static final String COLUMN_SIGN_REASON = "signreason";
    public static final String COLUMN_ORG_ROOT = "orgroot";
    /**
     * pathInfo and cargoinfo are the columnName values of the two ForeignCollectionField
     * annotations below. They name child collections, not ordinary value columns of this table.
     */
    public static final String COLUMN_PATHINFO = "pathInfo";
    public static final String COLUMN_STATUS_TIME = "statusTime";
    public static final String COLUMN_CARGO_INFO = "cargoinfo";
    public static final String COLUMN_AMOUNT_PAYABLE =  "amount_payable";
    public static final String COLUMN_ACTUAL_AMOUNT = "actual_amount";
    public static final String COLUMN_RESETTING = "resetting";
    /**
     * This column backs mCarUses and its getCarUses and setCarUses accessors.
     */
    public static final String COLUMN_CAR_BUSES = "car_buses";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_EVENTS = "events";
    public static final String COLUMN_SIGN_PEOPLE = "signpeople";
    public static final String COLUMN_TASK_TIME_IN_MILSEC = "tasktime_in_milsec";

    /**
     * ORMLite reads and writes each annotated private field below by reflection. The getters and
     * setters take no part in persistence, so logic added to a setter does not run when a row is
     * loaded.
     */
    @DatabaseField(columnName = COLUMN_SIGN_REASON)
    private String mSignReason;

    @DatabaseField(columnName = COLUMN_SIGN_TYPE)
    private String mSignType;

    @DatabaseField(columnName = COLUMN_PICK_REASON)
    private String mPickReason;

    @DatabaseField(columnName = COLUMN_PICK_TYPE)
    private String mPickType;

    @DatabaseField(columnName = COLUMN_TASK_TYPE)
    private String mTaskType;

    @DatabaseField(columnName = COLUMN_ORDER_NUM)
    private String mOrderNum;

    @DatabaseField(columnName = COLUMN_SENDER_ADDR)
    private String mSenderAddr;

    @DatabaseField(columnName = COLUMN_RECEIVER_ADDR)
    private String mReceiverAddr;

    @DatabaseField(columnName = COLUMN_RECEIVER_TEL)
    private String mReceiverTel;

    @DatabaseField(columnName = COLUMN_RECEIVER_NAME)
    private String mReceiverName;

    @DatabaseField(columnName = COLUMN_SENDER_TEL)
    private String mSenderTel;

    @DatabaseField(columnName = COLUMN_SENDER_NAME)
    private String mSenderName;

    /**
     * int and long columns such as this one read as 0 when never set. The String columns read as
     * null instead.
     */
    @DatabaseField(columnName = COLUMN_PROJECT_CODE)
    private int mProjectCode;

    @DatabaseField(columnName = COLUMN_LONG_TASK_TIME)
    private long mLongTaskTime;

    /**
     * Local primary key. generatedId makes the database assign it on insert, and ORMLite writes
     * the new value back into this field after a create call. It is separate from mTaskId, which
     * is what equals compares.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    @DatabaseField(columnName = COLUMN_TASK_CODE)
    private String mTaskCode;

    /**
     * unique = true adds a UNIQUE constraint, so inserting a second row with the same task id
     * fails in the database. The same value decides equality in equals.
     */
    @DatabaseField(columnName = COLUMN_TASK_ID, unique = true)
    private String mTaskId;
    
    @DatabaseField(columnName = COLUMN_ORDER_CODE)
    private String mOrderCode;
    
    @DatabaseField(columnName = COLUMN_PROJECT)
    private String mProject;
    
    @DatabaseField(columnName = COLUMN_ORG_CODE)
    private String mOrgCode;
    
    @DatabaseField(columnName = COLUMN_TRUNK_CODE)
    private String mTrunkCode;
    
    @DatabaseField(columnName = COLUMN_START_POINT)
    private String mStartPoint;
    
    @DatabaseField(columnName = COLUMN_END_POINT)
    private String mEndPoint;
    
    @DatabaseField(columnName = COLUMN_POST_MAN_NAME)
    private String mPostManName;
    
    @DatabaseField(columnName = COLUMN_CAR_NUM)
    private String mCarNum;
    
    @DatabaseField(columnName = COLUMN_FINISH_TYPE)
    private String mFinishType;
    
    @DatabaseField(columnName = COLUMN_FINISH_REMARK)
    private String mFinishRemark;
    
    @DatabaseField(columnName = COLUMN_CANCEL_TYPE)
    private String mCancelType;
    
    @DatabaseField(columnName = COLUMN_CHANGE_TYPE)
    private String mChangeType;
    
    @DatabaseField(columnName = COLUMN_TRUNK_NAME)
    private String mTrunkName;
    
    @DatabaseField(columnName = COLUMN_START_TIME)
    private String mStartTime;
    
    @DatabaseField(columnName = COLUMN_PLAN_TASK)
    private String mPlanTask;
    
    @DatabaseField(columnName = COLUMN_REMARK)
    private String mRemark;
    
    @DatabaseField(columnName = COLUMN_PIC_NUM)
    private String mPicNum;
    
    /**
     * Status read by compareTo; the values 1000 and 5000 are pushed to the end of a sort. Because
     * it is stored as an int, get returns it as its decimal string.
     */
    @DatabaseField(columnName = COLUMN_CURR_STATUS)
    private int mCurrStatus;
    
    @DatabaseField(columnName = COLUMN_DONE_TYPE)
    private String mDoneType;
    
    @DatabaseField(columnName = COLUMN_PROGRESS)
    private String mProgress;
    
    @DatabaseField(columnName = COLUMN_ARRIVE_TIME)
    private String mArriveTime;
    
    @DatabaseField(columnName = COLUMN_TRUNK_STATUS)
    private String mTrunkStatus;
    
    @DatabaseField(columnName = COLUMN_PAY_TYPE)
    private String mPayType;
    
    @DatabaseField(columnName = COLUMN_FIELD_1)
    private String field_1;
    
    @DatabaseField(columnName = COLUMN_FIELD_2)
    private String field_2;
    
    @DatabaseField(columnName = COLUMN_FIELD_3)
    private String field_3;
    
    @DatabaseField(columnName = COLUMN_FIELD_4)
    private String field_4;
    
    @DatabaseField(columnName = COLUMN_FIELD_5)
    private String field_5;
    
    @DatabaseField(columnName = COLUMN_FIELD_6)
    private String field_6;
    
    @DatabaseField(columnName = COLUMN_FIELD_7)
    private String field_7;
    
    @DatabaseField(columnName = COLUMN_FIELD_8)
    private String field_8;
    
    @DatabaseField(columnName = COLUMN_FIELD_9)
    private String field_9;
    
    @DatabaseField(columnName = COLUMN_FIELD_10)
    private String field_10;
    
    @DatabaseField(columnName = COLUMN_FIELD_11)
    private String field_11;
    
    @DatabaseField(columnName = COLUMN_FIELD_12)
    private String field_12;
    
    @DatabaseField(columnName = COLUMN_FIELD_13)
    private String field_13;
    
    @DatabaseField(columnName = COLUMN_FIELD_14)
    private String field_14;
    
    @DatabaseField(columnName = COLUMN_FIELD_15)
    private String field_15;
    
    @DatabaseField(columnName = COLUMN_FIELD_16)
    private String field_16;
    
    @DatabaseField(columnName = COLUMN_FIELD_17)
    private String field_17;
    
    @DatabaseField(columnName = COLUMN_FIELD_18)
    private String field_18;
    
    @DatabaseField(columnName = COLUMN_FIELD_19)
    private String field_19;
    
    @DatabaseField(columnName = COLUMN_FIELD_20)
    private String field_20;
    
    @DatabaseField(columnName = COLUMN_CARGO_WEIGHT)
    private String mCargoWeight;
    
    @DatabaseField(columnName = COLUMN_CARGO_VOLUME)
    private String mCargoVolume;
    
    @DatabaseField(columnName = COLUMN_S_LAT)
    private String mSLat;
    
    @DatabaseField(columnName = COLUMN_S_LNG)
    private String mSLng;
    
    /**
     * Stored as a double, unlike the text slat and slng pair. Unset rows read as 0.0, and get has
     * no branch for this column or for rlng.
     */
    @DatabaseField(columnName = COLUMN_R_LAT)
    private double mRLat;
    
    @DatabaseField(columnName = COLUMN_R_LNG)
    private double mRLng;
    
    @DatabaseField(columnName = COLUMN_RELEASE_DATE)
    private String mReleaseDate;
    
    @DatabaseField(columnName = COLUMN_SYNC_TIME)
    private String mSyncTime;
    
    @DatabaseField(columnName = COLUMN_TOTAL_TIME)
    private String mTotalTime;
    
    @DatabaseField(columnName = COLUMN_MILEAGE)
    private String mMileage;
    
    @DatabaseField(columnName = COLUMN_ACTIVE_TIME)
    private String mActiveTime;
    
    @DatabaseField(columnName = COLUMN_CATEGORY)
    private String mCategory;
    
    @DatabaseField(columnName = COLUMN_TASK_DESC)
    private String mTaskDesc;
    
    @DatabaseField(columnName = COLUMN_TASK_TIME)
    private String mTaskTime;
    
    /**
     * Backs the endtime column. Its accessors are getPlaningArrivalTime and setPlaningArrivalTime
     * rather than an end-time pair.
     */
    @DatabaseField(columnName = COLUMN_END_TIME)
    private String mEndTime;
    
    @DatabaseField(columnName = COLUMN_PASS_SITE_NAMES)
    private String mPassSiteNames;
    
    @DatabaseField(columnName = COLUMN_USER_ID)
    private String mUserId;

    @DatabaseField(columnName = COLUMN_STATUS_TIME)
    private String mStatusTime;

    @DatabaseField(columnName = COLUMN_ORG_ROOT)
    private String mOrgRoot;

    /**
     * Holds the photo list as a single JSON string. This class stores and returns the text
     * unchanged and never parses it.
     */
    @DatabaseField(columnName = COLUMN_PHOTO_LIST_JSON)
    private String mPhotoListJsonStr;

    /**
     * Not a value in this row: ORMLite fills the collection from PathInfo rows whose foreign field
     * points at this task. Without eager it is lazy, so each iteration goes back to the database.
     * It stays null on an object built by hand rather than loaded through a DAO.
     */
    @ForeignCollectionField(columnName = COLUMN_PATHINFO)
    public ForeignCollection<PathInfo> mPathInfo;

    /**
     * Eager: when a task is loaded, its CargoInfo rows are queried at once into an in-memory
     * collection. maxEagerLevel 2 lets eager collections inside those cargo rows load one further
     * level before ORMLite stops recursing.
     */
    @ForeignCollectionField(columnName = COLUMN_CARGO_INFO, eager = true, maxEagerLevel = 2)
    public ForeignCollection<CargoInfo> mCargoInfo;

    @DatabaseField(columnName = COLUMN_AMOUNT_PAYABLE)
    private String mAmountPayable;

    @DatabaseField(columnName = COLUMN_ACTUAL_AMOUNT)
    private String mActualAmount;

    /**
     * Stored as an int with no branch in get, so it can only be read through getResetting.
     */
    @DatabaseField(columnName =  COLUMN_RESETTING)
    private int mResetting;

    @DatabaseField(columnName = COLUMN_CAR_BUSES)
    private int mCarUses;

    /**
     * Persisted ordering value. compareTo never reads it, so sorting by it needs a separate
     * comparator.
     */
    @DatabaseField(columnName = COLUMN_SORT)
    private int mSort;

    @DatabaseField(columnName = COLUMN_SIGN_PEOPLE)
    private String mSignPeople;

    /**
     * Task time in milliseconds, kept alongside the text taskTime column and the longTaskTime
     * column. Nothing in this class keeps the three in step.
     */
    @DatabaseField(columnName = COLUMN_TASK_TIME_IN_MILSEC)
    private long mTaskTimeInMilsec;

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public int getCarUses() {
        return mCarUses;
    }

    public void setCarUses(int carUses) {
        mCarUses = carUses;
    }

    public String getSignReason() {
        return mSignReason;
    }

    public void setSignReason(String signReason) {
        mSignReason = signReason;
    }

    public String getSignType() {
        return mSignType;
    }

    public void setSignType(String signType) {
        mSignType = signType;
    }

    public String getPickReason() {
        return mPickReason;
    }

    public void setPickReason(String pickReason) {
        mPickReason = pickReason;
    }

    public String getPickType() {
        return mPickType;
    }

    public void setPickType(String pickType) {
        mPickType = pickType;
    }

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        mTaskType = taskType;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNum) {
        mOrderNum = orderNum;
    }

    public String getSenderAddr() {
        return mSenderAddr;
    }

    public void setSenderAddr(String senderAddr) {
        mSenderAddr = senderAddr;
    }

    public String getReceiverAddr() {
        return mReceiverAddr;
    }

    public void setReceiverAddr(String receiverAddr) {
        mReceiverAddr = receiverAddr;
    }

    public String getReceiverTel() {
        return mReceiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        mReceiverTel = receiverTel;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public void setReceiverName(String receiverName) {
        mReceiverName = receiverName;
    }

    public String getSenderTel() {
        return mSenderTel;
    }

    public void setSenderTel(String senderTel) {
        mSenderTel = senderTel;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }

    public int getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(int projectCode) {
        mProjectCode = projectCode;
    }

    public long getLongTaskTime() {
        return mLongTaskTime;
    }

    public void setLongTaskTime(long taskTime) {
        mLongTaskTime = taskTime;
    }

    /**
     * Returns 0 until the row has been created in the database or the id has been set by hand,
     * because the generated id is assigned on insert.
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }
    
    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        mTaskCode = taskCode;
    }

    public String getTaskId() {
        return mTaskId;
    }

    /**
     * Changing the task id changes which instances equals treats as the same task. A saved row
     * still needs an id no other row uses.
     */
    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(String orderCode) {
        mOrderCode = orderCode;
    }

    public String getProject() {
        return mProject;
    }

    public void setProject(String project) {
        mProject = project;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode) {
        mOrgCode = orgCode;
    }

    public String getTrunkCode() {
        return mTrunkCode;
    }

    public void setTrunkCode(String trunkCode) {
        mTrunkCode = trunkCode;
    }

    public String getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(String startPoint) {
        mStartPoint = startPoint;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String endPoint) {
        mEndPoint = endPoint;
    }

    public String getPostManName() {
        return mPostManName;
    }

    public void setPostManName(String postManName) {
        mPostManName = postManName;
    }

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String carNum) {
        mCarNum = carNum;
    }

    public String getFinishType() {
        return mFinishType;
    }

    public void setFinishType(String finishType) {
        mFinishType = finishType;
    }

    public String getFinishRemark() {
        return mFinishRemark;
    }

    public void setFinishRemark(String finishRemark) {
        mFinishRemark = finishRemark;
    }

    public String getCancelType() {
        return mCancelType;
    }

    public void setCancelType(String cancelType) {
        mCancelType = cancelType;
    }

    public String getChangeType() {
        return mChangeType;
    }

    public void setChangeType(String changeType) {
        mChangeType = changeType;
    }

    public String getTrunkName() {
        return mTrunkName;
    }

    public void setTrunkName(String trunkName) {
        mTrunkName = trunkName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getPlanTask() {
        return mPlanTask;
    }

    public void setPlanTask(String planTask) {
        mPlanTask = planTask;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getPicNum() {
        return mPicNum;
    }

    public void setPicNum(String picNum) {
        mPicNum = picNum;
    }

    public String getProgress() {
        return mProgress;
    }

    public void setProgress(String progress) {
        mProgress = progress;
    }

    public String getArriveTime() {
        return mArriveTime;
    }

    public void setArriveTime(String arriveTime) {
        mArriveTime = arriveTime;
    }

    public String getTrunkStatus() {
        return mTrunkStatus;
    }

    public void setTrunkStatus(String trunkStatus) {
        mTrunkStatus = trunkStatus;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }

    public String getField_1() {
        return field_1;
    }

    public void setField_1(String field_1) {
        this.field_1 = field_1;
    }

    public String getField_2() {
        return field_2;
    }

    public void setField_2(String field_2) {
        this.field_2 = field_2;
    }

    public String getField_3() {
        return field_3;
    }

    public void setField_3(String field_3) {
        this.field_3 = field_3;
    }

    public String getField_4() {
        return field_4;
    }

    public void setField_4(String field_4) {
        this.field_4 = field_4;
    }

    public String getField_5() {
        return field_5;
    }

    public void setField_5(String field_5) {
        this.field_5 = field_5;
    }

    public String getField_6() {
        return field_6;
    }

    public void setField_6(String field_6) {
        this.field_6 = field_6;
    }

    public String getField_7() {
        return field_7;
    }

    public void setField_7(String field_7) {
        this.field_7 = field_7;
    }

    public String getField_8() {
        return field_8;
    }

    public void setField_8(String field_8) {
        this.field_8 = field_8;
    }

    public String getField_9() {
        return field_9;
    }

    public void setField_9(String field_9) {
        this.field_9 = field_9;
    }

    public String getField_10() {
        return field_10;
    }

    public void setField_10(String field_10) {
        this.field_10 = field_10;
    }

    public String getField_11() {
        return field_11;
    }

    public void setField_11(String field_11) {
        this.field_11 = field_11;
    }

    public String getField_12() {
        return field_12;
    }

    public void setField_12(String field_12) {
        this.field_12 = field_12;
    }

    public String getField_13() {
        return field_13;
    }

    public void setField_13(String field_13) {
        this.field_13 = field_13;
    }

    public String getField_14() {
        return field_14;
    }

    public void setField_14(String field_14) {
        this.field_14 = field_14;
    }

    public String getField_15() {
        return field_15;
    }

    public void setField_15(String field_15) {
        this.field_15 = field_15;
    }

    public String getField_16() {
        return field_16;
    }

    public void setField_16(String field_16) {
        this.field_16 = field_16;
    }

    public String getField_17() {
        return field_17;
    }

    public void setField_17(String field_17) {
        this.field_17 = field_17;
    }

    public String getField_18() {
        return field_18;
    }

    public void setField_18(String field_18) {
        this.field_18 = field_18;
    }

    public String getField_19() {
        return field_19;
    }

    public void setField_19(String field_19) {
        this.field_19 = field_19;
    }

    public String getField_20() {
        return field_20;
    }

    public void setField_20(String field_20) {
        this.field_20 = field_20;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        mReleaseDate = releaseDate;
    }

    public String getSyncTime() {
        return mSyncTime;
    }

    public void setSyncTime(String syncTime) {
        mSyncTime = syncTime;
    }

    public String getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(String totalTime) {
        mTotalTime = totalTime;
    }

    public String getMileage() {
        return mMileage;
    }

    public void setMileage(String mileage) {
        mMileage = mileage;
    }

    public String getActiveTime() {
        return mActiveTime;
    }

    public void setActiveTime(String activeTime) {
        mActiveTime = activeTime;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getTaskDesc() {
        return mTaskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        mTaskDesc = taskDesc;
    }

    public int getCurrStatus() {
        return mCurrStatus;
    }

    /**
     * Changing the status changes where compareTo places this task. Lists that are already sorted
     * are not reordered by this call.
     */
    public void setCurrStatus(int currStatus) {
        mCurrStatus = currStatus;
    }

    public String getDoneType() {
        return mDoneType;
    }

    public void setDoneType(String doneType) {
        mDoneType = doneType;
    }

    public String getCargoWeight() {
        return mCargoWeight;
    }

    public void setCargoWeight(String cargoWeight) {
        mCargoWeight = cargoWeight;
    }

    public String getCargoVolume() {
        return mCargoVolume;
    }

    public void setCargoVolume(String cargoVolume) {
        mCargoVolume = cargoVolume;
    }

    public String getSLat() {
        return mSLat;
    }

    public void setSLat(String sLat) {
        mSLat = sLat;
    }

    public String getSLng() {
        return mSLng;
    }

    public void setSLng(String sLng) {
        mSLng = sLng;
    }

    /**
     * Returns the text form of the task time. The millisecond form is kept separately in
     * mTaskTimeInMilsec.
     */
    public String getTaskTime() {
        return mTaskTime;
    }

    public void setTaskTime(String taskTime) {
        mTaskTime = taskTime;
    }

    /**
     * Reads mEndTime, the endtime column; get(COLUMN_END_TIME) returns the same value.
     */
    public String getPlaningArrivalTime() {
        return mEndTime;
    }

    /**
     * Writes the endtime column through mEndTime. The new value is persisted only when the task is
     * next saved through a DAO.
     */
    public void setPlaningArrivalTime(String planingArrivalTime) {
        mEndTime = planingArrivalTime;
    }

    public String getPassSiteNames() {
        return mPassSiteNames;
    }

    public void setPassSiteNames(String passSiteNames) {
        this.mPassSiteNames = passSiteNames;
    }

    private static final String PATTERN_YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Stores the given text as the photoListJson column. The text is not checked here, so whatever
     * reaches this setter is what getPhotoListData returns.
     */
    public void setPhotoListData(String jsonDatas) {
        mPhotoListJsonStr = jsonDatas;
    }

    public String getPhotoListData() {
        return  mPhotoListJsonStr;
    }

    public String getUserId() {
        return mUserId;
    }
    
    public void setUserId(String userid) {
        mUserId = userid;
    }

    public String getStatusTime() {
        return mStatusTime;
    }

    public void setStatusTime(String statusTime) {
        mStatusTime = statusTime;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        mOrgRoot = orgRoot;
    }

    /**
     * Log tag used by the static date compareTo when parsing fails.
     */
    private static final String TAG = "TasksComparator";

    public double getRLat() {
        return mRLat;
    }

    public void setRLat(double rLat) {
        mRLat = rLat;
    }

    public double getRLng() {
        return mRLng;
    }

    public void setRLng(double rLng) {
        mRLng = rLng;
    }

    public int getResetting() {
        return mResetting;
    }

    public void setResetting(int resetting) {
        mResetting = resetting;
    }

    public String getAmountPayable() {
        return mAmountPayable;
    }

    public void setAmountPayable(String amountPayable) {
        mAmountPayable = amountPayable;
    }

    public String getActualAmount() {
        return mActualAmount;
    }

    public void setActualAmount(String actualAmount) {
        mActualAmount = actualAmount;
    }

    public String getSignPeople() {
        return mSignPeople;
    }

    public void setSignPeople(String signPeople) {
        mSignPeople = signPeople;
    }

    public long getTaskTimeInMilsec() {
        return mTaskTimeInMilsec;
    }

    /**
     * Sets only the millisecond value; the text task time and longTaskTime are left untouched.
     */
    public void setTaskTimeInMilsec(long taskTimeInMilsec) {
        mTaskTimeInMilsec = taskTimeInMilsec;
    }

    /**
     * Two tasks are equal when they are the same object, or when the other object is a TaskInfo
     * with an equal task id. The generated id, status and every other field are ignored. mTaskId
     * must be non-null on this object, because equals is called on it; a null id on the other task
     * simply yields false.
     */
    @Override
    public boolean equals(Object o) {
        if(o == this) return true;
        // instanceof is false for null, so equals(null) returns false without reading mTaskId.
        if((o instanceof TaskInfo)) {
            TaskInfo dst = (TaskInfo)o;
            if(mTaskId.equals(dst.getTaskId())){
                return true;
            }
        }
        return false;
    }
}
