package ru.calbeto.maximaclient.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import app.ui.list.Address;
import app.ui.list.RecentAddressItem;

import app.endpoints.ApiUrls;

import app.auction.AuctionItem;

import app.connection.AddressCache;
import app.connection.ConnectionInitializer;
import app.connection.PaymentApi;
import app.connection.RequestCallback;
import app.connection.ServerInfo;

import app.events.AppEvent;
import app.events.CallbackEvent;
import app.events.ConfirmEvent;
import app.events.DialogEvent;
import app.events.DriverCallEvent;
import app.events.ErrorEvent;
import app.events.EventListener;
import app.events.HandlerListener;
import app.events.OrderStateEvent;
import app.events.PhotoLoadedEvent;
import app.events.PickEvent;
import app.events.RequestResultEvent;
import app.events.ScreenEvent;

import app.features.FeatureFlags;

import app.feedback.OrderComment;

import app.geo.GeoPoint2;

import gpay.GpayConfig;

import app.location.GeoUtils;
import app.location.LocationListener2;
import app.location.LocationManager2;

import app.logging.Logger;

import app.fragments.TripState;

import app.network.HttpRequest;
import app.network.IdGenerator;
import app.network.NetworkClient;
import app.network.ServerResponse;

import app.news.NewsItem;

import app.order2.NamedEntry;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.OrderNotifications;
import app.order2.OrderUpdate;
import app.order2.Session;

import app.payment.data.CardDetails;
import app.payment.Currency;

import app.resources.BoolRes;
import app.resources.DrawableRes;
import app.resources.StringResources;

import api.response.AccountResponse;
import api.response.AuctionStatus;
import api.response.BitmapWrapper;
import api.response.ConfigResponse;
import api.response.CrewsOnlineResponse;
import api.response.DirectCallResponse;
import api.response.DriverCallResponse;
import api.response.MessagesResponse;
import api.response.OrderList;
import api.response.OrderResponse;
import api.response.RouteResponse;
import api.response.SimpleResultResponse;
import api.response.TicketsResponse;
import api.response.TripSettingsResponse;

import app.background.BackgroundExecutor;
import scheduler.IntervalTask;
import scheduler.PeriodicTask;

import app.order.ActiveOrderState;
import app.order.CreateOrderFlow;
import app.order.RootPage;

import app.connections.AppDatabaseHelper;
import app.connections.ConnectionsDatabase;
import app.connections.NewsStorage;
import app.connections.OrderStorage;

import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.MessageFilter;
import app.taxi.NameFormat;
import app.taxi.TaxiCar;

import app.task.BackgroundTask;
import app.task.GpsEnableTrigger;

import app.screens.ScreenManager;

import util.BitmapSaver;
import app.connection.NetworkManager;
import util.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ru.calbeto.maximaclient.activities.MainActivityOsmNew;
import ru.calbeto.maximaclient.background.BackgroundMonitor;

