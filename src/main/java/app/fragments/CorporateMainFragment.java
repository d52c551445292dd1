/*
 * Main screen of the corporate account. It shows the company name and balance read from the
 * CorporateReportModel screen, and offers two actions, balance and trips, which ask that model to
 * open the matching screen. Any exception thrown while opening is caught and shown to the user
 * through Logger.showError.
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
import app.logging.Logger;
import util.StringUtils;

public final class CorporateMainFragment extends BaseFragment {

    public static CorporateMainFragment newInstance() {
        return new CorporateMainFragment();
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    CorporateReportModel corporateRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment__corporate__main, container, false);
        bindNavigation(v);
        final TextView title = v.findViewById(ViewIds.title);

        // These two views have no null check, so the layout must contain both ids; otherwise
        // findViewById returns null and setOnClickListener throws.
        v.findViewById(ViewIds.corporateBalance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBalance();
            }
        });
        v.findViewById(ViewIds.btnCorporateShowTrips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTrips();
            }
        });

        View btn = v.findViewById(ViewIds.btnClose);
        if (btn!=null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenManager.getInstance().goBack();
                }
            });
        // Read once here; the name and balance shown below are set only in this method, and both
        // click handlers use this same model.
        corporateRepo = (CorporateReportModel)ScreenManager.getInstance().findScreen(CorporateReportModel.class);
        if (title!=null)
            title.setText(getString(StringResources.corporate_title, corporateRepo.getCompanyName()));
        ((TextView)v.findViewById(ViewIds.corp_balance)).setText(StringUtils.truncateDecimal(corporateRepo.getBalance(),2));
        return v;
    }

    @Override
    public String getTitle() {
        return "Кабинет юр. лица: Главное окно кабинета";
    }

    /**
     * corporateRepo is assigned in onCreateView, so this handler only works once the view has been
     * created.
     */
    private void showBalance(){
        try{
            corporateRepo.openBalance();
        }
        catch(Exception e){
            Logger.showError(getActivity(), e);
        }
    }

    private void showTrips(){
        try{
            corporateRepo.openTrips();
        }
        catch(Exception e){
            Logger.showError(getActivity(), e);
        }
    }
}
