package app.events;

/**
 * Code 22: the driver photo of request requestId is in the file at path (blank: load it again).
 */
public class PhotoLoadedEvent extends AppEvent {
    public final String path;
    public final long requestId;
    public final long crc;

    public PhotoLoadedEvent(String path, long requestId, long crc) {
        super(22);
        this.path = path;
        this.requestId = requestId;
        this.crc = crc;
    }
}
