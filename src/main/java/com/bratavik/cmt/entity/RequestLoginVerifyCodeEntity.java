/*
 * Request body asking for a login verification code; it carries only the phone number.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/** 登录验证码请求参数 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class RequestLoginVerifyCodeEntity {

    /**
     * Left out of the JSON when null, so a phone that is never set sends an empty object.
     */
    @JsonProperty("phone")
    private String mPhone;

    public void setPhone(String phone) {
        this.mPhone = phone;
    }
}
