/*
 * Adds a typed "data" payload to ResultEntity; each subclass picks T, and some pick their own type
 * for a nested payload.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public abstract class BaseResponse<T> extends ResultEntity {

    @JsonProperty("data")
    private T mData;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        this.mData = data;
    }

}
