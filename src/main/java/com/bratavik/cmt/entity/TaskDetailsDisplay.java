/*
 * Plain label and content holder with no Jackson annotations; both strings stay null until their
 * setters run.
 */
package com.bratavik.cmt.entity;

/**
 * 任务详情中的一行：标签(字段别名)与内容
 */
public class TaskDetailsDisplay {

    private String mLabel;

    private String mContent;

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

}
