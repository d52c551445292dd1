/*
 * Lists the support topics from the NewMessageScreen model and passes the tapped one to the
 * model's selectComment. If no model screen exists, the fragment dismisses itself at creation and
 * returns the unbound layout. Errors during selection or back navigation are shown to the user
 * through Logger.showError.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.order.NewMessageScreen;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.ui.list.ServiceCategoryAdapter;
import app.logging.Logger;

public class ServiceDeskThemeFragment extends BaseFragment {

    NewMessageScreen model;

    public static BaseFragment newInstance() {

        return new ServiceDeskThemeFragment();

    }

    @Override
    public String getTitle() {
        return "Обратная связь: Выбор темы обращения";
    }

    private void selectTheme(int position) {

        try {

            NewMessageScreen model = this.model;

            model.selectComment(position);

        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }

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

        View view = inflater.inflate(Layout.fragment__service_desk_message__theme, container, false);

        model = (NewMessageScreen)ScreenManager.getInstance().findScreen(NewMessageScreen.class);

        if (model == null) {
            ScreenManager.getInstance().dismissScreen(null);
            return view;
        }

        bindNavigation(view);

        ListView list = view.findViewById(ViewIds.list);

        // The adapter is built from the model's current theme list once, at view creation.
        list.setAdapter(new ServiceCategoryAdapter(getActivity(), model.getThemes()));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long itemId) {
                // The adapter's item id, cast to int, is passed as the selection index instead of
                // the list position, so the value depends on ServiceCategoryAdapter.getItemId.
                onThemeSelected(ServiceDeskThemeFragment.this, (int) itemId);
            }
        });

        return view;
    }

    static void onThemeSelected(ServiceDeskThemeFragment instance, int position) {
        instance.selectTheme(position);
    }

}
