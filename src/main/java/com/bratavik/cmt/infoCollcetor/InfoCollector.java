/*
 * Builds a monitoring record from the caller's values plus device details and the current time,
 * then appends it to the stored list through InfoSLUtil. init must run first with a Context,
 * because saveInfo reads the device details through that static context. saveInfo is static and
 * does not touch the instance returned by getInstance.
 */
package com.bratavik.cmt.infoCollcetor;

import android.content.Context;
import android.util.Log;

import com.bratavik.cmt.util.TimeUtils;

/**
 * 监控信息采集
 */
public class InfoCollector {

    /**
     * These values are stored unchanged in the record's infoType field.
     */
    public static final int INFO_TYPE_ERROR = 1;

    public static final int INFO_TYPE_CUSTOM_EVENT = 2;
    public static final int INFO_TYPE_SERVICE_ERROR = 3;

    public static InfoCollector mInfoCollector;
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static InfoCollector getInstance() {
        if (mInfoCollector == null) {
            mInfoCollector = new InfoCollector();
        }
        return mInfoCollector;
    }

    /**
     * 存储监控信息
     */
    public static void saveInfo(String userAccount, String channel,
            Throwable throwable, String orgRoot, int versionCode,
            String versionName, String spareInfo, int infoType) {
        InfoCollectionEntity infoEntity = new InfoCollectionEntity();
        infoEntity.setChannel(channel);
        infoEntity.setUserAccount(userAccount);
        // If init was never called, mContext is null; getDeviceName ignores its context, but
        // getImei two lines below calls getSystemService on it and throws NullPointerException.
        infoEntity.setDeviceType(PhoneInfoUtil.getDeviceName(mContext));
        // With no throwable the error field stays null, so NON_NULL leaves errorInfo out of the
        // saved JSON.
        if (throwable != null)
            infoEntity.setErrorInfo(getErrorMsg(throwable));
        infoEntity.setEventTime(TimeUtils.getTime());
        infoEntity.setImei(PhoneInfoUtil.getImei(mContext));
        infoEntity.setOrgRoot(orgRoot);
        infoEntity.setPhone(PhoneInfoUtil.getPhone(mContext));
        infoEntity.setSdkVersion(PhoneInfoUtil.getSystemVersoin(mContext));
        infoEntity.setVersionCode(versionCode);
        infoEntity.setSpareInfo(spareInfo);
        infoEntity.setVersionName(versionName);
        infoEntity.setInfoType(infoType);
        // 保存信息
        InfoSLUtil.saveData(mContext, infoEntity);
    }

    /**
     * The name is the fully qualified class name, for example java.lang.IllegalStateException; the
     * message is the whole stack trace from Log.getStackTraceString, not getMessage().
     */
    private static ErrorInfoEntity getErrorMsg(Throwable throwable) {
        ErrorInfoEntity errorInfoEntity = new ErrorInfoEntity();
        errorInfoEntity.setErrorName(throwable.getClass().getName());
        Log.i("Test", throwable.getClass().getName());// TODO 测试代码
        errorInfoEntity.setErrorMessage(Log.getStackTraceString(throwable));
        return errorInfoEntity;
    }

}
