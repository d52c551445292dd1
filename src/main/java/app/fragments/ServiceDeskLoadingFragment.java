/*
 * Placeholder screen shown while the NewMessageScreen model loads the support topic list. Event
 * type 56 carries a Boolean load result. When it is true the screen does nothing more here; when
 * false it asks the model to request the themes again after 5000 ms. If no model screen exists, it
 * dismisses itself at creation.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.events.AppEvent;
import app.order.NewMessageScreen;
import app.resources.Layout;
import app.screens.ScreenManager;
import app.logging.Logger;

public class ServiceDeskLoadingFragment extends BaseFragment {

    NewMessageScreen model;

    public static BaseFragment newInstance() {

        return new ServiceDeskLoadingFragment();

    }

    @Override
    public String getTitle() {
        return "Обратная связь: Загрузка списка тем";
    }

    @Override
    protected void onNavigationClick() {
        try {
            ScreenManager.getInstance().goBack();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(Layout.fragment__service_desk_message__loading, container, false);

        model = (NewMessageScreen)ScreenManager.getInstance().findScreen(NewMessageScreen.class);

        if (model == null) {
            ScreenManager.getInstance().dismissScreen(null);
            return view;
        }

        bindNavigation(view);

        return view;
    }

    @Override
    protected void processMessage(AppEvent event) {

        if (event.type == 56) {

            // The event data is unboxed as a Boolean.
            boolean loaded = (Boolean)event.data;

            if (loaded) {
                return;
            }

            // The model is captured in a final local, so the delayed task calls the model present
            // when it was posted. Each failure posts one retry, so two failures give two retries,
            // each 5 s after its failure.
            final NewMessageScreen model = this.model;

            // retry loading the themes after a delay
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        model.requestThemes();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            }, 5000);

        } else {
            // Only events other than type 56 reach the base handler.
            super.processMessage(event);
        }

    }
}
