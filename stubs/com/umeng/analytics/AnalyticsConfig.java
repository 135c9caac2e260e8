// Stand-in for the Umeng analytics SDK's AnalyticsConfig: the encryption flag only.
package com.umeng.analytics;

public class AnalyticsConfig {
    /**
     * Nothing shown here reads this flag.
     */
    public static boolean sEncrypt;

    private AnalyticsConfig() {
    }
}
