/*
 * Handles a resend click for one group: it records a click_resend analytics event, reports status
 * 1 to the status listener, reloads the group by id and saves it with status 1. It then calls
 * generateForeignByTaskId with the group's description, and inside one batchOperations call it
 * moves each sub-request with status 5 to 1. Last, the adapter is told to redraw.
 */
package com.bratavik.cmt.interfaces;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.UmengUtils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Handles a resend click for one group by moving it, its task group and its failed sub-requests
 * back to status 1.
 */
public class OnReUploadClickedListener implements View.OnClickListener {
    private static final String TAG = "OnReUploadClickedListener";

    private BaseAdapter mAdapter;

    private OnStatusChangedListener mOnStatusChangedListener;

    private OrmDBHelper mOrmDBHelper;
    /**
     * Key used to reload the group from the database on every click, so each click sees the
     * group's current state.
     */
    private long mGroupId;

    private Context mContext;

    public OnReUploadClickedListener(Context context, BaseAdapter adapter,
            OnStatusChangedListener changeStatus, OrmDBHelper ormDBHelper,
            long groupId) {
        mAdapter = adapter;
        mOnStatusChangedListener = changeStatus;
        mOrmDBHelper = ormDBHelper;
        mGroupId = groupId;
        mContext = context;

    }

    @Override
    public void onClick(View v) {
        // A null context skips only the analytics event; the status changes below still run.
        if (mContext != null) {
            UmengUtils.eventStatistics(mContext, "click_resend");
        }
        // 状态 1：等待上传
        if (mOnStatusChangedListener != null)
            mOnStatusChangedListener.changeStatus(1);

        try {
            // 由于母单的状态发生改变，子单的状态也需要改变
            RequestGroup group = OrmDBUtil.queryRequestGroupBy(mOrmDBHelper,
                    mGroupId);
            group.setStatus(1);
            OrmDBUtil.updateRequestGroup(mOrmDBHelper, group);
            // The task's upload group goes back to waiting too, as when a group is saved, so the
            // upload service takes it up again.
            OrmDBUtil.generateForeignByTaskId(mOrmDBHelper, group.getDescription());

            // 更新子单数据值
            final Iterator<RequestEntity> iterator = group.mSubTasks
                    .iterator();
            // The loop runs inside the Callable given to batchOperations, so every sub-request
            // update goes through that single call.
            OrmDBUtil.batchOperations(mOrmDBHelper, RequestEntity.class,
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            while (iterator.hasNext()) {
                                RequestEntity entity = iterator.next();
                                // 状态 5 的请求实体改为等待状态，重新上传
                                if (entity.getStatus() == 5) {
                                    entity.setStatus(1);
                                    OrmDBUtil.updateRequest(mOrmDBHelper,
                                            entity);
                                }
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            // A SQLException is only logged; execution continues to the adapter refresh, which
            // redraws from whatever was saved before the failure.
            LogUtils.e(TAG, "catch SQLException", e);
        }
        // Runs after the try block, so the list redraws after a click even when a SQLException
        // stopped the database updates partway.
        mAdapter.notifyDataSetChanged();
    }

}
