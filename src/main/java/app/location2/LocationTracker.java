package app.location2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import app.location.LocationListener2;
import app.location.LocationProvider;

import app.geo.GeoPoint2;

import n3.f_2;

import q2.e_2;
import q2.h_2;
import q2.i_2;


/**
 * Forwards every fix to the listener as a GeoPoint2 and tracks connection state through the client
 * callbacks.
 */
public class LocationTracker 
							implements
								e_2.b_2,
								e_2.c_2, 
								n3.e_2,
								LocationProvider {
	
    private final e_2 apiClient;
    private final LocationRequest locationRequest;
    private LocationListener2 listener;
	Context context;
	boolean connected = false;
	
	/**
	 * The settings callback in c checks this flag, so a pause that comes before the callback keeps
	 * updates from starting.
	 */
	boolean updatesEnabled = true;
	
	/**
	 * Updated only by fetchLastLocation, not by onLocationChanged.
	 */
	GeoPoint2 lastLocation = null;
    
    public LocationTracker(Context context, LocationListener2 list) {
    	
    	this.context = context;
        
        this.listener = list;

        connected = com.google.android.gms.common.a_2.o().h(context) == 0;
        
        apiClient = new e_2.a_2(context)
                .b(this)
                .c(this)
                .a(f_2.c)
                .d();


    	locationRequest = new LocationRequest();
    	locationRequest.N(1000 * 10);
    	locationRequest.L(3000);
    	locationRequest.R(LocationRequest.PRIORITY_HIGH_ACCURACY);
        
    }
    
    /**
     * With a null listener, fixes are dropped.
     */
    private void notifyListener(GeoPoint2 lastLocation) {
        if (listener != null) {
        	listener.onLocationChanged(lastLocation);
        	}
    }


		public boolean isConnected() {
    	   return connected;
		}
		

		/**
		 * Needs both the fine and the coarse location permission. Without them, or with no cached
		 * fix, the listener is not called.
		 */
		public void fetchLastLocation() {
	        if (u.a_2.a(context , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	                && u.a_2.a(context , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					Location lastLocationTemp = f_2.d.c(apiClient);
					if (lastLocationTemp != null) {
						notifyListener(lastLocation = new GeoPoint2(lastLocationTemp.getLatitude(), lastLocationTemp.getLongitude()));
			    	}
	        }
		}
		
	
	// client connected
	@Override
	public void c(Bundle connectionHint) {

		connected = true;

		fetchLastLocation();
		
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		f_2.f.a(apiClient, builder.build()).c(new i_2() {
		    @Override
		    public void a(h_2 result) {
		    	onSettingsResult((LocationSettingsResult) result);
		    }

		    public void onSettingsResult(LocationSettingsResult locationSettingsResult) {
		        Status status = locationSettingsResult.v();
		        locationSettingsResult.E();
		        // 0 - all location settings are satisfied
		        if (status.J() == 0) {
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
		
		// resumeUpdates requests updates only when apiClient.k() holds; otherwise the request is
		// left to the connection callback c.
		resumeUpdates();
	}
	
	@Override
	public void resume() {
		fetchLastLocation();
	}

	@Override
	public void stop(){
		// The flag is cleared before disconnecting, so a settings result that arrives later does
		// not request updates.
		pauseUpdates();
		disconnectClient();
	}
	
    public void connectClient() {
        if (isConnected()) {
        	apiClient.d();
        	}
    }
    
    public void resumeUpdates() {

		updatesEnabled = true;
    	
        if(apiClient.k() && updatesEnabled) {
        		requestLocationUpdates();
    	}
        
    }
	
	private void requestLocationUpdates() {
		// Same permission rule as fetchLastLocation; without both permissions no request is made.
		if(u.a_2.a(context , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
			&& u.a_2.a(context , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED 
			
			) {
			
				f_2.d.a(apiClient, locationRequest, this);
		}
	}
	
    public void disconnectClient() {
        // If the client is connected
        if (isConnected()) {
        	apiClient.e();
        }
    }
	
	public void pauseUpdates() {
		
		updatesEnabled = false;
		
		f_2.d.b(apiClient, this);
	}
	
	// connection failed
    @Override
    public void b(ConnectionResult result) {

        // Failure and suspension only clear connected; no retry happens here.
        connected = false;
    }

    // connection suspended
    @Override
    public void a(int cause) {
    	
        connected = false;
        
    }

    @Override
    public void onLocationChanged(Location location) {

    	// lastLocation is left unchanged for streamed fixes.
    	GeoPoint2 geoPoint = new GeoPoint2(location.getLatitude(), location.getLongitude());
     	   
     	   notifyListener(geoPoint);
    	
    }

}
