/*
 * Holds the orders from a reply, each converted by Order2.fromJsonOrNull, and lets callers pick
 * the ones whose identifiers they do not already have. fromObject accepts an HttpRequest body, an
 * existing OrderList, or a raw JSON String.
 */
package api.response;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequest;
import app.order2.Order;
import app.order2.Order2;

public class OrderList extends JsonAnswer {

    public static OrderList fromObject(Object poResponse) {
        if (poResponse instanceof HttpRequest)
            return new OrderList(((HttpRequest) poResponse).getBody());

        if (poResponse instanceof OrderList)
            return (OrderList) poResponse;

        if (!(poResponse instanceof String))
            throw new IllegalArgumentException();

        return new OrderList((String) poResponse);
    }

    Vector orders;

    public OrderList(String json) {
        super(json);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);

        orders = new Vector();
        // The orders key is required, because getJSONArray in org.json throws when it is missing.
        JSONArray oOrders = json.getJSONArray("orders");

        if (oOrders != null && oOrders.length() > 0) {
            for (int i = 0; i < oOrders.length(); ++i) {
                JSONObject oOrder = oOrders.getJSONObject(i);
                // Whatever fromJsonOrNull returns is added as is, keeping the server order.
                orders.addElement(Order2.fromJsonOrNull(oOrder));
            }
        }
    }

    public Vector getOrders() {
        return orders;
    }

    /**
     * Returns a new Vector of the orders whose getIdent value is not in oIdents, matched with
     * equals. When no orders were parsed, it returns an empty Vector.
     */
    public Vector getOrdersNotIn(Vector oIdents) {
        Vector oOrders = new Vector();

        if (orders != null) {
            Iterator iterator = orders.iterator();

            while (iterator.hasNext()) {
                Order order = (Order2) iterator.next();

                if (!oIdents.contains(order.getIdent()))
                    oOrders.add(order);
            }
        }

        return oOrders;
    }

}
