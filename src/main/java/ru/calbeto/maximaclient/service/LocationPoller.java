/*
 * Runs as its own thread and loops until stopRequested is set. The flag is checked once per cycle,
 * so stopping can take up to five seconds. An interrupt during the sleep is only logged and does
 * not end the loop. Any other exception ends the thread after logging.
 */
package ru.calbeto.maximaclient.service;

import app.order.BasePage;
import app.order.ActiveOrderState;
import app.order.RootPage;
import app.order.PhoneActivationScreen;

import app.resources.StringResources;

import app.screens.ScreenManager;

import app.fragments.TripState;

import ru.calbeto.maximaclient.app.AppApplication;

import app.logging.Logger;

/**
 * Checks the current screen every 5 seconds and triggers a location request
 * on the root and activation screens or while the active order has not started yet.
 */
final class LocationPoller extends Thread {
    /**
     * Volatile so that a write from another thread is seen by the loop without further locking.
     */
    public volatile boolean stopRequested = false;

    public void run(){
        try{
            while(!stopRequested){
                BasePage screen = ScreenManager.getInstance().getCurrentScreen();
                if(screen instanceof RootPage || screen instanceof PhoneActivationScreen){
                    MaximaClientService.resumeLocationTracking();
                }else if(screen instanceof ActiveOrderState){
                    // Looks the screen up through findScreen instead of casting the current
                    // screen; if none is found, nothing is requested this cycle.
                    ActiveOrderState os = (ActiveOrderState)ScreenManager.getInstance().findScreen(ActiveOrderState.class);
                    if(os != null){
                        TripState ii = os.getOrder().getTripState();
                        // Only these four states resume tracking; any other trip state skips the
                        // request for this cycle.
                        if(ii == TripState.Unknown ||
                                ii == TripState.Leave ||
                                ii == TripState.Created ||
                                ii == TripState.Wait
                        ){
                            MaximaClientService.resumeLocationTracking();
                        }
                    }
                }

                try{
                    Thread.sleep(5000);
                }catch(InterruptedException ex){
                    Logger.reportError(AppApplication.getAppContext().getString(StringResources.error_on_location_requesting_timeout),ex);
                }
            }
        }catch(Exception ex){
            Logger.reportError(AppApplication.getAppContext().getString(StringResources.error_on_location_requesting),ex);
        }
    }
}
