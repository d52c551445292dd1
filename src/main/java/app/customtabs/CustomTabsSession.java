package app.customtabs;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

/**
 * Class to use for any communications with the Custom Tabs Service. An instance of
 * {@link CustomTabsSession} is obtained by calling {@link CustomTabsClient#newSession}
 */
public final class CustomTabsSession {
	private final ICustomTabsCallback callback;
	private final ICustomTabsService service;
	private final ComponentName componentName;

	private final Object lock = new Object();

	/**
	 * Package-private. Instances come from CustomTabsClient.newSession, which passes the same
	 * wrapper it handed to the service.
	 */
	CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback, ComponentName componentName) {
		this.service = service;
		this.callback = callback;
		this.componentName = componentName;
	}

	/**
	 * Binder of the callback wrapper, identifying this session to the service.
	 */
	IBinder getCallbackBinder() {
		return callback.asBinder();
	}

	ComponentName getComponentName() {
		return componentName;
	}

	/**
	 * Tells the browser of a likely future navigation to a URL.
	 *
	 * Returns false if the call to the service fails.
	 *
	 * @param url Most likely URL.
	 * @param extras Auxiliary data bundle.
	 * @param otherLikelyBundles Optional list of Bundles for other likely URLs.
	 */
	public boolean mayLaunchUrl(Uri url, Bundle extras, List otherLikelyBundles) {
		// A RemoteException is reported as false, the same as a refused request.
		try {
			return service.mayLaunchUrl(callback, url, extras, otherLikelyBundles);
		} catch (RemoteException e) {
			return false;
		}
	}
}
