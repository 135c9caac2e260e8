/*
 * Maps a paged task-list response: a top-level code, plus a data object holding page number, page
 * size, autoCount, total count, pk and the TaskInfoEntity rows under result. Jackson reads and
 * writes the annotated fields directly, so the JSON keys come from the annotations and not from
 * the accessor names, and null members are dropped when writing.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TaskListEntity {

    @JsonProperty("data")
    private ResponseData mData;

    @JsonProperty("code")
    private String mCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public ResponseData getData() {
        return mData;
    }

    public void setData(ResponseData data) {
        this.mData = data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing TaskListEntity; the int
     * fields and the boolean default to 0 and false when the JSON leaves them out.
     */
    public class ResponseData {

        @JsonProperty("pk")
        private String mPk;

        @JsonProperty("pageNo")
        private int mPageNo;

        @JsonProperty("pageSize")
        private int mPageSize;

        @JsonProperty("autoCount")
        private boolean mAutoCount;

        @JsonProperty("totalCount")
        private int mTotalCount;

        /**
         * Holds the page rows from the result key and stays null when that key is absent; setTasks
         * keeps the caller's list reference as it is.
         */
        @JsonProperty("result")
        private ArrayList<TaskInfoEntity> mTasks;

        public String getPk() {
            return mPk;
        }

        public void setPk(String pk) {
            this.mPk = pk;
        }

        public int getPageNo() {
            return mPageNo;
        }

        public void setPageNo(int pageNo) {
            this.mPageNo = pageNo;
        }

        public int getPageSize() {
            return mPageSize;
        }

        public void setPageSize(int pageSize) {
            this.mPageSize = pageSize;
        }

        public boolean isAutoCount() {
            return mAutoCount;
        }

        public void setAutoCount(boolean autoCount) {
            this.mAutoCount = autoCount;
        }

        public int getTotalCount() {
            return mTotalCount;
        }

        public void setTotalCount(int totalCount) {
            this.mTotalCount = totalCount;
        }

        public void setTasks(ArrayList<TaskInfoEntity> tasksList) {
            this.mTasks = tasksList;
        }
        
        public ArrayList<TaskInfoEntity> getTasks(){
            return this.mTasks;
        }

    }

}
