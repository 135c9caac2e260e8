/*
 * Timer task that, on each run, posts to a Handler how many whole seconds remain until a target
 * wall-clock time, or a finish message once that time has passed.
 */
package com.bratavik.cmt.util;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public class CountTask extends TimerTask {

    public static final int HDL_COUNTING = 0;
    public static final int HDL_FINISH = 1;
    
    public static final long COUNTDOWN_TIME = 60 * 1000;
    public static final long INTERVAL_TIME = 1000;
    
    private Handler mHandler;
    private long mTargetTime;
    
    /**
     * The target time stays 0 here, so each run sends HDL_FINISH until setTargetTime is called.
     */
    public CountTask(Handler handler) {
        mHandler = handler;
    }
    
    public CountTask(Handler handler, long targetTime) {
        mHandler = handler;
        mTargetTime = targetTime;
    }
    
    public void setTargetTime(long time) {
        mTargetTime = time;
    }

    @Override
    public void run() {
        long timeRemain = mTargetTime - System.currentTimeMillis();
        if (timeRemain < 0) {
            mHandler.sendEmptyMessage(HDL_FINISH);
        } else {
            Message message = Message.obtain();
            // Milliseconds are rounded up to seconds, e.g. 1500 ms gives 1500/1000 = 1, plus 1 =
            // 2; exactly 0 ms still sends 1, and only a negative value finishes.
            message.arg1 = (int)((timeRemain / 1000) + 1);
            message.what = HDL_COUNTING;
            mHandler.sendMessage(message);
        }
    }
    
}
