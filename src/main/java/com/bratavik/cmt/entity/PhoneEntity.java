/*
 * Request body holding only a phone number; unlike its neighbours it has no class-level Jackson
 * settings, so the mapper's own defaults apply.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/** 只带手机号的请求参数，注册参数在此基础上增加验证码与密码 */
public class PhoneEntity {

    @JsonProperty("phone")
    private String mPhone;

    public PhoneEntity() {
    }

    public PhoneEntity(String phone) {
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }
}
