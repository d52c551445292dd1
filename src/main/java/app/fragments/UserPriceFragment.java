/*
 * Lets the user type a custom price for a new order. onCreateView finds the CreateOrderFlow
 * screen, prefills the field from it and wires the next button to submitPrice. submitPrice checks
 * the text, stores the number with setTariffPick and calls confirm. The window's soft-input mode
 * is set so the keyboard shows and the layout resizes, and onDestroy resets it.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.order.CreateOrderFlow;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.events.AppEvent;
import app.events.EventBus;
import app.logging.Logger;
import util.StringUtils;

public class UserPriceFragment extends BaseFragment {

    EditText eTUserPrice;
    CreateOrderFlow orderBuilder;

    public static BaseFragment newInstance(){
        return new UserPriceFragment();
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    /**
     * Looks the flow up lazily and caches it; a null result is not cached, so the next call
     * searches again.
     */
    CreateOrderFlow getOrderBuilder(){
        if (orderBuilder==null)
            orderBuilder = (CreateOrderFlow)ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
        return orderBuilder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment__user_price, container, false);
        orderBuilder = getOrderBuilder();
        // Without a flow, the screen is dismissed and the view is returned unbound, which leaves
        // eTUserPrice null so onViewCreated skips focusing.
        if (orderBuilder==null){
            ScreenManager.getInstance().dismissScreen(null);
        }
        else
        {
            bindNavigation(v);
            ((TextView) v.findViewById(ViewIds.currency_sign)).setText(AppSettings.getCurrency(getContext()));
            eTUserPrice = v.findViewById(ViewIds.etCustomPrice);
            int userPrice = orderBuilder.getOrderCity();
            // -1 means no price yet and shows an empty field; 250 shows as 250.
            String p = userPrice == -1 ? "" : Integer.valueOf(userPrice).toString();
            eTUserPrice.setText(p);
            View btn = v.findViewById(ViewIds.btnNext);
            if (btn!=null)
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitPrice();
                    }
                });
            }
        // Runs on both branches; onDestroy puts the mode back to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return v;
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return "Новый заказ: Ввод пользовательской цены";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (eTUserPrice!=null) {
            eTUserPrice.focusSearch(View.FOCUS_DOWN);
            eTUserPrice.requestFocus();
            EventBus.post(new AppEvent(71, true));
        }
    }

    private void submitPrice() {

        try {
            if ((orderBuilder = getOrderBuilder())!=null) {
                String userPrice = "" + eTUserPrice.getText();

                // Blank text shows a warning and returns without touching the flow.
                if (StringUtils.isBlank(userPrice)) {
                    ScreenManager.getInstance().showToastRes(StringResources.create_order__user_price__warn__empty_price);
                    return;
                }

                // parseInt accepts only whole numbers: 250 becomes 250, while 12.5 or letters
                // throw NumberFormatException, which is caught below and shown through
                // Logger.showError. The price is set before confirm, so confirm runs with it in
                // place.
                orderBuilder.setTariffPick(Integer.parseInt(userPrice));
                orderBuilder.confirm();
            }
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }
}
