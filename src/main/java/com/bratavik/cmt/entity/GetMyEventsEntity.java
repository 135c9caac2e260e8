/*
 * Builds the request body for one page of a user's events: the uid is fixed at construction and
 * the page number is set with setPageNo.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request body of the "my events" list: the reporting user and the page wanted. The page key is
 * the same "pageNo" the reply (MyEventsDataEntity) carries.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetMyEventsEntity {

    @JsonProperty("uid")
    private String mUid;

    @JsonProperty("pageNo")
    private int mPageNo;

    public GetMyEventsEntity(String uid) {
        this.mUid = uid;
    }

    /**
     * Because the page is an int, it is always written; if this setter is never called, the page
     * goes out as 0.
     */
    public void setPageNo(int pageNo) {
        this.mPageNo = pageNo;
    }
}
