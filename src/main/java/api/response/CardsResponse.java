/*
 * Parses a reply listing the user's saved payment cards into SavedCard objects. The reply can
 * arrive as an HTTP request or as raw JSON text.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.payment.card.SavedCard;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CardsResponse extends JsonAnswer {

    public CardsResponse(final String json) {
        super(json);
    }

    /**
     * Takes the body of an HttpRequest or a raw JSON String. Any other type, including null,
     * throws IllegalArgumentException.
     */
    public static CardsResponse from(final Object object) {
        if (object instanceof HttpRequest){
            final HttpRequest request = (HttpRequest) object;
            return new CardsResponse(request.getBody());
        }
        if (!(object instanceof String)) {
            throw new IllegalArgumentException();
        }
        return new CardsResponse( (String) object );
    }

    Vector cards;

    public Vector getCards() {
        return cards;
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // The list is reset before the key check, so a reply without "cards" yields an empty list.
        this.cards = new Vector();
        if (json.has("cards")) {
            final JSONArray jsonArr = json.getJSONArray("cards");
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject js = jsonArr.getJSONObject(i);
                // Each card is added as SavedCard.fromJson returns it, with no filtering.
                cards.add( SavedCard.fromJson(js) );
            }
        }
    }

}
