/*
 * Carries the result of an update check: an upgrade flag, a forced flag, a description, a download
 * address and an md5 string. The int flags pair with the constants CODE_NEED_UPDATE and
 * CODE_FORCIBLE, which both equal 1, so any other value, including the 0 left by a missing key,
 * fails the comparison.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CheckUpdateEntity {

    public static final int CODE_NEED_UPDATE = 1;// 1 更新

    public static final int CODE_FORCIBLE = 1; // 1 是强制

    @JsonProperty("desc")
    private String mDesc;

    @JsonProperty("forcible")
    private int mForcible;

    /**
     * Bound to the key "md5str", not "md5" as in the other config classes.
     */
    @JsonProperty("md5str")
    private String mMd5;

    @JsonProperty("needupgrade")
    private int mNeedUpgrade;

    /**
     * The JSON key is "downloaduri" while the field and accessors say Url; keep the key as it is.
     */
    @JsonProperty("downloaduri")
    private String mDownloadUrl;

    public int getNeedUpgrade() {
        return mNeedUpgrade;
    }

    public void setNeedUpgrade(int needUpgrade) {
        this.mNeedUpgrade = needUpgrade;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public int getForcible() {
        return mForcible;
    }

    public void setForcible(int forcible) {
        this.mForcible = forcible;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

}
