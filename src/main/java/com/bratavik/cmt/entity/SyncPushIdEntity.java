/*
 * Pairs a push id with a user id as two string fields for JSON. Because of NON_NULL, a null field
 * is omitted when the object is written.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class SyncPushIdEntity {
    @JsonProperty("pushid")
    private String mPushId;
    @JsonProperty("uid")
    private String mUid;

    public String getPushId() {
        return mPushId;
    }

    public void setPushId(String pushId) {
        this.mPushId = pushId;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }
}
