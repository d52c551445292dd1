/*
 * Takes a code typed during registration and passes it to the PhoneActivationScreen found in
 * ScreenManager. It inflates the same layout as the promo input screen but listens on btnReady
 * rather than the confirm button. The keyboard is forced visible with a resizing layout while the
 * view exists and set back to adjust-nothing in onDestroy. onViewCreated then focuses the field
 * and posts event 71.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import app.R;
import app.events.AppEvent;
import app.events.EventBus;
import app.order.PhoneActivationScreen;
import app.screens.ScreenManager;
import app.logging.Logger;

public class PromoRegisterFragment extends BaseFragment {
    EditText promoCodeField;
    PhoneActivationScreen registrationService;

    public static BaseFragment newInstance() {
        return new PromoRegisterFragment();
    }
    /**
     * The text is sent exactly as typed, blank included; any exception is only logged.
     */
    private void submitCode(){
    	try{
    		registrationService.onCodeReceived(promoCodeField.getText().toString());
    	}catch(Exception ex){
    		Logger.logException(ex);
    	}
    }
    @Override
    protected void onNavigationClick() {
        try {
            ScreenManager.getInstance().goBack();
        } catch (Exception ex) {
            Logger.showError(getActivity(), ex);
        }
    }

    @Override
    public String getTitle() {
        return "Регистрация: Ввод промо-кода";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(app.resources.Layout.fragment_input_promo_ex, container, false);
        registrationService = (PhoneActivationScreen) ScreenManager.getInstance().findScreen(PhoneActivationScreen.class);
    	// Without the screen, the view is returned bare and promoCodeField stays null, so
    	// onViewCreated skips the focus step.
    	if(registrationService ==  null){
    		ScreenManager.getInstance().dismissScreen(null);
    		return view;
    	} 
        promoCodeField = view.findViewById(R.id.etPromoCode);
        bindNavigation(view);
        View ready = view.findViewById(R.id.btnReady);
        // If the layout has no btnReady, no listener is attached and nothing on this screen
        // submits the code.
        if(ready != null)
        	ready.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitCode();
				}
			});
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onDestroy() {
    	// Undoes the visible-and-resize keyboard mode set in onCreateView.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (promoCodeField != null) {
        	promoCodeField.focusSearch(View.FOCUS_DOWN);
	        promoCodeField.requestFocus();
	        EventBus.post(new AppEvent(71, Boolean.TRUE));
        }
    }

}
