/*
 * Turns a server reply text into status flags and messages. The constructor parses the JSON,
 * unwraps one optional "response" level and hands the object to parseResponse, which subclasses
 * can extend. Any exception on the way is caught there, including a reply whose result is error.
 * It is recorded as isError and hasFailed, with the exception text kept as message.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerResponse {
    protected boolean isError;
    protected int errorCode;
    boolean isWarning;
    private boolean hasExtraMessage;
    private String extraMessage;
    boolean isMessage;
    protected String message;
    protected String action;
    protected boolean hasFailed;

    /**
     * Empty success state for responses that are not parsed from text.
     */
    public ServerResponse() {
        this.isError = false;
        this.isWarning = false;
        this.isMessage = false;
        this.message = "";
    }

    public ServerResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);

            // So {"response":{"result":"ok"}} and {"result":"ok"} parse alike.
            if (json.has("response")) {
                json = json.getJSONObject("response");

            }
            if (json == null) {
                throw new NullPointerException("No server answer");
            }

            parseResponse(json);

        } catch (Exception e) {
            app.logging.Logger.logException(e);

            this.isError = true;
            this.hasFailed = true;
            // Holds the server's text for a result of error, or the parser's exception text for a
            // malformed reply.
            this.message = e.getMessage();
        }
    }

    protected void parseResponse(JSONObject json) throws Exception {
        // A top-level error aborts with the server's message, which the constructor keeps.
        if (json.has("result") && json.getString("result").equalsIgnoreCase("error")) {
            throw new Exception(json.getString("message"));
        }

        try {

            // A response object still nested after the constructor's unwrap is checked for error
            // as well, and answer_code is recorded as errorCode first.
            if (json.has("response")) {
                JSONObject r = json.getJSONObject("response");
                if (r != null) {
                    if (r.has("result") && r.getString("result").equalsIgnoreCase("error")){
                        if (r.has("answer_code")) {
                            this.errorCode = r.getInt("answer_code");
                        }
                        throw new Exception(r.optString("message"));
                    }
                }
            }
        } catch (JSONException e){
            app.logging.Logger.logException(e);
        }

        if (json.has("result") && json.getString("result").equalsIgnoreCase("error")) {
            throw new Exception(json.getString("message"));
        }
        // Warning and message results set their flag and text, and extra_message is read only when
        // result is neither.
        if (json.has("result") && json.getString("result").equalsIgnoreCase("warning")) {
            this.isWarning = true;
            this.message = json.getString("message");
        } else if (json.has("result") && json.getString("result").equalsIgnoreCase("message")) {
            this.isMessage = true;
            this.message = json.getString("message");
        } else {
            if(json.has("extra_message")){
                this.hasExtraMessage = true;
                this.extraMessage = json.getString("extra_message");
            }
        }

        if (json.has("action")) {
            this.action = json.getString("action");
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }


    public String getExtraMessage() {
        return extraMessage;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getError() {
        return this.message;
    }

    public final String getErrorMessage() {
        return this.message;
    }

    public final boolean isError() {
        return isError;
    }

    public final boolean hasError() {
        return isError;
    }

    /** The reply carries a text for the user. */
    public final boolean hasMessage() {
        return !util.StringUtils.isBlank(this.message);
    }

    public final boolean hasExtraMessage() {
        return hasExtraMessage;
    }

    public final boolean isMessage() {
        return isMessage;
    }

}
