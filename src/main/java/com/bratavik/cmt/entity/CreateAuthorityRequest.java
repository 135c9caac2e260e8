/*
 * Holds a user id and a module name that Jackson writes to and reads from JSON under the keys
 * "uid" and "module" through the annotated fields, not the accessors; a value left null is left
 * out of the output.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CreateAuthorityRequest {
    @JsonProperty("uid")
    private String mUid;
    
    @JsonProperty("module")
    private String mModule;
    
    public String getUid() {
        return mUid;
    }
    
    public void setUid(String uid) {
        this.mUid = uid;
    }
    
    public String getModule() {
        return mModule;
    }
    
    public void setModule(String module) {
        this.mModule = module;
    }
    
}
