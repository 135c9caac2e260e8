// Stands in for the app's remote server: the event reports it received and the places it names.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Events reported to this server (newest first) and the places reverse geocoding picks from. */
public class EventState {

    /** One reported event: the body the app sent plus its type name, set values and photos. */
    public static class Event {
        public String uid, name, desc;
        public Map<String, Object> body;
        public final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();

        /** As the app's EventGetEntity reads it. */
        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            for (String key : new String[] {"eventid", "eventcode", "eventaddress", "eventtime", "eventinstruction",
                    "eventlat", "eventlng"}) {
                json.put(key, body.get(key));
            }
            json.put("eventname", name);
            json.put("eventdesc", desc);
            json.put("photolist", photos);
            return json;
        }
    }

    /** Named places {name, lat, lng}; an address is the nearest one's name. */
    private static final Object[][] PLACES = {
            {"北京市朝阳区东三环中路", 39.9087, 116.4617},
            {"北京市大兴区京开高速西红门", 39.7912, 116.3270},
            {"天津市西青区京沪高速杨柳青", 39.1386, 117.0131},
            {"河北省廊坊市广阳区京台高速", 39.5237, 116.7036}};

    private final List<Event> mEvents = new ArrayList<Event>();

    public synchronized void add(Event event) {
        mEvents.add(0, event);
    }

    public synchronized Event event(String eventId) {
        for (Event event : mEvents) {
            if (event.body.get("eventid").equals(eventId)) {
                return event;
            }
        }
        return null;
    }

    /** A user's events, newest first. */
    public synchronized List<Event> byUser(String uid) {
        List<Event> found = new ArrayList<Event>();
        for (Event event : mEvents) {
            if (event.uid.equals(uid)) {
                found.add(event);
            }
        }
        return found;
    }

    /** The name of the place nearest to the point. */
    public String address(double lat, double lng) {
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, lat, lng) < distance(nearest, lat, lng)) {
                nearest = place;
            }
        }
        return (String) nearest[0];
    }

    private static double distance(Object[] place, double lat, double lng) {
        double dLat = (Double) place[1] - lat;
        double dLng = (Double) place[2] - lng;
        return dLat * dLat + dLng * dLng;
    }
}
