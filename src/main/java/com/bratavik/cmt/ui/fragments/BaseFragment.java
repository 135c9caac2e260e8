/*
 * Base for fragments that need the hosting activity and an ORM helper and that want results from
 * FragmentsController. It registers with the controller in onCreate and unregisters in onDestroy,
 * and it takes the helper lazily and releases it once on destroy. Subclasses override generateId
 * and notifyResult to take part.
 */
package com.bratavik.cmt.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavik.cmt.control.FragmentsController;
import com.bratavik.cmt.control.Result;
import com.bratavik.cmt.database.OrmDBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/** Fragment基类：持有所属Activity与数据库助手，并在FragmentsController中登记以接收结果通知 */
public class BaseFragment extends Fragment {

    protected Activity mAct;

    protected OrmDBHelper mOrmDBHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = getActivity();
        // Fetched eagerly here too, so subclasses can read mOrmDBHelper directly after onCreate.
        getOrmDBHelper();
        FragmentsController.getInstance().registerResultListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentsController.getInstance().unregisterResultListener(this);
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }
    }

    protected OrmDBHelper getOrmDBHelper() {
        // This returns null while the fragment is not attached, and a later call tries again.
        if (mOrmDBHelper == null && getActivity() != null) {
            mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }

    /** 用于在FragmentsController中区分Fragment的id，子类覆写 */
    public long generateId() {
        // The default id is the object's hash code, so it is not stable across recreation.
        return hashCode();
    }

    /** 接收FragmentsController分发的结果，子类按需覆写 */
    public void notifyResult(Result result) {
    }
}
