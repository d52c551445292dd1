package address;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import app.R;
import app.logging.Logger;

/**
 * The region table of the online address catalogue (res/raw/catalog_regions.json): each region
 * with its catalogue region id, its readable name and its area, a lat/lon rectangle
 * (south, west, north, east).
 */
public final class AddressResolver {

    private static JSONArray regions;

    private AddressResolver() {
    }

    /** Loads the table once. */
    public static void init(Context context) {
        if (regions != null) {
            return;
        }
        try (InputStream in = context.getResources().openRawResource(R.raw.catalog_regions)) {
            regions = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /** The region whose area holds the point, or null outside all regions of the table. */
    public static AddressInfo find(double latitude, double longitude) {
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            if (latitude >= region.optDouble("south") && latitude <= region.optDouble("north")
                    && longitude >= region.optDouble("west") && longitude <= region.optDouble("east")) {
                return new AddressInfo(region.optString("id"), region.optString("name"));
            }
        }
        return null;
    }
}
