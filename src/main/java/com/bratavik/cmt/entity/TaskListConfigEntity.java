/*
 * Holds one task-list column setting read from JSON (field, alias, ordernum) and turns it into the
 * database TaskListConfig through toDao. Jackson binds only the annotated fields, because getter
 * and setter detection is turned off, and leaves null strings out when writing.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.TaskListConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TaskListConfigEntity {

    @JsonProperty("field")
    private String mField;

    @JsonProperty("alias")
    private String mAlias;

    @JsonProperty("ordernum")
    private int mOrderNo;

    public String getField() {
        return mField;
    }

    public void setField(String field) {
        this.mField = field;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public int getOrderNo() {
        return mOrderNo;
    }

    public void setOrderNo(int orderNo) {
        this.mOrderNo = orderNo;
    }

    /**
     * Builds a fresh TaskListConfig on each call and copies all three values into it, so later
     * setter calls on this entity do not reach a copy already returned.
     */
    public TaskListConfig toDao() {
        final TaskListConfig entity = new TaskListConfig();
        entity.setField(mField);
        entity.setAlias(mAlias);
        entity.setOrderNo(mOrderNo);
        return entity;
    }

}
