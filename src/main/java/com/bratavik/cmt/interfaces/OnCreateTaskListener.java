package com.bratavik.cmt.interfaces;

/**
 * 创建任务时获取用户输入的回调
 */
public interface OnCreateTaskListener {

    /**
     * 判断输入是否合法
     */
    public boolean isInputValid();

    /**
     * 获取用户的输入信息
     */
    public String getInputValue();
}
