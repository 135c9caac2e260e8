/*
 * A request body that carries photo details keyed by an event id. Jackson writes the annotated
 * fields under their lowercase keys, and NON_NULL leaves out any field that is null.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PhotoReportEntity extends BaseRequest {

    @JsonProperty("eventid")
    private String mEventId;

    /**
     * The photo time and compressed size are strings, so any number or date has to be formatted
     * before it is set here.
     */
    @JsonProperty("phototime")
    private String mPhotoTime;

    @JsonProperty("remark")
    private String mRemark;

    @JsonProperty("format")
    private String mFormat;

    /**
     * A size left null is omitted from the request rather than sent as 0.
     */
    @JsonProperty("compressedsize")
    private String mCompressedSize;

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public String getPhotoTime() {
        return mPhotoTime;
    }

    public void setPhotoTime(String photoTime) {
        this.mPhotoTime = photoTime;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public String getCompressedSize() {
        return mCompressedSize;
    }

    public void setCompressedSize(String compressedSize) {
        this.mCompressedSize = compressedSize;
    }

}
