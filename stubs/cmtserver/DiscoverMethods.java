// Stands in for the app's remote server: discover modules, quick navigation and the task map.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Methods the app calls for discover modules, quick navigation and the task map. */
public final class DiscoverMethods {

    private DiscoverMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        methods.put("zpt.mobileservice.appmoduleconfig", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> module : r.state().area(DiscoverState.class).modules(r.user().orgroot)) {
                    Map<String, Object> copy = new LinkedHashMap<String, Object>(module);
                    String address = (String) copy.get("maddress");
                    if (address != null && address.startsWith("/")) {
                        copy.put("maddress", r.server().url() + address);
                    }
                    configs.add(copy);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("configs", configs);
                return Reply.ok(data);
            }
        }));
        methods.put("zpt.mobileservice.navigationList", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                if (!"list".equals(r.str("type"))) {
                    return Reply.fail(1, "unknown type " + r.str("type"));
                }
                return Reply.ok(r.state().area(DiscoverState.class).navPoints(r.str("orgcode")));
            }
        }));
        methods.put("mission.logistic.shortpath", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                return Reply.ok(shortPath(r.json().get("citylist")));
            }
        }));
    }

    /** A small page for the module, nearby and standard-line pages; it greets the user through the bridge "native". */
    static void putPages(CmtServer server) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>CMT</title></head><body>"
                + "<p id=\"user\"></p><script>if (window.native) {"
                + "var user = JSON.parse(window.native.getUserInfo() || '{}');"
                + "document.getElementById('user').textContent = user.name || '';"
                + "}</script></body></html>";
        for (String path : new String[] {"/cmt-new/fuel.html", "/cmt-new/perimeter.html",
                "/dangerous-cargo/mobile/index.html"}) {
            server.putFile(path, page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /**
     * The tasks of the points sent, in the order of a nearest-neighbour tour from the first point
     * (the driver). Distance and time orders (type 0 and 1) both use the straight distance, since
     * a constant speed gives the same order.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> shortPath(Object cityList) {
        if (!(cityList instanceof List) || ((List<?>) cityList).isEmpty()) {
            throw new Reply.Failure(1, "citylist needs the start point and the task points");
        }
        List<Map<String, Object>> left = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) cityList);
        Map<String, Object> at = left.remove(0);
        List<Map<String, Object>> order = new ArrayList<Map<String, Object>>();
        while (!left.isEmpty()) {
            Map<String, Object> next = left.get(0);
            for (Map<String, Object> point : left) {
                if (distance(at, point) < distance(at, next)) {
                    next = point;
                }
            }
            left.remove(next);
            Map<String, Object> task = new LinkedHashMap<String, Object>();
            task.put("taskid", next.get("taskid"));
            order.add(task);
            at = next;
        }
        return order;
    }

    /** Great-circle distance in metres. */
    private static double distance(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(((Number) a.get("lat")).doubleValue());
        double lat2 = Math.toRadians(((Number) b.get("lat")).doubleValue());
        double dLng = Math.toRadians(((Number) b.get("lng")).doubleValue() - ((Number) a.get("lng")).doubleValue());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
