package app.events;

/**
 * Code 48: asks the activity to request permissions, showing rationale first; pendingPermissions
 * are the ones the request is made for when the rationale is declined.
 */
public class PermissionEvent extends AppEvent {
    public final int requestCode;
    public final String[] permissions;
    public final String rationale;
    public final String[] pendingPermissions;

    public PermissionEvent(int requestCode, String[] permissions, String rationale, String[] pendingPermissions) {
        super(48);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationale = rationale;
        this.pendingPermissions = pendingPermissions;
    }
}
