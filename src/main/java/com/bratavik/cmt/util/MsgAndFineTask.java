/*
 * Parses a JSON server response off the UI thread, stores its records in the local ORMLite
 * database for the current user, then notifies a listener on the UI thread. The response string is
 * the first execute argument, and doInBackground uses mType to route it to the message path or the
 * fine path. The fine path merges two sublists into one date-sorted list and replaces stored fines
 * only when that list is non-empty. The message path sorts records newest first and saves the
 * newest time plus one second as a preference. It then inserts every record in one batch.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratavik.cmt.database.FineInfo;
import com.bratavik.cmt.database.MessageInfo;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.FineActionEntity;
import com.bratavik.cmt.entity.FineDataEntity;
import com.bratavik.cmt.entity.FineResponseEntity;
import com.bratavik.cmt.entity.FineTimeEntity;
import com.bratavik.cmt.entity.MsgDataEntity;
import com.bratavik.cmt.entity.MsgResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MsgAndFineTask extends AsyncTask<String, Void, Void> {
    /**
     * Added to the newest message time in saveEndTime, so the stored value is 1000 ms later than
     * the latest record.
     */
    private static final int ONE_SECOND = 1000;
    private static final String TAG = "ParseDataTask";
    public static final int TYPE_MSG = 1;
    public static final int TYPE_FINE = 2;

    private OrmLiteSqliteOpenHelper mOrmDBHelper;
    private OnPostExecuteListener mListener;
    private Context mContext;
    /**
     * TYPE_MSG selects the message path; any other value, including TYPE_FINE, selects the fine
     * path.
     */
    private int mType;

    public MsgAndFineTask(OrmLiteSqliteOpenHelper helper, OnPostExecuteListener listener, Context context, int type) {
        this.mOrmDBHelper = helper;
        this.mListener = listener;
        this.mContext = context;
        mType = type;
    }

    public interface OnPostExecuteListener {
        void onPostExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first parameter is read, and an empty or null string ends the task without
        // touching the database.
        String response = params[0];
        if (!TextUtils.isEmpty(response)) {
            UserInfoEntity info = EntityManager.getUser(mContext);
            // With no stored user nothing is saved, since each saved row is stamped with the
            // user's id.
            if (info != null) {
                final String userId = info.getUserId();
                if (mType == TYPE_MSG) {
                    saveMsgList(userId, response);
                } else {
                    saveFineList(userId, response);
                }
            }
        }
        return null;
    }

    private void saveFineList(final String userId, String response) {
        FineResponseEntity responseEntity;
        FineDataEntity listEntity = null;
        try {
            responseEntity = JsonUtils.parse(response, FineResponseEntity.class);
            // A non-zero code or missing data leaves listEntity null, so nothing is cleared or
            // saved.
            if (responseEntity != null && responseEntity.getCode() == 0 && responseEntity.getData() != null) {
                listEntity = responseEntity.getData();
            }
            if (listEntity != null) {
                final List<FineInfo> list = getSortFine(listEntity);
                // Existing fines are removed only when new ones arrived; an empty result keeps the
                // old rows, and the batch below then saves nothing.
                if (list.size() > 0) {
                    OrmDBUtil.clearUserFineInfo(mOrmDBHelper);
                }
                // All inserts run inside one batchOperations call, with the user id set on each
                // row just before it is saved.
                OrmDBUtil.batchOperations(mOrmDBHelper, FineInfo.class, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (FineInfo fine : list) {
                            fine.setUserId(userId);
                            OrmDBUtil.saveFineInfo(mOrmDBHelper, fine);
                        }
                        return null;
                    }
                });

            }
        } catch (JsonParseException e) {
            // The parse catches must stay ahead of IOException, which they extend in Jackson 1;
            // each failure is only logged, so the listener still fires afterwards.
            LogUtils.e(TAG, "get JsonParseException when parseResponseData", e);
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "get JsonMappingException when parseResponseData", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "get IOException when parseResponseData", e);
        } catch (SQLException e) {
            LogUtils.e(TAG, "get SQLException when parseResponseData", e);
        }
    }

    /**
     * Converts each entry of both sublists to a FineInfo and sorts the result newest first; null
     * or empty sublists add nothing, so the result may be empty but is never null.
     */
    private static List<FineInfo> getSortFine(FineDataEntity data) {
        List<FineInfo> list = new ArrayList<FineInfo>();
        FineInfo fine;
        if (data.getXwList() != null && data.getXwList().size() > 0) {
            for (FineActionEntity xw : data.getXwList()) {
                fine = xw.toFineInfo();
                list.add(fine);
            }
        }
        if (data.getSxList() != null && data.getSxList().size() > 0) {
            for (FineTimeEntity sx : data.getSxList()) {
                fine = sx.toFineInfo();
                list.add(fine);
            }
        }

        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Date a = ((FineInfo) lhs).getDate();
                Date b = ((FineInfo) rhs).getDate();
                // Descending by time: entries at 10:00 and 11:00 compare so that 11:00 comes
                // first, and equal times return 0.
                return a.getTime() > b.getTime() ? -1 : (a.getTime() < b.getTime() ? 1 : 0);
            }
        });
        return list;
    }

    private void saveMsgList(final String userId, String response) {
        MsgResponseEntity responseEntity;
        List<MsgDataEntity> list = null;
        try {
            responseEntity = JsonUtils.parse(response, MsgResponseEntity.class);
            if (responseEntity != null && responseEntity.getCode() == 0 && responseEntity.getDataList() != null) {
                // Called before saving; it sorts the response's list in place, so rows are then
                // inserted newest first.
                saveEndTime(responseEntity.getDataList());
                list = responseEntity.getDataList();
            }
            if (list != null) {
                final List<MsgDataEntity> oprationList = list;
                OrmDBUtil.batchOperations(mOrmDBHelper, MessageInfo.class, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (MsgDataEntity entity : oprationList) {
                            MessageInfo msgInfo = entity.toMessageInfo();
                            msgInfo.setUserId(userId);
                            OrmDBUtil.saveMessageInfo(mOrmDBHelper, msgInfo);
                        }
                        return null;
                    }
                });

            }
        } catch (JsonParseException e) {
            LogUtils.e(TAG, "get JsonParseException when parseResponseData", e);
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "get JsonMappingException when parseResponseData", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "get IOException when parseResponseData", e);
        }
    }

    /**
     * Sorts the list newest first, then stores the first record's creation time plus ONE_SECOND,
     * formatted with SDF_ALL, under key message_end_time_id in the message_end_time preferences.
     */
    private void saveEndTime(List<MsgDataEntity> list) {
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Date a = ((MsgDataEntity) lhs).getDate();
                Date b = ((MsgDataEntity) rhs).getDate();
                return a.getTime() > b.getTime() ? -1 : (a.getTime() < b.getTime() ? 1 : 0);
            }
        });
        if (list != null && !list.isEmpty()) {
            String time = list.get(0).getCreateTime();
            long longTime = TimeUtils.str2Long(time);
            // If the newest record's creation time parses to t ms, the stored string is the time t
            // + 1000 ms.
            time = TimeUtils.getTime(TimeUtils.SDF_ALL, longTime + MsgAndFineTask.ONE_SECOND);
            PrefUtils.setStringPreferences(mContext, "message_end_time",
                    "message_end_time_id", time);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground returns; mListener must be non-null or this
        // throws.
        mListener.onPostExecute();
    }
}
