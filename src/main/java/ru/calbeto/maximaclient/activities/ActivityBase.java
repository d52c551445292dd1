/*
 * Base activity that turns messages posted to its Handler into UI actions and gives subclasses
 * hooks for request results and preference changes. The handler created in onCreate routes each
 * Message through processMessage, which drops it once the activity is destroyed, unwraps an
 * AppEvent and passes it to handleMessageObject. That method switches on the event type to show a
 * toast or error, deliver a request result, or shut down. Between onCreate and onDestroy the
 * activity listens for shared-preference changes and forwards them to onPreferenceChanged.
 * Activity results are reposted to the EventBus, and the dialog helpers build single-button
 * alerts.
 */
package ru.calbeto.maximaclient.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.network.ServerResponse;
import app.resources.BoolRes;
import app.resources.StringResources;

import app.events.ActivityResultEvent;
import app.events.AppEvent;
import app.events.EventBus;
import app.events.EventNames;
import app.events.RequestResultEvent;

import app.screens.ScreenManager;

import ru.calbeto.maximaclient.payments.tinkoff.ui.PayableActivity;

import app.logging.Logger;
import util.StringUtils;

import logging.LogSink;

public abstract class ActivityBase extends PayableActivity implements SharedPreferences.OnSharedPreferenceChangeListener, LogSink {
	protected SharedPreferences preferences;
	protected Handler handler;
	/**
	 * Set in onDestroy and cleared in onCreate; processMessage and showAlert read it so late
	 * messages and alerts do not touch a destroyed activity.
	 */
	boolean destroyed = false;
	protected boolean active = false;
	
	/**
	 * Forwards to Logger.debug only when the boolean resource isd is true; a failure reading the
	 * resource is logged, so LogSink callers never receive an exception.
	 */
	@Override
	public void logDebug(String msg) {
		try {
			if(getResources().getBoolean(BoolRes.isd))
				Logger.debug(msg);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Passes an empty header, which makes showAlert leave the dialog without a title.
	 */
	public void showError(String message) {
		showAlert("", message);
	}
	
	public void showAlert(String header, String message) {
		try {
			// A dialog window needs a live activity, so once it is destroyed or finishing the
			// message falls back to a toast.
			if(destroyed || isFinishing()) {
				Logger.showToast(this, message);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
            // A title is set only for a non-blank header.
            if(!StringUtils.isBlank(header)) {
            	builder.setTitle(header);
            }
            builder.setMessage(message);
            builder.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.cancel(); 
                    }
                }
            );
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
			alert.show();
        } catch (Exception e) {
        	// Any failure building or showing the dialog is reported through Logger with the
        	// message text instead of propagating.
        	Logger.showErrorWithMessage(this, "Ошибка при показе сообщения (error): "+message, e);
		}
	}

	
	/**
	 * Destroys all screens held by ScreenManager before finishing this activity; subclasses may
	 * add their own teardown before calling this.
	 */
	protected void shutdown() {
		ScreenManager.getInstance().destroyScreens();
		this.finish();
	}


	
	/**
	 * Type 9 and type 2 expect String data; a wrong payload throws ClassCastException, which the
	 * catch below turns into an error dialog. Types not listed are ignored.
	 */
	protected void handleMessageObject(AppEvent msg) {
		try {
			switch(msg.type) {
			case 9:
				showToast((String)msg.data);
				break;
				
			case 2:
				showError((String)msg.data);
				break;
			case 10:
				// A finished result goes to onTaskResult with its tag; an unfinished one is a
				// progress update for onTaskUpdate. In both cases a ServerResponse carrying an
				// extra message is also shown in a dialog.
				RequestResultEvent result = (RequestResultEvent)msg;
				if(result.finished)
					onTaskResult(result.requestId, result.tag, result.data);
				else
					onTaskUpdate(result.requestId, result.data);
				if((result.data instanceof ServerResponse) && ((ServerResponse)result.data).hasExtraMessage()) {
					showMessage(((ServerResponse)result.data).getExtraMessage());
				}
					
				break;
				
			case 60:
				shutdown();
				break;
			}
		} catch (Exception e) {
			showError("Ошибка при обработке сообщения: "+ e.getMessage());
		}
	}
	
	/**
	 * Empty hook for finished requests, overridden by subclasses.
	 */
	protected void onTaskResult(long requestId, String tag, Object result) {
		
	}
	
	/**
	 * Empty hook for intermediate request updates.
	 */
	protected void onTaskUpdate(long requestId, Object result) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Posted before the default handling so EventBus listeners outside this activity also
		// receive the result.
		EventBus.post(new ActivityResultEvent(requestCode, resultCode, data));
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistered in onDestroy; the pair must stay matched.
        preferences.registerOnSharedPreferenceChangeListener(this);
        
        this.destroyed = false;
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage runs on the UI thread.
        this.handler = new Handler() {
			 @Override
			 public void handleMessage(android.os.Message msg) {
				 ActivityBase.dispatchMessage(ActivityBase.this, msg);
			 };
		};
	}
	
	static void dispatchMessage(ActivityBase a, android.os.Message msg) {
		a.processMessage(msg);
	}
	
	private void processMessage(android.os.Message msg) {
		try {
			// Messages that arrive after onDestroy are dropped, and payloads that are not AppEvent
			// are ignored.
			if(destroyed) return;
			if(msg != null && msg.obj instanceof AppEvent) {
				AppEvent msgObj = (AppEvent)msg.obj;
				Logger.verbose("Recived HandlerMessageObject: "+ EventNames.nameOf(msgObj.type)+" "+msgObj.toString());
				handleMessageObject(msgObj);
			}
		} catch(Exception ex) {
			Logger.logError("Base: Ошибка при обработке сообщения: "+ex.getMessage(), ex);
			showError("Base: Ошибка при обработке сообщения: "+ex.getMessage());
		}
	}

	@Override
    protected void onDestroy() {
		// Set before the listener is removed so any message processed afterwards is discarded.
		destroyed = true;
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		 try {
			 // Exceptions from the subclass hook are logged rather than thrown back into the
			 // preference notification.
			 onPreferenceChanged(key, prefs);
		 } catch (Exception ex) {
			 Logger.logException(ex);
		 }
	}
	
	protected void showMessage(String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
            // The title always comes from the string resource, unlike showAlert, which sets it
            // only for a non-blank header.
            builder.setTitle(getString(StringResources.empty));
            builder.setMessage(message);
            builder.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.cancel(); 
                    }
                }
            );
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
			alert.show();
        } catch (Exception e) {
        	Logger.showErrorWithMessage(this, "Ошибка при показе сообщения (message): "+message, e);
		}
	}
	
	protected void onPreferenceChanged(String key, SharedPreferences prefs) {
		
	}
	
	protected void setVisible(View view, int mode) {
		// Null views are skipped so callers can pass optional views.
		if(view != null)
			view.setVisibility(mode);
	}
	
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts through the handler so the toast is shown on the UI thread even when called from
	 * another thread.
	 */
	protected void postToast(final String msg) {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				showToast(msg);
			}
		});
	}

	protected void showWarning(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
            // The only button uses the system cancel label and just dismisses the dialog.
            builder.setPositiveButton(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }
            );
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.showErrorWithMessage(this, "Ошибка при показе сообщения (warning): " + message, e);
        }
    }
}
