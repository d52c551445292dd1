package app.ui.list;

import app.taxi.NameFormat;

/**
 * A favourite address as stored in the local table; dbId is its row id.
 */
public class RecentAddressItem extends Address {

    public int dbId;

    public RecentAddressItem(int dbId, int addressId, String fullName, String shortName, String kind,
                             double latitude, double longitude, NameFormat nameFormat) {
        super(addressId, fullName, shortName, kind, latitude, longitude, nameFormat);
        this.dbId = dbId;
    }
}
