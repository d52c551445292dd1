package app.events;

/**
 * An event sent through the client service to pages, activities and fragments. type is the event
 * code the receivers switch on; data is the payload, if the code has one. Subclasses fix the code
 * and carry their own fields.
 */
public class AppEvent {
    public final int type;
    public final Object data;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", " + data + ")";
    }
}
