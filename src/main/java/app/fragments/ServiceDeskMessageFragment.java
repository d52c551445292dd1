/*
 * Screen where the user writes the support message for the topic chosen on the NewMessageScreen
 * model. Sending checks that the text is not blank, shows a toast if it is, and otherwise passes
 * the model's comment id and text to sendMessage. Going back stores the draft in the model, and
 * onCreateView reads it back into the input, so the text survives leaving and returning. The
 * fragment dismisses itself if no model screen exists.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.order.NewMessageScreen;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.logging.Logger;
import util.StringUtils;

public class ServiceDeskMessageFragment extends BaseFragment {

    NewMessageScreen supportModel;

    EditText messageInput;

    public static BaseFragment newInstance() {

        return new ServiceDeskMessageFragment();

    }

    @Override
    public String getTitle() {
        return "Обратная связь: Сообщение (комментарий)";
    }

    private void sendMessage() {

        try {

            String commentText = messageInput.getText().toString();

            // Blank text, including whitespace only, is rejected with a toast and nothing is sent.
            if (StringUtils.isBlank(commentText)) {
                showToast(getString(StringResources.service_desk__input_error__empty_message));
            } else {

                supportModel.sendMessage(supportModel.getCommentId(), commentText);

            }

        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }

    }

    @Override
    protected void onNavigationClick() {
        try {

            // Appending "" turns the Editable into a String. The draft is stored before navigating
            // back so reopening restores it.
            supportModel.setMessageText(messageInput.getText()+"");

            ScreenManager.getInstance().goBack();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(Layout.fragment__service_desk_message__content, container, false);

        supportModel = (NewMessageScreen)ScreenManager.getInstance().findScreen(NewMessageScreen.class);

        if (supportModel == null) {
            ScreenManager.getInstance().dismissScreen(null);
            return view;
        }

        bindNavigation(view);

        TextView categoryName = view.findViewById(ViewIds.textCategory);
        // Assumes a theme was selected earlier, because its name is read directly.
        categoryName.setText(supportModel.getSelectedTheme().name);

        messageInput = view.findViewById(ViewIds.customMessage);
        messageInput.setText(supportModel.getMessageText());

        View sendButton = view.findViewById(ViewIds.btnSend);

        if (sendButton != null)
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onSendButton(ServiceDeskMessageFragment.this);
                }

            });

        return view;
    }

    @Override
    public void onDestroy() {

        // On destroy the activity window's soft input mode is set to ADJUST_NOTHING, so later
        // screens keep that setting.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        super.onDestroy();

    }

    static void onSendButton(ServiceDeskMessageFragment instance) {
        instance.sendMessage();
    }

}
