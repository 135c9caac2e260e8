/*
 * Holds one page of event results. Jackson reads "pageNo" and the "result" array of EventGetEntity
 * into the annotated fields and ignores getters and setters for detection.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MyEventsDataEntity {
    @JsonProperty("pageNo")
    private int mPageNo;

    /**
     * The JSON key is "result", not "events". When writing, NON_NULL leaves out a null list.
     */
    @JsonProperty("result")
    private List<EventGetEntity> mEvents;

    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int pageNum) {
        this.mPageNo = pageNum;
    }

    public List<EventGetEntity> getEvents() {
        return mEvents;
    }

    public void setEvents(List<EventGetEntity> events) {
        this.mEvents = events;
    }

}
