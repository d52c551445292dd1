package app.order;

import app.resources.StringResources;
import app.screens.ScreenManager;

/**
 * The "about" web page. Without a link from the region's server it shows the app's own about_url.
 */
public class InputPage extends CheckMessage {

    public InputPage(ScreenManager screenManager, BasePage parent) {
        this(screenManager, parent, screenManager.getContext().getString(StringResources.about_url));
    }

    public InputPage(ScreenManager screenManager, BasePage parent, String url) {
        super(screenManager, parent, screenManager.getContext().getString(StringResources.drawer_about), url);
    }
}
