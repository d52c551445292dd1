/*
 * Shows the referral bonus history as a list. Once the view is built, a request is posted through
 * the ReferralPage model, found via ScreenManager, and tagged with a fresh id kept in requestTime.
 * processMessage waits for a type 10 result carrying that same id. A failed or error response
 * shows a toast and goes back; a good one fills the list with a BonusHistoryAdapter and swaps the
 * waiting indicator for the list. An exception while sending also leaves the screen via goBack.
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

import java.util.Vector;

import app.events.AppEvent;
import app.events.RequestResultEvent;
import app.network.IdGenerator;
import app.order.ReferralPage;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.BonusHistoryItem;
import api.response.ItemsResponse;
import app.logging.Logger;

public class BonusesHistoryFragment extends BaseFragment {

    View waitingView;
    View rootView;
    ListView itemsList;
    LayoutInflater layoutInflater;

    ReferralPage model;

    /**
     * Id of the last request sent; 0 means none has been sent, so no incoming result can match
     * before requestBonuses runs.
     */
    long requestTime = 0;

    public BonusesHistoryFragment() {
    }

    public static BonusesHistoryFragment newInstance() {
        BonusesHistoryFragment fragment = new BonusesHistoryFragment();
        return fragment;
    }

    /**
     * When no ReferralPage screen is found, nothing is sent and the waiting indicator stays on
     * screen. Otherwise the new id is stored before dropItem is called, so a result that arrives
     * at once still matches in processMessage.
     */
    private void requestBonuses() {

        try {

            if (getModel() != null) {

                requestTime = IdGenerator.nextLongId();
                getModel().dropItem(requestTime);
            }

        } catch (Exception e) {
            Logger.showError(getActivity(), e);
            ScreenManager.getInstance().goBack();
        }
    }

    @Override
    protected void onNavigationClick() {

        try {

            ScreenManager.getInstance().goBack();

        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * Looks the model up on first use and caches it; a null lookup is not cached, so the next call
     * searches again.
     */
    protected final ReferralPage getModel() {
        if (model == null)
            model = (ReferralPage) ScreenManager.getInstance().findScreen(ReferralPage.class);

        return model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;
        rootView = inflater.inflate(Layout.fragment__bonuses_history, container, false);

        bindNavigation(rootView);

        waitingView = rootView.findViewById(ViewIds.waitingIndicator);
        waitingView.setVisibility(View.VISIBLE);

        itemsList = rootView.findViewById(ViewIds.items);
        itemsList.setVisibility(View.INVISIBLE);

        // Posting defers the request until onCreateView has returned, so waitingView and itemsList
        // are already assigned when a result comes back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRefreshRequested(BonusesHistoryFragment.this);
            }
        });
        return rootView;
    }

    static void onRefreshRequested(BonusesHistoryFragment fragment) {
        fragment.requestBonuses();
    }

    @Override
    public String getTitle() {
        return "Рефералка: история бонусов";
    }

    @Override
    protected void processMessage(AppEvent msg) {
        switch (msg.type) {
            case 10: { // result of a request; only the one this screen sent is handled

                RequestResultEvent e = (RequestResultEvent)msg;

                // The nonzero check keeps a result with id 0 from matching the initial requestTime
                // of 0.
                if (e.requestId != 0 && e.requestId==requestTime) {

                    if (e.failed) {
                        ScreenManager.getInstance().showToast(e.message);
                        ScreenManager.getInstance().goBack();
                        return;
                    }

                    // A result that did not fail can still carry an error in its parsed body, so
                    // both checks end the same way, with a toast and goBack.
                    ItemsResponse resp = ItemsResponse.from(e.data);

                    if (resp.isError()) {
                        ScreenManager.getInstance().showToast(resp.getMessage());
                        ScreenManager.getInstance().goBack();
                        return;
                    }

                    itemsList.setAdapter(new BonusHistoryAdapter(getActivity(), resp.items));
                    setVisibilityOf(waitingView, View.GONE);
                    setVisibilityOf(itemsList, View.VISIBLE);
                }

                break;
            }
            default: {
                super.processMessage(msg);
            }
        }
    }

    /**
     * Elements of items must be BonusHistoryItem, since getView casts each one; a row's id is just
     * its position.
     */
    class BonusHistoryAdapter extends BaseAdapter {

        Vector items;
        Context context;

        public BonusHistoryAdapter(Context context, Vector items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.elementAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused, so each branch below sets the visibility of both delta views rather
            // than relying on the inflated defaults.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        Layout.list_item__bonus_history,
                        parent,
                        false
                );
            }

            BonusHistoryItem item = (BonusHistoryItem) getItem(position);
            ((TextView) convertView.findViewById(ViewIds.date)).setText(item.date);
            ((TextView) convertView.findViewById(ViewIds.comment)).setText(item.comment);
            // Zero counts as a gain: a delta of 0 shows "0" in the positive view, while -15 shows
            // "-15" in the negative view and hides the positive one.
            if (item.delta >= 0) {
                ((TextView) convertView.findViewById(ViewIds.pos_delta)).setText("" + item.delta);

                convertView.findViewById(ViewIds.pos_delta).setVisibility(View.VISIBLE);
                convertView.findViewById(ViewIds.neg_delta).setVisibility(View.GONE);

            } else {

                ((TextView) convertView.findViewById(ViewIds.neg_delta)).setText("" + item.delta);

                convertView.findViewById(ViewIds.pos_delta).setVisibility(View.GONE);
                convertView.findViewById(ViewIds.neg_delta).setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
