// Stands in for the app's remote server: the data of discover modules and quick navigation points.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service modules per org root (appmoduleconfig) and navigation points per org code
 * (navigationList), seeded here. A module address that starts with "/" is a page of this server.
 * Tests change it through the public methods.
 */
public class DiscoverState {

    private final Map<String, List<Map<String, Object>>> mModules = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> mNavPoints = new LinkedHashMap<String, List<Map<String, Object>>>();

    public DiscoverState() {
        addModule("ORG001", "m1", "油耗查询", "/cmt-new/fuel.html", "查询本月油耗", "fuelQuery");
        addModule("ORG001", "m2", "周边", "http://service.example/cmt-new/perimeter.html", "附近的加油站与停车场", null);
        addModule("ORG001", "m3", "分享给好友", "http://service.example/cmt-new/to-share.html", "邀请好友使用", null);
        addNavPoint("ORG001-BJ01", "N001", "北京分拨中心", "北京市大兴区物流园路1号", "39.7400", "116.3300");
        addNavPoint("ORG001-BJ01", "N002", "天津中转场", "天津市西青区中转路8号", "39.1200", "117.1000");
        addNavPoint("ORG001-BJ01", "N003", "廊坊仓库", "河北省廊坊市广阳区仓储街3号", "39.5200", "116.7000");
    }

    /** A type-0 module of an org root; returns its live map. */
    public synchronized Map<String, Object> addModule(String orgroot, String id, String name, String address,
            String describe, String pushTitle) {
        Map<String, Object> module = new LinkedHashMap<String, Object>();
        module.put("id", id);
        module.put("mtype", 0);
        module.put("iconurl", "");
        module.put("iconthuurl", "");
        module.put("mname", name);
        module.put("maddress", address);
        module.put("mdescribe", describe);
        module.put("projectorgroot", orgroot);
        module.put("pushtitle", pushTitle);
        module.put("project", 0);
        listOf(mModules, orgroot).add(module);
        return module;
    }

    public synchronized List<Map<String, Object>> modules(String orgroot) {
        return listOf(mModules, orgroot);
    }

    public synchronized Map<String, Object> addNavPoint(String orgcode, String code, String name, String address,
            String lat, String lng) {
        Map<String, Object> point = new LinkedHashMap<String, Object>();
        point.put("code", code);
        point.put("name", name);
        point.put("address", address);
        point.put("lat", lat);
        point.put("lng", lng);
        point.put("orgcode", orgcode);
        listOf(mNavPoints, orgcode).add(point);
        return point;
    }

    public synchronized List<Map<String, Object>> navPoints(String orgcode) {
        return listOf(mNavPoints, orgcode);
    }

    private static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> all, String key) {
        List<Map<String, Object>> list = all.get(key);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            all.put(key, list);
        }
        return list;
    }
}
