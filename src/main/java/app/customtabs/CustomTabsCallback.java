package app.customtabs;

import android.net.Uri;
import android.os.Bundle;

/**
 * This abstract class defines the callbacks that provide notifications of a
 * custom tab session during its lifecycle.
 */
public abstract class CustomTabsCallback {
	/**
	 * Informs of navigation events.
	 *
	 * @param navigationEvent
	 *            Navigation event code.
	 * @param extras
	 *            Auxiliary data bundle.
	 */
	public abstract void onNavigationEvent(int navigationEvent, Bundle extras);

	/**
	 * Extra callback type sent by the browser.
	 *
	 * @param callbackName Callback name.
	 * @param args Arguments of the callback.
	 */
	public abstract void onExtraCallback(String callbackName, Bundle args);

	/**
	 * Message from the browser to the client.
	 *
	 * @param message Payload of the message.
	 * @param extras Auxiliary data bundle.
	 */
	public abstract void onPostMessage(String message, Bundle extras);

	/**
	 * Sent when a postMessage channel has been established with the service.
	 */
	public abstract void onMessageChannelReady(Bundle extras);

	/**
	 * Sent with the result of a relationship validation.
	 */
	public abstract void onRelationshipValidationResult(int relation,
			Uri originAsRequested, boolean result, Bundle extras);
}
