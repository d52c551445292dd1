/*
 * Dialog that asks for one text value. It shows a title, an optional prompt and an initial value,
 * and passes the entered text to a ValueCallback when OK is pressed. onCreate fetches the input
 * method service. onViewCreated focuses the field, shows the keyboard and puts the cursor at the
 * end. Both buttons toggle the keyboard away and dismiss the dialog, and only OK reports the
 * value.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import app.resources.Layout;
import app.resources.ViewIds;
import util.StringUtils;

public class InputValueFragment extends DialogFragment {

    public interface ValueCallback {

        /**
         * Receives the raw field text, which may be empty, after the dialog is dismissed.
         */
        void onValueEntered(String value);

    }

    EditText input;
    String title;
    String prompt;
    String initialValue;
    /**
     * Plain text input by default. It is applied to the field in onCreateView.
     */
    int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * When true, the field masks its characters with a password transformation.
     */
    private boolean secret;
    ValueCallback callback;
    InputMethodManager inputMethodManager;

    public InputValueFragment(String title, String prompt, String initialValue, ValueCallback callback) {
        this.initialValue = initialValue;
        this.callback = callback;
        this.title = title;
        this.prompt = prompt;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(Layout.fragment_input_value, container, false);

        Dialog dialog = getDialog();

        if (dialog != null)
            dialog.setTitle(title);

        // A blank or null prompt hides the prompt view entirely instead of showing empty text.
        if (StringUtils.isBlank(prompt))
            view.findViewById(ViewIds.prompt).setVisibility(View.GONE);
        else
            ((TextView)view.findViewById(ViewIds.prompt)).setText(prompt);

        // The value field is the view with id etCountryCode in this layout.
        input = view.findViewById(ViewIds.etCountryCode);

        input.setText(initialValue);
        input.setInputType(inputType);

        if (secret)
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        view.findViewById(ViewIds.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // toggleSoftInput flips the keyboard state, so this hides the keyboard that
                // onViewCreated forced open.
                if (inputMethodManager != null)
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);

                // The dialog is dismissed before the callback runs, so the callback sees the
                // dialog already closing.
                dismiss();

                callback.onValueEntered(input.getText().toString());

            }
        });

        view.findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (inputMethodManager != null)
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);

                dismiss();

            }
        });

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (input != null) {

            input.focusSearch(View.FOCUS_DOWN);

            input.requestFocus();

            // Forces the keyboard open for the focused field; the OK and Cancel handlers toggle it
            // back.
            if (inputMethodManager != null)
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            String inputText = input.getText().toString();

            // Moves the cursor after existing text, so for initial value "abc" the selection is at
            // 3; blank text is left alone.
            if (!StringUtils.isBlank(inputText))
                input.setSelection(inputText.length(), inputText.length());

        }

    }

}
