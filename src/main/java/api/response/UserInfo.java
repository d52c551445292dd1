/*
 * Reads the user's identity from a JSON reply: a required uid and phone, optional name parts, an
 * extra message with markers replaced, and a hash value.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;
import util.StringUtils;

public class UserInfo extends JsonAnswer {
    
    public UserInfo(final String json) {
        super(json);
    }

    public static UserInfo from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new UserInfo(request.getBody());
    }

    String uid;
    String phone;
    public String name;
    public String surname;
    public String patronymic;
    public String extraMessage2;
    public long hash;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // "uid" and "phone" are required. Either one missing throws JSONException before any
        // optional field is read.
        uid = json.getString("uid");
        phone = json.getString("phone");
        // The optional name fields keep their previous values when absent, so on a fresh object
        // they stay null.
        if (json.has("name"))
            name = json.getString("name");
        if (json.has("surname"))
            surname = json.getString("surname");
        if (json.has("patronymic"))
            patronymic = json.getString("patronymic");

        if (json.has("extra_message"))
            extraMessage2 = StringUtils.replaceMarkers(json.getString("extra_message"));
        if (json.has("hash"))
            hash = json.getLong("hash");
    }

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }

}
