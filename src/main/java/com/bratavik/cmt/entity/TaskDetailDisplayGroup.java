package com.bratavik.cmt.entity;

import java.util.List;

/**
 * Plain holder of a title and its display rows, with no JSON annotations; the list is stored and
 * returned as given, without copying.
 */
public class TaskDetailDisplayGroup {

    private String mTitle;

    private List<TaskDetailsDisplay> mList;

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * @return the list
     */
    public List<TaskDetailsDisplay> getList() {
        return mList;
    }

    /**
     * @param list the list to set
     */
    public void setList(List<TaskDetailsDisplay> list) {
        this.mList = list;
    }

}
