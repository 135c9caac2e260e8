package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class BaseConfigEntity {

    @JsonProperty("app_name")
    private String mAppName;/* 产品名称 */

    @JsonProperty("app_logo")
    private String mAppLogo;/* 页面顶层产品Logo地址 */

    @JsonProperty("copyright")
    private String mCopyright;/* 版权信息 */

    @JsonProperty("hotline")
    private String mHotLine;/* 热线服务电话号码 */

    @JsonProperty("md5")
    private String mMd5;/* md5 */

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getAppLogo() {
        return mAppLogo;
    }

    public void setAppLogo(String appLogo) {
        this.mAppLogo = appLogo;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public void setCopyright(String copyright) {
        this.mCopyright = copyright;
    }

    public String getHotLine() {
        return mHotLine;
    }

    public void setHotLine(String hotLine) {
        this.mHotLine = hotLine;
    }

    public String getMd5() {
        return mMd5;
    }

    /**
     * The parameter name differs from the field, but the setter only stores the value; JSON
     * binding goes through the field, not this setter.
     */
    public void setMd5(String md5str) {
        this.mMd5 = md5str;
    }

}
