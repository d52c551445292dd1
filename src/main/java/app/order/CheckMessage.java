package app.order;

import app.screens.ScreenManager;

/**
 * A web page shown by WebViewFragment (action code 8): a payment receipt or a link from the
 * drawer.
 */
public class CheckMessage extends BasePage {
    String title;
    String url;

    public CheckMessage(ScreenManager screenManager, BasePage parent, String title, String url) {
        super(screenManager, parent);
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getPageId() {
        return 8;
    }
}
