/*
 * Holds one task record as it is sent and received in JSON, and turns it into the TaskInfo type
 * from the database package. Jackson 1.x reads and writes the private fields directly under their
 * @JsonProperty keys; the public getters and setters serve Java callers only. Once a record has
 * been filled from JSON, toTrunkTaskInfo copies its scalar values into a new TaskInfo, and the
 * static parseToTrunkTaskInfoList does the same for a whole list. The nested lists of track
 * points, status log, cargo and events stay on this object, because the conversion does not copy
 * them.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TaskInfoEntity {

    /**
     * Each key comes from a private static final constant at the bottom of the class. Annotation
     * values must be compile-time constants, so these keys have to stay static final String
     * literals. Turning them into computed values would stop the class from compiling.
     */
    @JsonProperty(KEY_TASK_CODE)
    private String mTaskCode;// 任务编码

    @JsonProperty(KEY_TASK_ID)
    private String mTaskId;// 主键id

    @JsonProperty(KEY_ORDER_CODE)
    private String mOrderCode;// 固定编码

    @JsonProperty(KEY_PROJECT)
    private String mProject;// 所属子项目编码

    @JsonProperty(KEY_ORG_CODE)
    private String mOrgCode;// 所属机构编码

    @JsonProperty(KEY_TRUNK_CODE)
    private String mTrunkCode;// 干线编码

    @JsonProperty(KEY_START_POINT)
    private String mStartPoint;// 起点

    @JsonProperty(KEY_END_POINT)
    private String mEndPoint;// 终点

    @JsonProperty(KEY_POST_MAN_NAME)
    private String mPostManName;// 司机姓名

    @JsonProperty(KEY_CARNUM)
    private String mCarNum;// 车牌号码

    @JsonProperty(KEY_FINISH_TYPE)
    private String mFinishType;// 完成类型

    @JsonProperty(KEY_FINISH_REMARK)
    private String mFinishRemark;// 完成情况描述

    @JsonProperty(KEY_CANCEL_TYPE)
    private String mCancelType;// 取消类型

    @JsonProperty(KEY_CHANGE_TYPE)
    private String mChangeType;// 改派类型

    @JsonProperty(KEY_TRUNK_NAME)
    private String mTrunkName;// 干线名称

    @JsonProperty(KEY_START_TIME)
    private String mStartTime;// 发运时间

    @JsonProperty(KEY_PLAN_TASK)
    private String mPlanTask;// 计划任务

    @JsonProperty(KEY_REMARK)
    private String mRemark;// 备注

    @JsonProperty(KEY_PICNUM)
    private String mPicNum;// 图片数量

    /**
     * This is an int, so JSON without currstatus leaves it at 0, and toTrunkTaskInfo passes that 0
     * on. A status of 0 therefore looks the same as a missing status.
     */
    @JsonProperty(KEY_CURR_STATUS)
    private int mCurrStatus;// 单据状态

    @JsonProperty(KEY_DONE_TYPE)
    private String mDoneType;// 完成类型

    @JsonProperty(KEY_PROGRESS)
    private String mProgress;// 任务执行进度

    @JsonProperty(KEY_ARRIVE_TIME)
    private String mArriveTime;// 到站时间

    @JsonProperty(KEY_TRUNK_STATUS)
    private String mTrunkStatus;// 干线任务状态

    @JsonProperty(KEY_PAY_TYPE)
    private String mPayType;// 付款方式

    @JsonProperty(KEY_TASK_TIME)
    private String mTaskTime;// 任务时间

    @JsonProperty(KEY_TASK_DESC)
    private String mTaskDesc;// 任务描述

    @JsonProperty(KEY_ORDER_NUM)
    private String mOrderNum;// 运单号

    /**
     * Unlike most fields, this key is written as a literal in the annotation rather than as a KEY_
     * constant, so a rename has to be made here.
     */
    @JsonProperty("tasktype")
    private String mTaskType;// 任务类型

    /**
     * This is read from the endtime key, but toTrunkTaskInfo hands it to
     * TaskInfo.setPlaningArrivalTime, so the name changes between the two types.
     */
    @JsonProperty(KEY_END_TIME)
    private String mEndTime;// 计划到达时间

    @JsonProperty(KEY_PASSITENNAMES)
    private String mPassSiteNames;// 经停站名称

    /**
     * The JSON key behind this field is passstatustime, not statustime. A sender using any other
     * spelling is not matched to this field.
     */
    @JsonProperty(KEY_STATUS_TIME)
    private String mStatusTime;// 单据状态的操作时间

    /**
     * These points are kept only here, because toTrunkTaskInfo copies no track points. Code that
     * needs them must read getPoints on this entity. The list is null when the key is absent.
     */
    @JsonProperty(KEY_POINTS)
    private ArrayList<PathInfoEntity> mPoints;// 轨迹点

    /**
     * Like the points, the status history does not reach TaskInfo. It is null unless the JSON
     * carried statuslog.
     */
    @JsonProperty(KEY_STATUS_LOG)
    private ArrayList<StatusLogEntity> mStatusLog;//单据状态历史

    /**
     * This is filled from the tasktimeinstamp key and passed on unchanged. It is separate from the
     * long that toTrunkTaskInfo derives from mTaskTime, and this class never compares the two
     * values.
     */
    @JsonProperty(KEY_TASK_TIME_IN_MILSEC)
    private long mTaskTimeInMilsec;//时间戳精确到毫秒

    /**
     * The twenty numbered fields map to the keys field_1 to field_20. toTrunkTaskInfo copies them
     * one to one into TaskInfo.setField_1 to setField_20. The spelling Filed in the member names
     * never reaches the JSON, which uses field.
     */
    @JsonProperty(KEY_FIELD_1)
    private String mFiled1;

    @JsonProperty(KEY_FIELD_2)
    private String mFiled2;

    @JsonProperty(KEY_FIELD_3)
    private String mFiled3;

    @JsonProperty(KEY_FIELD_4)
    private String mFiled4;

    @JsonProperty(KEY_FIELD_5)
    private String mFiled5;

    @JsonProperty(KEY_FIELD_6)
    private String mFiled6;

    @JsonProperty(KEY_FIELD_7)
    private String mFiled7;

    @JsonProperty(KEY_FIELD_8)
    private String mFiled8;

    @JsonProperty(KEY_FIELD_9)
    private String mFiled9;

    @JsonProperty(KEY_FIELD_10)
    private String mFiled10;

    @JsonProperty(KEY_FIELD_11)
    private String mFiled11;

    @JsonProperty(KEY_FIELD_12)
    private String mFiled12;

    @JsonProperty(KEY_FIELD_13)
    private String mFiled13;

    @JsonProperty(KEY_FIELD_14)
    private String mFiled14;

    @JsonProperty(KEY_FIELD_15)
    private String mFiled15;

    @JsonProperty(KEY_FIELD_16)
    private String mFiled16;

    @JsonProperty(KEY_FIELD_17)
    private String mFiled17;

    @JsonProperty(KEY_FIELD_18)
    private String mFiled18;

    @JsonProperty(KEY_FIELD_19)
    private String mFiled19;
    @JsonProperty(KEY_FIELD_20)
    private String mFiled20;

    /**
     * The key projectcode is a literal and is parsed as an int, so a missing value reads as 0.
     * This is a different value from mProject, which is a String read from project.
     */
    @JsonProperty("projectcode")
    private int mProjectCode;

    /**
     * The key userId is camel case, unlike the other lowercase keys. toTrunkTaskInfo does not copy
     * this value.
     */
    @JsonProperty(KEY_USER_ID)
    private String mUserId;

    @JsonProperty("senderaddr")
    private String mSenderAddr;// 发运方地址

    @JsonProperty("receiveraddr")
    private String mReceiverAddr;// 收获方地址

    @JsonProperty("receivertel")
    private String mReceiverTel;// 收获方电话

    @JsonProperty("receivername")
    private String mReceiverName;// 收获方名称

    @JsonProperty("sendertel")
    private String mSenderTel;// 发运方电话

    @JsonProperty("sendername")
    private String mSenderName;// 发运方名称

    /**
     * Neither this cargo list nor mEvents is copied into TaskInfo. Both can be reached only
     * through this entity, and each is null when its key is absent.
     */
    @JsonProperty("cargoinfo")
    private ArrayList<CargoInfoEntity> mCargoInfoList; //货物详情

    @JsonProperty("events")
    private ArrayList<EventGetEntity> mEvents; // 游离事件

    @JsonProperty("picktype")
    private String mPickType; // 揽货类型

    @JsonProperty("pickreason")
    private String mPickReason;// 揽货类描述

    @JsonProperty("signtype")
    private String mSignType;// 签收类型

    @JsonProperty("signreason")
    private String mSignReason;// 签收类描述

    /**
     * Both coordinates are doubles that default to 0.0 when absent. A pair of 0.0 values can
     * therefore mean either no position or a real point at 0,0. Both are copied to TaskInfo as
     * they are.
     */
    @JsonProperty("rlat")
    private double mRLat;// 收货方纬度

    @JsonProperty("rlng")
    private double mRLng;// 收货方经度

    /**
     * A missing resetting key leaves this at 0, which by the value meanings in the comment beside
     * it reads as not supported.
     */
    @JsonProperty(KEY_RESETTING)
    private int mResetting; // 是否支持重新派车任务 0 不支持 1 支持

    @JsonProperty(KEY_ORG_ROOT)
    private String mOrgRoot; //机构顶层 编码

    /**
     * Both amounts stay Strings from start to end. No parsing, rounding or format check happens in
     * this class, so any reader that does arithmetic has to parse them itself.
     */
    @JsonProperty(KEY_AMOUNT_PAYABLE)
    private String mAmountPayable; //应付金额

    @JsonProperty(KEY_ACTUAL_AMOUNT)
    private String mActualAmount; //实付金额

    /**
     * The member is named CarUses but its JSON key is car_buses. getCarUses and a JSON car_buses
     * value refer to the same int.
     */
    @JsonProperty(KEY_CAR_BUSES)
    private int mCarUses; //单段车

    /**
     * A missing sort key gives 0. The value is only copied into TaskInfo, and this class never
     * orders anything by it.
     */
    @JsonProperty(KEY_SORT)
    private int mSort; //发运顺序

    @JsonProperty(KEY_SIGN_PEOPLE)
    private String mSignPeople; //签收人姓名


    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        this.mSort = sort;
    }

    public int getCarUses() {
        return mCarUses;
    }

    public void setCarUses(int carUses) {
        this.mCarUses = carUses;
    }

    /**
     * This returns the stored list itself, not a copy, so adding to it changes this entity. It
     * returns null when the JSON had no cargoinfo.
     */
    public ArrayList<CargoInfoEntity> getCargoInfoList() {
        return mCargoInfoList;
    }

    /**
     * The setter keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setCargoInfoList(ArrayList<CargoInfoEntity> cargoInfoList) {
        this.mCargoInfoList = cargoInfoList;
    }

    public String getSignReason() {
        return mSignReason;
    }

    public void setSignReason(String signReason) {
        this.mSignReason = signReason;
    }

    public String getSignType() {
        return mSignType;
    }

    public void setSignType(String signType) {
        this.mSignType = signType;
    }

    public String getPickReason() {
        return mPickReason;
    }

    public void setPickReason(String pickReason) {
        this.mPickReason = pickReason;
    }

    public String getPickType() {
        return mPickType;
    }

    public void setPickType(String pickType) {
        this.mPickType = pickType;
    }

    /**
     * Like the cargo list, this returns the live events list, or null when events was absent.
     */
    public ArrayList<EventGetEntity> getEvents() {
        return mEvents;
    }

    public void setEvents(ArrayList<EventGetEntity> events) {
        this.mEvents = events;
    }

    public int getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(int projectCode) {
        this.mProjectCode = projectCode;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getSenderAddr() {
        return mSenderAddr;
    }

    public void setSenderAddr(String senderAddr) {
        this.mSenderAddr = senderAddr;
    }

    public String getReceiverAddr() {
        return mReceiverAddr;
    }

    public void setReceiverAddr(String receiverAddr) {
        this.mReceiverAddr = receiverAddr;
    }

    public String getReceiverTel() {
        return mReceiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        this.mReceiverTel = receiverTel;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public void setReceiverName(String receiverName) {
        this.mReceiverName = receiverName;
    }

    public String getSenderTel() {
        return mSenderTel;
    }

    public void setSenderTel(String senderTel) {
        this.mSenderTel = senderTel;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        this.mSenderName = senderName;
    }

    public String getStatusTime() {
        return mStatusTime;
    }

    public void setStatusTime(String statusTime) {
        this.mStatusTime = statusTime;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(String orderCode) {
        this.mOrderCode = orderCode;
    }

    public String getProject() {
        return mProject;
    }

    public void setProject(String project) {
        this.mProject = project;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode) {
        this.mOrgCode = orgCode;
    }

    public String getTrunkCode() {
        return mTrunkCode;
    }

    public void setTrunkCode(String trunkCode) {
        this.mTrunkCode = trunkCode;
    }

    public String getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(String startPoint) {
        this.mStartPoint = startPoint;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String endPoint) {
        this.mEndPoint = endPoint;
    }

    public String getPostManName() {
        return mPostManName;
    }

    public void setPostManName(String postManName) {
        this.mPostManName = postManName;
    }

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String carNum) {
        this.mCarNum = carNum;
    }

    public String getFinishType() {
        return mFinishType;
    }

    public void setFinishType(String finishType) {
        this.mFinishType = finishType;
    }

    public String getFinishRemark() {
        return mFinishRemark;
    }

    public void setFinishRemark(String finishRemark) {
        this.mFinishRemark = finishRemark;
    }

    public String getCancelType() {
        return mCancelType;
    }

    public void setCancelType(String cancelType) {
        this.mCancelType = cancelType;
    }

    public String getChangeType() {
        return mChangeType;
    }

    public void setChangeType(String changeType) {
        this.mChangeType = changeType;
    }

    public String getTrunkName() {
        return mTrunkName;
    }

    public void setTrunkName(String trunkName) {
        this.mTrunkName = trunkName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getPlanTask() {
        return mPlanTask;
    }

    public void setPlanTask(String planTask) {
        this.mPlanTask = planTask;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getPicNum() {
        return mPicNum;
    }

    public void setPicNum(String picNum) {
        this.mPicNum = picNum;
    }

    public int getCurrStatus() {
        return mCurrStatus;
    }

    public void setCurrStatus(int currStatus) {
        this.mCurrStatus = currStatus;
    }

    public String getDoneType() {
        return mDoneType;
    }

    public void setDoneType(String doneType) {
        this.mDoneType = doneType;
    }

    public String getProgress() {
        return mProgress;
    }

    public void setProgress(String progress) {
        this.mProgress = progress;
    }

    public String getArriveTime() {
        return mArriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.mArriveTime = arriveTime;
    }

    public String getTrunkStatus() {
        return mTrunkStatus;
    }

    public void setTrunkStatus(String trunkStatus) {
        this.mTrunkStatus = trunkStatus;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getTaskTime() {
        return mTaskTime;
    }

    public void setTaskTime(String taskTime) {
        this.mTaskTime = taskTime;
    }

    public String getTaskDesc() {
        return mTaskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.mTaskDesc = taskDesc;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    /**
     * The getter is spelled Passsite while the setter is spelled PassSite, but both act on
     * mPassSiteNames. A search for one spelling will miss the other.
     */
    public String getPasssiteNames() {
        return mPassSiteNames;
    }

    public void setPassSiteNames(String passsiteNames) {
        this.mPassSiteNames = passsiteNames;
    }

    /**
     * This returns the live list of track points, or null if the JSON carried no points. The
     * conversion to TaskInfo never reads it.
     */
    public ArrayList<PathInfoEntity> getPoints() {
        return mPoints;
    }

    public void setPoints(ArrayList<PathInfoEntity> points) {
        this.mPoints = points;
    }

    public String getFiled1() {
        return mFiled1;
    }

    public void setFiled1(String filed1) {
        this.mFiled1 = filed1;
    }

    public String getFiled2() {
        return mFiled2;
    }

    public void setFiled2(String filed2) {
        this.mFiled2 = filed2;
    }

    public String getFiled3() {
        return mFiled3;
    }

    public void setFiled3(String filed3) {
        this.mFiled3 = filed3;
    }

    public String getFiled4() {
        return mFiled4;
    }

    public void setFiled4(String filed4) {
        this.mFiled4 = filed4;
    }

    public String getFiled5() {
        return mFiled5;
    }

    public void setFiled5(String filed5) {
        this.mFiled5 = filed5;
    }

    public String getFiled6() {
        return mFiled6;
    }

    public void setFiled6(String filed6) {
        this.mFiled6 = filed6;
    }

    public String getFiled7() {
        return mFiled7;
    }

    public void setFiled7(String filed7) {
        this.mFiled7 = filed7;
    }

    public String getFiled8() {
        return mFiled8;
    }

    public void setFiled8(String filed8) {
        this.mFiled8 = filed8;
    }

    public String getFiled9() {
        return mFiled9;
    }

    public void setFiled9(String filed9) {
        this.mFiled9 = filed9;
    }

    public String getFiled10() {
        return mFiled10;
    }

    public void setFiled10(String filed10) {
        this.mFiled10 = filed10;
    }

    public String getFiled11() {
        return mFiled11;
    }

    public void setFiled11(String filed11) {
        this.mFiled11 = filed11;
    }

    public String getFiled12() {
        return mFiled12;
    }

    public void setFiled12(String filed12) {
        this.mFiled12 = filed12;
    }

    public String getFiled13() {
        return mFiled13;
    }

    public void setFiled13(String filed13) {
        this.mFiled13 = filed13;
    }

    public String getFiled14() {
        return mFiled14;
    }

    public void setFiled14(String filed14) {
        this.mFiled14 = filed14;
    }

    public String getFiled15() {
        return mFiled15;
    }

    public void setFiled15(String filed15) {
        this.mFiled15 = filed15;
    }

    public String getFiled16() {
        return mFiled16;
    }

    public void setFiled16(String filed16) {
        this.mFiled16 = filed16;
    }

    public String getFiled17() {
        return mFiled17;
    }

    public void setFiled17(String filed17) {
        this.mFiled17 = filed17;
    }

    public String getFiled18() {
        return mFiled18;
    }

    public void setFiled18(String filed18) {
        this.mFiled18 = filed18;
    }

    public String getFiled19() {
        return mFiled19;
    }

    public void setFiled19(String filed19) {
        this.mFiled19 = filed19;
    }

    public String getFiled20() {
        return mFiled20;
    }

    public void setFiled20(String filed20) {
        this.mFiled20 = filed20;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNum) {
        this.mOrderNum = orderNum;
    }

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    public double getRLat() {
        return mRLat;
    }

    public void setRLat(double RLat) {
        this.mRLat = RLat;
    }

    public double getRLng() {
        return mRLng;
    }

    public void setRLng(double RLng) {
        this.mRLng = RLng;
    }

    public int getResetting() {
        return mResetting;
    }

    public void setResetting(int resetting) {
        this.mResetting = resetting;
    }

    /**
     * Each entity is converted through toTrunkTaskInfo in list order. For example, three entities
     * give a three-element list whose index 0 holds the TaskInfo built from the first entity. An
     * empty input gives a new, empty ArrayList. A null list or a null element throws
     * NullPointerException, because the loop and the call dereference them. The result is a new
     * list, so changing it does not touch the input list.
     */
    public static List<TaskInfo> parseToTrunkTaskInfoList(List<TaskInfoEntity> list) {
        List<TaskInfo> resultList = new ArrayList<TaskInfo>();
        for (TaskInfoEntity infoJson : list) {
            TaskInfo info = infoJson.toTrunkTaskInfo();
            resultList.add(info);
        }
        return resultList;
    }

    /**
     * This returns the live status history list, which stays null when statuslog was missing from
     * the JSON.
     */
    public ArrayList<StatusLogEntity> getStatusLog() {
        return mStatusLog;
    }

    public void setStatusLog(ArrayList<StatusLogEntity> statusLog) {
        this.mStatusLog = statusLog;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }

    public String getAmountPayable() {
        return mAmountPayable;
    }

    public void setAmountPayable(String amountPayable) {
        this.mAmountPayable = amountPayable;
    }

    public String getActualAmount() {
        return mActualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.mActualAmount = actualAmount;
    }

    public String getSignPeople() {
        return mSignPeople;
    }

    public void setSignPeople(String signPeople) {
        this.mSignPeople = signPeople;
    }

    /**
     * This is 0 when the JSON had no tasktimeinstamp, since the field is a primitive long.
     */
    public long getTaskTimeInMilsec() {
        return mTaskTimeInMilsec;
    }

    public void setTaskTimeInMilsec(long taskTimeInMilsec) {
        this.mTaskTimeInMilsec = taskTimeInMilsec;
    }

    /**
     * A fresh TaskInfo is built on every call, so two calls give two separate objects, and later
     * changes to this entity do not reach a TaskInfo built earlier. Most values are handed over as
     * they are. Three are derived: the end time goes to the planned arrival time, mTaskTime is
     * also stored as a long through TimeUtils.str2Long, and the order number is rebuilt through
     * two Utility helpers. The behaviour for an empty or unparsable time string is whatever
     * TimeUtils.str2Long does.
     */
    public TaskInfo toTrunkTaskInfo() {
        TaskInfo info = new TaskInfo();
        info.setTaskCode(mTaskCode);
        info.setTaskId(mTaskId);
        info.setOrderCode(mOrderCode);
        info.setProject(mProject);
        info.setOrgCode(mOrgCode);
        info.setTrunkCode(mTrunkCode);
        info.setStartPoint(mStartPoint);
        info.setEndPoint(mEndPoint);
        info.setPostManName(mPostManName);
        info.setCarNum(mCarNum);
        info.setFinishType(mFinishType);
        info.setFinishRemark(mFinishRemark);
        info.setCancelType(mCancelType);
        info.setChangeType(mChangeType);
        info.setTrunkName(mTrunkName);
        info.setStartTime(mStartTime);
        info.setPlanTask(mPlanTask);
        info.setRemark(mRemark);
        info.setPicNum(mPicNum);
        // The int status is copied as is, so an entity read without currstatus yields a TaskInfo
        // with status 0.
        info.setCurrStatus(mCurrStatus);
        info.setDoneType(mDoneType);
        info.setProgress(mProgress);
        info.setArriveTime(mArriveTime);
        info.setTrunkStatus(mTrunkStatus);
        info.setPayType(mPayType);
        info.setTaskTime(mTaskTime);
        info.setTaskDesc(mTaskDesc);
        // This is where the endtime value changes name. TaskInfo stores it as the planned arrival
        // time, not as an end time.
        info.setPlaningArrivalTime(mEndTime);
        info.setPassSiteNames(mPassSiteNames);
        info.setStatusTime(mStatusTime);

        //设置完成类型和完成描述
        info.setFinishRemark(mFinishRemark);
        info.setFinishType(mFinishType);

        //将时间按照默认时间格式转成long
        info.setLongTaskTime(TimeUtils.str2Long(mTaskTime));

        // Each FiledN goes to Field_N with the same index. Nothing else checks that the indices
        // stay aligned, so a mismatched pair would silently move data between the two slots.
        info.setField_1(mFiled1);
        info.setField_2(mFiled2);
        info.setField_3(mFiled3);
        info.setField_4(mFiled4);
        info.setField_5(mFiled5);
        info.setField_6(mFiled6);
        info.setField_7(mFiled7);
        info.setField_8(mFiled8);
        info.setField_9(mFiled9);
        info.setField_10(mFiled10);
        info.setField_11(mFiled11);
        info.setField_12(mFiled12);
        info.setField_13(mFiled13);
        info.setField_14(mFiled14);
        info.setField_15(mFiled15);
        info.setField_16(mFiled16);
        info.setField_17(mFiled17);
        info.setField_18(mFiled18);
        info.setField_19(mFiled19);
        info.setField_20(mFiled20);
        // The project code crosses over as an int. The String mProject was already copied further
        // up through setProject.
        info.setProjectCode(mProjectCode);

        // The sender and receiver names, phone numbers and addresses are copied unchanged. A null
        // value on this side stays null on the TaskInfo.
        info.setSenderTel(mSenderTel);
        info.setSenderName(mSenderName);
        info.setReceiverName(mReceiverName);
        info.setReceiverTel(mReceiverTel);
        info.setSenderAddr(mSenderAddr);
        info.setReceiverAddr(mReceiverAddr);

        // 运单号拼接
        ArrayList<String> orders = Utility.getOrderNums(mOrderNum);
        // The raw mOrderNum never reaches TaskInfo directly. It goes through Utility.getOrderNums
        // first, and the resulting list is joined back into one String by Utility.getOrderNumStr.
        // The stored order number is therefore whatever those two helpers produce, and any change
        // to its format belongs there.
        info.setOrderNum(Utility.getOrderNumStr(orders));


        // The pick and sign type and reason values are copied unchanged. No check ties a type to
        // its reason.
        info.setTaskType(mTaskType);
        info.setPickType(mPickType);
        info.setPickReason(mPickReason);
        info.setSignType(mSignType);
        info.setSignReason(mSignReason);


        // 设置签收地址的经纬度
        info.setRLat(mRLat);
        info.setRLng(mRLng);
        // The remaining numeric values and strings, from resetting through sort, are copied one to
        // one. Primitive fields that were missing from the JSON arrive here as 0.
        info.setResetting(mResetting);
        info.setOrgRoot(mOrgRoot);
        info.setAmountPayable(mAmountPayable);
        info.setActualAmount(mActualAmount);
        info.setCarUses(mCarUses);
        info.setSort(mSort);
        info.setSignPeople(mSignPeople);
        // This keeps the value received under tasktimeinstamp. It is not replaced by, or checked
        // against, the long derived from mTaskTime above.
        info.setTaskTimeInMilsec(mTaskTimeInMilsec);


        // The returned TaskInfo holds none of the nested lists: points, status log, cargo info and
        // events.
        return info;
    }

    /**
     * These keys are declared after the fields that use them, which Java allows for compile-time
     * constants. Each value must match the JSON name exactly, because Jackson matches property
     * names case-sensitively by default.
     */
    private static final String KEY_TASK_CODE = "taskcode";
    private static final String KEY_TASK_ID = "taskid";
    private static final String KEY_ORDER_CODE = "ordercode";
    private static final String KEY_PROJECT = "project";
    private static final String KEY_ORG_CODE = "orgcode";
    private static final String KEY_TRUNK_CODE = "trunkcode";
    private static final String KEY_START_POINT = "startpoint";
    private static final String KEY_END_POINT = "endpoint";
    private static final String KEY_POST_MAN_NAME = "postmanname";
    private static final String KEY_CARNUM = "carnum";
    private static final String KEY_FINISH_TYPE = "finishtype";
    private static final String KEY_FINISH_REMARK = "finishremark";
    private static final String KEY_CANCEL_TYPE = "canceltype";
    private static final String KEY_CHANGE_TYPE = "changetype";
    private static final String KEY_TRUNK_NAME = "trunkname";
    private static final String KEY_START_TIME = "starttime";
    private static final String KEY_PLAN_TASK = "plantask";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_PICNUM = "picnum";
    private static final String KEY_CURR_STATUS = "currstatus";
    private static final String KEY_DONE_TYPE = "donetype";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_ARRIVE_TIME = "arrivetime";
    private static final String KEY_TRUNK_STATUS = "trunkstatus";
    private static final String KEY_PAY_TYPE = "paytype";
    private static final String KEY_TASK_TIME = "tasktime";
    private static final String KEY_TASK_DESC = "taskdesc";
    private static final String KEY_END_TIME = "endtime";
    /**
     * The constant is named for status time, but it holds passstatustime, so the constant name and
     * the JSON name differ.
     */
    private static final String KEY_STATUS_TIME = "passstatustime";
    private static final String KEY_STATUS_LOG = "statuslog";
    private static final String KEY_PASSITENNAMES = "passsitenames";
    private static final String KEY_POINTS = "points";
    /**
     * This key feeds mTaskTimeInMilsec, a long that is carried through unchanged.
     */
    private static final String KEY_TASK_TIME_IN_MILSEC = "tasktimeinstamp";
    /**
     * The numbered field keys are read and written as they are, with an underscore before the
     * index.
     */
    private static final String KEY_FIELD_1 = "field_1";
    private static final String KEY_FIELD_2 = "field_2";
    private static final String KEY_FIELD_3 = "field_3";
    private static final String KEY_FIELD_4 = "field_4";
    private static final String KEY_FIELD_5 = "field_5";
    private static final String KEY_FIELD_6 = "field_6";
    private static final String KEY_FIELD_7 = "field_7";
    private static final String KEY_FIELD_8 = "field_8";
    private static final String KEY_FIELD_9 = "field_9";
    private static final String KEY_FIELD_10 = "field_10";
    private static final String KEY_FIELD_11 = "field_11";
    private static final String KEY_FIELD_12 = "field_12";
    private static final String KEY_FIELD_13 = "field_13";
    private static final String KEY_FIELD_14 = "field_14";
    private static final String KEY_FIELD_15 = "field_15";
    private static final String KEY_FIELD_16 = "field_16";
    private static final String KEY_FIELD_17 = "field_17";
    private static final String KEY_FIELD_18 = "field_18";
    private static final String KEY_FIELD_19 = "field_19";
    private static final String KEY_FIELD_20 = "field_20";

    /**
     * This is the only camel-case key in the class. A sender writing userid in lowercase would not
     * match it.
     */
    private static final String KEY_USER_ID = "userId";

    //运单号
    private static final String KEY_ORDER_NUM = "ordernum";

    // 是否支持重新派车任务
    private static final String KEY_RESETTING = "resetting";
    // 机构顶层编码
    private static final String KEY_ORG_ROOT = "orgroot";
    // 应付金额
    private static final String KEY_AMOUNT_PAYABLE = "amount_payable";
    // 实付金额
    private static final String KEY_ACTUAL_AMOUNT = "actual_amount";

    // 单段车
    private static final String KEY_CAR_BUSES = "car_buses";
    // 发运顺序
    private static final String KEY_SORT = "sort";
    // 签收人姓名
    private static final String KEY_SIGN_PEOPLE = "signpeople";


}
