/*
 * Shows the order history as a list and lets the user repeat an order. onCreateView gets the item
 * list from the ItemsPage screen through ScreenManager and gives it to HistoryAdapter. The
 * adapter's repeat button calls back through OrderRepeatListener into repeatOrder, which opens the
 * address form prefilled from that order's fields. Close and navigation both go back one screen.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.order.ItemsPage;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.ui.list.Address;
import app.logging.Logger;

import java.util.List;
import java.util.Vector;

public final class OrdersHistoryFragment extends BaseFragment {

    public static OrdersHistoryFragment newInstance() {
        return new OrdersHistoryFragment();
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    /**
     * Prefixes every address with the route-arrow string, so addresses A and B give arrow+A
     * followed by arrow+B with nothing between. A null or empty route gives an empty string. Each
     * element must be an Address.
     */
    private String buildRouteText(Vector route){
        if (route == null || route.size() == 0)
            return "";
        else {
            StringBuilder sb = new StringBuilder();
            for(int j=0;j<route.size();j++) {
                sb.append(getString(StringResources.orders_history__route_arrow));
                sb.append(((Address)route.elementAt(j)).getFullAddress());
            }
            return sb.toString();
        }
    }

    private void repeatOrder(ItemsPage.Details item){
        // Passes the chosen item's amount, description, date and options, in that order, as the
        // form's prefill.
        ScreenManager.getInstance().showAddressForm(item.amount, item.description, item.date, item.options);
    }

    /**
     * Keeps a reference to the given list rather than a copy. Each row shows one
     * ItemsPage.Details, and item ids are simply positions.
     */
    class HistoryAdapter extends BaseAdapter {

        Context context;
        private List orders;

        public HistoryAdapter(Context context, List orders) {
            this.context = context;
            this.orders = orders;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private OrderRepeatListener repeatListener;

        public void setRepeatListener(OrderRepeatListener repeatListener) {
            this.repeatListener = repeatListener;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ItemsPage.Details order = (ItemsPage.Details) getItem(position);

            // Inflates only when there is no recycled view; all fields below are rewritten on
            // every call, so a reused row never shows stale data.
            if (view==null) {
                view = LayoutInflater.from(context).inflate(Layout.list_item__orders_history__order_info, parent, false);
            }

            ((TextView) view.findViewById(ViewIds.date)).setText(order.title);
            ((TextView) view.findViewById(ViewIds.addr_from)).setText(order.amount.getFullAddress());
            ((TextView) view.findViewById(ViewIds.addr_to)).setText(buildRouteText(order.options));
            ((TextView) view.findViewById(ViewIds.id_order)).setText("" + order.id);

            // The tag carries the row's current order, so a click acts on the item now shown
            // rather than on the one the view was first built for. A missing repeatListener makes
            // the call throw NullPointerException, which is caught and logged.
            view.findViewById(ViewIds.repeat).setTag(order);
            view.findViewById(ViewIds.repeat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    try {
                        repeatListener.onRepeat((ItemsPage.Details) view.getTag());
                    }
                    catch(Exception e){
                        Logger.logException(e);
                    }
                }
            });

            return view;
        }
    }

    interface OrderRepeatListener {
        void onRepeat(ItemsPage.Details data);
    }

    ItemsPage ordersRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment__orders_history, container, false);
        bindNavigation(v);
        final TextView title = v.findViewById(ViewIds.title);
        final View progress = v.findViewById(ViewIds.progress);
        View btn = v.findViewById(ViewIds.btnClose);
        if (btn!=null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenManager.getInstance().goBack();
                }
            });
        ordersRepo = (ItemsPage)ScreenManager.getInstance().findScreen(ItemsPage.class);

        if (title!=null)
            title.setText(getString(StringResources.orders_history));


        // Setting the listener right after construction, before the list is attached, keeps repeat
        // clicks from reaching a null listener.
        HistoryAdapter adapter = new HistoryAdapter(getActivity(), ordersRepo.getItems());
        adapter.setRepeatListener(new OrderRepeatListener() {
            @Override
            public void onRepeat(ItemsPage.Details data) {
                repeatOrder(data);
            }
        });
        final ListView list = v.findViewById(ViewIds.list);
        list.setAdapter(adapter);

        return v;
    }

    @Override
    public String getTitle() {
        return "История поездок";
    }
}
