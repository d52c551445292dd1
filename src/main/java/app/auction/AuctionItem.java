package app.auction;

import android.graphics.Bitmap;

import app.customer.ParseUtil;
import app.geo.GeoPoint2;

/**
 * A driver's offer in an order auction: driver and crew, car, the time and price offered, the
 * driver's score, position and photo.
 */
public class AuctionItem {

    private final int driverId;
    private final String driverName;
    private final int crewId;
    private final String car;
    private final ParseUtil time;
    private final ParseUtil price;
    private final double score;
    private final int scoreCount;
    private final GeoPoint2 point;
    private final long photoVersion;
    private Bitmap photo;

    public AuctionItem(int driverId, String driverName, int crewId, String car, ParseUtil time, ParseUtil price,
                       double score, int scoreCount, GeoPoint2 point, long photoVersion, Bitmap photo) {
        this.driverId = driverId;
        this.driverName = driverName;
        this.crewId = crewId;
        this.car = car;
        this.time = time;
        this.price = price;
        this.score = score;
        this.scoreCount = scoreCount;
        this.point = point;
        this.photoVersion = photoVersion;
        this.photo = photo;
    }

    /** The offers of one auction are told apart by driver. */
    public long getId() { return driverId; }
    public int getDriverId() { return driverId; }
    public String getDriverName() { return driverName; }
    public int getCrewId() { return crewId; }
    public String getCarName() { return car; }
    public String getCarInfo() { return car; }
    public ParseUtil getTime() { return time; }
    public ParseUtil getPrice() { return price; }
    public double getScore() { return score; }
    public int getScoreCount() { return scoreCount; }
    public GeoPoint2 getPoint() { return point; }
    /** The photo checksum the server sends; 0 means no photo. */
    public long getPhotoVersion() { return photoVersion; }
    public Bitmap getPhoto() { return photo; }
    public void setPhoto(Bitmap photo) { this.photo = photo; }
}
