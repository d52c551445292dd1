package app.events;

/**
 * Code 53: a message dialog with an icon. The main button shows positiveTextResId (when not 0) or
 * positiveText and runs positiveCallback; a second button shows secondaryText (when not blank) and
 * runs secondaryCallback.
 */
public class DialogEvent extends AppEvent {
    public interface DialogCallback {
        void onClick();
    }

    public final String message;
    public final int iconRes;
    public final String secondaryText;
    public final int positiveTextResId;
    public final DialogCallback secondaryCallback;
    public final String positiveText;
    public final DialogCallback positiveCallback;

    public DialogEvent(String message, int iconRes, String positiveText, int positiveTextResId) {
        this(message, iconRes, positiveText, positiveTextResId, null, null, null);
    }

    /** The main button first (its text, text resource and callback), then the second button. */
    public DialogEvent(String message, int iconRes, String positiveText, int positiveTextResId,
                       DialogCallback positiveCallback, String secondaryText, DialogCallback secondaryCallback) {
        super(53);
        this.message = message;
        this.iconRes = iconRes;
        this.secondaryText = secondaryText;
        this.positiveTextResId = positiveTextResId;
        this.secondaryCallback = secondaryCallback;
        this.positiveText = positiveText;
        this.positiveCallback = positiveCallback;
    }
}
