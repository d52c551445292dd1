/*
 * Lets the user choose a tariff for a new order, shown as radio items by the OrderOptionsFragment
 * base. getOptionGroup builds a TariffList from the controller's tariffs; the selected id comes
 * from controller.pickupTime(), or from the first tariff when nothing is selected yet. A radio tap
 * or the Next button looks up the tariff with the matching id, stores it on the CreateOrderFlow
 * controller and calls applyChanges. Back navigation clears the selection first.
 */
package app.fragments;

import android.view.View;

import java.util.Vector;

import app.options.TariffInfo;
import app.options.TariffList;
import app.model.TariffOption;
import app.order.CreateOrderFlow;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.tariffs.Tariff;

public class TariffSelectorFragment extends OrderOptionsFragment {

    public static TariffSelectorFragment create() {
        return new TariffSelectorFragment();
    }

    static void runApplySelectedTariff(final TariffSelectorFragment fragment) {
        fragment.applySelectedTariff();
    }

    /**
     * Matches optionGroup.tariffId against the tariff ids and stores the match. applyChanges runs
     * even when nothing matched or the lists were empty; nothing happens when there is no
     * controller.
     */
    private void applySelectedTariff() {
        CreateOrderFlow controller = getCreateOrderController();
        if (controller != null) {
            Vector<Tariff> tariffs = controller.getEditAddrList();
            if (optionGroup != null && optionGroup.options != null && optionGroup.options.size() > 0 && tariffs != null && tariffs.size() > 0)
                for (int i = 0; i < tariffs.size(); i++)
                    if (optionGroup.tariffId == tariffs.elementAt(i).getId()) {
                        controller.setSelectedTariff(tariffs.elementAt(i));
                    }
            controller.applyChanges();
        }
    }

    /**
     * The selection is cleared before the base navigation runs, so leaving this screen drops the
     * tariff choice.
     */
    @Override protected void onNavigationClick() {
        CreateOrderFlow controller = getCreateOrderController();
        if (controller != null)
            controller.setSelectedTariff(null);
        super.onNavigationClick();
    }

    /**
     * Example: tariffs with ids [5, 7] and no current selection give selectedId 5, and tariff 5 is
     * also stored on the controller. A null tariff list gives an empty group with id -1, and a
     * missing controller returns null.
     */
    @Override
    protected TariffList getOptionGroup() {
        CreateOrderFlow controller = getCreateOrderController();
        TariffList item1 = null;
        if (controller != null) {
            Vector<Tariff> tariffs = controller.getEditAddrList();
            int selectedId = -1;
            Vector<Tariff> items = new Vector<Tariff>();
            if (tariffs != null) {
                TariffOption selectedItem = controller.pickupTime();
                if (selectedItem != null) selectedId = selectedItem.getId();

                // the first tariff is selected when nothing is selected yet
                for (int i = 0; i < tariffs.size(); i++) {
                    Tariff group = tariffs.elementAt(i);
                    if (i == 0 && selectedItem == null) {
                        selectedId = group.getId();
                        controller.setSelectedTariff(group);
                    }
                    items.add(group);
                }
            }
            item1 = new TariffList(getString(StringResources.new_order__tariff_selector_title),
                    getString(StringResources.new_order__tariff_selector_title), selectedId, items);
            item1.tariffId = selectedId;
        }
        return item1;
    }

    @Override
    protected int getItemLayout() {
        return Layout.fragment__create_order__tariff_selector;
    }

    @Override
    protected RadioOptionItem createItem(TariffOption parent, TariffInfo item) {
        return new RadioOptionItem(Layout.list_item__tariff_selector,
                item.getText(), item.getComment(), item.isChecked(), parent.getId());
    }

    @Override
    protected void onOptionsViewCreated(View root) {
        super.onOptionsViewCreated(root);
        bindClick(root, ViewIds.btnNext, new View.OnClickListener() {
            @Override public void onClick(View v) {
                runApplySelectedTariff(TariffSelectorFragment.this);
            }
        });
    }

    @Override public String getTitle() {
        return "Новый заказ: Список тарифов";
    }

    /**
     * The selection is changed only when handleClick reports the click as processed, the item is a
     * RadioOptionItem, a controller exists and the id is not negative.
     */
    @Override protected void onItemClicked(OptionItem item) {
        boolean processed = item.handleClick();
        if (processed) {
            if (item instanceof RadioOptionItem) {
                CreateOrderFlow controller = getCreateOrderController();
                int id = ((RadioOptionItem) item).optionValue;
                if (controller != null && id >= 0) {
                    Vector<Tariff> tariffs = controller.getEditAddrList();
                    if (tariffs != null && tariffs.size() > 0)
                        for (int i = 0; i < tariffs.size(); i++)
                            if (id == tariffs.elementAt(i).getId()) {
                                controller.setSelectedTariff(tariffs.elementAt(i));
                            }
                    controller.applyChanges();
                }
            }
        }
    }
}
