/*
 * Carries a site name and a site code that Jackson maps to the JSON keys "sitename" and "sitecode"
 * through the annotated fields. The getters and setters serve Java callers only, and a value left
 * null is dropped when the object is serialized.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CreatePathEntity {
    
    @JsonProperty("sitename")
    private String mSiteName;
    
    @JsonProperty("sitecode")
    private String mSiteCode;
    
    public String getSiteName() {
        return mSiteName;
    }
    
    public void setSiteName(String sitename) {
        mSiteName = sitename;
    }
    
    public String getSiteCode() {
        return mSiteCode;
    }
    
    public void setSiteCode(String siteCode) {
        mSiteCode = siteCode;
    }
}
