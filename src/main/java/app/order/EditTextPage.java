package app.order;

import app.resources.StringResources;
import app.screens.ScreenManager;

/**
 * The "become a driver" web page; setText gives it the link from the region's server.
 */
public class EditTextPage extends CheckMessage {

    public EditTextPage(ScreenManager screenManager, BasePage parent) {
        super(screenManager, parent, screenManager.getContext().getString(StringResources.sys_drawer_to_driver), "");
    }

    public void setText(String text) {
        url = text;
    }
}
