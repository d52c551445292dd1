/*
 * Base for screens tied to the active order. onCreateView is final, so every page is built the
 * same way: the subclass layout is inflated, then the caption, autolocate and main buttons are
 * bound, then the caption is filled from the order state. The active-order screen is found once
 * through the screen manager and cached. When none exists, the inflated page is returned without
 * any binding.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.order.ActiveOrderState;
import app.order2.Order2;
import app.order2.OrderNotifications;
import app.screeninfo.TitledScreen;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.logging.Logger;

/**
 * Base fragment for the screens of the current (active) order.
 */
public abstract class BaseOrderFragment extends BaseFragment implements TitledScreen {

	protected LayoutInflater inflater;
	TextView captionView;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View page = inflater.inflate(getLayoutRes(), container, false);

		if( getActiveOrder() == null ){
			return page;
		}

		bindViews(page);
		bindNavigation(page);


		// If the caption cannot be filled, the error is logged, all ActiveOrderState screens are
		// removed and the current screen is dismissed, so no half-built order page stays on
		// screen.
		try{
			updateCaption();
		} catch(Exception ex) {
			Logger.logException(ex);
			
			ScreenManager.getInstance().removeScreensOfType(ActiveOrderState.class);
			ScreenManager.getInstance().dismissScreen(null);
		}
		
		return page;
	}

	protected abstract int getLayoutRes();

	/**
	 * Both buttons are optional in the layout and get a listener only when found. The main button
	 * delegates to the subclass's onMainButtonClick.
	 */
	protected void bindViews(View view) {
		
		captionView = view.findViewById(ViewIds.caption);

		View btn = view.findViewById(ViewIds.autolocate);
		if( btn != null ) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAutolocateClick(BaseOrderFragment.this, v);
				}
			});
		}
		btn = view.findViewById(ViewIds.btnMain);
		if( btn != null ) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMainButtonClick(v);
				}
			});
		}
	}

	abstract void onMainButtonClick(View view);

	static void onAutolocateClick(BaseOrderFragment page, View view) {
		page.recenterMapOnNextLocationFix(view);
	}


	private void recenterMapOnNextLocationFix(View v) {
		// Autolocate clicks end here and re-centre the map on the next location fix.
		getActiveOrder().recenterMapOnNextLocationFix();
	}

	private ActiveOrderState activeOrder;

	protected final ActiveOrderState getActiveOrder(){
		if( activeOrder == null ) {
			activeOrder = (ActiveOrderState) 
					ScreenManager.getInstance().findScreen(ActiveOrderState.class);
		}
		return activeOrder;
	}


	protected void updateCaption() {
		ActiveOrderState active = getActiveOrder();
		if( active == null ) {
			return;
		}
		Order2 order = active.getOrder();

		// Unknown and Created states show the search-in-progress caption. Any other state takes
		// its text from OrderNotifications, which also receives the order's preliminary flag.
		if( captionView != null ){
			if( order.getState() == TripState.Unknown ||
				order.getState() == TripState.Created ) {
				
				captionView.setText(StringResources.active_order__caption__search_in_process);
			}
			else {
				String value = OrderNotifications.getStateText(getResources(), order.getState(),
						order.isPreliminary);
				captionView.setText(value);
			}
		}
	}
}
