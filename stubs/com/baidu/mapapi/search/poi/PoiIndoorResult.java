// Stand-in for the Baidu map SDK's PoiIndoorResult: the stand-in never searches indoor POIs.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
    PoiIndoorResult() {
    }
}
