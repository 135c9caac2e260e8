/*
 * Builds an in-memory index over tasks for substring search. init() joins each task's order
 * number, order code and end point into one string and records two slots per task: its start
 * offset paired with the order code, and its end offset paired with the order number.
 * searchTasks() finds case-insensitive literal matches in that string and maps each match offset,
 * by binary search over the offsets, to a slot, and a slot divided by 2 gives the task.
 * searchAccurateTasks() scans the stored keys instead. init() must run first, because mIndexes and
 * mQRKeys stay null until then.
 */
package com.bratavik.cmt.util;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskSearchTool {

    private StringBuffer mKeyWordString = new StringBuffer();

    private int[] mIndexes;
    private String[] mQRKeys;

    private List<TaskInfo> mTasks = new ArrayList<TaskInfo>();

    public void init(List<TaskInfo> taskInfos) {

        if (null != taskInfos) {
            mKeyWordString.setLength(0);
            mTasks.clear();
            mTasks = new ArrayList<TaskInfo>(taskInfos);
            // Even slots hold a task's start offset; odd slots hold the offset of its last
            // character.
            mIndexes = new int[mTasks.size() * 2];
            mQRKeys = new String[mTasks.size() * 2];
            int index = 0;
            for (int i = 0; i < mTasks.size(); i++) {

                TaskInfo info = mTasks.get(i);
                String searchKey = info.getOrderNum() + " " + info.getOrderCode() + " "
                        + info.getEndPoint() + " ";

                int length = mKeyWordString.length();
                mIndexes[index] = length;
                mQRKeys[index] = info.getOrderCode();
                mKeyWordString.append(searchKey);

                length = mKeyWordString.length();
                index++;
                // For a first segment "a b c " of length 6, slot 0 gets 0 and slot 1 gets 5, and
                // the next task starts at 6.
                mIndexes[index] = length > 0 ? length - 1 : 0;
                mQRKeys[index] = info.getOrderNum();
                index++;
            }

        }

    }

    public List<TaskInfo> searchTasks(String keyWords) {

        List<TaskInfo> searchedTask = new ArrayList<TaskInfo>();
        int[] searchIndex = getSearchIndex(keyWords);

        for (int index : searchIndex) {

            // Slots past the end are dropped; the slot is even, so slot / 2 is the task.
            if (index != -1 && index < mTasks.size() * 2) {
                TaskInfo info = mTasks.get(index / 2);
                // The contains check removes duplicates when one task matches several times, and
                // results keep the task order.
                if (info != null && !searchedTask.contains(info)) {
                    searchedTask.add(info);
                }
            }

        }

        return searchedTask;
    }

    /**
     * 精确查询任务信息，按条形码或运单号匹配
     * 
     * @param keyWords
     *            关键字，
     * @return 任务信息集合
     */
    public List<TaskInfo> searchAccurateTasks(String keyWords) {
    	
        List<TaskInfo> searchedTask = new ArrayList<TaskInfo>();
        for(int i=0; i<mQRKeys.length;i++){
        	String key = mQRKeys[i];
        	// Slot i belongs to task i / 2, so both order codes and order numbers are checked; the
        	// keyword must also appear in what Utility.getOrderNums returns for the key.
        	if(key != null && key.contains(keyWords)){
        		if(Utility.getOrderNums(key).contains(keyWords)){
        			
        			TaskInfo taskInfo = mTasks.get(i / 2);
        			if(taskInfo != null && !searchedTask.contains(taskInfo)){
        				searchedTask.add(taskInfo);
        			}
        		}
        	}
        }

        return searchedTask;
    }
    

    public List<TaskInfo> searchTaskByTime(long timeMilsec, OrmLiteSqliteOpenHelper helper)
            throws SQLException {

        // This queries the database and does not use the in-memory index.
        return OrmDBUtil.queryTaskInfoByTaskTime(helper, timeMilsec);
    }

    private int[] getSearchIndex(String keyWords) {

        // LITERAL makes regex symbols in the keyword plain text.
        Pattern pattern = Pattern.compile(keyWords, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mKeyWordString.toString());
        ArrayList<Integer> searchResult = new ArrayList<Integer>();
        while (matcher.find()) {
            searchResult.add(matcher.start());
        }

        int[] searchIndexes = new int[searchResult.size()];
        for (int i = 0; i < searchIndexes.length; i++) {

            int findIndex = findIndex(searchResult.get(i));
            // Rounding down to an even slot turns any offset inside a task's segment into that
            // task's first slot.
            searchIndexes[i] = (findIndex / 2) * 2;
        }

        return searchIndexes;
    }

    /**
     * An exact offset returns its slot; otherwise the last slot probed is returned. With offsets
     * [0,5,6,11], a match at 3 probes slots 1 and 0 and returns 0 (task 0). A match at 8 probes 1,
     * 2 and 3 and returns 3, which rounds to slot 2 (task 1).
     */
    private int findIndex(int charAt) {

        int low = 0;
        int high = mIndexes.length - 1;
        int mid = -1;
        while (low <= high) {
            mid = (low + high) >>> 1;
            int midVal = mIndexes[mid];

            if (midVal < charAt)
                low = mid + 1;
            else if (midVal > charAt)
                high = mid - 1;
            else
                return mid; // key found
        }
        return mid;
    }
}
