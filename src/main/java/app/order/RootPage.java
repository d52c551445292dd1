package app.order;

import app.events.PickEvent;
import app.screens.ScreenManager;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

public class RootPage extends CreateOrderFlow {

    public RootPage(ScreenManager screenManager, BasePage parent) {
        super(screenManager, parent);
    }


    /**
     * Entering the root stops the order poll and sends a PickEvent with no pick, after the
     * base initialisation.
     */
    @Override
    protected void onInit() {
        super.onInit();

        MaximaServiceBridge.getInstance().stopOrderPoll();
        MaximaServiceBridge.getInstance().sendEvent(new PickEvent(null));
    }

    /**
     * The order poll is started on every show, not only the first.
     */
    @Override
    public void onShow() {
        super.onShow();

        MaximaServiceBridge.getInstance().startOrderPoll();
    }
}
