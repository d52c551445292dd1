/*
 * Takes a promo code for the PromoCodePage found in ScreenManager and works in two modes chosen by
 * its isFromStart flag. In the from-start mode an extra info block is shown, and the button reads
 * "skip" while the field is blank and "next" otherwise. Confirming a blank code in that mode
 * removes the promo screen. In the other mode the info block is hidden and a blank code only shows
 * a toast. A non-blank code goes to applyPromo in both modes.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.R;
import app.events.AppEvent;
import app.events.EventBus;
import app.order.PromoCodePage;
import app.screens.ScreenManager;
import app.logging.Logger;
import util.StringUtils;

public class PromoInputFragment extends BaseFragment {
    PromoCodePage promoService;
    TextView confirmButton;
    EditText promoCodeField;
    public static BaseFragment newInstance() {
        return new PromoInputFragment();
    }
    /**
     * The field text goes to applyPromo unchanged, surrounding spaces included, whenever
     * StringUtils.isBlank rejects it as blank; exceptions are logged, not shown.
     */
    private void submitPromo(){
    	try{
    		if(!StringUtils.isBlank(promoCodeField.getText().toString()))
    			promoService.applyPromo(promoCodeField.getText().toString());
    		else{
    			if(promoService.isFromStart())
    				ScreenManager.getInstance().removeScreen(promoService);
    			else
    				ScreenManager.getInstance().showToastRes(app.resources.StringResources.input_promo__empty_code);
    		}
    	}catch(Exception ex){
    		Logger.logException(ex);
    	}
    }
    @Override
    protected void onNavigationClick() {
        try {
            // Going back leaves the promo page to ScreenManager's own back handling instead of
            // removing it here.
            ScreenManager.getInstance().goBack();
        } catch (Exception ex) {
            Logger.showError(getActivity(), ex);
        }
    }

    @Override
    public String getTitle() {
        return "Ввод промо-кода";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(app.resources.Layout.fragment_input_promo_ex, container, false);
        promoService = (PromoCodePage) ScreenManager.getInstance().findScreen(PromoCodePage.class);
    	// Without the page, the view comes back with no listeners and promoCodeField stays null,
    	// so onViewCreated skips the focus step.
    	if(promoService ==  null){
    		ScreenManager.getInstance().dismissScreen(null);
    		return view;
    	} 
        promoCodeField = view.findViewById(R.id.etPromoCode);
        bindNavigation(view);    
        confirmButton = view.findViewById(R.id.confirm);
        if (confirmButton!= null){
        	confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					submitPromo();
				}
			});
        }
		// The info block is shown only in the from-start mode.
		boolean intro = promoService.isFromStart();
		if(intro) {
			setVisibilityOf(view.findViewById(R.id.promoExtraInfo), View.VISIBLE);
		} else {
			setVisibilityOf(view.findViewById(R.id.promoExtraInfo), View.GONE);
		}
        
        // In this mode the label starts as "skip" and then follows the field text on every change.
        if(promoService.isFromStart()){
        	confirmButton.setText(app.resources.StringResources.common_text_skip);
        	promoCodeField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
					try{
						String code = text.toString();
						if(confirmButton != null)
							confirmButton.setText(StringUtils.isBlankSequence(text) ? app.resources.StringResources.common_text_skip : app.resources.StringResources.common_text_next);
					}catch(Exception ex){
						Logger.showError(getActivity(), ex);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
        }
        // The keyboard stays visible and the layout resizes while this view exists; onDestroy sets
        // the window back to adjust-nothing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onDestroy() {
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when the page was found, because promoCodeField is assigned only on that path.
        if (promoCodeField != null) {
        	promoCodeField.focusSearch(View.FOCUS_DOWN);
	        promoCodeField.requestFocus();
	        EventBus.post(new AppEvent(71, Boolean.TRUE));
        }
    }
}