public class MaximaClientService extends Service implements RequestCallback, ConnectionInitializer.ConnectionListener,
		Session.Listener, AddressCache.Listener, GpsEnableTrigger.Listener, LocationListener {

	/**
	 * Seconds passed to the background monitor from onDestroy when AppSettings reports short
	 * polling mode; otherwise the interval saved from the server config is used.
	 */
	private static final int SHORT_POLLING_INTERVAL_SEC = 15;

	/**
	 * The single repeating account and order-list poll, created lazily by startPeriodicTask under
	 * stateLock and cleared by terminate.
	 */
	MonitoringTask monitoringTask;
	/**
	 * Id of the latest cancel sent through cancelOrder; its result is delivered by
	 * connectionCallback as a ConfirmEvent, not through onRequestResult.
	 */
	long cancelRequestId;
	SharedPreferences preferences;
	Thread monitorThread;
	PowerManager powerManager;
	/**
	 * Held from onCreate until releaseWakeLock runs; at most one lock is held because
	 * acquireWakeLock releases the old one first.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * In-memory copy of the favorite addresses table, newest first; removeFavorite, addFavorite
	 * and getFavorites touch it only under favoritesLock.
	 */
	Vector favorites;
	OrderTrackingTask orderTrackingTask;
	ActiveOrderPollTask activeOrderPollTask;
	AppDatabaseHelper databaseHelper;
	SQLiteDatabase database;
	Handler handler;
	private NotificationManager notificationManager;
	NotificationChannel notificationChannel;
	private Intent serviceIntent;
	PeriodicSyncTask periodicTask;
	/**
	 * Waited on by monitorLoop; stopService notifies it so the loop wakes at once and sees
	 * stopping.
	 */
	final Object monitorLock = new Object();
	long ignoredRequestId = 0L;
	long userInfoRequestId = 0L;
	long routeRequestId = 0L;
	/**
	 * Ids of the per-server order-detail requests sent by updateOrders; their answers go to
	 * handleCurrentOrders. updateOrders cancels, clears and refills the vector on each non-empty
	 * update.
	 */
	Vector orderRequestIds = new Vector();
	LocalBinder binder = new LocalBinder();
	BackgroundMonitor monitor = new BackgroundMonitor();
	/**
	 * photoRequestIds, driverIds and driverCrcs are keyed by the same request id and filled by
	 * requestDriverPhoto, so handleDriverPhoto can find the driver and checksum for the file it
	 * saves.
	 */
	Vector photoRequestIds = new Vector();
	HashMap driverIds = new HashMap();
	HashMap driverCrcs = new HashMap();
	Long currentPhotoRequestId = 0L;
	int currentPhotoDriverId = 0;
	long currentPhotoCrc = 0L;
	long lastCheckId = 0L;
	long lastSyncId = 0L;
	long orderListRequestId = 0L;
	long orderPlaceRequestId = 0L;
	long newsRequestId = 0L;
	long configRequestId = 0L;
	/**
	 * Consecutive config error responses; handleConfigResponse retries while it is below three and
	 * resets it to zero on success.
	 */
	int configRetries = 0;
	/**
	 * Guards creation and cancellation of monitoringTask and the in-place edits of order vectors
	 * in updateOrders and OrderTrackingTask.
	 */
	final Object stateLock = new Object();
	/**
	 * Id of the latest active-order list request; sendCurrentOrdersRequest cancels the previous
	 * one and takes a fresh id on each call.
	 */
	long currentOrdersRequestId = 0L;

	/**
	 * Callback for raw HttpRequest calls such as the geocoder request in requestAddressByCoords:
	 * success and failure both become a RequestResultEvent under the request's own id, the failure
	 * with the error flag and message set.
	 */
	app.network.RequestCallback networkCallback = new app.network.RequestCallback() {

		@Override
		public void onError(HttpRequest request, String message) {
			dispatchEvent(new RequestResultEvent(request.getRequestId(), request, true, message));
		}

		@Override
		public void onSuccess(HttpRequest request) {
			dispatchEvent(new RequestResultEvent(request.getRequestId(), request));
		}

		@Override
		public boolean isCancelled() {
			// Always false, so this callback never marks a request as cancelled.
			return false;
		}
	};

	/**
	 * Callback for cancel requests: the server answer is parsed as a simple result and becomes a
	 * ConfirmEvent whose success flag is the opposite of the error flag, carrying the server
	 * message either way; a transport failure gives a failed ConfirmEvent with the error text.
	 */
	RequestCallback connectionCallback = new RequestCallback() {

		@Override
		public void onRequestResult(long requestId, Object response) {
			ServerResponse simpleResult = SimpleResultResponse.from(response);
			if (simpleResult.isError()) {
				dispatchEvent(new ConfirmEvent(requestId, false, simpleResult.getMessage()));
			} else {
				dispatchEvent(new ConfirmEvent(requestId, true, simpleResult.getMessage()));
			}
		}

		@Override
		public void onRequestFailed(long requestId, String errorMessage, Object sender) {
			dispatchEvent(new ConfirmEvent(requestId, false, errorMessage));
		}
	};

	/**
	 * Current location poller thread. A new one is made on each start because a finished Thread
	 * cannot be started again; stopLocationThread sets this to null.
	 */
	LocationPoller locationPoller = createLocationPoller();
	long accountRequestId = 0L;
	/**
	 * Set by stopService; monitorLoop returns as soon as it sees it.
	 */
	boolean stopping = false;
	/**
	 * Number of live bindings, raised by onBind and onRebind and lowered by onUnbind, never below
	 * zero.
	 */
	int bindCount = 0;
	/**
	 * Time of the unbind that brought bindCount to zero; zero while a client is bound or before
	 * any unbind, which shouldKeepMonitoring treats as a reason to keep running.
	 */
	long lastUnbindTime = 0L;
	final Object listenersLock = new Object();
	/**
	 * Registered EventListener objects, including HandlerListener wrappers; order matters because
	 * UI events go only to the first HandlerListener and other events are delivered from the end
	 * of the vector to the front.
	 */
	Vector listeners = new Vector();
	Vector orderInfoRequests = new Vector();
	final Object favoritesLock = new Object();
	long newsPollRequestId = 0L;
	long directCallRequestId = 0L;
	long driverCallRequestId = 0L;
	int lastStatus = 0;
	/**
	 * Maps a server address to the id of its latest app-extra request; onRequestResult finds these
	 * answers by value and sends them to handleRouteResponse.
	 */
	HashMap serverRequests = new HashMap();
	Vector secondaryOrderRequests = new Vector();
	long ticketsRequestId = 0L;
	/**
	 * Record type passed to requestReplies, kept so handleTicketsResponse shows the tickets under
	 * the same type.
	 */
	int recordsType = 0;

	/**
	 * Saves a downloaded small driver photo under the app's external drivers folder, stores its
	 * checksum for the driver in table_drivers_foto_info and dispatches a PhotoLoadedEvent with
	 * the file path. The driver id and checksum are looked up by request id in the maps filled by
	 * requestDriverPhoto, so the request must have gone through that method.
	 */
	private void handleDriverPhoto(long requestId, Object response) {
		BitmapWrapper br = (BitmapWrapper) response;
		try {
			BitmapWrapper imageRes = BitmapWrapper.from(response);
			int driverId = (Integer) driverIds.get(requestId);
			long driverCrc = (Long) driverCrcs.get(requestId);
			File photoFile;
			if (AppSettings.multiServer) {
				photoFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "drivers",
						NetworkManager.photoFileName("small_foto_" + driverId));
			} else {
				photoFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "drivers",
						NetworkManager.photoFileName("small_foto_" + driverId));
			}

			// When the response yields no bitmap wrapper nothing is saved and no event is
			// dispatched for this request id.
			if (imageRes != null) {
				BitmapSaver.saveJpeg(imageRes.bitmap, photoFile.getAbsolutePath(), Boolean.TRUE);
				database.execSQL("update table_drivers_foto_info set crc_small_photo = ? where id_driver=?", new String[]{
						"" + driverCrc, "" + driverId});
				// Like handleDriverPhotoLoaded, this event carries the saved path and checksum.
				dispatchEvent(new PhotoLoadedEvent(photoFile.getAbsolutePath(), requestId, driverCrc));
			}

		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}

	}

	/**
	 * Applies the account response to ClientSession. An error with code 1001, or with one specific
	 * message text, resets the session if a client uid is stored; other errors are only logged. A
	 * success either resets the session when the server asks for authorization or updates it along
	 * one of two paths, then dispatches follow-up events.
	 */
	private void handleAccountResponse(final Object response) {

		AccountResponse ar = AccountResponse.from(response);
		try {
			if (ar.isError()) {
				// Example: code 500 with any other message only logs a warning; code 1001 with a
				// stored uid calls resetSession; code 1001 with no stored uid does nothing.
				if (ar.getCode() != 1001 && (StringUtils.isBlank(ar.getMessage())
						|| !ar.getMessage().equalsIgnoreCase("Информация по клиенту не найдена"))) {
					Logger.warn(ar.getMessage());
				} else if (!StringUtils.isBlank(ClientSession.getInstance().getClientUid())) {
					resetSession();
				}
			} else {
				if (ar.needAuthorization) {
					resetSession();
				} else {
					// promoChanged records a flip of the promo-input permission so it can still be
					// written below when neither path has already saved the session.
					boolean promoChanged = false;
					if (ClientSession.getInstance().isPcAllowed() != ar.allowInputPromo) {
						ClientSession.getInstance().setPcAllowed(ar.allowInputPromo);
						promoChanged = true;
					}
					boolean saved = true;
					// Light path: same client id and hash, a known uid and no id change in
					// progress, so only the phone and bonuses may need updating. Otherwise the
					// whole client record is replaced from the response.
					if (!ar.isIdChanged() && !ar.isIdLoading()
							&& !StringUtils.isBlank(ClientSession.getInstance().getClientUid())
							&& (ClientSession.getInstance().getClientHash() == ar.hash)
							&& (ClientSession.getInstance().getClientId() == ar.id)) {
						boolean phoneChanged = false;
						// The phone is overwritten only when one is already stored and differs,
						// ignoring case; a blank stored phone stays blank.
						if (!StringUtils.isBlank(ClientSession.getInstance().getPhone())
								&& !ClientSession.getInstance().getPhone().equalsIgnoreCase(ar.phone)) {
							ClientSession.getInstance().setPhone(ar.phone);
							ClientSession.getInstance().saveToDefaultPreferences();
							phoneChanged = true;
						}
						// With bonuses disabled, or when updateBonuses reports no change, saved
						// stays true only if the phone was just written; otherwise the bonuses are
						// saved and event type 26 is dispatched.
						if (!AppSettings.isBonusesEnabled() || !ClientSession.getInstance().updateBonuses(
								ar.bonusesActivated, ar.bonusesAvailable, ar.bonusesReserved, ar.bonusesForActivation)) {
							saved = phoneChanged;
						} else {
							ClientSession.getInstance().saveToDefaultPreferences();
							dispatchEvent(new AppEvent(26));
						}
					} else {
						// Full path: all client fields, the email, bonuses when enabled and the
						// default card come from the response, then everything is written with
						// saveToPreferences and event 26 is dispatched.
						ClientSession.getInstance().updateClient(ar.hash, ar.id, ar.uid, ar.phone, ar.referralCode,
								ar.name, ar.surname, ar.patronymic);
						ClientSession.getInstance().setEmail(ar.email, Boolean.FALSE);
						if (AppSettings.isBonusesEnabled()) {
							ClientSession.getInstance().setBonuses(ar.bonusesActivated, ar.bonusesAvailable,
									ar.bonusesReserved, ar.bonusesForActivation);
						}
						ClientSession.getInstance().setDefaultCardId(ar.cardId);
						ClientSession.getInstance().saveToPreferences(this, preferences);
						dispatchEvent(new AppEvent(26));
					}
					// Example: only the promo flag flipped, with phone and bonuses unchanged,
					// leaves saved false and promoChanged true, so the session is written once
					// here.
					if (!saved && promoChanged) {
						ClientSession.getInstance().saveToDefaultPreferences();
					}
				}
				// Runs for every non-error response, including those that just reset the session.
				if (ar.hasMessagesConfirm()) {
					dispatchEvent(new ScreenEvent(ar.getMessagesConfirm()));
				}
				if (ar.serviceDeskAnswers) {
					final int messages = ar.serviceDeskMessages;
					// Posted to the service handler so requestReplies runs on the thread that
					// created it in onCreate, not on the response thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								requestReplies(messages);
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});
				}
				dispatchEvent(new AppEvent(42));
			}
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
		}

	}

	/**
	 * Result of placing the copied order from handleOrderListResponse. A parse failure or server
	 * error gives an ErrorEvent of kind 3 with the error flag set; success stores the order in
	 * OrderStorage and reports a kind 3 ErrorEvent with the flag cleared and an empty message.
	 */
	private void handleOrderResponse(final Object response) {
		OrderResponse or;
		try {
			or = OrderResponse.from(response);
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
			dispatchEvent(new ErrorEvent(3, true, String.format(
					"Ошибка при обработке ответа сервера:\n%s", e.getMessage())));
			return;
		}
		if (or.isError()) {
			dispatchEvent(new ErrorEvent(3, true, or.getMessage()));
		} else {
			OrderStorage.getInstance().insertOrder(or.order);
			dispatchEvent(new ErrorEvent(3, false, ""));
		}

	}

	/**
	 * Поступил ответ от соединения; необходимо подключиться к серверу заказа и
	 * отправить на него запрос
	 */
	private void handleOrderListResponse(final Object response) {
		// Only the first order of the list is used. Errors at this step are ErrorEvent kind 2,
		// except a missing server, which is reported as kind 3 like the placement step.
		OrderList ol = OrderList.fromObject(response);
		try {
			if (ol.isError()) {
				dispatchEvent(new ErrorEvent(2, true, ol.getMessage()));
			} else {
				Vector orders = ol.getOrders();
				if ((orders == null) || (orders.size() == 0)) {
					dispatchEvent(new ErrorEvent(2, true,
							getString(StringResources.error_no_such_order_on_server)));
					return;
				}

				// A new id is taken before the server lookup, so even when the lookup fails the
				// previous placement id is no longer matched in onRequestResult.
				orderPlaceRequestId = IdGenerator.nextLongId();
				ServerInfo connectionAddress = AddressCache.getInstance().findServer(
						((Order2) orders.get(0)).getIdent(), null);
				if (connectionAddress == null) {
					dispatchEvent(new ErrorEvent(3, true,
							getString(StringResources.error_on_recive_server_address)));
					return;
				}

				// Only addresses, legal entity, tariff plan and tariff, both phones and the
				// comment are carried over; other fields keep the values a new Order2 starts with,
				// so the old route is placed as a new order.
				Order2 order = (Order2) orders.get(0);
				Order2 copyOrder = new Order2();
				copyOrder.setAddresses(order.getAddresses());
				copyOrder.legalId = order.legalId;
				copyOrder.tariffPlanId = order.tariffPlanId;
				copyOrder.tariffId = order.tariffId;
				copyOrder.callPhone = order.callPhone;
				copyOrder.phone = order.phone;
				copyOrder.comment = order.comment;
				// The same id serves as request id and address key; the answer matches
				// orderPlaceRequestId in onRequestResult and goes to handleOrderResponse.
				PaymentApi.getInstance().createOrder(orderPlaceRequestId, connectionAddress.address,
						ClientSession.getInstance().getClientUid(), copyOrder, orderPlaceRequestId, this);
			}
		} catch (Exception e) {
			Logger.logException(e);
			dispatchEvent(new ErrorEvent(0, true, e.getMessage()));
		}

	}

	/**
	 * Handles the app-extra answer requested by requestAppExtra for one server. On success it
	 * finds or creates the cache entry for the origin and destination pair, fills it with city,
	 * callback, display name, key, rating, driver-call and scores settings, and dispatches event
	 * 36; trip rating is forced off when the feature flag is disabled. A server error requests the
	 * app config again instead.
	 */
	private void handleRouteResponse(Object response) {

		RouteResponse rr = RouteResponse.from(response);
		try {
			if (!rr.isError()) {
				ServerInfo route = AddressCache.getInstance().findOrCreate(null, rr.originId, rr.destinationId, this);
				// A route without an address is left unfilled; only a debug line with both ids is
				// logged.
				if ((route != null) && !StringUtils.isBlank(route.address)) {
					route.initWithParams(rr.cityCoords, rr.callback, rr.dispName, rr.ykey,
							AppSettings.isFlagEnabled(this, AppSettings.flagKey, true) ? rr.useTripRating : false,
							rr.allowCallToDriver, rr.callToDriverMode,
							StringUtils.isBlank(rr.addrMain) ? "" : rr.addrMain.toLowerCase(), rr.scoresCrc, rr.scores);
					dispatchEvent(new AppEvent(36));
				} else {
					Logger.debug("Информация о подключении не найдена: o:" + rr.originId + " d:" + rr.destinationId);
				}
			} else {
				requestAppConfig();
			}
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Starts LocationManager2 and a fresh LocationPoller, first flagging any previous poller to
	 * stop. If starting throws IllegalThreadStateException, the old thread is also stopped with
	 * Thread.stop, which on Android throws UnsupportedOperationException, and a second new poller
	 * is started; other exceptions are only logged.
	 */
	private void startLocationThread() {
		try {
			LocationManager2.getInstance().start();
			if (locationPoller != null) {
				locationPoller.stopRequested = true;
			}
			locationPoller = createLocationPoller();
			locationPoller.start();
		} catch (IllegalThreadStateException ex) {
			Logger.error("Запуск LocationThread не сработал ", ex);
			try {
				try {
					if (locationPoller != null) {
						locationPoller.stopRequested = true;
						locationPoller.stop();
					}
				} catch (UnsupportedOperationException ex2) {
					Logger.error("Повторная остановка LocationThread не сработала ", ex2);
				}
				locationPoller = createLocationPoller();
				locationPoller.start();
			} catch (Exception ex3) {
				Logger.logException(ex3);
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Turns the callback request answer into a CallbackEvent: an error reports failure with the
	 * server message; a success carries the server message, or the standard waiting-for-callback
	 * text when it is blank, plus the allowDirectCall flag and the direct phone from the response.
	 */
	private void handleDirectCallResponse(final Object response) {
		try {
			DirectCallResponse r = DirectCallResponse.from(response);
			if (r.isError()) {
				dispatchEvent(new CallbackEvent(false, true, r.getMessage(), r.directPhone));
			} else {
				if (!StringUtils.isBlank(r.getMessage())) {
					dispatchEvent(new CallbackEvent(true, r.allowDirectCall, r.getMessage(), r.directPhone));
				} else {
					dispatchEvent(new CallbackEvent(true, r.allowDirectCall, getString(
							StringResources.request_callback_waiting_callback), r.directPhone));
				}
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Same shape as handleDirectCallResponse for a call to the driver, using the driver waiting
	 * text and no phone number.
	 */
	private void handleDriverCallResponse(final Object response) {
		try {
			DriverCallResponse r = DriverCallResponse.from(response);
			if (r.isError()) {
				dispatchEvent(new DriverCallEvent(false, r.allowDirectCall, r.getMessage()));
			} else {
				if (!StringUtils.isBlank(r.getMessage())) {
					dispatchEvent(new DriverCallEvent(true, r.allowDirectCall, r.getMessage()));
				} else {
					dispatchEvent(new DriverCallEvent(true, r.allowDirectCall, getString(
							StringResources.request_callback_waiting_callback_for_driver)));
				}
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Answer to requestRouteTo, which asks which server serves a point. On error it logs and
	 * dispatches an error RequestResultEvent for routeRequestId. On success with both origin and
	 * destination ids nonzero it builds a ServerInfo stamped with the current time, adds it to
	 * AddressCache and makes it the session server; a zero id clears the session server instead.
	 */
	private void handleTripSettingsResponse(Object response) {

		TripSettingsResponse rr = TripSettingsResponse.from(response);
		try {
			if (rr.isError()) {
				Logger.warn(rr.getMessage());
				dispatchEvent(new RequestResultEvent(routeRequestId, response, true, rr.getMessage()));
			} else {
				if ((rr.originId != 0) && (rr.destinationId != 0)) {
					// Example: originId 3 and destinationId 7 register and select a new server;
					// originId 3 and destinationId 0 set the session server to null.
					ServerInfo route = new ServerInfo(rr.originId, rr.destinationId, rr.address, rr.location, rr.radius,
							System.currentTimeMillis(), rr.bonusFactor);
					route.setAddressSearchMode(rr.addressSearchMode);
					route.setAboutUrl(rr.aboutUrl);
					route.setBecomeDriverUrl(rr.becomeDriverUrl);
					AddressCache.getInstance().addServer(route);
					Session.getInstance().setServer(route);
					return;
				}
				Session.getInstance().setServer(null);
			}
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Interrupts the previous monitor thread and starts a new one named "Service monitoring". The
	 * interrupt only ends the old thread's current wait, since monitorLoop catches it and keeps
	 * looping until stopping is set.
	 */
	private void monitorLoopRestart() {
		if ((monitorThread != null) && !monitorThread.isInterrupted()) {
			monitorThread.interrupt();
		}
		monitorThread = new Thread(new Runnable() {

			@Override
			public void run() {
				monitorLoop();
			}
		}, "Service monitoring");
		monitorThread.start();
	}

	/**
	 * Handles both the on-demand news request and the news poll. Received messages are saved to
	 * NewsStorage and returned in a RequestResultEvent under newsRequestId, even when the answer
	 * was for newsPollRequestId; errors and exceptions give an error event under the same id.
	 */
	private void handleNewsResponse(Object response) {
		MessagesResponse mr = MessagesResponse.from(response);
		try {
			RequestResultEvent event;
			if (mr.isError()) {
				event = new RequestResultEvent(newsRequestId, null, true, mr.getMessage());
			} else {
				Vector messages = mr.getMessages();
				NewsStorage.getInstance().saveNews(messages);
				event = new RequestResultEvent(newsRequestId, messages);
			}

			dispatchEvent(event);
		} catch (Exception e) {
			Logger.logException(e);
			dispatchEvent(new RequestResultEvent(newsRequestId, null, true, e.getMessage()));
		}
	}

	/**
	 * Shuts down in order: mark stopping, stop the location poller and manager, wake and interrupt
	 * the monitor thread, shut down the executor, stop the HTTP client, stop the service and
	 * finally the connection initializer. Each risky step has its own try so one failure does not
	 * skip the rest.
	 */
	private void stopService() {
		stopping = true;
		if (locationPoller != null) {
			locationPoller.stopRequested = true;
		}

		stopLocationThread();
		LocationManager2.reset();
		// Notifying wakes monitorLoop from its 30 second wait so it sees stopping and returns at
		// once.
		synchronized (monitorLock) {
			monitorLock.notify();
		}
		try {
			if ((monitorThread != null) && !monitorThread.isInterrupted() && monitorThread.isAlive()) {
				monitorThread.interrupt();
			}
		} catch (Exception ex) {
			Logger.logError("Ошибка при остановке мониторинга службы", ex);
		}

		BackgroundExecutor.getInstance().shutdown();
		try {
			NetworkClient.stop();
		} catch (Exception ex) {
			Logger.logError("Ошибка при остановке HTTP-контролера", ex);
		}

		try {
			stopSelf();
		} catch (Exception ex) {
			Logger.logError("Ошибка при остановке службы", ex);
		}

		try {
			ConnectionInitializer.getInstance(this, this).stop();
		} catch (Exception ex) {
			Logger.logError("Ошибка при остановке службы", ex);
		}

	}

	/**
	 * Answer to a per-server detail request from updateOrders; a good list is merged by
	 * applyCurrentOrders, an error only logged.
	 */
	private void handleCurrentOrders(Object response) {
		OrderList ol = OrderList.fromObject(response);
		try {
			if (ol.isError()) {
				Logger.warn(ol.getMessage());
			} else {
				applyCurrentOrders(ol);
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Same as handleCurrentOrders but for ids in secondaryOrderRequests, merged into the history
	 * by applyOrderHistory.
	 */
	private void handleOrderHistory(Object response) {
		OrderList ol = OrderList.fromObject(response);
		try {
			if (ol.isError()) {
				Logger.warn(ol.getMessage());
			} else {
				applyOrderHistory(ol);
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Resumes location updates only when push is enabled; unlike resumeLocation it is static and
	 * needs no service instance.
	 */
	static void resumeLocationTracking() {
		if (AppSettings.isPushEnabled()) {
			LocationManager2.getInstance().resume();
		}
	}

	/**
	 * Shows the service desk tickets under the record type saved by requestReplies; a null ticket
	 * list shows nothing.
	 */
	private void handleTicketsResponse(Object response) {

		TicketsResponse rr = TicketsResponse.from(response);
		try {
			if (rr.isError()) {
				Logger.warn(rr.getMessage());
			} else {
				if (rr.getTickets() != null) {
					ScreenManager.getInstance().showRecords(recordsType, rr.getTickets());
				}
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Stops and resets LocationManager2, then flags and interrupts the poller and drops the
	 * reference so startLocationThread creates a new one. The two parts have separate try blocks
	 * so the poller is handled even when the manager throws.
	 */
	private void stopLocationThread() {
		try {
			LocationManager2.getInstance().stop();
			LocationManager2.reset();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		try {
			Thread thread = locationPoller;
			if (thread != null) {
				locationPoller.stopRequested = true; // the poller ends only on this flag
				thread.interrupt();
				locationPoller = null;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Opens the URL in any app that handles ACTION_VIEW; NEW_TASK is needed because a service has
	 * no activity task of its own. With no such app only a warning is logged.
	 */
	private void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Logger.warn(ex.getMessage());
		}
	}

	private void saveOrderNotificationNumbers() {
		// Entries are built from a copy of the stored list, so changes to the live list during the
		// loop do not affect it.
		Vector activeOrders = copyVector(getActiveOrders());
		SharedPreferences.Editor editor;
		String value;
		if (activeOrders != null && activeOrders.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (Order order : (Vector<Order>) activeOrders) {
				String ident = order.getIdent().toString();
				Order2 order2 = (Order2) order;
				// Format is "ident;smsNotify;callNotify#" per order, as the background service and
				// the SMS and call receivers read it. With no active orders an empty string is stored.
				builder.append(String.format("%s;%s;%s#", ident, order2.smsNotify, order2.callNotify));
			}
			editor = preferences.edit();
			value = builder.toString();
		} else {
			editor = preferences.edit();
			value = "";
		}
		// commit writes synchronously, so the value is on disk before onDestroy goes on to close
		// the databases.
		editor.putString("orders_notification_numbers", value).commit();
	}

	/**
	 * Drops listeners that report isDead. Walking from the end keeps the indices of unchecked
	 * entries valid after a removal; null entries are kept.
	 */
	private void removeDeadListeners() {
		synchronized (listenersLock) {
			if (listeners != null) {
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.elementAt(i) != null && ((EventListener) listeners.elementAt(i)).isDead()) {
						listeners.removeElementAt(i);
					}
				}
			}
		}
	}

	/**
	 * Основная обработка логики списка
	 */
	private void applyCurrentOrders(OrderList ol) {
		// An empty or null list changes nothing and dispatches no event, not even type 73.
		Vector inputOrders = ol.getOrders();
		if ((inputOrders != null) && (inputOrders.size() > 0)) {
			Vector ordersIdents = new Vector();
			Vector removedOrders = new Vector();
			Vector updatedorders = new Vector();
			// storedOrders comes from collectOrders(true, true); matching entries are replaced in
			// place and new orders appended to it.
			Vector storedOrders = OrderStorage.getInstance().collectOrders(true, true);
			Vector crews = new Vector();
			for (Order order : (Vector<Order>) inputOrders) {
				// A deleted order is removed from storage and, with push off, its notification
				// cleared; it is not skipped and still goes through the crew and stored-order
				// steps below.
				if (order.deleted) {
					removedOrders.add(order.getIdent());
					if (!AppSettings.isPushEnabled()) {
						notificationManager.cancel(order.getIdent().routeId);
					}
					OrderStorage.getInstance().deleteOrder(order.getIdent());
					ordersIdents.add(order.getIdent());
				}

				Order2 order2 = (Order2) order;
				// Both the assigned crew and, when it has a location, the planned crew are
				// collected for the crews event.
				if (order2.hasCrew() || order2.hasCrewOffer()) {
					TaxiCar taxiCar = order2.getCrew();
					if (taxiCar != null) {
						crews.add(taxiCar);
					}
					TaxiCar planCar = order2.getCrewPlan();
					if (planCar != null && !GeoPoint2.isEmpty(planCar.location)) {
						crews.add(planCar);
					}
				}

				if (storedOrders != null) {
					synchronized (storedOrders) {
						// ordersIdents gets every stored ident on each pass, so after the loop it
						// holds all known idents plus deleted ones, and getOrdersNotIn yields only
						// orders new to the device.
						for (int i = storedOrders.size() - 1; i >= 0; i--) {
							Order prev = (Order2) storedOrders.elementAt(i);
							ordersIdents.add(prev.getIdent());
							// A match replaces the stored entry, persists it and, with push
							// disabled, shows or clears the order notification.
							if (OrderNotifications.isSameOrderChanged(order, prev)) {
								storedOrders.set(i, order);
								updatedorders.add(order);
								OrderStorage.getInstance().updateOrder(order);

								Order2 order22 = (Order2) order;
								if (!AppSettings.isPushEnabled()) {
									// On a state change the notification is cleared for created,
									// running and stopped orders, a completed order shows the
									// completed notice and a cancelled one the cancelled notice;
									// without a state change, a switch to finished also shows the
									// completed notice.
									if (prev.state != order.state) {
										// изменился статус заказа
										switch (order.state) {
											case Created : // заказ создан
												notificationManager.cancel(order.getIdent().routeId);
												break;
											case Running : // заказ выполняется
												notificationManager.cancel(order.getIdent().routeId);
												break;
											case Stop : // заказ с остановками
												notificationManager.cancel(order.getIdent().routeId);
												break;
											case Complited : // заказ завершен
												OrderNotifications.showCompletedNotification(this, notificationManager,
														order22);
												break;
											case Canceled : // заказ отменен
												OrderNotifications.showCanceledNotification(this, notificationManager,
														order.getIdent());
												break;
											default :
												break;
										}
									} else if (prev.isFinished() != order.isFinished()) {
										if (order.isFinished()) {
											OrderNotifications.showCompletedNotification(this, notificationManager,
													order22);
										}
									}
								}
							}
						}
					}
				}
			}

			// Events follow a fixed order: 12 with removed idents, 13 with updated orders, 14 with
			// new orders, 37 with crews, and 73 always last.
			if (removedOrders.size() > 0) {
				dispatchEvent(new AppEvent(12, removedOrders));
			}
			if (updatedorders.size() > 0) {
				dispatchEvent(new AppEvent(13, updatedorders));
			}
			// Example: stored idents A and B, input A, B and C with C new: ordersIdents holds A
			// and B, so additional is C alone, which is inserted, appended and given its
			// notification.
			Vector additional = ol.getOrdersNotIn(ordersIdents);
			if ((additional != null) && (additional.size() > 0)) {
				for (Order2 order2 : (Vector<Order2>) additional) {
					OrderStorage.getInstance().insertOrder(order2);
				}
				storedOrders.addAll(additional);
				dispatchEvent(new AppEvent(14, additional));
				for (Order2 order2 : (Vector<Order2>) additional) {
					updateOrderNotification(order2);
				}
			}
			if (crews.size() > 0) {
				// Keyed by carId, keeping the first car seen, so a car on two orders appears once.
				Map crewsMap = new HashMap();
				for (TaxiCar taxiCar : (Vector<TaxiCar>) crews) {
					if (!crewsMap.containsKey(taxiCar.carId)) {
						crewsMap.put(taxiCar.carId, taxiCar);
					}
				}
				dispatchEvent(new AppEvent(37, crewsMap));
			}
			dispatchEvent(new AppEvent(73));
		}
	}

	/**
	 * Merges a history list like applyCurrentOrders, over collectOrders(false, true), without
	 * notifications or crews, and reports through events 43, 44 and 45; no closing event 73 is
	 * sent.
	 */
	private void applyOrderHistory(OrderList ol) {
		Vector inputOrders = ol.getOrders();
		if ((inputOrders != null) && (inputOrders.size() > 0)) {
			Vector ordersIdents = new Vector();
			Vector removedOrders = new Vector();
			Vector updatedorders = new Vector();
			Vector storedOrders = OrderStorage.getInstance().collectOrders(false, true);
			for (Order order : (Vector<Order>) inputOrders) {
				if (order.deleted) {
					removedOrders.add(order.getIdent());
					OrderStorage.getInstance().deleteOrder(order.getIdent());
					ordersIdents.add(order.getIdent());
				}

				Order2 order2 = (Order2) order;

				if (storedOrders != null) {
					synchronized (storedOrders) {
						for (int i = storedOrders.size() - 1; i >= 0; i--) {
							Order prev = (Order2) storedOrders.elementAt(i);
							ordersIdents.add(prev.getIdent());
							if (OrderNotifications.isSameOrderChanged(order, prev)) {
								storedOrders.set(i, order);
								updatedorders.add(order);
								OrderStorage.getInstance().updateOrder(order);
							}
						}
					}
				}
			}

			if (removedOrders.size() > 0) {
				dispatchEvent(new AppEvent(43, removedOrders));
			}
			if (updatedorders.size() > 0) {
				dispatchEvent(new AppEvent(44, updatedorders));
			}
			Vector additional = ol.getOrdersNotIn(ordersIdents);
			if ((additional != null) && (additional.size() > 0)) {
				for (Order2 order2 : (Vector<Order2>) additional) {
					OrderStorage.getInstance().insertOrder(order2);
				}
				storedOrders.addAll(additional);
				dispatchEvent(new AppEvent(45, additional));
			}

		}
	}

	/**
	 * Every 30 seconds, or sooner when notified, checks whether the service should go on. It
	 * returns when stopping is set and stops the service when no task is busy and
	 * shouldKeepMonitoring is false.
	 */
	private void monitorLoop() {
		try {
			while (true) {
				synchronized (monitorLock) {
					try {
						monitorLock.wait(30000L);
					} catch (InterruptedException ex) {
						Logger.logException(ex);
					}
				}

				if (stopping) {
					return;
				}
				// Example: the last client unbinds at time T with no busy task; checks before T
				// plus 45 seconds keep running and the first check after that calls stopService,
				// so the stop comes between 45 and about 75 seconds after the unbind.
				if (!isTaskBusy() && !shouldKeepMonitoring()) {
					stopService();
					return;
				}
			}

		} catch (Exception ex) {
			Logger.logError("Ошибка при работе мониторинга службы", ex);
		}

	}

	/**
	 * Keeps one app-extra request per server address: a pending one for the same address is
	 * cancelled before the new id replaces it in serverRequests.
	 */
	private void requestAppExtra(String serverKey2) {
		if (serverRequests.containsKey(serverKey2)) {
			PaymentApi.getInstance().cancelRequest((Long) serverRequests.get(serverKey2));
		}
		long requestKey = IdGenerator.nextLongId();
		serverRequests.put(serverKey2, requestKey);
		PaymentApi.getInstance().requestAppExtra(requestKey, serverKey2, this);
	}

	/**
	 * Builds the auction text sent with each order detail request. It is empty unless the active
	 * order screen exists, is paying, is in an active auction state and has a selected crew.
	 */
	private String buildAuctionInfo() {
		StringBuilder sb = new StringBuilder();
		ActiveOrderState paymentScreen = (ActiveOrderState) ScreenManager.getInstance().findScreen(
				ActiveOrderState.class);
		if ((paymentScreen != null) && paymentScreen.isPaying()
				&& MessageFilter.isActiveAuction(paymentScreen.getAuctionState())) {
			AuctionItem currentAuction = paymentScreen.getSelectedCrew();
			if (currentAuction != null) {
				// Example output: in_auction=1, auction_driver=<name>, auction_time=<time> and
				// auction_price=<price>, each followed by a newline, then one empty line.
				sb.append("in_auction=1");
				sb.append("\n");
				sb.append("auction_driver=");
				sb.append(currentAuction.getDriverName());
				sb.append("\n");
				sb.append("auction_time=");
				sb.append(currentAuction.getTime().getValue());
				sb.append("\n");
				sb.append("auction_price=");
				sb.append(currentAuction.getPrice().getValue());
				sb.append("\n");
				sb.append("");
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Выборка активных заказов
	 */
	private Vector getActiveOrders() {
		return OrderStorage.getInstance().getOrders(true);
	}

	/**
	 * Asks the config server which server serves the point; the previous routeRequestId is
	 * cancelled, so only one such request is live. The caller's id is reused, and the answer
	 * reaches handleTripSettingsResponse by matching routeRequestId.
	 */
	private void requestRouteTo(long requestId, GeoPoint2 geocodePosition) {

		if (routeRequestId != 0L) {
			PaymentApi.getInstance().cancelRequest(routeRequestId);
		}
		routeRequestId = requestId;
		PaymentApi.getInstance().requestServerByGeo(routeRequestId, AppSettings.serverKey,
				ClientSession.getInstance().getClientUid(), geocodePosition, this);
	}

	/**
	 * Запрашивает сведения по активным заказам
	 */
	private void sendCurrentOrdersRequest() {
		if (!ClientSession.getInstance().isRegistered()) {
			return;
		}
		// The pending request is cancelled and the new id taken before the server key check, so
		// with a blank key the old request is dropped and nothing is sent.
		if (currentOrdersRequestId != 0L) {
			PaymentApi.getInstance().cancelRequest(currentOrdersRequestId);
		}

		currentOrdersRequestId = IdGenerator.nextLongId();

		if (StringUtils.isBlank(AppSettings.serverKey)) {
			return;
		}

		// Builds a comma-separated list of active order idents; idents X and Y give "X,Y", and no
		// active orders give an empty string.
		Vector activeOrders = getActiveOrders();
		String orderRoutes = "";
		if (activeOrders != null) {
			boolean started = false;
			for (Order order : (Vector<Order>) activeOrders) {
				if (started) {
					orderRoutes = orderRoutes + "," + order.getIdent().toString();
					continue;
				}
				orderRoutes = order.getIdent().toString();
				started = true;
			}
		}

		PaymentApi.getInstance().requestOrdersList(currentOrdersRequestId, AppSettings.serverKey,
				ClientSession.getInstance().getClientUid(), orderRoutes, this);
	}

	/**
	 * Second step of the active-order refresh. Non-deleted orders are grouped by server and one
	 * detail request per server is sent, with the ids kept in requests; deleted orders are removed
	 * from storedOrders and storage. It dispatches refreshOrdersEvent with the removed idents when
	 * any were removed, and event 73 in every case.
	 */
	private final void updateOrders(Vector inputOrders, Vector storedOrders, Vector requests, int refreshOrdersEvent) {
		Vector removedOrders = new Vector();
		boolean updated = false;
		if ((inputOrders != null) && (inputOrders.size() > 0)) {
			HashMap requestIds = new HashMap();
			for (int i = 0; i < inputOrders.size(); i++) {
				Order order = (Order) inputOrders.elementAt(i);
				if (order.deleted) {
					removedOrders.add(order);
				} else {
					String routeKey;
					// In multi-server mode an order whose server is not known is left out of every
					// request; in single-server mode everything goes to AppSettings.serverKey.
					if (AppSettings.multiServer) {
						ServerInfo regionServer = findServerByIdent(order.getIdent());
						if (regionServer == null) {
							continue;
						}
						routeKey = regionServer.address;
					} else {
						routeKey = AppSettings.serverKey;
					}

					// Example: route ids 11 and 12 on server S1 and 13 on S2 give S1 "11,12" and
					// S2 "13", so two requests are sent.
					requestIds.put(routeKey, !requestIds.containsKey(routeKey)
							? "" + order.getIdent().routeId
							: (String) requestIds.get(routeKey) + "," + order.getIdent().routeId);
				}
			}
			// Earlier detail requests are cancelled and forgotten only when the input list is
			// non-empty; with an empty list the previous ids stay in the vector.
			for (Long id : (Vector<Long>) requests) {
				PaymentApi.getInstance().cancelRequest(id);
			}
			requests.clear();
			for (String serverKey2 : (Set<String>) requestIds.keySet()) {
				long requestId = IdGenerator.nextLongId();
				requests.add(Long.valueOf(requestId));
				PaymentApi.getInstance().requestOrderInfo(requestId, serverKey2,
						ClientSession.getInstance().getClientUid(), (String) requestIds.get(serverKey2), this);
			}
		}

		Vector removedIdents = new Vector();
		// Removal walks storedOrders backwards under stateLock, so index shifts skip no entries
		// and OrderTrackingTask cannot edit active orders at the same time.
		if ((storedOrders != null) && (storedOrders.size() > 0) && (removedOrders.size() > 0)) {
			synchronized (stateLock) {
				for (Order o : (Vector<Order>) removedOrders) {
					for (int j = storedOrders.size() - 1; j >= 0; j--) {
						if (((Order) storedOrders.elementAt(j)).getIdent().isSame(o.getIdent())) {
							storedOrders.removeElementAt(j);
							removedIdents.add(o.getIdent());
							OrderStorage.getInstance().deleteOrder(o.getIdent());
							updated = true;
						}
					}
				}
			}
		}
		if (updated) {
			dispatchEvent(new AppEvent(refreshOrdersEvent, removedIdents));
		}

		dispatchEvent(new AppEvent(73));
	}

	/**
	 * True while any client is bound, while no unbind has been recorded, or for 45 seconds after
	 * the last unbind.
	 */
	private boolean shouldKeepMonitoring() {
		return bindCount != 0 || lastUnbindTime == 0L || System.currentTimeMillis() - lastUnbindTime < 45000L;
	}

	private boolean isTaskBusy() {
		return BackgroundExecutor.getInstance().isBusy();
	}

	/**
	 * Sets up Firebase with the push settings from the config, unless an app already exists, and
	 * fetches the device token asynchronously; the token is saved through AppSettings only when
	 * the task succeeds.
	 */
	private void initFcm() {
		Throwable error;
		try {
			String projectId = "";
			if (!StringUtils.isBlank(AppSettings.apushSb)) {
				String storageBucket = AppSettings.apushSb;
				// The project id is the storage bucket up to its first dot, so "name.example"
				// gives "name"; a bucket with no dot makes substring throw, which the catch below
				// logs, and FCM is left unset.
				projectId = storageBucket.substring(0, storageBucket.indexOf('.'));
			}
			if (FirebaseApp.getApps(getApplicationContext()).isEmpty()) {
				FirebaseApp.initializeApp(getApplicationContext(),
						new FirebaseOptions.Builder().setApiKey(AppSettings.apushKey)
								.setApplicationId(AppSettings.apushApp).setDatabaseUrl(AppSettings.apushUrl)
								.setGcmSenderId(AppSettings.apushPnum).setProjectId(projectId)
								.setStorageBucket(AppSettings.apushSb).build());
			}
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {

				@Override
				public void onComplete(Task<String> task) {
					if (!task.isSuccessful()) {
						Logger.error("Fetching FCM registration token failed", task.getException());
						return;
					}
					String token = task.getResult();
					Logger.debug("FCM registration token received");
					AppSettings.saveDeviceToken(MaximaClientService.this, token);
				}
			});
			return;
		} catch (Exception ex) {
			error = ex;
		} catch (Throwable ex) {
			error = ex;
		}
		Logger.error("Ошибка при инициализации FCM", error);
	}

	/**
	 * Registers the callback used by LocationManager2: every location updates the last coordinates
	 * in AppSettings and preferences, and event 27 with a copy of the point is dispatched only for
	 * a valid point while the root page or the active order screen is showing.
	 */
	private void subscribeLocationUpdates() {
		LocationManager2.getInstance().init(this, new LocationListener2() {

			@Override
			public void onLocationChanged(GeoPoint2 point) {
				try {
					AppSettings.lastLatitude = point.latitude;
					AppSettings.lastLongitude = point.longitude;
					AppSettings.saveLastLocation(MaximaClientService.this.getApplicationContext(), point);
					if (!GeoUtils.isMissingPoint(point)
							&& (ScreenManager.getInstance().getCurrentScreen() instanceof RootPage
									|| ScreenManager.getInstance().getCurrentScreen() instanceof ActiveOrderState)) {
						dispatchEvent(new AppEvent(27, new GeoPoint2(point.latitude, point.longitude)));
					}
				} catch (Exception ex) {
					Logger.logError(getString(StringResources.error_on_location_changed_processing), ex);
				}
			}
		});
	}

	/**
	 * The maps are filled before the server lookup, so they stay populated even when no server is
	 * found and no request is sent.
	 */
	private void requestDriverPhoto(long requestId, OrderIdent ident, int driverId, long photoCrc) {
		photoRequestIds.add(Long.valueOf(requestId));
		driverIds.put(requestId, driverId);
		driverCrcs.put(requestId, photoCrc);

		ServerInfo server = findServerByIdent(ident);
		if (server != null && !StringUtils.isBlank(server.address)) {
			PaymentApi.getInstance().loadDriverSmallPhoto(this, requestId, server.address, driverId, this);
		}
	}

	/**
	 * Event types that dispatchEvent delivers only to the foreground handler.
	 */
	private boolean isUiEvent(int type) {
		return type == 9 || type == 2 || type == 8 || type == 800 || type == 1;
	}

	/**
	 * Replaces the whole table_scores_comments content inside one transaction. Any exception
	 * leaves setTransactionSuccessful uncalled, so endTransaction rolls back and the previous rows
	 * stay. The ContentValues object is reused, but every row sets the same four keys, so nothing
	 * carries over between rows.
	 */
	private void storeScoreComments(Dictionary scores) {
		ContentValues values = new ContentValues();
		database.beginTransaction();
		try {
			database.execSQL("delete from table_scores_comments");
			Enumeration keys = scores.keys();
			while (keys.hasMoreElements()) {
				for (OrderComment comment : (Vector<OrderComment>) scores.get((Integer) keys.nextElement())) {
					values.put("id", Integer.valueOf(comment.getId()));
					values.put("score", Integer.valueOf(comment.getScore()));
					values.put("order_view", Integer.valueOf(comment.getOrderView()));
					values.put("name", comment.getName());
					database.insert("table_scores_comments", null, values);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Answer to requestClientId from onConnected: the returned client is stored in ClientSession
	 * and preferences and the active orders are requested at once; an error is shown as event 9.
	 */
	private void handleUserInfo(Object response) {
		AccountResponse ui = AccountResponse.from(response);
		try {
			if (ui.isError()) {
				dispatchEvent(new AppEvent(9, ui.getMessage()));
			} else {
				ClientSession.getInstance().updateClient(ui.hash, ui.id, ui.uid, ui.phone, ui.referralCode, ui.name,
						ui.surname, ui.patronymic);
				ClientSession.getInstance().saveToPreferences(this, preferences);
				sendCurrentOrdersRequest();
			}
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Does nothing; the ignored branch of onRequestResult dispatches the raw result itself.
	 */
	private void onIgnoredResponse(Object response) {
	}

	/**
	 * Поступил ответ с информацией по текущим заказам, в ответ может быть
	 * информация для заказов с разных конечных серверов
	 */
	private void handleCurrentOrdersResponse(Object response) {
		try {
			final OrderList or = OrderList.fromObject(response);
			if (or.isError()) {
				Logger.warn(String.format(getString(StringResources.error_get_current_orders_list), or.getMessage()));
			} else {
				// A copy of the received list, so removals below leave the response's own vector
				// untouched.
				Vector inputOrders = new Vector() {

					{
						addAll(or.getOrders());
					}
				};

				Vector updatedorders = new Vector();
				// Orders the server reports finished while the stored copy is still open are taken
				// out of the detail step and sent directly as updates in event 13; walking
				// backwards keeps indices valid while removing.
				for (int i = inputOrders.size() - 1; i >= 0; i--) {
					Order order = (Order) inputOrders.elementAt(i);
					if (order.isFinished()) {
						Order currentOrder = OrderStorage.getInstance().getOrder(order.getIdent(), true);
						if ((currentOrder != null) && !currentOrder.isFinished()) {
							inputOrders.removeElementAt(i);
							updatedorders.add(order);
						}
					}
				}

				if (updatedorders.size() > 0) {
					dispatchEvent(new AppEvent(13, updatedorders));
				}
				// The remaining orders go to updateOrders with orderRequestIds, so their detail
				// answers arrive in handleCurrentOrders.
				updateOrders(inputOrders, getActiveOrders(), orderRequestIds, 12);
			}

		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}

	}

	/**
	 * Copies the server app config into AppSettings and preferences, then sets up push, payments,
	 * HTTP timeouts and the update dialog. After a successful config without a forced update it
	 * starts the periodic task and the location thread; every successful config ends with events
	 * 70 and 42.
	 */
	private void handleConfigResponse(Object response) {
		final ConfigResponse cr = ConfigResponse.from(response);
		try {
			if (cr.isError()) {
				// A config error immediately requests the config again, up to three times in a row.
				if (configRetries++ < 3)
					requestAppConfig();
			} else {
				configRetries = 0;
				AppSettings.configLoaded = true;
				AppSettings.currentOrdersRefresh = cr.currentOrdersRefresh;
				AppSettings.activeOrderRefresh = cr.activeOrderRefresh;
				AppSettings.tariffPlanId = cr.tariffPlanId;
				if (!GeoPoint2.isEmpty(cr.cityCoords)) {
					// Notified before the assignment below, so the old city coordinates are still
					// in AppSettings.searchCenter at the time of the call.
					cr.cityCoords.notifyCoordsChanged(AppSettings.searchCenter);
				}
				AppSettings.searchCenter = cr.cityCoords;
				AppSettings.phoneMask = cr.phoneMask;
				AppSettings.callback = cr.callback;
				AppSettings.companyName = cr.dispName;
				AppSettings.languageKey = cr.ykey;
				AppSettings.geocodeApiKey = cr.yApiKeyGeocoder;
				AppSettings.useTripRating = AppSettings.isFlagEnabled(this, AppSettings.flagKey, true) ? cr.useTripRating : false;
				AppSettings.allowFastAddrSearch = cr.allowFastAddrSearch;
				AppSettings.addrSearchModeOnline = cr.addrSearchModeOnline;
				AppSettings.serviceDeskUrl = cr.serviceDeskUrl;
				AppSettings.allowServiceDesk = cr.allowServiceDesk;
				AppSettings.originId = cr.originId;
				AppSettings.destinationId = cr.destinationId;
				// Stored so onDestroy can schedule the background monitor with this interval after
				// the service ends.
				preferences.edit().putInt("background_monitoring_interval_sec", cr.backgroundMonitorSec).commit();
				AppSettings.askRating = cr.askRating;
				AppSettings.ratingUrl = cr.ratingUrl;
				AppSettings.allowHistory = cr.allowHistory;
				AppSettings.promoCodeMode = cr.promoCodeMode;
				AppSettings.auctionEnabled = cr.allowAuction;
				AppSettings.allowCallToDriver = cr.allowCallToDriver;
				AppSettings.callToDriverMode = cr.callToDriverMode;
				AppSettings.searchRadius = cr.addrSearchRadiusKm;
				AppSettings.addrMain = StringUtils.isBlank(cr.addrMain) ? "" : cr.addrMain.toLowerCase();
				AppSettings.customConfig = cr.hasCreateOrderParams;
				AppSettings.geoSourceOverride = cr.addrSearchMode;
				AppSettings.anyAddrFrom = cr.anyAddrFrom;
				AppSettings.anyAddrTo = cr.anyAddrTo;
				AppSettings.addrToRequired = cr.requiredAddrTo;
				AppSettings.showAddrFromConfirm = cr.entranceStep;
				AppSettings.showAddrToSelector = cr.addrToStep;
				AppSettings.showTariffSelector = cr.tariffsStep;

				if (cr.hasApush()) {
					AppSettings.apushKey = cr.apushKey;
					AppSettings.apushApp = cr.apushApp;
					AppSettings.apushUrl = cr.apushUrl;
					AppSettings.apushPnum = cr.apushPnum;
					AppSettings.apushSb = cr.apushSb;
					initFcm();
				}

				if (cr.hasMenus()) {
					AppSettings.setMenus(cr.getMenus());
				}
				AppSettings.linkedCards = cr.getCorporateItems();
				// The assignment is the condition: googlePayEnabled is always updated, and the merchant
				// id only when it is true.
				if (AppSettings.googlePayEnabled = cr.allowGpay) {
					GpayConfig.merchantId = cr.gpayMerchantId;
				}
				AppSettings.allowExtraBonuses = cr.allowExtraBonuses;
				AppSettings.cmActivatedValue = cr.customMapUrl;

				// The comment table is rewritten only when the scores checksum differs from the
				// stored one, which defaults to zero.
				long oldCrc = preferences.getLong(AppSettings.scoresCrcKey, 0L);
				if (cr.scoresCrc != oldCrc) {
					preferences.edit().putLong(AppSettings.scoresCrcKey, cr.scoresCrc).commit();
					storeScoreComments(cr.scores);
				}
				boolean timeoutChanged = false;
				// Example: readRefresh 30 with a current read timeout of 20000 sets it to 30000
				// and marks a change; zero or an equal value leaves it. Both timeouts are checked
				// before one restart.
				int refresh = cr.readRefresh;
				if (refresh > 0 && NetworkClient.readTimeout != refresh * 1000) {
					NetworkClient.readTimeout = refresh * 1000;
					timeoutChanged = true;
				}
				refresh = cr.writeRefresh;
				if (refresh > 0 && NetworkClient.writeTimeout != refresh * 1000) {
					NetworkClient.writeTimeout = refresh * 1000;
					timeoutChanged = true;
				}

				if (timeoutChanged) {
					// settings changed - restart client
					NetworkClient.restart();
				}

				AppSettings.paymentCardType = cr.paymentCardType;
				AppSettings.bankCardsEnabled = cr.allowPaymentCards;
				AppSettings.v510 = cr.v510;
				AppSettings.useLocalGeocoder = cr.useLocalGeocoder;
				// Without v510 a card type of zero becomes -1, so the terminal branch below is
				// taken only for type zero with v510.
				if (!AppSettings.v510 && (AppSettings.paymentCardType == 0)) {
					AppSettings.paymentCardType = -1;
				}

				if ((AppSettings.paymentCardType == 0) && AppSettings.v510) {
					FeatureFlags.configureTerminal(cr.allowPaymentCards, cr.terminalId, cr.terminalPass, cr.terminalPublicKey);
				} else {
					// Otherwise card payments are enabled when the config allows them or any
					// corporate card is active; this branch never disables them.
					boolean hasCard = cr.allowPaymentCards;
					if (!hasCard && cr.getCorporateItems() != null) {
						for (int i = 0; i < cr.getCorporateItems().size(); i++) {
							CardDetails card = (CardDetails) cr.getCorporateItems().elementAt(i);
							if (card.isActive()) {
								hasCard = true;
								break;
							}
						}
					}
					if (hasCard) {
						FeatureFlags.setCardPaymentsEnabled(true);
					}
				}

				DialogEvent event;
				// A forced update shows a close-only dialog when there is no URL, or a cancel and
				// yes dialog when there is one; every button dispatches event 60, and yes opens
				// the URL first. An optional update only offers to open the URL and sends no event
				// 60.
				if (cr.needUpdate) {
					if (StringUtils.isBlank(cr.updateUrl)) {
						dispatchEvent(new DialogEvent(StringUtils.isBlank(cr.updateMessage)
								? getString(StringResources.update_avilible)
								: cr.updateMessage, DrawableRes.attention, "", StringResources.common_text_close,
								new DialogEvent.DialogCallback() {

									@Override
									public void onClick() {
										dispatchEvent(new AppEvent(60));
									}
								}, "", null));
					} else {
						event = new DialogEvent(StringUtils.isBlank(cr.updateMessage)
								? getString(StringResources.need_update)
								: cr.updateMessage, DrawableRes.question, getString(StringResources.common_text_cancel), 0,
								new DialogEvent.DialogCallback() {

									@Override
									public void onClick() {
										dispatchEvent(new AppEvent(60));
									}
								}, getString(StringResources.common_text_yes), new DialogEvent.DialogCallback() {

							@Override
							public void onClick() {
								openUrl(cr.updateUrl);
								dispatchEvent(new AppEvent(60));
							}
						});
						dispatchEvent(event);
					}
				} else if (cr.updateAvailable) {
					event = !StringUtils.isBlank(cr.updateUrl)
							? new DialogEvent(StringUtils.isBlank(cr.updateMessage)
							? getString(StringResources.update_avilible_query)
							: cr.updateMessage, DrawableRes.question, getString(StringResources.common_text_cancel), 0,
							null, getString(StringResources.common_text_yes), new DialogEvent.DialogCallback() {

						@Override
						public void onClick() {
							openUrl(cr.updateUrl);
						}
					})
							: new DialogEvent(StringUtils.isBlank(cr.updateMessage)
							? getString(StringResources.update_avilible)
							: cr.updateMessage, DrawableRes.attention, "", StringResources.common_text_close);
					dispatchEvent(event);
				}

				// Posted to the handler so startLocationThread runs on the service's handler
				// thread; startPeriodicTask does nothing if a monitoring task already exists.
				if (!cr.needUpdate) {
					startPeriodicTask();
					handler.post(new Runnable() {

						@Override
						public void run() {
							startLocationThread();
						}
					});
				}
				dispatchEvent(new AppEvent(70));
				dispatchEvent(new AppEvent(42));
			}
		} catch (IllegalArgumentException e) {
			Logger.logException(e);
		}

	}

	/**
	 * Logs the client out locally: clears the session and stored orders, writes the empty session
	 * to preferences, returns the UI to the main screen and dispatches event 26.
	 */
	private void resetSession() {
		ClientSession.getInstance().clear();
		OrderStorage.getInstance().clearOrders(false);
		ClientSession.getInstance().saveToPreferences(this, preferences);
		ScreenManager.getInstance().resetToMain();
		dispatchEvent(new AppEvent(26));
	}

	/**
	 * Detail answer routed by orderInfoRequests and merged with the same applyCurrentOrders logic
	 * as handleCurrentOrders.
	 */
	private void handleOrderDetail(Object response) {
		try {
			OrderList ol = OrderList.fromObject(response);
			if (!ol.isError()) {
				applyCurrentOrders(ol);
			} else {
				Logger.warn(String.format(getString(StringResources.error_get_current_orders_detail_info),
						ol.getMessage()));
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}

	}

	/**
	 * Prepares the intent that opens the main activity as a new task on a cleared stack, then
	 * calls the onNotificationReady hook, which does nothing in this class.
	 */
	private void createServiceIntent() {
		serviceIntent = new Intent(this, getMainActivityClass());
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		onNotificationReady();
	}

	/**
	 * Same save as handleDriverPhoto, but driven by the currentPhoto fields instead of the request
	 * id maps.
	 */
	private void handleDriverPhotoLoaded(Object response) {
		BitmapWrapper br = (BitmapWrapper) response;
		try {
			BitmapWrapper bw = BitmapWrapper.from(response);
			File photoFile;
			if (AppSettings.multiServer) {
				photoFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "drivers",
						NetworkManager.photoFileName("small_foto_" + currentPhotoDriverId));
			} else {
				photoFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "drivers",
						NetworkManager.photoFileName("small_foto_" + currentPhotoDriverId));
			}
			if (bw != null) {
				BitmapSaver.saveJpeg(bw.bitmap, photoFile.getAbsolutePath(), Boolean.TRUE);
				database.execSQL("update table_drivers_foto_info set crc_small_photo = ? where id_driver=?", new String[]{
						"" + currentPhotoCrc, "" + currentPhotoDriverId});
				dispatchEvent(new PhotoLoadedEvent(photoFile.getAbsolutePath(), currentPhotoRequestId, currentPhotoCrc));
			}

		} catch (IllegalArgumentException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Зарегистрировать пользовательский обработчик для получения событий
	 */
	public void addListener(EventListener s) {
		synchronized (listenersLock) {
			// Null and already registered listeners are ignored, so each listener appears at most
			// once.
			if ((s != null) && !listeners.contains(s)) {
				listeners.add(s);
			}
		}

	}

	/**
	 * Acts only with push disabled. An open order in created, running or stopped state clears its
	 * notification, a cancelled one shows the cancelled notice and any other state does nothing; a
	 * finished order, or an open one in Complited state, falls through to the completed notice.
	 */
	void updateOrderNotification(Order2 order) {
		if (!AppSettings.isPushEnabled()) {
			if (!order.isFinished()) {
				switch (order.state) {
					case Created : // заказ создан
					case Running : // заказ выполняется
					case Stop : // заказ с остановками
						notificationManager.cancel(order.getIdent().routeId);
						return;
					case Complited : // заказ завершен
						break;
					case Canceled : // заказ отменен
						OrderNotifications.showCanceledNotification(this, notificationManager, order.getIdent());
						return;
					default :
						return;
				}
			}
			OrderNotifications.showCompletedNotification(this, notificationManager, order);
		}
	}

	/**
	 * Stores a newly placed order and refreshes the active list at once instead of waiting for the
	 * next MonitoringTask round.
	 */
	public void saveOrderAndRefresh(Order2 newOrder) {
		OrderStorage.getInstance().insertOrder(newOrder);
		sendCurrentOrdersRequest();
	}

	public void acquireWakeLock() {
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A screen-bright lock with no timeout. It stays held until releaseWakeLock runs, which
		// onDestroy does; a lock taken earlier is released first, so only one is held.
		releaseWakeLock();
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ru.calbeto.maximaclient");
		wakeLock.acquire();
	}

	/**
	 * Создать заказ
	 */
	public void createOrder(long requestId, Order2 route, long addressKey) {
		try {
			// The order goes to the session's resolved server; without one the request fails
			// locally with an error event under the caller's id, naming the first address in
			// multi-server mode.
			ServerInfo connectionAddress = getSession().resolveServer();
			if ((connectionAddress != null) && !StringUtils.isBlank(connectionAddress.address)) {
				PaymentApi.getInstance().createOrder(requestId, connectionAddress.address,
						ClientSession.getInstance().getClientUid(), route, addressKey, this);
			} else {
				dispatchEvent(AppSettings.multiServer ? new RequestResultEvent(requestId, null, true, route
						.getFirstAddress().getText()
						+ "\n" + getString(StringResources.create_order__error__region_not_supported))
						: new RequestResultEvent(requestId, null, true, getString(StringResources.error_server_not_set)));
			}

		} catch (Exception e) {
			Logger.logException(e);
			dispatchEvent(new RequestResultEvent(requestId, null, true, e.getMessage()));
		}
	}

	/**
	 * Restarts the connection initializer with this service as its listener.
	 */
	public void reconnect() {
		ConnectionInitializer.getInstance(this, this).startInit();
	}

	public void startOrderEdit(long requestId, OrderIdent ident) {
		ServerInfo connectionInfo = findServerByIdent(ident);
		if (connectionInfo == null) {
			dispatchEvent(new RequestResultEvent(requestId, null, true,
					getString(StringResources.active_order__cancel__error__server_not_set)));
		} else {
			PaymentApi.getInstance().startOrderEdit(requestId, connectionInfo.address, ident, this);
		}
	}

	/**
	 * With foreground true, puts a HandlerListener for the handler at the front of the list so it
	 * receives UI events; if the first HandlerListener already wraps this handler nothing changes.
	 * With foreground false the handler is only appended when absent, which leaves the current
	 * foreground handler in front.
	 */
	public void setForegroundHandler(Handler handler, boolean foreground) {
		synchronized (listenersLock) {
			if (foreground) {
				Handler current = null;
				if (listeners.size() > 0) {
					for (Iterator i = listeners.iterator(); i.hasNext(); ) {
						EventListener listener = (EventListener) i.next();
						if (listener instanceof HandlerListener) {
							current = ((HandlerListener) listener).getHandler();
							break;
						}
					}
				}
				if ((current != null) && (current == handler)) {
					return;
				}

				int index = indexOfHandler(handler);
				if (index != -1) {
					listeners.removeElementAt(index);
				}
				listeners.insertElementAt(new HandlerListener(handler), 0);
			} else if (indexOfHandler(handler) == -1) {
				listeners.add(new HandlerListener(handler));
			}
		}

	}

	/**
	 * Sends the cancel with the chosen reason to the order's server; the answer goes to
	 * connectionCallback and arrives as a ConfirmEvent with the same id.
	 */
	public void cancelOrderWithReason(long requestId, Order order, NamedEntry cancelOption) {
		ServerInfo connectionInfo = findServerByIdent(order.getIdent());
		if ((connectionInfo != null) && !StringUtils.isBlank(connectionInfo.address)) {
			PaymentApi.getInstance().cancelOrder(requestId, connectionInfo.address,
					ClientSession.getInstance().getClientUid(), order.getIdent().routeId, cancelOption,
					connectionCallback);
		} else {
			dispatchEvent(new ConfirmEvent(requestId, false,
					getString(StringResources.error__order_cancel__no_server_connection)));
		}
	}

	public void cancelOrder(Order order, NamedEntry cancelOption) {
		cancelOrderWithReason(cancelRequestId = IdGenerator.nextLongId(), order, cancelOption);
	}

	/**
	 * Restarts location on the handler thread: stop, register the callback again, then start a new
	 * poller.
	 */
	public void restartLocationAsync() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				stopLocationThread();
				subscribeLocationUpdates();
				startLocationThread();
			}
		});
	}

	public void changeEmail(long requestId, String email) {
		PaymentApi.getInstance().changeEmail(requestId, AppSettings.serverKey, email, this);
	}

	/**
	 * Creates the monitoring task only once; its interval comes from currentOrdersRefresh at that
	 * moment, zero meaning the 45 second default. If the task already exists, a later call from
	 * handleConfigResponse keeps the interval chosen when it was made.
	 */
	void startPeriodicTask() {
		synchronized (stateLock) {
			if (monitoringTask == null) {
				monitoringTask = new MonitoringTask(AppSettings.currentOrdersRefresh * 1000);
				BackgroundExecutor.getInstance().schedule(monitoringTask, true);
			}
		}
	}

	public void changeName(long requestId, String name, String surname) {
		PaymentApi.getInstance().changeName(requestId, AppSettings.serverKey, name, surname, this);
	}

	/**
	 * Returns the cached server for the point and makes it the session server when it has an
	 * address; otherwise asks the config server and returns null, the answer arriving later in
	 * handleTripSettingsResponse.
	 */
	public ServerInfo findOrRequestServer(long requestId, GeoPoint2 point) {
		ServerInfo route = AddressCache.getInstance().lookup(point);
		if ((route != null) && !StringUtils.isBlank(route.address)) {
			Session.getInstance().setServer(route);
			return route;
		}
		requestRouteTo(requestId, point);
		return null;
	}

	public void requestServerFor(GeoPoint2 geoPoint2) {
		findOrRequestServer(IdGenerator.nextLongId(), geoPoint2);
	}

	public void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Makes both tasks report isRunning true; their onStop resets the flag.
	 */
	public void cancelPendingTasks() {
		if (monitoringTask != null) {
			monitoringTask.setStateChanged(true);
		}
		if (orderTrackingTask != null) {
			orderTrackingTask.setRunning(true);
		}
	}

	/**
	 * Cancels the monitoring and sync tasks, clearing the fields so they can be made again, then
	 * stops the service.
	 */
	public void terminate() {
		synchronized (stateLock) {
			if (monitoringTask != null) {
				monitoringTask.cancel();
				monitoringTask = null;
			}
		}
		if (periodicTask != null) {
			periodicTask.cancelTask();
			periodicTask = null;
		}
		stopService();
	}

	public void removeHandler(Handler handler) {
		synchronized (listenersLock) {
			int index = indexOfHandler(handler);
			if (index != -1) {
				listeners.removeElementAt(index);
			}
		}
	}

	public void resumeLocation() {
		LocationManager2.getInstance().resume();
	}

	public void restartLocation() {
		subscribeLocationUpdates();
		startLocationThread();
	}

	/**
	 * Fetches service desk replies when online and a desk URL is set; offline shows a toast and a
	 * blank URL does nothing. The id and record type are stored for handleTicketsResponse.
	 */
	public void requestReplies(int messages) {
		if (!PaymentApi.isOnline(this)) {
			ScreenManager.getInstance().showToastRes(StringResources.error_no_connection);
			return;
		}

		if (StringUtils.isBlank(AppSettings.serviceDeskUrl)) {
			return;
		}

		ticketsRequestId = IdGenerator.nextLongId();
		recordsType = messages;
		PaymentApi.getInstance().requestReplies(ticketsRequestId, AppSettings.serviceDeskUrl, this);
	}

	public void sendPing(long requestId, String query) {
		PaymentApi.getInstance().ping(requestId, query, this);
	}

	public void stopOrderPoll() {
		if (activeOrderPollTask != null) {
			activeOrderPollTask.stop();
		}
	}

	/**
	 * Shallow copy; null stays null.
	 */
	Vector copyVector(Vector vector) {
		if (vector == null) {
			return null;
		}
		Vector result = new Vector();
		result.addAll(vector);
		return result;
	}

	public void stopOrderTracking(Order order) {
		if (orderTrackingTask != null) {
			orderTrackingTask.complete();
		}
	}

	public void requestActivationCode(long requestId, String phone, String promo, String name) {
		PaymentApi.getInstance().requestActivationCode(requestId, phone, promo, name, this);
	}

	/**
	 * Same server resolution and local error events as createOrder, for finishing an edit.
	 */
	public void completeOrderEdit(long requestId, Order2 route, long addressKey) {
		try {
			ServerInfo serverInfo = getSession().resolveServer();
			if ((serverInfo != null) && !StringUtils.isBlank(serverInfo.address)) {
				PaymentApi.getInstance().completeOrderEdit(requestId, serverInfo.address,
						ClientSession.getInstance().getClientUid(), route, addressKey, this);
			} else {
				dispatchEvent(AppSettings.multiServer ? new RequestResultEvent(requestId, null, true, route
						.getFirstAddress().getText() + "\n" + getString(StringResources.create_order__error__region_not_supported))
						: new RequestResultEvent(requestId, null, true, getString(StringResources.error_server_not_set)));
			}

		} catch (Exception e) {
			Logger.logException(e);
			dispatchEvent(new RequestResultEvent(requestId, null, true, e.getMessage()));
		}
	}

	/**
	 * Replaces any running crew poll with a new ActiveOrderPollTask.
	 */
	public void startOrderPoll() {
		stopOrderPoll();
		BackgroundExecutor.getInstance().schedule(activeOrderPollTask = new ActiveOrderPollTask(), true);
	}

	final LocationPoller createLocationPoller() {
		return new LocationPoller();
	}

	/**
	 * Only one order is tracked: the previous task is marked complete before a new one is
	 * scheduled, and a null order just ends tracking.
	 */
	public void startOrderTracking(Order order) {
		if (orderTrackingTask != null) {
			orderTrackingTask.complete();
		}
		if (order == null) {
			return;
		}
		BackgroundExecutor.getInstance().schedule(orderTrackingTask = new OrderTrackingTask(order), true);
	}

	/**
	 * position is the database id of the favorite, not a list index; the row is deleted first,
	 * then the first cached item with that id is dropped.
	 */
	public void removeFavorite(int position) {
		database.delete("table_faivorite_addreses", "id=?", new String[]{"" + position});

		synchronized (favoritesLock) {
			for (int i = 0; i < favorites.size(); i++) {
				RecentAddressItem item = (RecentAddressItem) favorites.get(i);
				if (item.dbId == position) {
					favorites.removeElementAt(i);
					return;
				}
			}
		}

	}

	public void removeListener(EventListener s) {
		synchronized (listenersLock) {
			if ((s != null) && listeners.contains(s)) {
				listeners.remove(s);
			}
		}
	}

	public void removeNews(NewsItem item) {
		NewsStorage.getInstance().deleteNews(item);
	}

	public void checkActivationCode(long requestId, String guid, String code, String promo) {
		PaymentApi.getInstance().checkActivationCode(requestId, guid, code, promo, this);
	}

	/**
	 * Отмена заказа с последующим удалением
	 */
	public void cancelOrderEdit(long requestId, OrderIdent ident) {
		ServerInfo connectionInfo = findServerByIdent(ident);
		if (connectionInfo == null) {
			dispatchEvent(new RequestResultEvent(requestId, null, true,
					getString(StringResources.active_order__cancel__error__server_not_set)));
		} else {
			PaymentApi.getInstance().cancelOrderEdit(requestId, connectionInfo.address, ident, this);
		}

	}

	/**
	 * Only one config request is live; the previous one is cancelled, and the new id is what
	 * handleConfigResponse and the failure path match.
	 */
	public void requestAppConfig() {
		if (configRequestId != 0L) {
			PaymentApi.getInstance().cancelRequest(configRequestId);
		}
		configRequestId = IdGenerator.nextLongId();
		PaymentApi.getInstance().requestAppConfig(configRequestId, AppSettings.serverKey, this);
	}

	/**
	 * Запрос обратного геокодирования - восстановление адреса по координатам
	 */
	public long requestAddressByCoords(GeoPoint2 geoPoint2) {
		long geoRequestId = IdGenerator.nextLongId();
		if (AppSettings.useLocalGeocoder) {
			PaymentApi.getInstance().requestAddressByCoords(geoRequestId, AppSettings.serverKey,
					geoPoint2.latitude, geoPoint2.longitude, this);
		} else {
			// Example: 55.1234567 and 37.7654321 in a locale with a decimal comma format as
			// "55,1234567#37,7654321", become "55.1234567#37.7654321" and finally
			// "55.1234567,37.7654321"; the hash keeps the separator apart from the decimal marks.
			String geoLocation = String.format("%.7f#%.7f", Double.valueOf(geoPoint2.latitude),
					Double.valueOf(geoPoint2.longitude)).replace(',', '.').replace('#', ',');
			// The result comes back through networkCallback as a RequestResultEvent under the
			// returned id.
			NetworkClient.submit(new HttpRequest(geoRequestId, ApiUrls.geocodeYandexUrl(geoLocation), networkCallback));
		}
		return geoRequestId;
	}

	public void requestBonusHistory(long requestIdl) {
		PaymentApi.getInstance().requestBonusHistory(requestIdl, AppSettings.serverKey, this);
	}

	/**
	 * Only one callback request is live. Offline, or with no server for the order, a failed
	 * CallbackEvent with the configured callback number is dispatched at once; otherwise the
	 * answer arrives in handleDirectCallResponse.
	 */
	public void requestCallback(long requestId, OrderIdent ident) {
		if (directCallRequestId != 0L) {
			PaymentApi.getInstance().cancelRequest(directCallRequestId);
		}

		directCallRequestId = requestId;
		CallbackEvent event;
		if (!PaymentApi.isOnline(this)) {
			event = new CallbackEvent(false, true, getString(StringResources.error_no_connection), AppSettings.callback);
		} else {
			ServerInfo route = findServerByIdent(ident);
			if (route != null && !StringUtils.isBlank(route.address)) {
				PaymentApi.getInstance().requestCallback(directCallRequestId, route.address,
						ClientSession.getInstance().getClientUid(), ClientSession.getInstance().getPhone(), this);
				return;
			}
			event = new CallbackEvent(false, true, getString(StringResources.error__no_server_connection),
					AppSettings.callback);
		}
		dispatchEvent(event);
	}

	/**
	 * Запрашивает у сервера сведения о точках поездки
	 */
	public void requestTariffs(long requestId, long timestamp) {
		ServerInfo connectionAddress = getSession().resolveServer();
		if ((connectionAddress != null) && !StringUtils.isBlank(connectionAddress.address)) {
			PaymentApi.getInstance().requestTariffs(requestId, connectionAddress.address,
					ClientSession.getInstance().getClientUid(), timestamp, this);
		} else {
			dispatchEvent(new RequestResultEvent(requestId, null, true,
					getString(StringResources.error_server_not_set)));
		}
	}

	/**
	 * Like requestCallback but for a call to the driver; answers go to handleDriverCallResponse.
	 */
	public void requestDriverCall(long requestId, OrderIdent ident) {
		if (driverCallRequestId != 0L) {
			PaymentApi.getInstance().cancelRequest(driverCallRequestId);
		}

		driverCallRequestId = requestId;
		DriverCallEvent event;
		if (!PaymentApi.isOnline(this)) {
			event = new DriverCallEvent(false, true, getString(StringResources.error_no_connection));
		} else {
			ServerInfo route = findServerByIdent(ident);
			if (route != null && !StringUtils.isBlank(route.address)) {
				PaymentApi.getInstance().requestDriverCall(driverCallRequestId, route.address, ident, this);
				return;
			}
			event = new DriverCallEvent(false, true,
					getString(StringResources.error_on_call_driver__no_server_connection));
		}
		dispatchEvent(event);
	}

	/**
	 * Listener messages are shown as event type 2, which dispatchEvent treats as a UI event.
	 */
	@Override
	public void onInfo(String payload) {
		dispatchEvent(new AppEvent(2, payload));
	}

	Session getSession() {
		return Session.getInstance();
	}

	public void requestCancelReasons(long requestId, OrderIdent ident) {
		ServerInfo connectionInfo = findServerByIdent(ident);
		if (connectionInfo == null) {
			dispatchEvent(new RequestResultEvent(requestId, null, true,
					getString(StringResources.active_order__cancel__error__server_not_set)));
		} else {
			PaymentApi.getInstance().requestCancelReasons(requestId, connectionInfo.address, this);
		}
	}

	/**
	 * Shows the warning and submits a GpsEnableTrigger that is given this service as listener;
	 * onGpsEnabled reconnects.
	 */
	@Override
	public void onWarning(String message) {
		dispatchEvent(new AppEvent(2, message));
		BackgroundExecutor.getInstance().submit(new GpsEnableTrigger(this, this));
	}

	@Override
	public void onErrorMessage(String message) {
		dispatchEvent(new AppEvent(9, message));
	}

	/**
	 * Returns a copy so callers can iterate without holding favoritesLock.
	 */
	public Vector getFavorites() {
		synchronized (favoritesLock) {
			Vector temp = new Vector();
			temp.addAll(favorites);
			return temp;
		}
	}

	public void requestCorporateSummary(long requestId, int legalId) {
		PaymentApi.getInstance().requestCorporateSummary(requestId, AppSettings.serverKey, legalId, this);
	}

	/**
	 * Initial requests after a connection: a saved client id with no uid asks for the client by
	 * id, otherwise the account is requested; then the active orders, the app config and the
	 * device token follow.
	 */
	@Override
	public void onConnected() {
		int savedClientId = preferences.getInt("client_id", 0);
		String clientUid = ClientSession.getInstance().getClientUid();
		if ((savedClientId > 0) && StringUtils.isBlank(clientUid)) {
			userInfoRequestId = IdGenerator.nextLongId();
			PaymentApi.getInstance().requestClientId(userInfoRequestId, savedClientId, this);
		} else {
			requestAccount();
		}
		sendCurrentOrdersRequest();
		requestAppConfig();
		try {
			String deviceToken = preferences.getString("device_token", "");
			// The token saved by initFcm is sent in both arguments; an empty string is sent when
			// none was saved.
			PaymentApi.getInstance().sendDeviceToken(deviceToken, deviceToken);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Unlike findOrRequestServer, returns any cached entry even without an address and leaves the
	 * session server unchanged.
	 */
	public ServerInfo findServerByCoords(GeoPoint2 point) {
		ServerInfo route = AddressCache.getInstance().lookup(point);
		if (route != null) {
			return route;
		}
		requestRouteTo(IdGenerator.nextLongId(), point);
		return null;
	}

	public void requestBalanceHistory(long requestID, int legalId) {
		PaymentApi.getInstance().requestBalanceHistory(requestID, AppSettings.serverKey, legalId, this);
	}

	/**
	 * Обработка результата полученного из соединения независимо от заявленного
	 * типа ответа
	 * @param requestId номер запроса
	 * @param response ответ соединения
	 */
	@Override
	public void onRequestResult(long requestId, Object response) {

		// Requests made by the connection initializer are handed back to it before any other id is
		// compared.
		if (ConnectionInitializer.getInstance(this, this).isOwnRequest(requestId)) {
			ConnectionInitializer.getInstance(this, this).onRequestSuccess(requestId, response);
			return;
		}
		// Ids are compared in this order and the first match wins; unmatched results go to
		// listeners as a plain RequestResultEvent, which is how calls made with a caller-supplied
		// id report back.
		if (ignoredRequestId == requestId) {
			onIgnoredResponse(response);
			dispatchEvent(new RequestResultEvent(requestId, response));
		} else if (currentOrdersRequestId == requestId) {
			handleCurrentOrdersResponse(response);
		} else if (configRequestId == requestId) {
			handleConfigResponse(response);
		} else if (userInfoRequestId == requestId) {
			handleUserInfo(response);
		} else if ((newsRequestId == requestId) || (newsPollRequestId == requestId)) {
			handleNewsResponse(response);
		} else if (accountRequestId == requestId) {
			handleAccountResponse(response);
		} else if (orderInfoRequests.contains(requestId)) {
			handleOrderDetail(response);
		} else if (requestId == directCallRequestId) {
			handleDirectCallResponse(response);
		} else if (requestId == currentPhotoRequestId.longValue()) {
			handleDriverPhotoLoaded(response);
		} else if (photoRequestIds.contains(requestId)) {
			handleDriverPhoto(requestId, response);
		} else if (requestId == driverCallRequestId) {
			handleDriverCallResponse(response);
		} else if (requestId == ticketsRequestId) {
			handleTicketsResponse(response);
		} else if (requestId == routeRequestId) {
			handleTripSettingsResponse(response);
		} else if (orderRequestIds.contains(requestId)) {
			handleCurrentOrders(response);
		} else if (secondaryOrderRequests.contains(requestId)) {
			handleOrderHistory(response);
		} else if (orderListRequestId == requestId) {
			handleOrderListResponse(response);
		} else if (orderPlaceRequestId == requestId) {
			handleOrderResponse(response);
		} else if (serverRequests.containsValue(requestId)) {
			handleRouteResponse(response);
		} else {
			dispatchEvent(new RequestResultEvent(requestId, response));
		}

	}

	public ServerInfo findServerByIdent(OrderIdent ident) {
		return AddressCache.getInstance().findServer(ident, this);
	}

	public void requestCorporateTariffs(long requestId, CardDetails card, long timestampMillis) {
		PaymentApi.getInstance().requestCorporateTariffs(requestId, AppSettings.serverKey, card, timestampMillis, this);
	}

	/**
	 * Maps a failure to the event for its request kind. Initializer requests go back to the
	 * initializer; a user info failure with no response is retried under a new id; account
	 * failures are dropped; a config failure is retried only for network errors and is not counted
	 * in configRetries; the order list and place steps give ErrorEvent kinds 2 and 3; call
	 * requests give failed call events; everything else becomes an error RequestResultEvent.
	 */
	@Override
	public void onRequestFailed(long requestId, String errorMessage, Object sender) {
		if (ConnectionInitializer.getInstance(this, this).isOwnRequest(requestId)) {
			ConnectionInitializer.getInstance(this, this).onRequestError(requestId, errorMessage, sender);
			return;
		}
		AppEvent event;
		if (requestId == directCallRequestId) {
			// A no-response failure is replaced with the standard server-not-responding text;
			// other messages pass through as they are.
			event = PaymentApi.isNoResponse(errorMessage)
					? new CallbackEvent(false, true, getString(StringResources.error_server_not_response),
							AppSettings.callback)
					: new CallbackEvent(false, true, errorMessage, AppSettings.callback);
		} else {
			if (userInfoRequestId == requestId) {
				if (PaymentApi.isNoResponse(errorMessage)) {
					PaymentApi.getInstance().cancelRequest(userInfoRequestId);
					userInfoRequestId = IdGenerator.nextLongId();
					PaymentApi.getInstance().requestClientId(userInfoRequestId, preferences.getInt("client_id", 0),
							this);
				}
				return;
			}
			if (accountRequestId == requestId) {
				return;
			}
			if (configRequestId == requestId) {
				if (PaymentApi.isNetworkError(errorMessage)) {
					requestAppConfig();
				}
				return;
			}
			if (orderListRequestId == requestId) {
				event = new ErrorEvent(2, true, errorMessage);
			} else if (orderPlaceRequestId == requestId) {
				event = new ErrorEvent(3, true, errorMessage);
			} else {
				if (requestId != driverCallRequestId) {
					dispatchEvent(new RequestResultEvent(requestId, sender, true, errorMessage));
					return;
				}
				event = PaymentApi.isNoResponse(errorMessage)
						? new DriverCallEvent(false, true, getString(StringResources.error_server_not_response))
						: new DriverCallEvent(false, true, errorMessage);
			}
		}
		dispatchEvent(event);
	}

	public Vector getNews() {
		return NewsStorage.getInstance().getAllNews();
	}

	public void requestTrips(long requestId, int legalId, Calendar from, Calendar to, Vector customers, Vector passengers) {
		PaymentApi.getInstance().requestCorporateTrips(requestId, AppSettings.serverKey, legalId, from, to, customers, passengers, this);
	}

	/**
	 * A newly active server triggers an active order refresh and an app-extra request for that
	 * server.
	 */
	@Override
	public void onServerActivated(ServerInfo server) {
		sendCurrentOrdersRequest();
		requestAppExtra(server.address);
	}

	public void requestExtraOrderOptions(long requestId, ServerInfo server, int tariffPlanId) {
		PaymentApi.getInstance().requestExtraOrderOptions(requestId, server.address, tariffPlanId, this);
	}

	public void requestTripsReportFilters(long requestId, int legalId, Currency mode) {
		PaymentApi.getInstance().requestTripsReportFilters(requestId, AppSettings.serverKey, legalId, mode, this);
	}

	/**
	 * Only in multi-server mode: the session server is kept when isCloserThan holds for the point;
	 * otherwise a server for the point is looked up, but only while the session state is 0 or 1.
	 */
	@Override
	public void onSessionLocationChanged(GeoPoint2 point) {
		if (!AppSettings.multiServer) {
			return;
		}
		Session session = Session.getInstance();
		ServerInfo server = session.resolveServer();
		if (server != null && server.isCloserThan(point)) {
			return;
		}
		int state = session.state;
		if (state == 0 || state == 1) {
			requestServerFor(point);
		}
	}

	public void requestPreOrderPrice(long requestId, Order2 order, Vector route) {
		try {
			ServerInfo connectionAddress = getSession().resolveServer();
			if ((connectionAddress != null) && !StringUtils.isBlank(connectionAddress.address)) {
				PaymentApi.getInstance().requestPreOrderPrice(requestId, connectionAddress.address, order, route, this);
			} else {
				dispatchEvent(new RequestResultEvent(requestId, null, true,
						getString(StringResources.error_server_not_set)));
			}
		} catch (Exception e) {
			Logger.logException(e);
			dispatchEvent(new RequestResultEvent(requestId, null, true, e.getMessage()));
		}
	}

	/**
	 * Event 24 carries true when the server was cleared.
	 */
	@Override
	public void onServerChanged(ServerInfo server) {
		dispatchEvent(new AppEvent(24, Boolean.valueOf(server == null)));
	}

	public Vector getScoreComments(int score) {
		return loadScoreComments(score);
	}

	/**
	 * Serves a driver's small photo from the local file when its stored checksum matches,
	 * otherwise downloads it. Example: stored checksum 123 and requested 456 reset the row to 0,
	 * delete the file and request the photo, and handleDriverPhoto later stores 456. A file with
	 * no database row gets a row with zero checksums and is downloaded without being deleted
	 * first; a missing file is downloaded directly.
	 */
	public void loadDriverPhoto(long requestId, OrderIdent ident, int driverId, long photoCrc) {
		String photoName = NetworkManager.photoFileName("small_foto_" + driverId);
		File photoFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "drivers", photoName);
		if (photoFile.exists()) {
			Cursor cursor = database.query("table_drivers_foto_info", null, "id_driver=?", new String[]{"" + driverId},
					null, null, null);
			boolean outdated;
			boolean needLoad;
			try {
				if (cursor != null && cursor.moveToFirst()) {
					long savedCrc = cursor.getLong(cursor.getColumnIndex("crc_small_photo"));
					outdated = savedCrc != photoCrc;
					needLoad = savedCrc != photoCrc;
				} else {
					ContentValues values = new ContentValues();
					database.beginTransaction();
					try {
						values.put("id_driver", Integer.valueOf(driverId));
						values.put("crc_small_photo", Integer.valueOf(0));
						values.put("crc_photo", Integer.valueOf(0));
						database.insert("table_drivers_foto_info", null, values);
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
					needLoad = true;
					outdated = false;
				}
			} finally {
				cursor.close();
			}
			if (outdated) {
				database.execSQL("update table_drivers_foto_info set crc_small_photo = 0 where id_driver=?",
						new String[]{"" + driverId});
				photoFile.delete();
			}
			if (!needLoad) {
				// Local hit: the event carries the caller's id and the requested checksum, and no
				// request is made.
				dispatchEvent(new PhotoLoadedEvent(photoFile.getAbsolutePath(), requestId, photoCrc));
				return;
			}
		}
		requestDriverPhoto(requestId, ident, driverId, photoCrc);
	}

	@Override
	public void onException(Exception ex) {
		dispatchEvent(new AppEvent(9, ex.getMessage()));
	}

	/**
	 * Score 5 returns no comments. For any other score every stored comment is returned, sorted by
	 * order_view and tagged with the requested score; the stored score column is not read.
	 */
	Vector loadScoreComments(int score) {
		Vector comments = new Vector();
		if (score == 5) {
			return comments;
		}
		Cursor cursor = database.query("table_scores_comments", null, null, null, null, null, "order_view");
		try {
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					int orderView = cursor.getInt(cursor.getColumnIndex("order_view"));
					comments.add(new OrderComment(id, score, orderView, name));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return comments;
	}

	/**
	 * Runs loadDriverPhoto on the handler thread instead of the caller's, logging any exception.
	 */
	public void loadDriverPhotoAsync(final long requestId, final OrderIdent ident, final int driverId,
			final long photoCrc) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					loadDriverPhoto(requestId, ident, driverId, photoCrc);
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		});
	}

	@Override
	public void onServerChosen(String message) {
		dispatchEvent(new AppEvent(2, message));
	}

	public void fetchUrl(long requestId, String s) {
		PaymentApi.getInstance().fetchUrl(requestId, s, this);
	}

	/**
	 * Only one news request is live; the stored max idents are sent with the request and the
	 * answer goes to handleNewsResponse.
	 */
	public void requestNews(long requestId) {
		if (newsRequestId != 0L) {
			PaymentApi.getInstance().cancelRequest(newsRequestId);
		}

		Vector messages = NewsStorage.getInstance().getMaxIdents();
		newsRequestId = requestId;
		PaymentApi.getInstance().requestNews(newsRequestId, AppSettings.serverKey, messages, this);
	}

	@Override
	public void onGpsEnabled() {
		reconnect();
	}

	public void fetchUrlEncoded(long requestId, String s) {
		PaymentApi.getInstance().fetchUrl(requestId, ApiUrls.passThrough(s), this);
	}

	@Override
	public void onAppEvent(AppEvent event) {
		dispatchEvent(event);
	}

	public void requestReferralParams(long requestId) {
		PaymentApi.getInstance().requestReferralParams(requestId, AppSettings.serverKey, this);
	}

	@Override
	public void onConnectionStatusChanged(String status) {
	}

	/**
	 * Each call takes a new id without cancelling, so an answer to an older account request no
	 * longer reaches handleAccountResponse and falls through to a plain RequestResultEvent.
	 */
	public void requestAccount() {
		accountRequestId = IdGenerator.nextLongId();
		PaymentApi.getInstance().requestProfile(accountRequestId, AppSettings.serverKey,
				ClientSession.getInstance().getClientHash(), this);
	}

	public void requestOrdersHistory(long requestId) {
		PaymentApi.getInstance().requestTripHistory(requestId, AppSettings.serverKey, this);
	}

	/**
	 * Clears the unbind time and counts the binding; every client gets the same binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("Service: onBind()");
		lastUnbindTime = 0L;
		bindCount++;
		return binder;
	}

	/**
	 * Brings the service up in dependency order: session listener and preferences, stores and
	 * database, notification channel, wake lock and monitor thread, executor and its tasks, then
	 * the handler, bridges and location.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AppSettings.appRunning = true;
		Session.getInstance().setListener(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		ClientSession.getInstance().loadFromPreferences(this, preferences);
		// onDestroy closes these process-wide stores, so a service created again reopens them.
		NewsStorage.getInstance().open(this);
		ConnectionsDatabase.getInstance().open(this);

		try {
			databaseHelper = new AppDatabaseHelper(this);
			database = databaseHelper.getWritableDatabase();
			loadFavoriteAddresses();
		} catch (SQLiteException ex) {
			Logger.error("Ошибка при открытии базы", ex);
		}

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from Android 8.0; the channel id is the package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = getString(StringResources.app_notification_channel_name);
			String description = getString(StringResources.app_notification_channel_description);
			notificationChannel = new NotificationChannel(getPackageName(), name, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription(description);
			notificationChannel.setLightColor(Color.RED);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		createServiceIntent();
		acquireWakeLock();
		monitorLoopRestart();

		BackgroundExecutor.getInstance().start();
		startPeriodicTask();
		periodicTask = new PeriodicSyncTask();
		// When the isd boolean resource is true, the sync task tolerates ping failures for 60
		// seconds instead of 180 before reconnecting.
		if (getResources().getBoolean(BoolRes.isd)) {
			periodicTask.intervalMs = 60000;
		}
		BackgroundExecutor.getInstance().schedule(periodicTask, true);

		// The handler is bound to the thread running onCreate, which for a service is the main
		// thread; methods that post to it need this field set.
		handler = new Handler();
		MaximaServiceBridge.getInstance().setService(this);
		ScreenManager.getInstance().attachService(this);
		LocationManager2.reset();
		subscribeLocationUpdates();

		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// GPS updates every 5 seconds or 1 metre are requested only with both location
			// permissions granted (0 is PERMISSION_GRANTED) and GPS on; onLocationChanged removes
			// them after the first valid location.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0
					&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 1.0F, this);
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Saves state and hands over to the background monitor: releases the wake lock, stores
	 * notification numbers, closes the database, clears the service notification, schedules
	 * monitoring, persists the server cache and closes the stores. All steps share one try, so an
	 * exception ends the remaining steps.
	 */
	@Override
	public void onDestroy() {
		try {
			Logger.debug("Service: onDestroy()");
			releaseWakeLock();
			saveOrderNotificationNumbers();

			if (databaseHelper != null) {
				databaseHelper.close();
			}
			if (database != null) {
				database.close();
			}
			if (notificationManager != null) {
				notificationManager.cancel(getNotificationId());
			}

			if (monitor != null) {
				// Short polling mode uses 15 seconds; otherwise the interval saved from the last
				// config, or the monitor default when none was stored.
				if (AppSettings.isShortPollingMode(this)) {
					monitor.scheduleMonitoring(this, SHORT_POLLING_INTERVAL_SEC);
				} else {
					monitor.scheduleMonitoring(this, preferences.getInt("background_monitoring_interval_sec",
							BackgroundMonitor.defaultIntervalSec));
				}
			}

			NewsStorage.getInstance().close();
			// The current server cache is written to the connections database before that database
			// is closed.
			ConnectionsDatabase.getInstance().replaceConnections(AddressCache.getInstance().getAll());
			ConnectionsDatabase.getInstance().close();

			AppSettings.appRunning = false;
			stopOrderPoll();
			if (locationPoller != null) {
				locationPoller.stopRequested = true;
			}
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * One-shot GPS request: the first location with valid coordinates stops the updates, while
	 * invalid ones keep them running.
	 */
	@Override
	public void onLocationChanged(Location location) {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!GeoUtils.isInvalidLatLngValue(location.getLatitude(), location.getLongitude())) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * Both start paths cancel the scheduled background monitor, since the service is running
	 * again.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		monitor.cancelMonitoring(this);
		super.onStart(intent, startId);
	}

	/**
	 * Returns START_NOT_STICKY, so the system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("Service: onStartCommand()");
		monitor.cancelMonitoring(this);
		return START_NOT_STICKY;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * When the last binding goes, the time is recorded for shouldKeepMonitoring; returning true
	 * makes the system call onRebind for the next client.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("Service: onUnBind()");
		if (--bindCount <= 0) {
			bindCount = 0;
			lastUnbindTime = System.currentTimeMillis();
		}
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		lastUnbindTime = 0L;
		bindCount++;
	}

	/**
	 * Rebuilds the favorites cache from the table, newest id first; an empty table leaves an empty
	 * vector.
	 */
	void loadFavoriteAddresses() {
		favorites = new Vector();
		Cursor c = database.query("table_faivorite_addreses", null, null, null, null, null, "id desc");
		try {
			if ((c == null) || !c.moveToFirst()) {
				return;
			}
			do {
				String shortName = c.getString(c.getColumnIndex("short_name"));
				String fullName = c.getString(c.getColumnIndex("full_name"));
				String kind = c.getString(c.getColumnIndex("kind"));
				double lat = c.getDouble(c.getColumnIndex("lat"));
				double lon = c.getDouble(c.getColumnIndex("lon"));
				int addrCode = c.getInt(c.getColumnIndex("id_addr"));
				int id = c.getInt(c.getColumnIndex("id"));
				int nameMode = c.getInt(c.getColumnIndex("name_mode"));
				RecentAddressItem item = new RecentAddressItem(id, addrCode, fullName, shortName, kind,
						lat, lon, NameFormat.fromCode(nameMode));
				favorites.add(item);

			} while (c.moveToNext());
		} finally {
			c.close();
		}

	}

	public void confirmMessages(String comment) {
		PaymentApi.getInstance().confirmMessages(IdGenerator.nextLongId(), AppSettings.serverKey, comment, this);
	}

	/**
	 * Finds the HandlerListener wrapping this exact handler by identity; callers hold
	 * listenersLock.
	 */
	int indexOfHandler(Handler handler) {
		if (listeners.size() > 0) {
			for (Iterator i = listeners.iterator(); i.hasNext(); ) {
				EventListener listener = (EventListener) i.next();
				if (listener instanceof HandlerListener && ((HandlerListener) listener).getHandler() == handler) {
					return listeners.indexOf(listener);
				}
			}
		}
		return -1;
	}

	/**
	 * Delivers an event under listenersLock after removing dead listeners. Non-UI events go to
	 * every listener from the last registered to the first, and an exception in one listener is
	 * logged without stopping the others. Listener code runs while the lock is held.
	 */
	public void dispatchEvent(AppEvent event) {
		synchronized (listenersLock) {
			removeDeadListeners();
			// A UI event goes to one handler only: the HandlerListener nearest the front of the
			// list. Other listeners never see it, and if there is no HandlerListener the event is
			// dropped.
			if (isUiEvent(event.type)) {
				if (listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						if (listeners.elementAt(i) instanceof HandlerListener) {
							Handler target = ((HandlerListener) listeners.elementAt(i)).getHandler();
							// Sent as message 0 with the event as obj, so the handler's thread
							// processes it later.
							target.sendMessage(target.obtainMessage(0, event));
							return;
						}
					}
				}
			} else {
				for (int i = listeners.size() - 1; i >= 0; i--) {
					try {
						((EventListener) listeners.elementAt(i)).onEvent(event);
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			}
		}
	}

	public void stopLocationTracking() {
		LocationManager2.getInstance().stop();
	}

	public void postEvent(AppEvent event) {
		dispatchEvent(event);
	}

	public void inviteFriend(long requestId, String friendPhone) {
		PaymentApi.getInstance().inviteFriend(requestId, AppSettings.serverKey, friendPhone, this);
	}

	/**
	 * Truncates the price to an int, so 149.9 becomes 149, and sends it in all three price fields;
	 * no callback is passed, so no event reports the outcome.
	 */
	public void sendTripRatings(OrderIdent ident, float newprice, List route) {
		ServerInfo connectionAddress = findServerByIdent(ident);
		if (connectionAddress != null && !StringUtils.isBlank(connectionAddress.address)) {
			int price = Double.valueOf(newprice).intValue();
			PaymentApi.getInstance().sendTripRatings(IdGenerator.nextLongId(), connectionAddress.address, ident, price,
					price, price, route);
		}
	}

	/**
	 * Запускает указанную активность
	 */
	public void launchActivity(Class clazz, Bundle extras) {
		// Clears the service notification and replaces the prepared intent with one for the given
		// class; the activity itself is not started here.
		notificationManager.cancel(getNotificationId());
		serviceIntent = new Intent(this, clazz);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		onNotificationReady();
	}

	public Class getMainActivityClass() {
		return MainActivityOsmNew.class;
	}

	public int getNotificationId() {
		return 7770;
	}

	/**
	 * Duplicates by full and short name, ignoring case, are skipped. The item is cached first with
	 * id 0, and its dbId becomes the new row id after the insert, or -1 if SQLite rejects it; the
	 * requestId argument is stored as id_addr.
	 */
	public void addFavorite(int requestId, String shortName, String fullName, String kind, double latitude,
							double longitude, NameFormat nameMode) {

		RecentAddressItem item;
		synchronized (favoritesLock) {
			for (Address address : (Vector<Address>) favorites) {
				if (address.getFullName().equalsIgnoreCase(fullName) && address.getShortName().equalsIgnoreCase(shortName)) {
					return;
				}
			}

			item = new RecentAddressItem(0, requestId, fullName, shortName, kind, latitude, longitude, nameMode);
			favorites.add(item);
		}
		ContentValues v = new ContentValues();
		database.beginTransaction();
		try {
			v.put("short_name", shortName);
			v.put("full_name", fullName);
			v.put("kind", kind);
			v.put("lat", Double.valueOf(latitude));
			v.put("lon", Double.valueOf(longitude));
			v.put("name_mode", Integer.valueOf(NameFormat.toCode(nameMode)));
			v.put("id_addr", Integer.valueOf(requestId));
			item.dbId = (int) database.insert("table_faivorite_addreses", null, v);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void onNotificationReady() {
	}

	/**
	 * Binder for in-process clients; getService hands out this service instance.
	 */
	public class LocalBinder extends Binder {

		public MaximaClientService getService() {
			return MaximaClientService.this;
		}
	}

	/**
	 * Repeating poll of the account and active orders. getInterval shortens while there are active
	 * orders: with a 60000 ms base it returns 15000 with orders and 60000 without, and with 20000
	 * it returns 5000, never going below 5000. stateChanged turns true for the round in which
	 * active orders appear or disappear.
	 */
	class MonitoringTask implements PeriodicTask {

		public boolean stateChanged = false;
		int intervalMs = 45000;
		boolean cancelled = false;
		boolean hasOrders = false;

		public MonitoringTask(int intervalMs) {
			// A zero interval falls back to 45000 ms.
			this.intervalMs = intervalMs == 0 ? 45000 : intervalMs;
		}

		@Override
		public void onStop() {
			setStateChanged(false);
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public void execute() {
			// With no server key the account and order requests are skipped, but the order count
			// is still checked.
			if (!StringUtils.isBlank(AppSettings.serverKey)) {
				requestAccount();
				sendCurrentOrdersRequest();
			}
			OrderStorage storage = OrderStorage.getInstance();
			List storedOrders = storage.getOrders(true);
			boolean state = (storedOrders != null) && (storedOrders.size() > 0);
			stateChanged = hasOrders != state;
			hasOrders = state;
		}

		@Override
		public int getInterval() {
			return hasOrders ? Math.max(intervalMs / 4, 5000) : intervalMs;
		}

		public void cancel() {
			cancelled = true;
		}

		public void setStateChanged(boolean b) {
			stateChanged = b;
		}

		@Override
		public boolean isRunning() {
			return stateChanged;
		}

		@Override
		public boolean isDisposed() {
			return cancelled;
		}
	}

	/**
	 * Repeating detail poll for one order: it sends the order's state, hash, last location and
	 * auction text to its server and handles the answer itself. It replaces the order when the
	 * server reports a change, updates the active orders, dispatches an OrderStateEvent and
	 * refreshes notifications, and is disposed once completed or once the order is closed.
	 */
	class OrderTrackingTask implements PeriodicTask, RequestCallback {

		public boolean running = false;
		protected Order order;
		private boolean wasFinished;
		protected boolean completed;
		private long requestId;

		public OrderTrackingTask(Order order) {
			this.order = order;
			this.wasFinished = order.isFinished();
			this.completed = false;
			this.requestId = 0L;
		}

		@Override
		public void onStop() {
			setRunning(false);
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public void execute() {
			// Only one detail request per task is live; without a server address the round sends
			// nothing.
			if (requestId != 0L) {
				PaymentApi.getInstance().cancelRequest(requestId);
			}

			ServerInfo server = findServerByIdent(order.getIdent());
			if ((server != null) && !StringUtils.isBlank(server.address)) {
				requestId = IdGenerator.nextLongId();
				PaymentApi.getInstance().requestOrderDetailInfo(requestId, server.address, order.getIdent().routeId,
						OrderNotifications.codeFromState(order.state), order.hash, new GeoPoint2(
								AppSettings.lastLatitude, AppSettings.lastLongitude),
						ClientSession.getInstance().getClientUid(), buildAuctionInfo(), this);
			}
		}

		@Override
		public int getInterval() {
			return AppSettings.activeOrderRefresh * 1000;
		}

		@Override
		public void onRequestResult(long requestId, Object response) {
			try {
				AuctionStatus status = AuctionStatus.fromObject(response);
				if (status != null) {
					OrderUpdate change = status.profile;
					if (change != null) {
						Order prevOrder = order;
						boolean prevFinished = wasFinished;
						Order2 newOrder = change.order;
						if (newOrder != null && change.isChangedOrder) {
							order = newOrder;
							OrderStorage.getInstance().updateOrder(order);
						} else {
							// When the order did not change, the previous order is put into the
							// update so the event and notification code always get an order.
							change.order = (Order2) prevOrder;
						}
						wasFinished = order.isFinished();
						if (status.profile.isChangedOrder) {
							// The matching active order is replaced in place under stateLock, the
							// same lock updateOrders uses.
							synchronized (stateLock) {
								Vector activeOrders = getActiveOrders();
								if ((activeOrders != null) && (activeOrders.size() > 0)) {
									for (int i = 0; i < activeOrders.size(); i++) {
										if (((Order) activeOrders.get(i)).getIdent().isSame(order.getIdent())) {
											activeOrders.set(i, order);
											break;
										}
									}
								}
							}
						}
						OrderUpdate profile = status.profile;
						// The update is attached only when the order changed; crews online and the
						// crew are always included.
						OrderStateEvent event = new OrderStateEvent(profile.isChangedOrder ? profile : null,
								status.crewsOnline, profile.crew);
						if (AppSettings.hasExtendedStatus()) {
							OrderUpdate details = status.profile;
							if (details.hasService) {
								event.notice = details.notice;
								int operationId = details.customPriceOperationId;
								event.hasCustomPrice = operationId > 0;
								event.customPriceOperationId = operationId;
								event.customPriceMessage = details.customPriceMsg;
							}
						}
						if (AppSettings.hasCrewInfo()) {
							event.auctionItems = status.auctionItems;
							event.auctionStatus = status.auctionState;
							event.message = status.auctionMessage;
						}
						dispatchEvent(event);
						OrderUpdate result = status.profile;
						// Notifications are refreshed when the reported state changed or the order
						// finished in this round.
						if (result.oldState != result.newState || prevOrder != null && !prevFinished && wasFinished) {
							updateOrderNotification(result.order);
						}
						if (order.state == TripState.Complited) {
							complete();
						}
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		@Override
		public void onRequestFailed(long requestId, String errorMessage, Object sender) {
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		public void complete() {
			completed = true;
		}

		public void setRunning(boolean b) {
			running = b;
		}

		@Override
		public boolean isDisposed() {
			// Disposed when completed, or when the order is null or closed.
			if (!completed) {
				Order current = order;
				if (current != null && !current.isClosed()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Connection health check run every timeoutMs (60 seconds). It pings the config server and,
	 * once pings have kept failing for longer than intervalMs, clears the server key and
	 * reconnects; any success ends the failure streak. In multi-server mode it also pings the
	 * server found for the active orders, marking it active and refreshing its extras on success
	 * and dropping it from the cache on failure.
	 */
	class PeriodicSyncTask extends BackgroundTask {

		public int intervalMs = 180000;
		int timeoutMs = 60000;
		boolean cancelled = false;
		long pingRequestId = 0L;
		boolean failureStarted = false;
		long failureStartedAt = 0L;

		public PeriodicSyncTask() {
		}

		@Override
		public int getInterval() {
			return timeoutMs;
		}

		@Override
		protected void runTask() {
			if (!ClientSession.getInstance().isRegistered()) {
				return;
			}
			if (pingRequestId != 0L) {
				PaymentApi.getInstance().cancelRequest(pingRequestId);
			}

			// A fresh id is taken even when the key is blank; the config ping is sent with id 0
			// and its own callback, so only the server ping below uses pingRequestId.
			pingRequestId = IdGenerator.nextLongId();

			if (StringUtils.isBlank(AppSettings.serverKey)) {
				return;
			}
			PaymentApi.getInstance().ping(0L, AppSettings.serverKey, new RequestCallback() {

				@Override
				public void onRequestResult(long requestId, Object response) {
					failureStarted = false;
					failureStartedAt = 0L;
				}

				@Override
				public void onRequestFailed(long requestId, String errorMessage, Object sender) {
					try {
						long now = System.currentTimeMillis();
						if (!failureStarted) {
							failureStarted = true;
							// Example with intervalMs 180000: a first failure at 0 s starts the
							// streak, a failure at 120 s does nothing, a failure at 200 s clears
							// the key and reconnects.
							failureStartedAt = now;
						} else if (now - failureStartedAt > intervalMs) {
							// reconnect
							AppSettings.serverKey = "";
							MaximaClientService.this.reconnect();
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			if (AppSettings.multiServer) {
				Vector searchIdents = new Vector();
				for (Order order : (Vector<Order>) getActiveOrders()) {
					OrderIdent ident = order.getIdent();
					// The route id is set to 0 so orders with the same origin and destination
					// share one lookup ident.
					OrderIdent lookupIdent = new OrderIdent(ident.originId, ident.destinationId, 0);
					if (!searchIdents.contains(lookupIdent)) {
						searchIdents.add(lookupIdent);
					}
				}
				final ServerInfo serverInfo = AddressCache.getInstance().findByIdents(searchIdents);
				if (serverInfo == null) {
					return;
				}
				// An outdated entry is removed without a ping.
				if (serverInfo.isOutdated(searchIdents)) {
					AddressCache.getInstance().removeServer(serverInfo);
					return;
				}
				PaymentApi.getInstance().ping(pingRequestId, serverInfo.address, new RequestCallback() {

					@Override
					public void onRequestResult(long requestId, Object response) {
						AddressCache.getInstance().markActive(serverInfo);
						requestAppExtra(serverInfo.address);
					}

					@Override
					public void onRequestFailed(long requestId, String errorMessage, Object sender) {
						AddressCache.getInstance().removeServer(serverInfo);
					}
				});
			}
		}

		public void cancelTask() {
			cancelled = true;
		}
	}

	/**
	 * Every 15 seconds asks for crews near the last known location from the server of the root
	 * page or, without it, of the order on the active order screen, and dispatches the result as a
	 * PickEvent. With neither screen open the task stops itself; with no server it skips the
	 * round.
	 */
	class ActiveOrderPollTask implements IntervalTask {

		protected boolean stopped = false;
		private long pollRequestId = 0L;

		public ActiveOrderPollTask() {
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public void execute() {
			// Only one crews request is live; failures are ignored.
			if (pollRequestId != 0L) {
				PaymentApi.getInstance().cancelRequest(pollRequestId);
			}

			CreateOrderFlow initialScreen = (RootPage) ScreenManager.getInstance().findScreen(RootPage.class);
			ServerInfo server;
			if (initialScreen != null) {
				server = initialScreen.getServerInfo();
			} else {
				ActiveOrderState stateScreen = (ActiveOrderState) ScreenManager.getInstance().findScreen(
						ActiveOrderState.class);
				if (stateScreen == null) {
					stop();
					return;
				}
				server = AddressCache.getInstance().findServer(stateScreen.getOrder().getIdent(), null);
			}

			if (server == null) {
				return;
			}

			pollRequestId = IdGenerator.nextLongId();

			PaymentApi.getInstance().requestCrewsInfo(pollRequestId, server.address, AppSettings.lastLatitude,
					AppSettings.lastLongitude, new RequestCallback() {

						@Override
						public void onRequestResult(long requestId, Object response) {
							try {
								CrewsOnlineResponse crews = CrewsOnlineResponse.from(response);
								if (crews != null) {
									dispatchEvent(new PickEvent(crews.crewsOnline));
								}
							} catch (Exception ex) {
								Logger.logException(ex);
							}
						}

						@Override
						public void onRequestFailed(long requestId, String errorMessage, Object sender) {
						}
					});
		}

		@Override
		public int getInterval() {
			return 15000;
		}

		public void stop() {
			stopped = true;
		}

		@Override
		public boolean isDisposed() {
			return stopped;
		}
	}
}
