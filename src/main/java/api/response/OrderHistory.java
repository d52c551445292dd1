/*
 * Converts an order history reply into ItemsPage.Details entries, and fromObject accepts only an
 * HttpRequest body. For each order, the id and date go into id and title, and the "from" address
 * goes into amount. That address's ent and comment go into description and date, and each
 * destination in "to" becomes an Address in options. Every Address is switched to the full-name
 * format and gets its formatted name as title, with an empty subtitle.
 */
package api.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequest;
import app.ui.list.Address;
import app.taxi.NameFormat;
import app.order.ItemsPage;

public final class OrderHistory extends JsonAnswer {

    public static OrderHistory fromObject(Object response) {
        if (!(response instanceof HttpRequest))
            throw new IllegalArgumentException();

        return new OrderHistory(((HttpRequest) response).getBody());
    }
    
    public Vector orders;

    public OrderHistory(String responseBody) {
        super(responseBody);
    }
    
    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);

        // parse orders history list
        this.orders = new Vector();

        // Without an orders key the list stays empty. Inside each order, id, date, from and to are
        // required, and org.json throws when any of them is missing.
        if (json.has("orders")) {
            JSONArray itemspage_orders = json.getJSONArray("orders");

            for (int i = 0; i < itemspage_orders.length(); ++i) {
                ItemsPage.Details order = new ItemsPage.Details();

                JSONObject page_order = itemspage_orders.getJSONObject(i);
                order.id = page_order.getInt("id");
                order.title = page_order.getString("date");
                order.options = new Vector();
                
                JSONObject page_from = page_order.getJSONObject("from");
                order.amount = Address.fromJson(page_order.getJSONObject("from"));
                order.amount.nameFormat = NameFormat.Name_FullName;
                order.amount.setTitle(order.amount.getFormattedName());
                order.amount.setSubtitle("");

                // ent and comment are optional; when absent, description and date are left unset
                // here.
                if (page_from.has("ent"))
                    order.description = page_from.getString("ent");

                if (page_from.has("comment"))
                    order.date = page_from.getString("comment");

                JSONArray page_options = page_order.getJSONArray("to");

                for (int j = 0; j < page_options.length(); ++j) {
                    Address page_option = Address.fromJson(page_options.getJSONObject(j));
                    page_option.nameFormat = NameFormat.Name_FullName;
                    order.options.addElement(page_option);
                    page_option.setTitle(page_option.getFormattedName());
                    page_option.setSubtitle("");
                }
                
                this.orders.addElement(order);
            }
        }
    }
}
