/*
 * Shows a fixed in-progress layout while a new order is being created. It has no listeners or
 * state, only its layout and a constant title.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.Layout;

/**
 * Shown while a new order is being created.
 */
public class OrderInProcessFragment extends BaseFragment {

    public static OrderInProcessFragment newInstance() {
        return new OrderInProcessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View page = inflater.inflate(Layout.fragment__create_order__create_in_process, container, false);
        
        return page;
    }
    
    @Override
    public String getTitle() {
	return "Новый заказ: Создание заказа...";
    }
}
