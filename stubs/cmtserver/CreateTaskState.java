// Stands in for the app's remote server: the task assistant's data (create-form fields, who may create).
package cmtserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The form fields the assistant offers (one of each kind the app renders: char, timestamp, int and the
 * stops) and the users it refuses; created tasks go to TaskState.
 */
public class CreateTaskState {

    private final List<Map<String, Object>> mFields = new ArrayList<Map<String, Object>>();
    private final Set<String> mRefused = new HashSet<String>();

    public CreateTaskState() {
        field("ordernumber", "运单号", "char", 0, 1);
        field("starttime", "计划发车时间", "timestamp", 1, 1);
        field("endtime", "计划到达时间", "timestamp", 1, 1);
        field("startpoint", "起点", "char", 2, 1);
        field("endpoint", "终点", "char", 2, 1);
        field("cargocount", "货物件数", "int", 0, 0);
        field("passsitenames", "途经点", "char", 100, 0);
    }

    private void field(String name, String alias, String type, int moduleType, int required) {
        Map<String, Object> field = new LinkedHashMap<String, Object>();
        field.put("name", name);
        field.put("baseName", name);
        field.put("aliasName", alias);
        field.put("type", type);
        field.put("moduleType", moduleType);
        field.put("isRequired", required);
        field.put("isExtendField", 0);
        mFields.add(field);
    }

    public synchronized List<Map<String, Object>> fields() {
        return new ArrayList<Map<String, Object>>(mFields);
    }

    /** A refused user gets enableCreate false. */
    public synchronized void setRefused(String uid, boolean refused) {
        if (refused) {
            mRefused.add(uid);
        } else {
            mRefused.remove(uid);
        }
    }

    public synchronized boolean mayCreate(String uid) {
        return !mRefused.contains(uid);
    }
}
