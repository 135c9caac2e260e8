// Stand-in for the Baidu push SDK's PushManager: startWork/stopWork only record whether push is working.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static volatile boolean sWorking;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        // No bind broadcast is sent, so onBind never follows, unlike the SDK.
        sWorking = true;
    }

    public static void stopWork(Context context) {
        sWorking = false;
    }

    /** Stand-in accessor: true between startWork and stopWork. */
    public static boolean isWorking(Context context) {
        return sWorking;
    }
}
