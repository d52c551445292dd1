/*
 * Activity base that starts and binds the client service and keeps this activity's handler
 * registered with MaximaServiceBridge as the foreground receiver. onCreate builds the service
 * intent and registers the handler; onPostCreate starts and binds the service. onServiceConnected
 * stores the service, registers the handler again, asks the bridge to reconnect, marks the service
 * connected in AppSettings and calls onServiceReady. onDestroy removes the handler and unbinds
 * when bound.
 */
package ru.calbeto.maximaclient.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.network.NetworkClient;
import app.taxi.AppSettings;

import ru.calbeto.maximaclient.service.MaximaClientService;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import app.logging.Logger;

/**
 * Базовая активити, подключающаяся к сервису
 */
public abstract class ActivityBaseServiceConnected extends ActivityBase implements ServiceConnection {
		protected Intent serviceIntent;

		protected MaximaClientService service;
	    boolean initialized = false;
		/**
		 * True once bindService succeeds or the connection arrives; onDestroy unbinds only when it
		 * is set.
		 */
		protected boolean bound = false;

	    @Override
	    protected void shutdown() {
			MaximaServiceBridge.getInstance().terminate();
	    	super.shutdown();
	    }
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	serviceIntent = new Intent(this, MaximaClientService.class);

			MaximaServiceBridge.getInstance().setForegroundHandler(this.handler, true);
			MaximaServiceBridge.getInstance().launchActivity(this.getClass(), null);
	    }
	    
	    @Override
	    protected void onDestroy() {
			if(service != null)
				service.removeHandler(this.handler);
			// Pairs with the bindService in onPostCreate.
			if(bound)
				unbindService(this);

			super.onDestroy();
		}
	    
	    @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			
			 // Запускаем сервис
            startService(serviceIntent);
            try {
 	           // Flags 0 means binding does not create the service itself; the startService call
 	           // above is what starts it.
 	           bound = bindService(serviceIntent, this, 0);
            } catch(Exception ex) {
            	Logger.logError("Ошибка при подключении к сервису", ex);
            }
		}
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	NetworkClient.resetQueue();

			// Registered again on every resume so the handler of the activity now in front
			// receives messages.
			MaximaServiceBridge.getInstance().setForegroundHandler(this.handler, false);
		}

		protected void onServiceReady() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		 	Logger.info("onServiceConnected "+this);
		 	// The cast requires the service to run in this process and return its LocalBinder.
		 	this.service = ((MaximaClientService.LocalBinder)service).getService();

			MaximaServiceBridge.getInstance().setForegroundHandler(this.handler, true);
			MaximaServiceBridge.getInstance().reconnect();

		 	bound = true;
		 	AppSettings.setServiceConnected(true);	//сервис назначен


		 	// Called last, after the service field is set, so subclasses can use it here.
		 	onServiceReady();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
	    	Logger.info("onServiceDisconnected "+this);

	    	service.removeHandler(this.handler);
	    	bound = false;

		}
    
}
