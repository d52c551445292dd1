/*
 * Screen for entering a phone activation code, driven by the PhoneActivationScreen that
 * ScreenManager holds. When that screen is found, its fields fill the prompt and state, the typed
 * code goes to its activate method, and the request-again link calls resendCode. When it is not
 * found, the current screen is dismissed and the bare view returned. After layout a posted step
 * either calls onCallReady or, for MODE_NONE and MODE_SMS, shows any non-blank server message in
 * an error dialog. The keyboard is forced visible while the fragment lives and released in
 * onDestroy.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Vector;

import app.order.PhoneActivationScreen;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.logging.Logger;
import util.StringUtils;

public class CodeInputFragment extends BaseFragment {
	/**
	 * Cached by getRegistration after the first successful lookup.
	 */
	PhoneActivationScreen registration;

	/**
	 * Values matched against codeType, which is copied from the registration's codeLength.
	 */
	final int MODE_NONE = 0;
	final int MODE_SMS = 1;
	final int MODE_CALL = 2;

	
	Vector methods;
	
	View topView, callButton;
	EditText codeField;
	String pendingCode, methodsSource, phoneText;
	int codeType;
	private String phone;
	TextView phoneLabel;
	
	long lastSendTime = 0;
	long retryTime = 0;
	
	public static CodeInputFragment newInstance() {
		return new CodeInputFragment();
	}

	public CodeInputFragment() {
		super();
	}
	
	/**
	 * A blank code shows a dialog and makes no activation call; exceptions from activation are
	 * shown to the user.
	 */
	private void submitCode() {
		try {
			String code = codeField.getText().toString();
			if(StringUtils.isBlank(code)) {
				showDialog(getString(StringResources.activation_code_code_is_empty));
				return;
			}
			
			PhoneActivationScreen registration = getRegistration();
			
			registration.activate(code);
			
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}
	
	private void requestCodeAgain() {
		try {
			getRegistration().resendCode();
		} catch (Exception e) {
		    Logger.showError(getActivity(), e);
		}
	}
	
	private void showPhonePrompt() {
		PhoneActivationScreen registration = getRegistration();
    	// The prompt string is formatted with the registration's server address.
    	phoneLabel.setText(String.format(getString(StringResources.register__input_code_prompt_info), registration.serverAddress));
	}
	
	private void onCallReady() {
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
	 * Looks up the screen through ScreenManager until a non-null result is cached; later calls
	 * reuse it.
	 */
	PhoneActivationScreen getRegistration() {
		if(registration == null) {
			registration = (PhoneActivationScreen) ScreenManager.getInstance().findScreen(PhoneActivationScreen.class);
		}
		return registration;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Layout.fragment_input_code_ex, container, false);
		bindNavigation(view);
		phoneLabel = view.findViewById(ViewIds.tvPhoneFromServer);
		view.findViewById(ViewIds.textRequestAgain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCodeAgain();
			}
		});
		
		topView = view.findViewById(ViewIds.viewTop);
		codeField = view.findViewById(ViewIds.etActivationCode);
		
		PhoneActivationScreen registration = getRegistration();
		
		// Without a registration, the screen is dismissed and the view returned before any field
		// is read.
		if(registration == null) {
			setVisibilityOf(callButton, View.GONE);
			ScreenManager.getInstance().dismissScreen(null);
			return view;
		}
		
		phoneLabel.setText(String.format(getString(StringResources.register__input_code_prompt_info), registration.serverAddress));
		phone = registration.phoneCode;
		codeType = registration.codeLength;
		phoneText = registration.serverAddress;
		pendingCode = registration.serverMessage;
		methodsSource = registration.sessionId;
		methods = StringUtils.split(methodsSource.toLowerCase(), ";", true);
		
		if(callButton != null) {
			// The call button is shown only for MODE_CALL or MODE_SMS and hidden for any other
			// value.
			if(codeType == MODE_CALL || codeType == MODE_SMS) {
				callButton.setVisibility(View.VISIBLE);
			} else {
				callButton.setVisibility(View.GONE);
			}
		}
		
		// Posted so it runs after onCreateView returns and the view is attached.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Any code type other than 0 or 1 goes to onCallReady; e.g. 2 calls
					// onCallReady, while 1 with a server message shows that message.
					if(codeType != MODE_NONE && codeType != MODE_SMS) {
						onCallReady();
					} else if(!StringUtils.isBlank(pendingCode)) {
						showErrorDialog("", pendingCode);
					}
				} catch (Exception e) {
					Logger.showError(getActivity(), e);
				}
			}
		});

		view.findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCode();
			}
		});

		// The keyboard stays visible until onDestroy sets ADJUST_NOTHING.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		showPhonePrompt();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onDestroy();
	}

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle() {
        return "Регистрация: Код подтверждения";
    }
}
