/*
 * A process-wide registry, reached through a lazily made singleton, that maps each fragment's
 * generateId to the fragment. Registering under an id that is already taken replaces the old
 * entry. Unregistering removes the entry only if that id still maps to the same instance, so a
 * stale fragment cannot remove the one that replaced it.
 */
package com.bratavik.cmt.control;

import com.bratavik.cmt.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 按Fragment的id登记结果监听，并把结果通知给指定id的Fragment */
public class FragmentsController {

    private static FragmentsController sInstance;

    private final Map<Long, BaseFragment> mListeners = new LinkedHashMap<Long, BaseFragment>();

    public static synchronized FragmentsController getInstance() {
        if (sInstance == null) {
            sInstance = new FragmentsController();
        }
        return sInstance;
    }

    public synchronized void registerResultListener(BaseFragment fragment) {
        mListeners.put(fragment.generateId(), fragment);
    }

    public synchronized void unregisterResultListener(BaseFragment fragment) {
        if (mListeners.get(fragment.generateId()) == fragment) {
            mListeners.remove(fragment.generateId());
        }
    }

    /** 通知给定id的Fragment；未给id时通知全部 */
    public void notifyResult(Result result, long... ids) {
        List<BaseFragment> targets = new ArrayList<BaseFragment>();
        // Targets are collected under the lock and notified after it is released, so callbacks run
        // without holding it. Ids with no registered fragment are skipped.
        synchronized (this) {
            if (ids == null || ids.length == 0) {
                targets.addAll(mListeners.values());
            } else {
                for (long id : ids) {
                    BaseFragment fragment = mListeners.get(id);
                    if (fragment != null) {
                        targets.add(fragment);
                    }
                }
            }
        }
        for (BaseFragment fragment : targets) {
            fragment.notifyResult(result);
        }
    }
}
