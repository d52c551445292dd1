/*
 * Wraps the Play services fused location provider behind LocationProvider and forwards each fix as
 * a GeoPoint2 to one LocationListener2. start connects the client and asks for updates if it is
 * already connected. Otherwise onConnected sends the last known location and, once the settings
 * check returns status 0, requests updates if updatesEnabled still holds. stop removes updates and
 * then disconnects, and resume only re-sends the last known location. Nothing is requested unless
 * both fine and coarse location permissions are granted.
 */
package app.location2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import app.location.LocationListener2;
import app.location.LocationProvider;

import app.geo.GeoPoint2;

import com.google.android.gms.location.LocationServices;

import androidx.core.content.ContextCompat;


public class LocationTracker 
							implements
								GoogleApiClient.ConnectionCallbacks,
								GoogleApiClient.OnConnectionFailedListener, 
								com.google.android.gms.location.LocationListener,
								LocationProvider {
	
    private final GoogleApiClient apiClient;
    private final LocationRequest locationRequest;
    /**
     * May be null, in which case notifyListener drops every fix.
     */
    private LocationListener2 listener;
	Context context;
	/**
	 * Starts as the availability check and is then set by the connection callbacks. connectClient
	 * tests it, so once it turns false only onConnected sets it true again.
	 */
	boolean connected = false;
	
	/**
	 * The settings callback in onConnected checks this flag, so a pause that comes before the callback keeps
	 * updates from starting.
	 */
	boolean updatesEnabled = true;
	
	/**
	 * Set only by fetchLastLocation; fixes from onLocationChanged do not update it.
	 */
	GeoPoint2 lastLocation = null;
    
    public LocationTracker(Context context, LocationListener2 list) {
    	
    	this.context = context;
        
        this.listener = list;

        // 0 equals ConnectionResult.SUCCESS, meaning Play services is usable on this device.
        connected = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
        
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


    	locationRequest = new LocationRequest();
    	// 1000 * 10 = 10000 ms, so about one fix every 10 s, though fixes may arrive as often as
    	// every 3 s.
    	locationRequest.setInterval(1000 * 10);
    	locationRequest.setFastestInterval(3000);
    	locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        
    }
    
    private void notifyListener(GeoPoint2 lastLocation) {
        if (listener != null) {
        	listener.onLocationChanged(lastLocation);
        	}
    }


		public boolean isConnected() {
    	   return connected;
		}
		

		/**
		 * Requires both permissions. getLastLocation returns null when no fix is cached, and then
		 * the listener is not called.
		 */
		public void fetchLastLocation() {
	        if (ContextCompat.checkSelfPermission(context , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	                && ContextCompat.checkSelfPermission(context , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					Location lastLocationTemp = LocationServices.FusedLocationApi.getLastLocation(apiClient);
					if (lastLocationTemp != null) {
						notifyListener(lastLocation = new GeoPoint2(lastLocationTemp.getLatitude(), lastLocationTemp.getLongitude()));
			    	}
	        }
		}
		
	
	// client connected
	@Override
	public void onConnected(Bundle connectionHint) {

		connected = true;

		fetchLastLocation();
		
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		// The settings check answers asynchronously, so start, pause or stop may run before this
		// callback fires.
		LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<Result>() {
		    @Override
		    public void onResult(Result result) {
		    	onSettingsResult((LocationSettingsResult) result);
		    }

		    public void onSettingsResult(LocationSettingsResult locationSettingsResult) {
		        Status status = locationSettingsResult.getStatus();
		        locationSettingsResult.getLocationSettingsStates();
		        // 0 - all location settings are satisfied
		        if (status.getStatusCode() == 0) {
	            	if(updatesEnabled) {
	            		requestLocationUpdates();
	            	}
		        }
		    }
		});
		
	}
	
	
	@Override
	public void start() {
		connectClient();
		
		// resumeUpdates requests updates only when apiClient.isConnected() holds; otherwise the request is
		// left to the connection callback onConnected.
		resumeUpdates();
	}
	
	/**
	 * Does not restart updates; resumeUpdates does that.
	 */
	@Override
	public void resume() {
		if (apiClient.isConnected()) {
			fetchLastLocation();
		}
	}

	@Override
	public void stop(){
		// Updates are removed first because removeLocationUpdates needs the client still
		// connected.
		pauseUpdates();
		disconnectClient();
	}
	
    public void connectClient() {
        if (isConnected()) {
        	apiClient.connect();
        	}
    }
    
    public void resumeUpdates() {

		updatesEnabled = true;
    	
        // updatesEnabled was just set, so only the connection state decides here.
        if(apiClient.isConnected() && updatesEnabled) {
        		requestLocationUpdates();
    	}
        
    }
	
	private void requestLocationUpdates() {
		if(ContextCompat.checkSelfPermission(context , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
			&& ContextCompat.checkSelfPermission(context , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED 
			
			) {
			
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
		}
	}
	
    public void disconnectClient() {
        // If the client is connected or connecting
        if (apiClient.isConnected() || apiClient.isConnecting()) {
        	apiClient.disconnect();
        }
    }
	
	public void pauseUpdates() {
		
		// Cleared before removal so that a settings callback still pending from onConnected will
		// not start updates.
		updatesEnabled = false;
		
		if (apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}
	
	// connection failed
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        connected = false;
    }

    // connection suspended
    @Override
    public void onConnectionSuspended(int cause) {
    	
        connected = false;
        
    }

    @Override
    public void onLocationChanged(Location location) {

    	// Each fix is converted and forwarded right away, with no filtering or caching.
    	GeoPoint2 geoPoint = new GeoPoint2(location.getLatitude(), location.getLongitude());
     	   
     	   notifyListener(geoPoint);
    	
    }

}
