/*
 * Holds one discovery route for ConnectionInitializer: a type code, an address, a label and a
 * secure flag, which for url routes makes the reply be decrypted; the shorter constructor uses an
 * empty label.
 */
package app.connection;

public final class ServerRoute {
    public String address;
    public int type;
    public String label;
    public boolean secure;

    public ServerRoute(int type, String address, boolean secure) {
        this(type, address, "", secure);
    }

    public ServerRoute(int type, String address, String label, boolean secure) {
        this.type = type;
        this.address = address;
        this.label = label;
        this.secure = secure;
    }
}
