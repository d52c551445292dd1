package yandex;

/**
 * Stand-in for a Yandex Locator fix (yandex.YandexLocation): the source ("gps", "network",
 * "ip"), whether the lookup failed, and the coordinates as text.
 */
public class YandexLocation {
    public String source;
    public boolean failed;
    public String latitude;
    public String longitude;
}
