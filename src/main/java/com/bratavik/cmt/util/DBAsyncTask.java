/*
 * Runs a callback's execute on an AsyncTask worker thread and passes its result to executeFinish
 * on the main thread.
 */
package com.bratavik.cmt.util;

import android.os.AsyncTask;

/**
 * 通用的异步数据库操作
 *
 * @param <T>
 */
public class DBAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private IDBAsync mIDBAsync;

    public DBAsyncTask(IDBAsync async) {
        mIDBAsync = async;
    }

    @Override
    protected T doInBackground(Void... params) {
        // mIDBAsync is held as a raw type, so this cast is unchecked; the callback's result type
        // must match T.
        return (T) mIDBAsync.execute();
    }

    @Override
    protected void onPostExecute(T result) {
        mIDBAsync.executeFinish(result);
    }

    /**
     * 数据库操作的接口
     *
     * @param <H>
     */
    public interface IDBAsync<H> {

        H execute();

        void executeFinish(H result);
    }
}
