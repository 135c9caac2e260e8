/*
 * Callback through which a Result is passed to the layer above; generateId supplies an id.
 */
package com.bratavik.cmt.interfaces;

import com.bratavik.cmt.control.Result;

/**
 * 用户处理结果回调
 */
public interface OnResultListener {
    /**
     * 通过此方法通知上一层结果
     */
    public void notifyResult(Result result);

    public long generateId();
}
