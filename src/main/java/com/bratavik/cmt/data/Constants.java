/*
 * Holds app-wide constant values in a final class whose private constructor blocks instantiation,
 * so callers only ever read the static fields.
 */
package com.bratavik.cmt.data;

import java.math.BigDecimal;

/**
 * 全局常量
 */
public final class Constants {

    /**
     * The coordinate the location SDK reports when it has no fix (4.9E-324, the smallest double).
     * It is compared with new BigDecimal(double), which gives exactly this value.
     */
    public static final BigDecimal INVALID_BAIDU_LOCATION_VALUE = new BigDecimal(Double.MIN_VALUE);

    /** WebView 离线缓存目录 */
    public static final String DEFAULT_OFFLINE_CACHE_DIR = "/data/data/com.bratavik.cmt/cache/webviewCache";

    private Constants() {
    }
}
