package api.response;

import app.network.HttpRequest;
import app.network.ServerResponse;

/**
 * A plain-text reply of the service desk: the first line is the status ("OK", any case, or an
 * error word), the lines after it are the text. For an error the text is the message.
 */
public class TextAnswer extends ServerResponse {
    private String text;

    public TextAnswer(String reply) {
        super();
        String body = reply == null ? "" : reply.replace("\r", "");
        int end = body.indexOf('\n');
        String status = (end < 0 ? body : body.substring(0, end)).trim();
        text = end < 0 ? "" : body.substring(end + 1);
        if (!status.equalsIgnoreCase("OK")) {
            isError = true;
            message = text.length() > 0 ? text : status;
        }
        parseExtra(text);
    }

    public static TextAnswer of(Object object) {
        if (object instanceof HttpRequest) {
            return new TextAnswer(((HttpRequest) object).getBody());
        }
        if (!(object instanceof String)) {
            throw new IllegalArgumentException();
        }
        return new TextAnswer((String) object);
    }

    /** Reads the text after the status line; subclasses take their data from it. */
    protected void parseExtra(String text) {
    }

    public String getText() {
        return text;
    }
}
