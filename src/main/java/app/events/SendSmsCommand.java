package app.events;

import java.util.Vector;

/**
 * Code 55: opens the SMS app with body addressed to contacts (Contact).
 */
public class SendSmsCommand extends AppEvent {
    public final Vector contacts;
    public final String body;

    public SendSmsCommand(Vector contacts, String body) {
        super(55);
        this.contacts = contacts;
        this.body = body;
    }
}
