package address;

/**
 * The region a point lies in: name is the region id of the online address catalogue, address its
 * readable name.
 */
public class AddressInfo {

    public String name;
    public String address;

    public AddressInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
