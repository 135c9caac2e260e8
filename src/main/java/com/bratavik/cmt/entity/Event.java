/*
 * Maps one row of the report_events table through ORMLite: ids, code, name, description,
 * coordinates, address, reporter, a millisecond timestamp, a read flag and an instruction. Each
 * event links to a TaskInfo row through the taskid column. Its EventPhoto rows point back at it
 * through their eventId column. ORMLite reads and writes the annotated fields directly, so the
 * getters and setters serve application code only.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.TaskInfo;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "report_events")
public class Event {

    /**
     * Date pattern with a 24-hour HH field; nothing in this class uses it.
     */
    public static final String TIME_STAMP_PARSE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each constant must match a name given in an annotation. The tableName, "taskCode" and
     * "photos" are written there as literals rather than as these constants, so renaming one needs
     * both edits.
     */
    public static final String TABLE_NAME = "report_events";
    public static final String COLUMN_EVENT_ID = "eventId";
    public static final String COLUMN_TIME = "timeStamp";
    public static final String COLUMN_PHOTOS = "photos";
    public static final String COLUMN_TASK_CODE = "taskCode";

    /**
     * The database assigns this on insert and ORMLite writes it back into the field; it stays 0 on
     * a new Event until then.
     */
    @DatabaseField(columnName = "id", generatedId = true, unique = true)
    private long mId;

    @DatabaseField(columnName = COLUMN_EVENT_ID)
    private String mEventId;

    @DatabaseField(columnName = "code")
    private String mCode;

    @DatabaseField(columnName = "taskCode")
    private String mTaskCode;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "desc")
    private String mDesc;

    @DatabaseField(columnName = "lat")
    private double mLat;

    @DatabaseField(columnName = "lng")
    private double mLng;

    @DatabaseField(columnName = "address")
    private String mAddress;

    @DatabaseField(columnName = "reportMan")
    private String mReportMan;

    /**
     * getDate() reads this as milliseconds since the epoch, so setEventTime must be given
     * milliseconds.
     */
    @DatabaseField(columnName = COLUMN_TIME)
    private long mTimestamp;

    @DatabaseField(columnName = "hasRead")
    private boolean mHasRead;

    @DatabaseField(columnName = "instruction")
    private String mInstruction;

    /**
     * Only the TaskInfo's id is stored, in column taskid. With foreignAutoCreate, ORMLite inserts
     * the TaskInfo itself when an Event is created with a TaskInfo whose generated id is unset.
     */
    @DatabaseField(columnName = "taskid", foreign = true, foreignAutoCreate = true)
    public TaskInfo mTaskInfo;

    /**
     * ORMLite fills this lazily from event_photos rows whose eventId equals this event's id. It is
     * null on instances built with new Event().
     */
    @ForeignCollectionField(columnName = "photos")
    public ForeignCollection<EventPhoto> photos;

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        mTaskCode = taskCode;
    }

    public void setName(String _name) {
        mName = _name;
    }

    public String getName() {
        return mName;
    }

    public boolean hasRead() {
        return mHasRead;
    }

    public void setRead(boolean hasRead) {
        mHasRead = hasRead;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getEventId() {
        return mEventId;
    }
    public void setEventId(String _eventId) {
        mEventId = _eventId;
    }

    public String getEventCode() {
        return mCode;
    }

    public void setEventCode(String _code) {
        mCode = _code;
    }

    public String getReportMan() {
        return mReportMan;
    }

    public void setReportMan(String _reportMan) {
        mReportMan = _reportMan;
    }

    public double getEventLat() {
        return mLat;
    }

    public void setEventLat(double _lat) {
        mLat = _lat;
    }

    public double getEventLng() {
        return mLng;
    }

    public void setEventLng(double _lng) {
        mLng = _lng;
    }

    public long getEventTime() {
        return mTimestamp;
    }

    public void setEventTime(long _time) {
        mTimestamp = _time;
    }

    /**
     * Wraps the stored millisecond value; a timestamp of 0 gives the epoch instant.
     */
    public Date getDate() {
        Date time = new Date(mTimestamp);
        return time;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String _desc) {
        mDesc = _desc;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String _address) {
        mAddress = _address;
    }

    public void setInstruction(String _instruction) {
        mInstruction = _instruction;
    }

    public String getInstruction() {
        return mInstruction;
    }
}
