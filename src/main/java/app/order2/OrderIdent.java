/*
 * Identifies an order by three ints: origin, destination and route. Two idents are equal when all
 * three match, and hashCode is built from the same three values, so it agrees with equals. DEFAULT
 * has all three at 0, and isDefault and isEmpty also treat null as default. An ident can be read
 * from JSON with keys id_o, id_d and id, where missing keys stay 0, and written back with toJson.
 * It can also go to and from the "a:b:c" text form.
 */
package app.order2;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class OrderIdent {
    public static final OrderIdent DEFAULT = new OrderIdent();
    public int originId,
            destinationId,
            routeId;

    public OrderIdent() {
        this(0, 0, 0);
    }

    public OrderIdent(int originId, int destinationId, int routeId) {
        this.originId = originId;
        this.destinationId = destinationId;
        this.routeId = routeId;
    }

    public static boolean isDefault(OrderIdent ident) {
        return ident == null || ident.sameAs(OrderIdent.DEFAULT);
    }

    /**
     * Refers to the same object as DEFAULT.
     */
    public static final OrderIdent NONE = DEFAULT;

    public static boolean isEmpty(OrderIdent ident) {
        return isDefault(ident);
    }

    // Parses the "origin:destination:route" form produced by toString()
    public static OrderIdent parse(String value) {
        // "1:2:3" gives origin 1, destination 2 and route 3. A blank value or a part count other
        // than three, such as "1:2", gives a fresh copy of DEFAULT. A non-numeric part throws
        // NumberFormatException.
        if (!StringUtils.isBlank(value)) {
            String[] v = value.split(":");
            if (v.length == 3) {
                return new OrderIdent(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
            }
        }
        return OrderIdent.DEFAULT.clone();
    }

    public static OrderIdent fromJson(JSONObject json) throws JSONException {
        OrderIdent ident = new OrderIdent();

        if (json.has("id_o")) {
            ident.originId = json.getInt("id_o");
        }
        if (json.has("id_d")) {
            ident.destinationId = json.getInt("id_d");
        }

        if (json.has("id")) {
            ident.routeId = json.getInt("id");
        }

        return ident;
    }

    @Override
    protected OrderIdent clone() {
        return new OrderIdent(originId, destinationId, routeId);
    }

    /**
     * value must be non-null or this throws NullPointerException; equals avoids that through its
     * instanceof check.
     */
    public boolean sameAs(OrderIdent value) {
        return value.destinationId == destinationId
                && value.originId == originId
                && value.routeId == routeId;
    }

    public boolean isSame(OrderIdent value) {
        return sameAs(value);
    }

    public boolean matches(OrderIdent value) {
        return sameAs(value);
    }

    @Override
    public boolean equals(Object value) {
        return value instanceof OrderIdent && ((OrderIdent) value).sameAs(this);
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id_o", originId);
        json.put("id_d", destinationId);
        json.put("id", routeId);

        return json;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal idents give equal hashes.
        return String.format("%d_%d_%d", originId, destinationId, routeId)
                .hashCode();
    }

    @Override
    public String toString() {
        return String.format("%d:%d:%d", originId, destinationId, routeId);
    }
}
