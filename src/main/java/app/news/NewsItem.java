package app.news;

import org.json.JSONObject;

import app.order2.OrderIdent;

/**
 * A news message of a taxi service. The ident holds the service (origin, destination) and the news
 * id (routeId); id is the local row id once stored, the news id before.
 */
public class NewsItem {

    private long id;
    private final OrderIdent ident;
    private final String dateTime;
    private final String title;
    private final String content;
    private final boolean read;
    private final boolean show;
    private final long validUntil;

    public NewsItem(int id, OrderIdent ident, String dateTime, String title, String content, boolean read,
                    boolean show, long validUntil) {
        this.id = id;
        this.ident = ident;
        this.dateTime = dateTime;
        this.title = title;
        this.content = content;
        this.read = read;
        this.show = show;
        this.validUntil = validUntil;
    }

    /**
     * Keys: "id", "id_org", "id_disp", "date", "title", "text", "valid_until" (ms, 0 = no limit). A
     * received message is unread and is to be shown.
     */
    public static NewsItem fromJson(JSONObject json) {
        int newsId = json.optInt("id", 0);
        return new NewsItem(newsId, new OrderIdent(json.optInt("id_org", 0), json.optInt("id_disp", 0), newsId),
                json.optString("date", ""), json.optString("title", ""), json.optString("text", ""), false, true,
                json.optLong("valid_until", 0L));
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public OrderIdent getIdent() { return ident; }
    public String getDateTime() { return dateTime; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getBody() { return content; }
    public String getText() { return content; }
    public boolean isRead() { return read; }
    public boolean isUnread() { return !read; }
    public long getValidUntil() { return validUntil; }

    /** A notification is due for a newly received message. */
    public boolean shouldShow() { return show; }
}
