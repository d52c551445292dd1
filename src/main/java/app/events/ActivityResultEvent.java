package app.events;

import android.content.Intent;

/**
 * Code 84: an activity result passed on to the fragments. data is the result Intent.
 */
public class ActivityResultEvent extends AppEvent {
    public final int requestCode;
    public final int resultCode;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        super(84, data);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
