/*
 * Turns an auction status reply into public fields: an order profile, the crews online with their
 * state and position, and the auction's state, message and offered items. fromObject accepts
 * either an HttpRequest, whose body is parsed, or an already built AuctionStatus, which it returns
 * unchanged. parseResponse runs the parent's parsing first. It then fills each part only when its
 * key is present, so an absent section leaves its fields null, except auctionState, which falls
 * back to "none".
 */
package api.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequest;
import app.order2.OrderUpdate;
import app.taxi.CarState;
import app.auction.AuctionItem;
import app.geo.GeoPoint2;
import app.customer.ParseUtil;
import util.JsonUtils;

public class AuctionStatus extends JsonAnswer {

    public static AuctionStatus fromObject(Object poResponse) {
        if (poResponse instanceof HttpRequest)
            return new AuctionStatus(((HttpRequest) poResponse).getBody());

        if (poResponse instanceof AuctionStatus)
            return (AuctionStatus) poResponse;

        throw new IllegalArgumentException();
    }

    public OrderUpdate profile;
    /**
     * Null when the reply has no crews_online key; an empty array gives an empty Vector.
     */
    public Vector/*<CarState>*/ crewsOnline;
    public Vector/*<AuctionItem>*/ auctionItems;
    public String auctionState; // active / none
    public String auctionMessage;

    public AuctionStatus(String responseBody) {
        super(responseBody);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);

        profile = OrderUpdate.fromJson(json);

        if (json.has("crews_online")) {
            crewsOnline = new Vector();

            JSONArray /*<JSONObject>*/ crews = json.getJSONArray("crews_online");

            for (int i = 0; i < crews.length(); ++i) {
                JSONObject oCrew = crews.getJSONObject(i);
                crewsOnline.addElement(new CarState(oCrew.getInt("state"), oCrew.getDouble("lat"), oCrew.getDouble("lon")));
            }
        }

        if (json.has("auction")) {
            JSONObject auction = json.getJSONObject("auction");
            auctionState = auction.getString("state");
            auctionMessage = JsonUtils.optString(auction, "msg", "");

            // Items are collected only while the state reads active in any letter case. For other
            // states auctionItems stays null, while an active auction without items yields an
            // empty Vector.
            if (auctionState.equalsIgnoreCase("active")) {
                auctionItems = new Vector();

                if (auction.has("items")) {
                    JSONArray items = auction.getJSONArray("items");
                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject item = items.getJSONObject(i);

                        AuctionItem oItem = new AuctionItem(JsonUtils.optInt(item, "id_driver", 0), JsonUtils.optString(item, "name", ""), JsonUtils.optInt(item, "id_crew", 0), JsonUtils.optString(item, "car", ""), ParseUtil.parseValue(item, "time"), ParseUtil.parseValue(item, "price"),
                                JsonUtils.optDouble(item, "score", -1.0), JsonUtils.optInt(item, "score_count", 0), GeoPoint2.fromJson(item, "pos"), JsonUtils.optLong(item, "photo_crc", 0L), null);

                        // Inserting at index 0 reverses the server order: items A, B, C end up
                        // stored as C, B, A.
                        auctionItems.insertElementAt(oItem, 0);
                    }
                }
            }
        } else
            auctionState = "none";
    }
}
