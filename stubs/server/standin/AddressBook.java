package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in taxi server (TaxiServer): the geocoders' address table (addresses.json),
 * searched for real by text (every query word must start a word of the address) and by the
 * nearest point, and written in the reply formats of the geocoders the app calls. The catalogue
 * searches keep to the region asked for, by the region table the app ships (catalog_regions.json).
 */
final class AddressBook {

    static final class Entry {
        final int id;
        final String name;
        final String fullName;
        final String type;
        final double lat;
        final double lon;

        Entry(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            fullName = json.getString("fullname");
            type = json.getString("type");
            lat = json.getDouble("lat");
            lon = json.getDouble("lon");
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final JSONArray regions;

    AddressBook(JSONArray table) throws IOException, JSONException {
        for (int i = 0; i < table.length(); i++) {
            entries.add(new Entry(table.getJSONObject(i)));
        }
        regions = new JSONArray(new String(Files.readAllBytes(appFile("src/main/res/raw/catalog_regions.json")), StandardCharsets.UTF_8));
    }

    /** A file of the app, found from the working directory upwards. */
    private static Path appFile(String name) throws IOException {
        for (Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.exists(dir.resolve(name))) {
                return dir.resolve(name);
            }
        }
        throw new IOException("app file not found: " + name);
    }

    /** Whether the entry lies in the area of the catalogue region with this id (false: no such region). */
    private boolean inRegion(Entry e, String regionId) {
        for (int i = 0; i < regions.length(); i++) {
            JSONObject r = regions.optJSONObject(i);
            if (r.optString("id").equals(regionId)) {
                return e.lat >= r.optDouble("south") && e.lat <= r.optDouble("north")
                        && e.lon >= r.optDouble("west") && e.lon <= r.optDouble("east");
            }
        }
        return false;
    }

    /** Distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String[] words(String text) {
        String plain = text.toLowerCase(Locale.ROOT).replace('ё', 'е').replaceAll("[^\\p{L}\\p{Nd}]+", " ").trim();
        return plain.isEmpty() ? new String[0] : plain.split(" ");
    }

    /**
     * Entries whose words start with every word of the query; those whose short name starts with
     * the query come first, then the nearest to the centre (when given), at most limit.
     */
    List<Entry> search(String query, final double[] center, int limit) {
        return search(query, center, limit, null);
    }

    /** As search, only entries of the catalogue region with this id (null: any place). */
    List<Entry> search(String query, final double[] center, int limit, String regionId) {
        final String[] wanted = words(query == null ? "" : query);
        final String head = String.join(" ", wanted);
        List<Entry> found = new ArrayList<>();
        if (wanted.length == 0) {
            return found;
        }
        for (Entry e : entries) {
            String[] have = words(e.name + " " + e.fullName);
            boolean all = true;
            for (String w : wanted) {
                boolean any = false;
                for (String h : have) {
                    any |= h.startsWith(w);
                }
                all &= any;
            }
            if (all && (regionId == null || inRegion(e, regionId))) {
                found.add(e);
            }
        }
        found.sort(Comparator.<Entry>comparingInt(e -> String.join(" ", words(e.name)).startsWith(head) ? 0 : 1)
                .thenComparingDouble(e -> center == null ? 0 : distance(center[0], center[1], e.lat, e.lon)));
        return found.subList(0, Math.min(limit, found.size()));
    }

    /** The entry with this name or full name, or null. */
    Entry find(String text) {
        for (Entry e : entries) {
            if (e.fullName.equalsIgnoreCase(text.trim()) || e.name.equalsIgnoreCase(text.trim())) {
                return e;
            }
        }
        return null;
    }

    /** Entries nearest to the point first, at most limit. */
    List<Entry> nearest(final double lat, final double lon, int limit) {
        List<Entry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingDouble(e -> distance(lat, lon, e.lat, e.lon)));
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    /** "lat,lon" (or "lat lon") as a point, else null. */
    static double[] point(String text, boolean lonFirst) {
        if (text == null || !text.trim().matches("-?\\d+(\\.\\d+)?\\s*[, ~]\\s*-?\\d+(\\.\\d+)?")) {
            return null;
        }
        String[] parts = text.trim().split("\\s*[, ~]\\s*");
        double a = Double.parseDouble(parts[0]);
        double b = Double.parseDouble(parts[1]);
        return lonFirst ? new double[]{b, a} : new double[]{a, b};
    }

    /** The taxi server's own find_address reply. */
    static JSONObject localReply(List<Entry> list) throws JSONException {
        JSONArray addrs = new JSONArray();
        for (Entry e : list) {
            addrs.put(new JSONObject().put("id", e.id).put("name", e.name).put("fullname", e.fullName)
                    .put("type", e.type).put("pos", new JSONObject().put("lat", e.lat).put("lon", e.lon)));
        }
        return new JSONObject().put("data", new JSONObject().put("addrs", addrs));
    }

    /**
     * The geocoder reply (address search and reverse geocoding): position as "lat lon", the order
     * the app's geocoder source reads (it asks with sco=latlong and sets no lon_lat mode).
     */
    static JSONObject geocoderReply(List<Entry> list) throws JSONException {
        JSONArray members = new JSONArray();
        for (Entry e : list) {
            JSONObject meta = new JSONObject().put("GeocoderMetaData",
                    new JSONObject().put("text", e.fullName).put("kind", e.type));
            members.put(new JSONObject().put("GeoObject", new JSONObject().put("name", e.name)
                    .put("metaDataProperty", meta).put("Point", new JSONObject().put("pos", e.lat + " " + e.lon))));
        }
        return new JSONObject().put("response", new JSONObject().put("GeoObjectCollection",
                new JSONObject().put("featureMember", members)));
    }

    /** The suggest reply: [query, [entries]]. */
    static JSONArray suggestReply(String query, List<Entry> list) throws JSONException {
        JSONArray items = new JSONArray();
        for (Entry e : list) {
            items.put(new JSONObject().put("name_short", e.name).put("name", e.fullName).put("kind", e.type)
                    .put("lat", e.lat).put("lon", e.lon));
        }
        return new JSONArray().put(query).put(items);
    }

    /** The catalog replies: geo search (geometry as a WKT point) or the name search. */
    static JSONObject catalogReply(List<Entry> list, boolean geoSearch) throws JSONException {
        JSONArray items = new JSONArray();
        for (Entry e : list) {
            if (geoSearch) {
                String type = e.type.equals("house") ? "building" : e.type.equals("place") ? "poi"
                        : e.type.equals("locality") ? "adm_div.city" : e.type;
                items.put(new JSONObject().put("name", e.name).put("full_name", e.fullName).put("type", type)
                        .put("geometry", new JSONObject().put("selection", "POINT(" + e.lon + " " + e.lat + ")")));
            } else {
                items.put(new JSONObject().put("name", e.name).put("address", e.fullName)
                        .put("lat", String.valueOf(e.lat)).put("lon", String.valueOf(e.lon)));
            }
        }
        return new JSONObject().put("result", geoSearch ? new JSONObject().put("items", items) : items);
    }
}
