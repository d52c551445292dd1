/*
 * Shows a loading screen for the corporate account. It inflates the loading layout, wires the
 * close button and navigation control to go back one screen, and fills the title with the company
 * name from the CorporateReportModel screen found through ScreenManager.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.order.CorporateReportModel;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;

public final class CorporateLoadingFragment extends BaseFragment {

    public static CorporateLoadingFragment newInstance() {
        return new CorporateLoadingFragment();
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    CorporateReportModel corporateRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment__corporate__loading, container, false);
        bindNavigation(v);
        final TextView title = v.findViewById(ViewIds.title);
        final View progress = v.findViewById(ViewIds.progress);
        View btn = v.findViewById(ViewIds.btnClose);
        if (btn!=null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenManager.getInstance().goBack();
                }
            });
        // findScreen must return a CorporateReportModel here; if it returns null and a title view
        // exists, the title line below throws NullPointerException.
        corporateRepo = (CorporateReportModel)ScreenManager.getInstance().findScreen(CorporateReportModel.class);
        if (title!=null)
            title.setText(getString(StringResources.corporate_title, corporateRepo.getCompanyName()));
        return v;
    }

    @Override
    public String getTitle() {
        return "Кабинет юр. лица: Загрузка информации по юр. лицу";
    }
}
