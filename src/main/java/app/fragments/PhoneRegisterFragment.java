/*
 * Collects a phone number and a name for registration and hands them to the PhoneActivationScreen
 * found in ScreenManager. onCreateView finds the views and attaches two watchers to the phone
 * field: one toggles the clear button, the other rewrites the digits into a bracketed mask. It
 * then wires the buttons and calls restoreSavedInput, whose text from ClientSession also passes
 * through the mask. submitRegistration strips the mask again and sends the prefix plus the digits.
 * The soft keyboard is forced visible while the view exists and set back to adjust-nothing in
 * onDestroy.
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
import app.order.PhoneActivationScreen;
import app.screens.ScreenManager;
import app.taxi.ClientSession;
import app.logging.Logger;
import util.StringUtils;

public class PhoneRegisterFragment extends BaseFragment {
	EditText activationCodeField;
	TextView prefixView;
	View altClearButton;
	TextView altInputView;
	PhoneActivationScreen registrationService;
	TextView nameInputView;
	View clearButton;
	Object lock = new Object();
	String savedPhone ="", savedName = "";

    public static PhoneRegisterFragment newInstance(){
        return new PhoneRegisterFragment();
    }
    
    /**
     * setText fires the watchers first, which set the button to INVISIBLE; the GONE set afterwards
     * is what remains.
     */
    private void clearPhoneClick(){
    	try {
			activationCodeField.setText("");
			clearButton.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
    }

    /**
     * Shows the clear button only while the field holds non-blank text, rechecked after every
     * change, including the mask watcher's own rewrites.
     */
    class PhonePrefixWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			updatePrefixVisibility(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
    	
    }
    
    private void clearNameClick(){
    	try {
    		altInputView.setText("");
			altClearButton.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
    }

    /**
     * Only digits are sent, so "(916) 123-45-67" becomes "9161234567"; that string is the short
     * number and, after the prefix view's text, also the full number.
     */
    private void submitRegistration() {
    	String input = activationCodeField.getText().toString();
    	if(!StringUtils.isBlank(input))
    		input = input.replaceAll("[^\\d]", "");
    	
		final String shortNumber = input;
		
		String apha = nameInputView == null ? "" : nameInputView.getText().toString();
		// Blank digits show a dialog, while a missing registration screen returns without any
		// message.
		if(StringUtils.isBlank(shortNumber)){
			showDialog(getString(app.resources.StringResources.activation_phone_is_empty));
			return;
		}
		PhoneActivationScreen registrationSvc = getRegistrationService();
		if (registrationSvc == null)
			return;
		String cityCode = this.prefixView.getText().toString();
		// Arguments are the full number, the short number, the altInputView text and the name from
		// nameInputView (apha); each text is an empty string when its view is null.
		registrationSvc.requestRegistration(cityCode + shortNumber, shortNumber, altInputView == null ? "" : altInputView.getText().toString(), apha);
		
	}

    public PhoneRegisterFragment() {
    	
	}
    
    /**
     * Must run after onCreateView has found the views and attached the watchers, because the text
     * set here is reformatted by the mask watcher.
     */
    private void restoreSavedInput() {
    	getRegistrationService();
    	
    	String phoneInput = ClientSession.getInstance().getPhoneInput();
    	// With no saved phone input, the session's phone is used instead.
    	if(StringUtils.isBlank(phoneInput))
    		phoneInput = ClientSession.getInstance().getPhone();
    	// Keeps only the local part: if the prefix view shows "+7" and the stored value is
    	// "+79161234567", the field receives "9161234567", which the mask turns into "(916)
    	// 123-45-67".
    	if(phoneInput.startsWith(prefixView.getText().toString()))
    		phoneInput = phoneInput.substring(prefixView.getText().toString().length());
    	activationCodeField.setText(phoneInput);
    	if(nameInputView != null){
	    	String nameInput = ClientSession.getInstance().getName();
	    	nameInputView.setText(nameInput);
    	}
    }
    
    /**
     * Looks the screen up lazily and caches it; while no PhoneActivationScreen exists, it returns
     * null and tries the lookup again on the next call.
     */
    PhoneActivationScreen getRegistrationService(){
    	if(registrationService == null)
    		registrationService = (PhoneActivationScreen)ScreenManager.getInstance().findScreen(PhoneActivationScreen.class);
    	return registrationService;
    }
    
    void updatePrefixVisibility(String code){
    	try{
    		if(clearButton != null)
    			clearButton.setVisibility(StringUtils.isBlank(code) ? View.INVISIBLE : View.VISIBLE);
    	}catch(Exception ex){
    		Logger.showError(getActivity(), ex);
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(app.resources.Layout.fragment_register_ex,
				container, false);
		prefixView = view.findViewById(R.id.phonePrefix);
		activationCodeField = view.findViewById(R.id.etActivationCode);
		activationCodeField.addTextChangedListener(new PhonePrefixWatcher());
		// formats the digits as "(XXX) XXX-XX-XX" while typing
		activationCodeField.addTextChangedListener(new TextWatcher() {

	            // Set just before this watcher writes its own text, so the nested afterTextChanged
	            // that setText triggers only clears the flag instead of formatting again.
	            private boolean formatting = false;

	            // lastFormatted is the text this watcher last wrote and lastDigits holds the
	            // digits of the last text seen; comparing them with new text separates a deleted
	            // separator from a digit edit.
	            private String lastFormatted = "", lastDigits = "";

	            // Start of the last pure deletion reported by onTextChanged, or -1 when the last
	            // change inserted or replaced text.
	            private int deletedAt = -1;

	            public void afterTextChanged(Editable s) {
	            	String strInput = s.toString();
	            	String digits = strInput.replaceAll("[^\\d]", "");
	            	// a deleted separator removes the digit before it
	            	if (digits.equalsIgnoreCase(lastDigits) && lastFormatted.length() > strInput.length()){
	                    // Example: deleting the "-" from "(916) 123-" leaves "(916) 123" with the
	                    // same six digits; pos is 9 and six digits lie before it, so the sixth
	                    // digit is dropped and the text becomes "(916) 12".
	                    int pos = deletedAt < 0 ? strInput.length() : Math.min(deletedAt, strInput.length());
	                    int digitsBefore = strInput.substring(0, pos).replaceAll("[^\\d]", "").length();
	                    if (digitsBefore > 0)
	                        digits = digits.substring(0, digitsBefore - 1) + digits.substring(digitsBefore);
	                }
	            	lastDigits = digits;
	            	if (!formatting) {
	                    int count = digits.length();
	                    StringBuilder sb = new StringBuilder();
	                    // Fewer than 3 or more than 10 digits are shown raw, with no mask at all.
	                    if(count < 3 || count > 10)
	                    	sb.append(digits);
	                    else{

		                    sb.append("(");
		                    sb.append(digits.substring(0, 3));
		                    digits = digits.substring(3);
		                    sb.append(") ");
		                    count -= 3;
		                    // Groups are 3, 3, 2, then the rest. Ten digits "9161234567" give
		                    // "(916) 123-45-67" and five give "(916) 12". Six give "(916) 123-",
		                    // because a dash follows a group as soon as it is full.
		                    if (count >= 3) {
		                        sb.append(digits.substring(0, 3));
		                        digits = digits.substring(3);
		                        sb.append("-");
		                        count -= 3;
		                    	if(count >= 2){
		                    		sb.append(digits.substring(0, 2));
		                    		digits = digits.substring(2);
		                    		sb.append("-");
		                    		count -= 2;
		                    		if(count > 0){
		                    			sb.append(digits);
		                    		}
		                    	}else
		                    		sb.append(digits);
		                    } else {
		                        sb.append(digits);
		                    }
	                    }
	                    formatting = true;
	                    // Stored before setText, so the nested callback sees equal lengths and
	                    // skips the separator-deletion branch.
	                    lastFormatted = sb.toString();
	                    activationCodeField.setText(lastFormatted);
	                    // The caret always goes to the end, even after an edit in the middle of
	                    // the number.
	                    activationCodeField.setSelection(activationCodeField.getText().length());

	                } else {
	                    formatting = false;
	                }
	            }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// A position is recorded only when the change removes characters and inserts
					// none.
					deletedAt = (before > 0 && count == 0) ? start : -1;
				}

	        });
		 nameInputView = view.findViewById(R.id.etActivationName);
		 view.findViewById(R.id.btnReady).setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
				 submitRegistration();
			 }
		 });
		 clearButton = view.findViewById(R.id.clear);
		 if(clearButton != null){
			 clearButton.setVisibility(View.INVISIBLE);
			 clearButton.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 clearPhoneClick();
				 }
			 });

		 }
		 
		 if(altClearButton != null){
			 altClearButton.setVisibility(View.INVISIBLE);
			 altClearButton.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View arg0) {
					 clearNameClick();
				 }
			 });

		 }
		 
		 // The keyboard stays visible and the layout resizes while this fragment is up; onDestroy
		 // sets the window back to adjust-nothing.
		 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 restoreSavedInput();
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
	     // After the view exists, focus moves to the phone field and event 71 is posted with TRUE.
	     if (activationCodeField != null) {
	     activationCodeField.focusSearch(View.FOCUS_DOWN);
	     activationCodeField.requestFocus();
	     EventBus.post(new AppEvent(71, Boolean.TRUE));
	     }
	}
	
	@Override
	public String getTitle() {
		return "Регистрация: Телефон";
	}	
}
