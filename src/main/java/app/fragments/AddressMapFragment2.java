/*
 * Shows an address chosen on a map while an order is being created, and lets the user confirm it,
 * open the address selector instead, or ask for auto-location. processMessage drives the screen: a
 * location event with code 1 hides the address and clears the selection, and one with code 2
 * carries a map point that is sent for reverse geocoding. A result whose id matches
 * geocodeRequestId supplies the first returned place, which is shown in short form and kept as
 * selectedAddress. Confirming appends that place to the RootPage's pickup list and calls proceed.
 * Visibility changes are mostly queued as Runnables on handler.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Vector;

import api.response.GeoSearchResponse;
import api.response.PlaceSearchResponse;
import api.response.PredictionInfo;
import app.network.HttpRequest;
import app.order.AddressMode;
import app.order.CreateOrderFlow;
import app.order.RootPage;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.Place;
import app.ui.list.Address;
import app.events.AppEvent;
import app.events.LocationRequest;
import app.events.RequestResultEvent;
import app.events.WaitingEvent2;
import app.geo.GeoPoint2;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import app.screeninfo.TitledScreen;
import app.logging.Logger;
import util.StringUtils;

public class AddressMapFragment2  
					extends BaseFragment 
						implements TitledScreen   {

	
	public final static AddressMapFragment2 newInstance(){
		

		AddressMapFragment2 result = new AddressMapFragment2();
		
		return result;
	}

	/**
	 * Set in onCreateView; click listeners are attached only to the buttons the layout actually
	 * contains.
	 */
	View addressLayout;
	View nextButton;
	View findAddressButton;
	TextView addressText;
	View progressSpinner;


	/**
	 * Null until a geocode result is shown, and null again after clearAddressRunnable runs; while
	 * null, the confirm button only shows a toast.
	 */
	protected Place selectedAddress = null;
	/**
	 * A successful result event with this id is parsed as a prediction and re-sent as event 31
	 * carrying the prediction text.
	 */
	long lookupRequestId = 0;
	private GeoPoint2 pendingGeocodeRequest = null;
	/**
	 * Holds the id returned by the latest requestAddressByCoords call, so results for points sent
	 * earlier no longer match in processMessage.
	 */
	private long geocodeRequestId = 0;


	/**
	 * Cached RootPage from getAddressSelector; it also serves as the CreateOrderFlow that receives
	 * the chosen address.
	 */
	RootPage addressSelector;
	
	@Override
	public boolean hidesDrawer() {
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(Layout.fragment__create_order__address_to_map_new, container, false);
		
		bindNavigation(result);
		
		addressLayout = result.findViewById(ViewIds.address_layout);
		
		// нажатие "Ок" - подтверждает текущий адрес
		nextButton = result.findViewById(ViewIds.btnNext);
		if(nextButton != null){
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitAddress();
				}
			});
		}
		
		// нажатие "Другой адрес" - вызвать экран выбора адреса
		findAddressButton = result.findViewById(ViewIds.findAddress);
		if(findAddressButton != null){
			findAddressButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openAddressSelector();
				}
			});
		}

		// слушаем обновление адреса
        addressText = result.findViewById(ViewIds.short_text);
        
        // На экране задействуем spinner
        progressSpinner = result.findViewById(ViewIds.spinner); 
				
				// на кнопку "Автопозиция" - навещиваем код
		View autoLocateButton = result.findViewById(ViewIds.autolocate);
		
		if(autoLocateButton != null){
			autoLocateButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestAutoLocate();
				}
			});
		}
		
		return result;
	}
	
	
	private void requestAutoLocate(){

		MaximaServiceBridge.getInstance().sendEvent(new AppEvent(15));
	}
	
	
	private void geocodeAddress(GeoPoint2 centerPoint) {
	
		
		try {
			
			// первым делом размещаем длинную крутилку
			handler.post(showAddressRunnable);
		
			pendingGeocodeRequest = centerPoint;
			
			//   запросить геокодирование
			geocodeRequestId = MaximaServiceBridge.getInstance().requestAddressByCoords(pendingGeocodeRequest);
			
		} catch (Exception e) {
			Logger.logError(String.format(getString(StringResources.error_message__on_geocoding), e.getMessage()), e);
		}
		
	}
	/**
	 * Switches the RootPage step to AddrToSelector and refreshes it. When getAddressSelector
	 * returns non-null, addressSelector has already been cached, so the inner null check always
	 * passes.
	 */
	private void openAddressSelector() {

		
		try {
			
			if(getAddressSelector() != null){
							
				CreateOrderFlow createOrderController = addressSelector;
				if(createOrderController != null){
					createOrderController.setStepState(AddressMode.AddrToSelector);
	
					addressSelector.refresh();
					
				}
			}
		
		} catch (Exception e) {
			app.logging.Logger.logException(e);
		}
		
	}
	
	
	/**
	 * Reads the controller's pickup list, or starts a new Vector when it is null, appends
	 * selectedAddress, stores the list back and calls proceed. Duplicates are not checked, so each
	 * press appends the place again.
	 */
	private void submitAddress() {

		try {
			
			if(selectedAddress == null){
				
				ScreenManager.getInstance().showToastRes(StringResources.address_to_is_empty);

			}else{
				
				CreateOrderFlow createOrderController = getAddressSelector();
				
				if(createOrderController != null){

					Vector<Place> addresses = createOrderController.getPickupAddr();
					if(addresses == null) addresses = new Vector<Place>();
					
					addresses.add(selectedAddress);
					createOrderController.setPickupAddr(addresses);
						
					createOrderController.proceed();
				}
			}
			
		} catch (Exception e) {
	
			app.logging.Logger.logException(e);
		}
	}
	
	private void setSpinnerVisibility(int spinnerVisibility) {
	}

	/**
	 * Always shows the address row and hides the spinner. A null address leaves the text and the
	 * previous selectedAddress unchanged.
	 */
	private void showAddress(Place address) {
	
			addressLayout.setVisibility(View.VISIBLE);
			progressSpinner.setVisibility(View.GONE);

			if(address != null){
			 
				this.setShortText(address.description);
				
				// делаем видимым
				setSpinnerVisibility(View.VISIBLE);
				
				// запоминаем адрес
		    	selectedAddress = address;

			}
	}
	
	/**
	 * Keeps the end of a long address. A 50-character string becomes "…" plus its last 36
	 * characters, 37 in all. Blank or null text is passed to the view as is.
	 */
	private void setShortText(String addressStr) {
		
		if(addressText != null) {
		
			String text = addressStr;
	
			// длинный адрес обрезаем слева до 36 символов
			if(!StringUtils.isBlank(text)) {
	
				if(text.length() > 36) {
					text =  "…" + text.substring(text.length() - 36);
				}
			}
			
			addressText.setText(text);
		}
		
	}

	
	/**
	 * Back navigation; any failure is logged against the activity instead of propagating.
	 */
	@Override
	protected void onNavigationClick(){      
		
    	try{            
    		
			ScreenManager.getInstance().goBack();
            
         } catch (Exception e) {

             Logger.logException(getActivity(), e);
         }
    }


	@Override
	public int getMapMode() {
		return 0;
	}


	@Override
	public String getTitle() {
		 
		return "Новый заказ: Выбор адреса доставки на карте";
	}
	
	@Override
	public boolean isTitleVisible() {
		return true;
	}

	@Override
	public boolean hidesToolbar() {
		return true;
	}


	/**
	 * Every event, whether or not it is handled here, is also passed to super after the switch.
	 */
	@Override
	protected void processMessage(AppEvent msg) {
		
	        switch (msg.type) {
	 
		        // Only when the RootPage exists and reports busy: closing is allowed again and a
		        // WaitingEvent2(false) is broadcast.
		        case 27:
		        	
		        	if(getAddressSelector() != null){
		        	
			        	if(getAddressSelector().isBusy()){
			        	
			        		getAddressSelector().setCloseAllowed(true);
			                MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));
						}
					}
		        	
		        	break;
		        	
		        // This LocationRequest is the app's event type, not the Play services class. Code
		        // 1 queues the spinner and then the clear, so they run in that order. Every other
		        // code hides the spinner immediately on the calling thread.
		        case 29:
		        	
					LocationRequest wrapper = (LocationRequest) msg;
					if(wrapper.getCode() == 1){
						
		                handler.post(showSpinnerRunnable);
				        handler.post(clearAddressRunnable);
				        
					} else {
						
						progressSpinner.setVisibility(View.GONE);
						setSpinnerVisibility(View.VISIBLE);
						
						// получена точка для геокодирования
						if(wrapper.getCode() == 2){
							
							// showAddressRunnable is posted here and again inside geocodeAddress;
							// both runs set the same visibility.
							GeoPoint2 centerGp = (GeoPoint2) wrapper.data;
			            	
			                // установить крутилку
			        		handler.post(showAddressRunnable);
			        		
			        		geocodeAddress(centerGp);
						}
					}
					
					break;
					
		        // Handled by super only.
		        case 30:
		        	
		        	break;
		        	
		        case 10:
		        	
		        	RequestResultEvent ourResult = (RequestResultEvent) msg;
		        	
					final long recordId = ourResult.requestId;
					// The lookup id is checked first, so a result matching both ids goes to the
					// prediction branch. Failed results are ignored in both branches.
					if(recordId == lookupRequestId && !ourResult.failed){
						
	                	PredictionInfo predictionObj = PredictionInfo.fromObject(ourResult.data);
	                	if(!predictionObj.isError()){
	                		String geoData = predictionObj.getPrediction();
	                		MaximaServiceBridge.getInstance().sendEvent(new AppEvent(31, geoData));
	                	}
	                    				
					}else if(recordId == geocodeRequestId && !ourResult.failed){
	
	            		// The parser depends on AppSettings.useLocalGeocoder. Both parsers read
	            		// the HTTP body, and only the first place is used; an error or an empty
	            		// list leaves the screen unchanged.
	            		if(AppSettings.useLocalGeocoder) {
	        				
	            			PlaceSearchResponse response  = new PlaceSearchResponse(((HttpRequest)ourResult.data).getBody());
	            			
	            			if(!response.isError())
	            				if(response.getPlaces() != null && response.getPlaces().size() != 0) 
	            					showAddress(Place.fromAddress((Address) response.getPlaces().get(0)));
	            			
	        	        }else{
	        	        	
	                    	GeoSearchResponse response = new GeoSearchResponse(((HttpRequest)ourResult.data).getBody());
	                    	if(!response.isError()){
	                    		if(response.getAddresses() != null && response.getAddresses().size() != 0){
		                    		
	                    			showAddress(Place.fromAddress(response.getAddresses().get(0)));
	                    		}
	                    	}
	        	        	
                    	}
					}
					
					break;
			}
	        
			super.processMessage(msg);
	}

	/**
	 * Searches ScreenManager only until a non-null RootPage is found, then returns the cached one.
	 */
	RootPage getAddressSelector() {
		
		if(addressSelector == null){
			addressSelector = (RootPage) ScreenManager.getInstance().findScreen(RootPage.class);
		}
		
		return addressSelector;
	}

	   
	   	/**
	   	 * INVISIBLE keeps the address row's space in the layout, so the spinner appears without
	   	 * shifting other views.
	   	 */
	   	Runnable showSpinnerRunnable = new Runnable() {
		
		public void run() {
			addressLayout.setVisibility(View.INVISIBLE);
			progressSpinner.setVisibility(View.VISIBLE);
		}
	};
	   	
	   	Runnable showAddressRunnable = new Runnable() {

			public void run() {
       			addressLayout.setVisibility(View.VISIBLE);
           		progressSpinner.setVisibility(View.VISIBLE);
			}
		}; 
			
		/**
		 * Empties the text and the selection together, so confirming shows the empty-address toast
		 * until a new geocode result arrives. Errors are logged.
		 */
		Runnable clearAddressRunnable = new Runnable() {

			public void run() {
		       		try{
		       			setShortText("");
		     		
		           		selectedAddress = null;
		           		
		           		setSpinnerVisibility(View.GONE);
					}catch (Exception e) {
						Logger.logException(getActivity(), e);
					}
			}
			
		}; 
	
}
