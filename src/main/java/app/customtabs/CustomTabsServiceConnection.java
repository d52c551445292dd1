package app.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import android.support.customtabs.ICustomTabsService;

/**
 * Default {@link ServiceConnection} for communicating with a custom tabs service.
 */
public abstract class CustomTabsServiceConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// CustomTabsClient is abstract with a package-private constructor, so an empty anonymous
		// subclass is created here. Subclasses receive the client but cannot override this method.
		onCustomTabsServiceConnected(name, new CustomTabsClient(ICustomTabsService.Stub.asInterface(service), name) {
		});

	}

	/**
	 * Called when a {@link CustomTabsClient} has been created.
	 *
	 * @param name The concrete component name of the service which the client has
	 *             connected to.
	 * @param client {@link CustomTabsClient}
	 */
	public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
