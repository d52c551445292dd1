/*
 * Reads the service desk's unread replies from get_reply into a Vector of Message2, one per
 * element of the tickets array. getTickets shields callers from a null list.
 */
package api.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.message.Message2;
import app.network.HttpRequest;

/**
 * The service desk's unread replies (get_reply): tickets [{id, title, body}] (Message2).
 */
public class TicketsResponse extends JsonAnswer {
    /**
     * Stays null when parseResponse did not run; getTickets accounts for that.
     */
    Vector tickets;

    public TicketsResponse(String json) {
        super(json);
    }

    public static TicketsResponse from(Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        return new TicketsResponse(((HttpRequest) object).getBody());
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        tickets = new Vector();
        JSONArray list = json.optJSONArray("tickets");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each element must be a JSON object; getJSONObject throws otherwise.
            tickets.add(new Message2(list.getJSONObject(i)));
        }
    }

    /** The replies as Message2; empty when the reply failed. */
    public Vector getTickets() {
        // Returns a new empty Vector each time tickets is null, so additions to it are not kept.
        return tickets == null ? new Vector() : tickets;
    }
}
