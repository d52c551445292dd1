/*
 * Callback interface that receives each new location as a GeoPoint2.
 */
package app.location;

import app.geo.GeoPoint2;

public interface LocationListener2 {
    void onLocationChanged(GeoPoint2 point);
}
