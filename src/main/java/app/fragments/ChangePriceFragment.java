/*
 * Builds a price picker from three PriceSelector strips: fixed, higher and lower. All three get
 * the same list of price strings, with start indices one apart. A single touch cover over the
 * strips passes every touch event to all three selectors, so they move together. On touch, the
 * side strips are scaled by the ratio of their container width to the fixed strip's width.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Vector;

import app.resources.Layout;
import app.resources.ViewIds;
import app.coords.CoordUtils;
import pricing.PriceSelector;

public class ChangePriceFragment extends BaseFragment {

	public static ChangePriceFragment newInstance() {
		return new ChangePriceFragment();
	}
	
	@Override
	protected void onNavigationClick() {

	}

	
	PriceSelector fixedPriceView;
	PriceSelector morePriceView;
	PriceSelector lessPriceView;

	TextView messageView;
	
	/**
	 * Builds a new Vector on every call, so each selector receives its own list.
	 */
	Vector getPriceValues() {
        Vector values = new Vector();
        values.add("0");
        values.add("22");
        values.add("333");
        values.add("4444");
        values.add("55555");
        values.add("6444");
        values.add("733");
        values.add("82");
        values.add("9");
		return values;
	}
	
	/**
	 * Start position of the fixed strip. The higher and lower strips start one above and one below
	 * it, here 6 and 4.
	 */
	int getInitialIndex(){
		return 5;
	}
	
	String getMessage(){
		return "";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View page = inflater.inflate(
				Layout.fragment__active_order__change_price, container, false);
		
		messageView = page.findViewById(ViewIds.message_text);
		fixedPriceView = new PriceSelector(	
				page.findViewById(ViewIds.priceFixedValueContainer),
				(TextView)page.findViewById(ViewIds.priceFixedValue1),
				(TextView)page.findViewById(ViewIds.priceFixedValue2),
				(TextView)page.findViewById(ViewIds.priceFixedValue3),
				getPriceValues(), getInitialIndex() );

		morePriceView = new PriceSelector(	
				page.findViewById(ViewIds.morePriceValueContainer),
				(TextView)page.findViewById(ViewIds.morePriceValue1),
				(TextView)page.findViewById(ViewIds.morePriceValue2),
				(TextView)page.findViewById(ViewIds.morePriceValue3),
				getPriceValues(), getInitialIndex()+1 );

		lessPriceView = new PriceSelector(	
				page.findViewById(ViewIds.lessPriceValueContainer),
				(TextView)page.findViewById(ViewIds.lessPriceValue1),
				(TextView)page.findViewById(ViewIds.lessPriceValue2),
				(TextView)page.findViewById(ViewIds.lessPriceValue3),
				getPriceValues(), getInitialIndex()-1 );


		// While the lower strip's scale is still about 1.0, the ratio of its container width to
		// the fixed container width is computed and given to both side strips. For example, widths
		// of 300 and 400 give 0.75, because the cast to float comes before the division. Reading
		// widths on touch means layout has already measured the containers.
		page.findViewById(ViewIds.customPriceCover).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(CoordUtils.nearlyEqual(lessPriceView.scale, 1.0)){
					float scale = (float)lessPriceView.container.getWidth() / 
							fixedPriceView.container.getWidth();
					morePriceView.scale = scale;
					lessPriceView.scale = scale;
				}
 
					
				// Events go to the lower, fixed and higher strips in that order. Returning true
				// consumes the event, so the cover keeps receiving the rest of the gesture.
				lessPriceView.handleTouch(v, event);
				fixedPriceView.handleTouch(v, event);
				morePriceView.handleTouch(v, event);
				return true;
			}
		});

		// The arrow buttons pass -1 and +1 through the static onMoveButtonClick.
		page.findViewById(ViewIds.move_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoveButtonClick(ChangePriceFragment.this, -1);
			}
		});
		page.findViewById(ViewIds.move_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoveButtonClick(ChangePriceFragment.this, 1);
			}
		});
		
		bindNavigation(page);
		
		buildPriceSteps();

		return page;
	}

	static void onMoveButtonClick(ChangePriceFragment page, int move) {
		page.moveSelection(move);
	}
	
	private void moveSelection(int move) {
		
	}

	/**
	 * Fills the message view from getMessage, so messageView must already be bound; onCreateView
	 * calls this last.
	 */
	protected void buildPriceSteps() {
		
		messageView.setText(getMessage());
		
		Vector priceList = new Vector();

        Vector priceValues = getPriceValues();

        Vector altPriceList = new Vector();
		Vector altPriceList2 = new Vector();
		
		altPriceList.add("");
		for( Object elem : priceValues ) {
			String price = (String) elem;
			if( priceList.size() > 0 )
				altPriceList2.add(price);
			if( priceList.size() < priceValues.size()-1 )
				altPriceList.add(price);
			priceList.add(price);
		}
		altPriceList2.add("");


		int fixedIndex = getInitialIndex();
	}

	@Override
	public String getTitle() {
		return "Текущий заказ: изменение стоимости";
	}
}
