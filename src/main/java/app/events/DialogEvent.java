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

    public DialogEvent(String message, int iconRes, String secondaryText, int positiveTextResId) {
        this(message, iconRes, secondaryText, positiveTextResId, null, null, null);
    }

    public DialogEvent(String message, int iconRes, String secondaryText, int positiveTextResId,
                       DialogCallback secondaryCallback, String positiveText, DialogCallback positiveCallback) {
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
