package app.events;

/**
 * Code 25: asks the main activity to run an action code (show the screen of a page).
 */
public class ActionEvent extends AppEvent {
    private final int actionCode;

    public ActionEvent(int actionCode) {
        super(25);
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }
}
