/*
 * Stores a user's row in the user_info table through ORMLite, keyed by the uid primary key. Each
 * row holds the user's name, phone, remark, organisation name, root and code, car number, GPS
 * terminal id and number, a secret and a token. The isCurrent column marks which stored user is
 * the current one, using STATUS_CURRENT (1) or STATUS_UN_CURRENT (0). Only isCurrent, carNum,
 * gpsId, gpsNo, orgName and token have public column constants, so other classes can name only
 * those columns in queries through this class. toUserInfoEntity copies the stored values into a
 * new UserInfoEntity.
 */
package com.bratavik.cmt.database;

import com.bratavik.cmt.entity.UserInfoEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息数据库帮助类
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {

    /**
     * 用户信息表名
     */
    public static final String TABLE_NAME = "user_info";

    /**
     * 当前登录
     */
    public static final String COLUMN_IS_CURRENT = "isCurrent";

    /**
     * 用户ID字段
     */
    private static final String COLUMN_USER_ID = "uid";

    /**
     * 用户名称字段
     */
    private static final String COLUMN_USER_NAME = "name";

    /**
     * 车牌号字段
     */
    public static final String COLUMN_CAR_NUM = "carNum";

    /**
     * GPS终端ID字段
     */
    public static final String COLUMN_GPS_ID = "gpsId";

    /**
     * 手机号字段
     */
    private static final String COLUMN_USER_PHONE = "phone";

    /**
     * 备注字段
     */
    private static final String COLUMN_REMARK = "remark";

    /**
     * GPS终端号字段
     */
    public static final String COLUMN_GPS_NO = "gpsNo";

    /**
     * 组织名称字段
     */
    public static final String COLUMN_ORG_NAME = "orgName";

    /**
     * 秘钥字段
     */
    private static final String COLUMN_SECRET = "secret";

    /**
     * 组织根节点字段
     */
    private static final String COLUMN_ORGANIZATION_ROOT = "orgRoot";

    /**
     * 组织节点字段
     */
    private static final String COLUMN_ORGANIZATION_CODE = "orgCode";

    /**
     * Token字段
     */
    public static final String COLUMN_TOKEN = "token";

    /**
     * 当前登录状态
     */
    public static final int STATUS_CURRENT = 1;

    /**
     * 未登录状态
     */
    public static final int STATUS_UN_CURRENT = 0;

    /**
     * 是否当前用户
     */
    @DatabaseField(columnName = COLUMN_IS_CURRENT)
    private int mIsCurrent;

    /**
     * 用户姓名
     */
    @DatabaseField(columnName = COLUMN_USER_NAME)
    private String mName;

    /**
     * ID
     */
    @DatabaseField(columnName = COLUMN_USER_ID, id = true)
    private String mUserId;

    /**
     * 密钥
     */
    @DatabaseField(columnName = COLUMN_SECRET)
    private String mSecret;

    /**
     * 组织名称
     */
    @DatabaseField(columnName = COLUMN_ORG_NAME)
    private String mOrgName;

    /**
     * 用户所属组织根节点
     */
    @DatabaseField(columnName = COLUMN_ORGANIZATION_ROOT)
    private String mOrgRoot;

    /**
     * 用户所属组织一级节点
     */
    @DatabaseField(columnName = COLUMN_ORGANIZATION_CODE)
    private String mOrgCode;

    /**
     * 手机号
     */
    @DatabaseField(columnName = COLUMN_USER_PHONE)
    private String mPhone;

    /**
     * 备注
     */
    @DatabaseField(columnName = COLUMN_REMARK)
    private String mRemark;

    /**
     * GPS终端号
     */
    @DatabaseField(columnName = COLUMN_GPS_NO)
    private String mGpsNO;

    /**
     * 车牌号
     */
    @DatabaseField(columnName = COLUMN_CAR_NUM)
    private String mCarNum;

    /**
     * GPS终端ID
     */
    @DatabaseField(columnName = COLUMN_GPS_ID)
    private String mGpsId;

    /**
     * token
     */
    @DatabaseField(columnName = COLUMN_TOKEN)
    private String mToken;

    /**
     * 获取车牌号
     *
     * @return 车牌号字符串
     */
    public String getCarNum() {
        return mCarNum;
    }

    /**
     * 设置车牌号
     *
     * @param carNum 车牌号
     */
    public void setCarNum(String carNum) {
        // Stored as given in the carNum column. The public COLUMN_CAR_NUM lets queries select
        // users by this value.
        mCarNum = carNum;
    }

    /**
     * 获取当前用户登录状态
     *
     * @return 用户登录状态
     */
    public int getIsCurrent() {
        // Returns the raw column value. Nothing in this class stops several rows from holding
        // STATUS_CURRENT at the same time, so keeping a single current user depends on the code
        // that writes this flag.
        return mIsCurrent;
    }

    /**
     * 设置用户登录状态
     *
     * @param isCurrent 用户登录状态
     */
    public void setIsCurrent(int isCurrent) {
        // Stores any int unchecked. Only 1 (STATUS_CURRENT) and 0 (STATUS_UN_CURRENT) are defined,
        // and toUserInfoEntity does not carry this value over.
        mIsCurrent = isCurrent;
    }

    /**
     * 获取用户名字
     *
     * @return 用户名称;
     */
    public String getName() {
        return mName;
    }

    /**
     * 设置当前用户名字
     *
     * @param name 用户名称
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUserId() {
        // Returns the uid primary key, which stays null on a new object until setUserId is called.
        return mUserId;
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public void setUserId(String userId) {
        // uid is the primary key, so changing it on an already stored object makes ORMLite's
        // update and delete calls target the row with the new uid, not the row the object was
        // loaded from.
        mUserId = userId;
    }

    /**
     * 获取秘钥
     *
     * @return 秘钥字符串
     */
    public String getSecret() {
        return mSecret;
    }

    /**
     * 设置秘钥
     *
     * @param secret 秘钥
     */
    public void setSecret(String secret) {
        // Written unchanged to the secret column and copied as is into the entity by
        // toUserInfoEntity.
        mSecret = secret;
    }


    /**
     * 获取组织根节点
     *
     * @return 组织根节点ID字符串
     */
    public String getOrgRoot() {
        return mOrgRoot;
    }

    /**
     * 设置组织根节点
     *
     * @param orgRoot 组织根节点ID字符串
     */
    public void setOrgRoot(String orgRoot) {
        mOrgRoot = orgRoot;
    }

    /**
     * 获取组织一级节点ID
     *
     * @return 组织一级节点
     */
    public String getOrgCode() {
        // orgCode and orgRoot are separate free strings. This class does not check that the code
        // belongs under the root.
        return mOrgCode;
    }

    /**
     * 设置组织一级节点ID
     *
     * @param orgCode 组织一级节点
     */
    public void setOrgCode(String orgCode) {
        mOrgCode = orgCode;
    }

    /**
     * 获取用户手机号
     *
     * @return 手机号字符串
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * 设置用户手机号
     *
     * @param phone 手机号
     */
    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * 获取备注
     *
     * @return 备注字符串
     */
    public String getRemark() {
        return mRemark;
    }

    /**
     * 设置备注字符串
     *
     * @param remark 备注
     */
    public void setRemark(String remark) {
        mRemark = remark;
    }

    /**
     * 获取GPS终端号
     *
     * @return GPS终端号
     */
    public String getGpsNO() {
        return mGpsNO;
    }

    /**
     * 设置GPS终端号
     *
     * @param gpsNO GPS终端号
     */
    public void setGpsNO(String gpsNO) {
        // Stored in the gpsNo column. toUserInfoEntity passes this value to the entity's setGpsNo,
        // whose name differs in case from this getter and setter.
        mGpsNO = gpsNO;
    }

    /**
     * 获取gps终端ID
     *
     * @return gpsId 终端ID
     */
    public String getGpsId() {
        return mGpsId;
    }

    /**
     * 设置终端ID
     *
     * @param gpsId 终端ID
     */
    public void setGpsId(String gpsId) {
        mGpsId = gpsId;
    }

    /**
     * 获取组织名称
     *
     * @return 组织名称字符串
     */
    public String getOrgName() {
        return mOrgName;
    }

    /**
     * 设置组织名称
     *
     * @param orgName 组织名称
     */
    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    /**
     * 获取当前用户token
     *
     * @return token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * 设置token
     *
     * @param token token
     */
    public void setToken(String token) {
        // Replaces the token in memory only. The token column changes only when the object is
        // saved again through ORMLite.
        mToken = token;
    }


    /**
     * 把数据库对象转换成实体对象
     *
     * @return 用户信息实体
     */
    public UserInfoEntity toUserInfoEntity() {
        // Builds a new entity on every call. The entity holds no reference back to this object, so
        // later changes to either one do not affect the other or the database row.
        final UserInfoEntity userInfoEntity = new UserInfoEntity();
        // Copies twelve of the thirteen persisted fields. mIsCurrent is not passed on, so any
        // login-state check must read it from this object, not from the entity.
        userInfoEntity.setUserId(mUserId);
        userInfoEntity.setSecret(mSecret);
        userInfoEntity.setRemark(mRemark);
        userInfoEntity.setPhone(mPhone);
        userInfoEntity.setOrgCode(mOrgCode);
        userInfoEntity.setOrgRoot(mOrgRoot);
        userInfoEntity.setName(mName);
        userInfoEntity.setGpsId(mGpsId);
        // The mGpsNO value goes into setGpsNo. Both names refer to the gpsNo column value.
        userInfoEntity.setGpsNo(mGpsNO);
        userInfoEntity.setCarNum(mCarNum);
        userInfoEntity.setOrgName(mOrgName);
        userInfoEntity.setToken(mToken);
        // The returned entity shares the String instances with this object. Strings are immutable,
        // so this sharing cannot change either side's values.
        return userInfoEntity;
    }
}
