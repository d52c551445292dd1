/*
 * Code 49 event that carries the request code, the permissions named and their grant results, all
 * fixed at construction.
 */
package app.events;

/**
 * Code 49: the result of a permission request.
 */
public class PermissionResultEvent extends AppEvent {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        super(49);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
