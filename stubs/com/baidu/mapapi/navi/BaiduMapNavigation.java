// Stand-in for the Baidu map SDK's BaiduMapNavigation: there is no Baidu map app, so every hand-off throws.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
    private BaiduMapNavigation() {
    }

    public static boolean openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("no Baidu map app");
    }
}
