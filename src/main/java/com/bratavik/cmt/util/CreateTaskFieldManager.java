/*
 * Holds one list of create-task field definitions and filters it by module type for the parts of
 * the create screen, each getter returning a new list in the original order. It also builds a
 * fixed default set of fields from string resources.
 */
package com.bratavik.cmt.util;

import android.content.Context;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreateTaskField;

import java.util.ArrayList;

/**
 * 创建任务可定义的字段管理类
 *
 */
public class CreateTaskFieldManager {

    private ArrayList<CreateTaskField> mFields = new ArrayList<CreateTaskField>();

    /**
     * A null list keeps the empty default; a non-null list is kept by reference, not copied.
     */
    public CreateTaskFieldManager(ArrayList<CreateTaskField> fields) {
        if (fields != null) {
            mFields = fields;
        }
    }

    public ArrayList<CreateTaskField> getFieldsByModule(int moduleType) {
        ArrayList<CreateTaskField> fields = new ArrayList<CreateTaskField>();
        for (CreateTaskField f : mFields) {
            if (moduleType == f.getModuleType()) {
                fields.add(f);
            }
        }
        return fields;
    }

    public ArrayList<CreateTaskField> getNumFields() {
        return getFieldsByModule(CreateTaskField.MODULE_TYPE_NUM);
    }

    public ArrayList<CreateTaskField> getDateFields() {
        return getFieldsByModule(CreateTaskField.MODULE_TYPE_DATE);
    }

    public ArrayList<CreateTaskField> getSiteFields() {
        return getFieldsByModule(CreateTaskField.MODULE_TYPE_SITE);
    }

    public ArrayList<CreateTaskField> getReceiverFields() {
        return getFieldsByModule(CreateTaskField.MODULE_TYPE_RECEIVER);
    }

    public ArrayList<CreateTaskField> getSenderFields() {
        return getFieldsByModule(CreateTaskField.MODULE_TYPE_SENDER);
    }

    public ArrayList<CreateTaskField> getDrylineFields() {
        return getFieldsByModule(CreateTaskField.MODULE_TYPE_DRYLINE);
    }

    /**
     * The loop does not stop at a match, so the last point field wins; null when there is none.
     */
    public CreateTaskField getPointCreateField() {
        CreateTaskField result = null;
        for (CreateTaskField f : mFields) {
            if (CreateTaskField.MODULE_TYPE_POINT == f.getModuleType()) {
                result = f;
            }
        }
        return result;
    }

    /**
     * Builds five fields: one number, two site and two date fields; their "char" and "timestamp"
     * types make CreateViewFactory build CharView and DateView for them.
     */
    public static ArrayList<CreateTaskField> getOpenVersionFields(Context context) {
        ArrayList<CreateTaskField> fields = new ArrayList<CreateTaskField>();
        fields.add(new CreateTaskField("ordernumber", context.getString(R.string.order_num),
                "char", CreateTaskField.MODULE_TYPE_NUM));
        fields.add(new CreateTaskField("startpoint", context.getString(R.string.start_site),
                "char", CreateTaskField.MODULE_TYPE_SITE));
        fields.add(new CreateTaskField("endpoint", context.getString(R.string.end_site),
                "char", CreateTaskField.MODULE_TYPE_SITE));
        fields.add(new CreateTaskField("starttime", context.getString(R.string.plan_start_time),
                "timestamp", CreateTaskField.MODULE_TYPE_DATE));
        fields.add(new CreateTaskField("endtime", context.getString(R.string.plan_end_time),
                "timestamp", CreateTaskField.MODULE_TYPE_DATE));
        return fields;
    }

}
