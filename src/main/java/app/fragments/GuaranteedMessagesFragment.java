/*
 * Shows the messages held by the SelectedItemsPage screen in a list rendered with HTML, and
 * appends new ones when event type 35 arrives. The close button and navigation both remove every
 * SelectedItemsPage screen and dismiss this one. If no such screen exists, the fragment dismisses
 * itself at creation and returns an unbound view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.events.AppEvent;
import app.order.SelectedItemsPage;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.ui.list.MessageAdapter;
import app.logging.Logger;

public class GuaranteedMessagesFragment extends BaseFragment {

    SelectedItemsPage model;
    private MessageAdapter adapter;

    public static BaseFragment newInstance() {

        return new GuaranteedMessagesFragment();

    }

    @Override
    public String getTitle() {
        return "Сообщения с гарантированной доставкой";
    }

    private void clearMessages() {

        // Removing the model screens before dismissing means the messages page does not remain on
        // the screen stack.
        try {
            ScreenManager.getInstance().removeScreensOfType(SelectedItemsPage.class);

            ScreenManager.getInstance().dismissScreen(null);
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }

    }

    private void closeScreen() {
        clearMessages();
    }

    @Override
    protected void onNavigationClick() {
        clearMessages();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(Layout.fragment__messages, container, false);

        model = (SelectedItemsPage)ScreenManager.getInstance().findScreen(SelectedItemsPage.class);

        // Without a model there is nothing to show, so the empty view is returned after dismissal,
        // without navigation or listeners.
        if (model == null) {
            ScreenManager.getInstance().dismissScreen(null);
            return view;
        }

        bindNavigation(view);

        View closeButton = view.findViewById(ViewIds.btnClose);

        if (closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    onCloseButton(GuaranteedMessagesFragment.this);

                }
            });

        ListView itemsList = view.findViewById(ViewIds.items);

        adapter = new MessageAdapter(getActivity(), model.getItems());

        itemsList.setAdapter(adapter);
        // HTML rendering is switched on after the adapter is attached to the list.
        adapter.setHtmlEnabled(true);

        return view;
    }

    @Override
    protected void processMessage(AppEvent event) {

        // The adapter and model are null when creation bailed out early, so the event is ignored
        // then. Every event, including type 35, still reaches the base handler.
        if (event.type == 35 && adapter != null && model != null) {
            adapter.addNewMessages(model.getItems());
        }

        super.processMessage(event);

    }

    static void onCloseButton(GuaranteedMessagesFragment instance) {
        instance.closeScreen();
    }

}
