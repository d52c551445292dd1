/*
 * Placeholder page of type 2 with no state; each time it is shown it only sends one action event
 * through MaximaServiceBridge.
 */
package app.order;

import app.events.ActionEvent;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

public class EmptyPage extends BasePage {

    public EmptyPage(ScreenManager screenManager, BasePage parent) {
        super(screenManager, parent);
        weight = ScreenWeight.Light;
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public void onShow() {
        MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(4));
    }
}
