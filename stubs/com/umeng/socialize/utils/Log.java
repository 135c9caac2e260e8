// Stand-in for the Umeng share SDK's utils.Log: the logging switch only.
package com.umeng.socialize.utils;

public class Log {
    /**
     * Nothing shown here reads this switch.
     */
    public static boolean LOG;

    private Log() {
    }
}
