// Stands in for the app's remote server: event reports, their photos and my events.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Methods the app calls for event reports, their photos and my events. */
public final class EventMethods {

    /** Events on one page of mission.event.getMyEvent. */
    static final int PAGE_SIZE = 10;

    private EventMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        methods.put("zpt.mobileapi.syncevent", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                Map<String, Object> body = r.json();
                String id = r.str("eventid");
                String code = r.str("eventcode");
                if (id == null || code == null) {
                    return Reply.fail(1, "eventid and eventcode are required");
                }
                EventState events = r.state().area(EventState.class);
                if (events.event(id) != null) {
                    return Reply.ok(null);
                }
                Map<String, Object> config = eventConfig(r, code);
                if (config == null) {
                    return Reply.fail(1, "event type " + code + " is not configured for this org");
                }
                EventState.Event event = new EventState.Event();
                event.uid = r.user().uid;
                event.body = new LinkedHashMap<String, Object>(body);
                event.name = (String) config.get("eventname");
                event.desc = setValues(config, body);
                events.add(event);
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileservice.getaddress", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                double lat;
                double lng;
                try {
                    lat = Double.parseDouble(r.str("lat"));
                    lng = Double.parseDouble(r.str("lng"));
                } catch (RuntimeException e) {
                    return Reply.fail(1, "lat and lng are required");
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("address", r.state().area(EventState.class).address(lat, lng));
                return Reply.ok(data);
            }
        }));
        methods.put("event.mobileapi.uploadphoto", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                byte[] file = r.file("file");
                EventState events = r.state().area(EventState.class);
                EventState.Event event = events.event(r.str("eventid"));
                if (file == null || file.length == 0) {
                    return Reply.fail(1, "no file");
                }
                if (event == null || !event.uid.equals(r.user().uid)) {
                    return Reply.fail(1, "unknown event");
                }
                String path = "/event/photo/" + CmtServer.md5(file) + ".jpg";
                r.server().putFile(path, file);
                Map<String, Object> photo = new LinkedHashMap<String, Object>();
                photo.put("title", event.name);
                photo.put("photourl", r.server().url() + path);
                photo.put("thuphotourl", r.server().url() + path);
                photo.put("phototime", r.str("phototime"));
                event.photos.add(photo);
                return Reply.ok(null);
            }
        }));
        methods.put("mission.event.getMyEvent", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                int pageNo = Math.max(1, r.num("pageNo", 1));
                List<EventState.Event> mine = r.state().area(EventState.class).byUser(r.user().uid);
                List<Object> result = new ArrayList<Object>();
                for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(mine.size(), pageNo * PAGE_SIZE); i++) {
                    result.add(mine.get(i).toJson());
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("pageNo", pageNo);
                data.put("result", result);
                return Reply.ok(data);
            }
        }));
    }

    /** The event type's config in the user's org (any project), or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> eventConfig(Request r, String code) {
        for (Map<String, Object> project : r.state().eventProjects(r.user().orgroot)) {
            for (Map<String, Object> config : (List<Map<String, Object>>) project.get("eventconfig")) {
                if (code.equals(config.get("eventcode"))) {
                    return config;
                }
            }
        }
        return null;
    }

    /** The values the report gives for its type's sets, each with its unit, e.g. "120元 50升". */
    @SuppressWarnings("unchecked")
    private static String setValues(Map<String, Object> config, Map<String, Object> body) {
        StringBuilder desc = new StringBuilder();
        if (config.get("eventsetlist") != null) {
            for (Map<String, Object> set : (List<Map<String, Object>>) config.get("eventsetlist")) {
                Object value = body.get(set.get("key"));
                if (value != null) {
                    desc.append(desc.length() > 0 ? " " : "").append(value)
                            .append(set.get("unit") == null ? "" : set.get("unit"));
                }
            }
        }
        return desc.length() == 0 ? null : desc.toString();
    }
}
