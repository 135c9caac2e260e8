/*
 * Logout request body carrying only the device IMEI, set by the caller and written by Jackson from
 * the field.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/** 退出登录请求参数 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class UserLogoutEntity {

    /**
     * A null IMEI is left out, so the body becomes an empty object.
     */
    @JsonProperty("imei")
    private String mImei;

    public void setImei(String imei) {
        this.mImei = imei;
    }
}
