/*
 * Edits the client's first name and surname, prefilled from ClientSession. The ready button goes
 * back and then passes both field values to ScreenManager.changeContact; the navigation icon only
 * goes back. From view creation until onDestroy the window resizes for a visible keyboard, and
 * focus is moved to the name field once the view exists.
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

import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.ClientSession;
import app.logging.Logger;

public class ParamsFioFragment extends BaseFragment {

  TextView nameField;
  TextView surnameField;
  /**
   * Taken in onCreate, so it is set before onViewCreated calls focusNameField.
   */
  InputMethodManager inputMethodManager;


  public static ParamsFioFragment newInstance() {
    return new ParamsFioFragment();
  }

  private void saveParams() {
    try {
      // Navigation happens first and the contact change second; the field values are still read
      // from the views after goBack returns. A failure in either step is shown to the user.
      ScreenManager.getInstance().goBack();
      ScreenManager.getInstance().changeContact(nameField.getText().toString(), surnameField.getText().toString());
    } catch (Exception e) {
      Logger.showError(getActivity(), e);
    }
  }

  @Override
  protected void onNavigationClick() {
    ScreenManager.getInstance().goBack();
  }

  private void focusNameField() {
    if (nameField != null) {
      // Focus and the soft keyboard go to the name field; without a manager only focus moves.
      nameField.focusSearch(View.FOCUS_DOWN);
      nameField.requestFocus();
      if (inputMethodManager != null) {
        inputMethodManager.showSoftInput(nameField, 0);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(Layout.fragment_params__fio, container, false);
    bindNavigation(view);
    nameField = view.findViewById(ViewIds.name);
    nameField.setText(ClientSession.getInstance().getName());
    surnameField = view.findViewById(ViewIds.surname);
    surnameField.setText(ClientSession.getInstance().getSurname());

    view.findViewById(ViewIds.btnReady).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveParams();
      }
    });

    // Resize mode keeps the fields above the keyboard, and STATE_VISIBLE opens the keyboard with
    // the screen.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    return view;
  }

  @Override
  public void onDestroy() {
    try {
      // Restores a no-adjust input mode so later screens are not resized by the keyboard.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    } catch (Exception e) {
      Logger.showError(getActivity(), e);
    }
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    focusNameField();
  }
}
