/*
 * Page of type 9 that keeps the vector it is given and hands it out through getItems; showing it
 * sends one action event. Details is a plain holder of public fields with no behaviour.
 */
package app.order;

import app.events.ActionEvent;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import app.ui.list.Address;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import java.util.Vector;

public final class ItemsPage extends BasePage {

    Vector items;

    public ItemsPage(ScreenManager screenManager, BasePage parent, Vector items) {
        super(screenManager, parent);

        weight = ScreenWeight.Light;
        this.items = items;
    }

    @Override
    public int getPageType() {
        return 9;
    }

    @Override
    public void onShow() {
        MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(50));
    }

    public Vector getItems() {
        return items;
    }

    public static final class Details {
        public int id;
        public String title;
        public String description;
        public String date;
        public Address amount;
        public Vector options;
    }
}
