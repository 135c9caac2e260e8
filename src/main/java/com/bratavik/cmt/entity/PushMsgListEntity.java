/*
 * A response whose "result" key holds a list of pushed messages, each deserialized as a
 * PushMsgEntity; the list is null when the key is absent.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PushMsgListEntity extends BaseResponse<PushMsgListEntity> {
    @JsonProperty("result")
    private List<PushMsgEntity> mList;

    public List<PushMsgEntity> getList() {
        return mList;
    }

    public void setList(List<PushMsgEntity> list) {
        this.mList = list;
    }
}
