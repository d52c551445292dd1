package yandex;

/**
 * Stand-in for the Yandex Locator callback (yandex.YandexLocationCallback): receives each fix.
 */
public interface YandexLocationCallback {
    void onLocation(YandexLocation location);
}
