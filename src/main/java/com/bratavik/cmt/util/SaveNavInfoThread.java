/*
 * Runs on its own thread to save a list of NavInfo records through OrmDBUtil, then tells an
 * optional listener that it has finished.
 */
package com.bratavik.cmt.util;

import com.bratavik.cmt.database.NavInfo;
import com.bratavik.cmt.database.OrmDBUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SaveNavInfoThread extends Thread {

    public static final String TAG = "SaveNavInfoThread";

    private List<NavInfo> mData = new ArrayList<NavInfo>();

    private OnSaveFinishedListener mListener;

    private OrmLiteSqliteOpenHelper mOrmHelper;

    public SaveNavInfoThread(OrmLiteSqliteOpenHelper helper, List<NavInfo> data,
            OnSaveFinishedListener l) {

        mData = data;
        mOrmHelper = helper;
        mListener = l;
    }

    @Override
    public void run() {

        try {

            // A SQLException is only logged; it does not stop the listener call below.
            OrmDBUtil.saveNavInfoList(mOrmHelper, mData);
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch exception in run", e);
        }
        
        // The listener is called on this worker thread, and it is called even after a failed save,
        // so it signals completion, not success.
        if(mListener != null){
            
            mListener.onSaveFinished();
        }
    }

    public interface OnSaveFinishedListener {

        void onSaveFinished();
    }
}
