/*
 * Holds a vector of Message2 items. When the page is shown and whenever items are added, it joins
 * their ids with commas and passes them to MaximaServiceBridge.confirmMessages.
 */
package app.order;

import app.message.Message2;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.screens.ScreenManager;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import util.StringUtils;

import java.util.Vector;

public class SelectedItemsPage extends BasePage {
    Vector items;

    public SelectedItemsPage(ScreenManager screenManager, BasePage parent, Vector items) {
        super(screenManager, parent);
        this.items = items;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public void onShow() {
        MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(31));
        sendSelectedIds();
    }

    public void addItems(Vector list) {
        if (list != null) {
            // A null list is ignored. Otherwise the items are appended, an app event is sent, and
            // the full id list is confirmed again.
            items.addAll(list);
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(35));

            sendSelectedIds();
        }
    }

    public Vector getItems() {
        return items;
    }

    public void sendSelectedIds() {
        StringBuilder sb = new StringBuilder();
        boolean b = false;
        for (int i = 0; i < items.size(); i++) {
            b = StringUtils.appendIf(sb, ((Message2) items.elementAt(i)).id + "", ",", b);
        }

        // The flag stays false when the vector is empty, so no confirmation is sent for an empty
        // list.
        if (b) {
            MaximaServiceBridge.getInstance().confirmMessages(sb.toString());
        }
    }
}
