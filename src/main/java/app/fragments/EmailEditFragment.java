/*
 * Email edit screen. It shows the session's email in a text field and keeps the soft keyboard
 * visible, with the window resized, while the screen is open. Tapping ready goes back and passes
 * the typed text to ScreenManager.changeName. Focus and the keyboard are requested in
 * onViewCreated, once the view exists, and onDestroy switches the window to
 * SOFT_INPUT_ADJUST_NOTHING.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.events.AppEvent;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.ClientSession;
import app.logging.Logger;

public class EmailEditFragment extends BaseFragment {

	TextView emailField;
	/**
	 * Fetched in onCreate. focusEmailField skips showing the keyboard while it is null.
	 */
	InputMethodManager inputMethodManager;
	
	public static EmailEditFragment newInstance() {
        return new EmailEditFragment();
    }

	private void saveEmail(){
		try {
			// Goes back first, then hands the field text to changeName. An exception from either
			// step is shown through Logger instead of being thrown.
			ScreenManager.getInstance().goBack();
			ScreenManager.getInstance().changeName(emailField.getText().toString());
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}
	
	private void focusEmailField() {
		if (emailField != null ) {
			// Moves focus search downward from the field, then focuses the field itself and asks
			// the input method to show the keyboard for it.
			emailField.focusSearch(View.FOCUS_DOWN);

			emailField.requestFocus();
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(emailField, 0);
			}
		}
	}
	
	@Override
	protected void onNavigationClick() {
		ScreenManager.getInstance().goBack();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(app.resources.Layout.fragment_params__email, container, false);
		bindNavigation(v);
				
		emailField = v.findViewById(ViewIds.email);
		emailField.setText(ClientSession.getInstance().getEmail());

		// Makes the keyboard visible on entry and resizes the window around it; onDestroy undoes
		// this.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		View btnOk = v.findViewById(app.resources.ViewIds.btnReady);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Сохранить почту
				saveEmail();
			}
		});

		return v;
	}
	
	@Override
	public void onDestroy() {
		try {
			// The try keeps a failure here, such as a null activity, from stopping
			// super.onDestroy; the failure is logged instead.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
		super.onDestroy();
	}

	@Override
	protected void processMessage(AppEvent msg) {
		int what = msg.type;

		super.processMessage(msg);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		focusEmailField();
	}
}
