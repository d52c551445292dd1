/*
 * Shows the corporate account's balance operations as a list. onCreateView looks up the shared
 * CorporateReportModel screen through ScreenManager, turns its operations Vector into row maps
 * with buildReportRows, and hands them to a SimpleAdapter that copies each map value into the row
 * layout's views. The close button and the navigation control both go back one screen.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.order.CorporateReportModel;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import corporate.BalanceOperation;
import util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public final class BalanceOperationsFragment extends BaseFragment {

    public static BalanceOperationsFragment newInstance() {
        return new BalanceOperationsFragment();
    }

    /**
     * Builds one map per BalanceOperation with keys date, name and value. These keys must match
     * the from-array given to SimpleAdapter, or the row fields stay blank. A null source gives an
     * empty list, so the list just shows no rows. Every element must be a BalanceOperation, or the
     * cast throws ClassCastException.
     */
    private List buildReportRows(Vector source) {
        List rows = new Vector<>();
        if (source != null) {

            for(int i=0;i<source.size();i++){
                BalanceOperation apOrd = (BalanceOperation)source.elementAt(i);
                // Создаем HashMap
                HashMap<String, String> m = new HashMap<String, String>();
                // Заполняем поля карты
                m.put("date", apOrd.getDate());
                m.put("name", apOrd.getName());
                // The amount is passed through StringUtils.truncateDecimal with 2 digits before it
                // is shown.
                m.put("value", StringUtils.truncateDecimal(apOrd.getValue(),2));
                // Добавляем в коллекцию
                rows.add(m);
            }
        }
        return rows;
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    CorporateReportModel corporateRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment__corporate__report_balance_operations, container, false);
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
        corporateRepo = (CorporateReportModel)ScreenManager.getInstance().findScreen(CorporateReportModel.class);

        if (title!=null)
            title.setText(getString(StringResources.corporate_report__balance_operations__title));

        // Keys and view ids pair by index: date goes to ViewIds.date, name to ViewIds.info and
        // value to ViewIds.value.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
                buildReportRows(corporateRepo.getOperations()),
                Layout.list_item__corporate__balance_operation_info,
                new String[]{"date","name","value"},
                new int[]{ViewIds.date,ViewIds.info,ViewIds.value});
        final ListView list = v.findViewById(ViewIds.list);
        list.setAdapter(simpleAdapter);

        return v;
    }

    @Override
    public String getTitle() {
        return "Кабинет юр. лица: Отчёт \"История операций\"";
    }
}
