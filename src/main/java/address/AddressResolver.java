package address;

import android.content.Context;

/**
 * Stand-in for the region table of the online address catalogue, which the app does not ship:
 * it knows no region, so find gives null and online address search stays off.
 */
public final class AddressResolver {

    private AddressResolver() {
    }

    public static void init(Context context) {
    }

    public static AddressInfo find(double latitude, double longitude) {
        return null;
    }
}
