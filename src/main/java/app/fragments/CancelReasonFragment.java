/*
 * Lists the active order's cancel reasons and cancels the order with whichever one is tapped. The
 * reasons are read from the active-order screen in onCreateView. Each row carries its list
 * position as a tag, so one shared listener can map a tap back to its reason. Reasons of type
 * DisplayNamedEntry first open a dialog for a free-text comment and cancel only when it is
 * confirmed; any other reason cancels at once.
 */
package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import app.order.ActiveOrderState;
import app.order2.DisplayNamedEntry;
import app.order2.NamedEntry;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.logging.Logger;

/**
 * Allows to specify reason of order cancellation.
 * Selecting a reason cancels the order; some reasons ask for a comment first.
 */

public class CancelReasonFragment extends BaseFragment  {

	public static CancelReasonFragment newInstance() {
		return new CancelReasonFragment();
	}

	/**
	 * Errors during back navigation are shown to the user instead of being thrown.
	 */
	@Override
	protected void onNavigationClick() {
		try{
			ScreenManager.getInstance().goBack();
		} catch(Exception ex) {
			Logger.showError(getActivity(), ex);
		}
	}


	private ActiveOrderState activeOrder;

	/**
	 * The lookup result is cached once it is non-null; a null result is looked up again on the
	 * next call.
	 */
	protected final ActiveOrderState getActiveOrder(){
		if( activeOrder == null ) {
			activeOrder = (ActiveOrderState) 
					ScreenManager.getInstance().findScreen(ActiveOrderState.class);
		}
		return activeOrder;
	}

	Vector<NamedEntry> reasons;
	LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;

		View page = inflater.inflate(Layout.fragment__active_order__cancel, container, false);
		bindNavigation(page);

		reasons = getActiveOrder().getCancelReasons();
		LinearLayout list = page.findViewById(ViewIds.listOfReasons);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The tag is the position set in the loop below. Failures are shown to the
					// user.
					onReasonSelected(CancelReasonFragment.this, 
							reasons.elementAt( (Integer)v.getTag() ));
				} catch(Exception ex) {
					Logger.showError(getActivity(), ex);
				}
			}
		};
		// Rows are added in list order, so tag i always refers to reasons.elementAt(i) as long as
		// the list is not replaced.
		for( int i=0; i<reasons.size(); ++i ) {
			NamedEntry reason = reasons.elementAt(i);
			View view = inflater.inflate(Layout.list_item__cancel_order_reason, list, false);
			TextView text = view.findViewById(ViewIds.text);
			text.setText(reason.getLabel());
			
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(listener);
			list.addView(view);
		}

		return page;
	}

	@Override
	public String getTitle() {
		return "Текущий заказ: Выбор причины отмены заказа";
	}


	static void onReasonSelected(CancelReasonFragment page, NamedEntry reason) {
		page.selectReason(reason);
	}

	/**
	 * The comment is copied into the reason only when the positive button is pressed, just before
	 * cancelWithReason. The negative button, or dismissing the cancelable dialog, leaves the order
	 * untouched. After the dialog is shown, the input field gets focus and the soft keyboard is
	 * forced open so the user can type at once.
	 */
	private void selectReason(NamedEntry reason) {
		if( reason instanceof DisplayNamedEntry ) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
			View view = inflater.inflate(Layout.dialog__custom_input, null, false);
			final TextView reasonView = view.findViewById(ViewIds.reason);
			builder.setView(view);
			builder.setCancelable(true)
			.setPositiveButton(StringResources.common_text_ready, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reason.setComment(reasonView.getText().toString());
					getActiveOrder().cancelWithReason(reason);
					dialog.dismiss();
				}
			})
			.setNegativeButton(StringResources.common_text_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			
			builder.create().show();
			reasonView.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)
					getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		else {
			getActiveOrder().cancelWithReason(reason);
		}
	}
}
