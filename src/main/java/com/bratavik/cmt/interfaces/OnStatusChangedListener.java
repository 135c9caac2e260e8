/*
 * Callback told of a new status value; a resend click passes 1.
 */
package com.bratavik.cmt.interfaces;

/**
 * 状态改变时回调方法，主要用于修改重传
 */
public interface OnStatusChangedListener {
    public void changeStatus(int id);
}
