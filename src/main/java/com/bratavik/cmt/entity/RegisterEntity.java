/*
 * Adds the "smscode" and "passwd" JSON values to the fields inherited from PhoneEntity, bound to
 * private fields by their annotated keys.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class RegisterEntity extends PhoneEntity {
    @JsonProperty("smscode")
    private String mSmscode;

    @JsonProperty("passwd")
    private String mPasswd;

    public String getSmscode() {
        return mSmscode;
    }

    public void setSmscode(String smscode) {
        this.mSmscode = smscode;
    }

    public String getPasswd() {
        return mPasswd;
    }

    public void setPasswd(String passwd) {
        this.mPasswd = passwd;
    }
}
