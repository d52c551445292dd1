/*
 * Connects to a browser's custom tabs service and opens sessions on it. bindCustomTabsService
 * starts the bind; CustomTabsServiceConnection then wraps the service binder in a client, and
 * newSession registers a binder callback with the service and returns a CustomTabsSession sharing
 * that service and callback.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

public abstract class CustomTabsClient {

	private final ICustomTabsService service;
	private final ComponentName componentName;

	CustomTabsClient(ICustomTabsService service, ComponentName componentName) {
		this.service = service;
		this.componentName = componentName;
	}

	public static boolean bindCustomTabsService(Context context, String packageName,
			CustomTabsServiceConnection connection) {
		// With a non-empty packageName the intent is limited to that package; null or empty leaves
		// only the action to match on.
		Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
		if (!TextUtils.isEmpty(packageName)) {
			intent.setPackage(packageName);
		}
		// BIND_AUTO_CREATE starts the service if needed; BIND_WAIVE_PRIORITY keeps the binding
		// from raising the service process's priority. The result only says whether the bind
		// request was accepted.
		return context.bindService(intent, connection,
				Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
	}

	public static boolean checkServiceAvailable(final Context context, String packageName) {
		// Null returns false without binding, but an empty string goes on to bind with no package
		// restriction.
		if (packageName == null) return false;
		final Context appContext = context.getApplicationContext();
		CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {

			@Override
			public final void onCustomTabsServiceConnected(ComponentName name,
					CustomTabsClient client) {
				// Warms up the browser with flags 0, then unbinds at once so the check leaves no
				// binding open.
				client.warmup(0);
				appContext.unbindService(this);
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				// Do nothing
			}

		};
		// The answer is whether binding was accepted, known before the connection callback runs; a
		// SecurityException counts as unavailable.
		try {
			boolean bound = bindCustomTabsService(appContext, packageName, connection);
			return bound;
		} catch (SecurityException e) {
			return false;
		}
	}


	public CustomTabsSession newSession(final CustomTabsCallback callback) {
		ICustomTabsCallback.Stub wrapper =
			new ICustomTabsCallback.Stub() {
				// Binder calls arrive on a binder thread; posting through this main-looper handler
				// makes each CustomTabsCallback method run on the main thread.
				private Handler mHandler = new Handler(Looper.getMainLooper());

				@Override
				public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
					// A null callback drops every event, yet the session is still registered with
					// the service.
					if (callback == null) return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onNavigationEvent(navigationEvent, extras);
						}
					});
				}

				@Override
				public void extraCallback(final String callbackName, final Bundle args) {
					if (callback == null) return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onExtraCallback(callbackName, args);
						}
					});
				}

				@Override
				public void onPostMessage(final String message, final Bundle extras) {
					if (callback == null) return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onPostMessage(message, extras);
						}
					});
				}

				@Override
				public void onMessageChannelReady(final Bundle extras) {
					if (callback == null) return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onMessageChannelReady(extras);
						}
					});
				}

				@Override
				public void onRelationshipValidationResult(final int relation, final Uri originAsRequested, final boolean result, final Bundle extras) {
					if (callback == null) return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onRelationshipValidationResult(relation, originAsRequested, result, extras);
						}
					});
				}

				// Later browser callbacks have no method in CustomTabsCallback and are dropped.
				@Override
				public Bundle extraCallbackWithResult(String callbackName, Bundle args) {
					return null;
				}

				@Override
				public void onActivityResized(int height, int width, Bundle extras) {
				}

				@Override
				public void onWarmupCompleted(Bundle extras) {
				}

				@Override
				public void onActivityLayout(int left, int top, int right, int bottom, int state, Bundle extras) {
				}

				@Override
				public void onMinimized(Bundle extras) {
				}

				@Override
				public void onUnminimized(Bundle extras) {
				}
			};

		// A false result from service.newSession or a RemoteException means no session is created
		// and null is returned.
		try {
			if (!service.newSession(wrapper))
				return null;
		} catch (RemoteException e) {
			return null;
		}

		return new CustomTabsSession(service, wrapper, componentName);
	}

	public boolean warmup(long flags) {
		try {
			// A RemoteException is reported as false instead of thrown.
			return service.warmup(flags);
		} catch (RemoteException e) {
			return false;
		}
	}

}
