/*
 * Runs one background pass per intent, in order. It picks a reachable server from the configured
 * routes and fetches the client's orders from it, grouped per server. It compares them with the
 * stored active orders to insert, update or delete records and post or cancel notifications. It
 * saves the "orders_notification_numbers" list, fetches pushed messages, and sets the monitoring
 * interval. AppSettings.serverUrl is shared state: selectActiveServer sets it and every later
 * request reads it. The call and SMS receivers use cancelNotificationsForNumber to cancel
 * notifications whose list entry contains a phone number.
 */
package ru.calbeto.maximaclient.background;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.connection.AddressCache;
import app.connection.PaymentApi;
import app.connection.ServerRoute;
import app.connections.NewsStorage;
import app.connections.OrderStorage;
import app.endpoints.ApiUrls;
import app.fragments.TripState;
import app.network.NetworkClient;
import app.news.NewsItem;
import app.notifications.NotificationHelper;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.OrderNotifications;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import app.taxi.ClientSession;

import api.response.FeedResponse;
import api.response.MessagesResponse;
import api.response.OrderList;
import api.response.ServerInfo;
import api.response.TripSettingsResponse;

import util.AesCipher;
import util.StringUtils;
import app.logging.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import ru.calbeto.maximaclient.activities.MainActivityOsmNew;

public class BackgroundScheduledService extends IntentService {	

	/**
	 * IntentService handles each intent on its worker thread, one at a time, so passes never
	 * overlap; the string names that thread.
	 */
	public BackgroundScheduledService()
	{
		super("BackgroundScheduledService");
	}

	/**
	 * Snapshot of an order's ident, state code and content hash, used to tell whether a fetched
	 * order differs from what is stored or already handled in this pass.
	 */
	static class TrackedOrder {
		public OrderIdent key;
		public long state;
		public long stamp;
		/**
		 * Constant first field of the toString form "type;ident;stamp;state"; a default ident
		 * gives an empty string instead.
		 */
		final int type = 1;

		public TrackedOrder(OrderIdent key, int state, long stamp)
		{
			this.key = key;
			this.state = state;
			this.stamp = stamp;
		}

		@Override
		public String toString() {
			if(OrderIdent.isDefault(key))
				return "";
			else
				return String.format("%d;%s;%d;%d", type, key.toString(), stamp, state);
		}
	}

	/**
	 * Resolves the real server from an intermediate address. The request combines that address
	 * with the setting stored under serverAddressKey. Returns false on a blank or error reply, in
	 * which case serverUrl is left unchanged; IOException reaches the caller.
	 */
	private boolean trySetServer(String serverUrl) throws IOException {
		String str = NetworkClient.getUrl(ApiUrls.passThrough(ApiUrls.getServerAddressByIdUrl(PaymentApi.normalizeUrl(serverUrl), AppSettings.getStringSetting(BackgroundScheduledService.this, AppSettings.serverAddressKey, ""))));
		if(!StringUtils.isBlank(str))
		{
			ServerInfo server = new ServerInfo(str);
			if(!server.isError()) {
				AppSettings.serverUrl = PaymentApi.normalizeUrl(server.getServer());
				return true;
			}
		}

		return false;
	}

	/**
	 * Refreshes the cached server record for each origin and destination pair among the orders.
	 * Pairs are built with route id 0 and added only if not already in the list, so orders on
	 * pairs (1,2), (1,2) and (3,4) cause two requests, not three.
	 */
	private void updateOrderDetails(Vector<Order> orders) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		if(orders!=null && orders.size()>0) {
			Vector<OrderIdent> ids=new Vector<>();

			for(Order order: orders) {

				OrderIdent key = new OrderIdent(order.getIdent().originId, order.getIdent().destinationId, 0);

				if(!ids.contains(key))
					ids.add(key);
			}

			if(ids.size()>0)
			{
				for(OrderIdent ident: ids)
				{
					// The old cache entry is dropped before the request, so if the reply is an
					// error nothing replaces it. An exception ends the loop, and onHandleIntent
					// then returns.
					AddressCache.getInstance().remove(ident.originId, ident.destinationId);						

					// The body is the request prefix plus newline-separated id_o and id_d fields,
					// encrypted with the shared key and IV; the reply is decrypted the same way.
					String serverInfoJson = NetworkClient.postUrl(true, ApiUrls.getByIdUrl(AppSettings.serverUrl), AesCipher.getInstance().encrypt(PaymentApi.getRequestPrefix() + "\nid_o=" + ident.originId + "\nid_d=" + ident.destinationId, AppSettings.cipherKey, AppSettings.cipherIv));
					TripSettingsResponse settings = TripSettingsResponse.from(AesCipher.getInstance().decrypt(serverInfoJson, AppSettings.cipherKey, AppSettings.cipherIv));					
					if(settings!=null&&!settings.isError())
					{
						app.connection.ServerInfo server = new app.connection.ServerInfo(settings.originId, settings.destinationId, settings.address, settings.location, settings.radius, System.currentTimeMillis(), settings.bonusFactor);
						server.setAddressSearchMode(settings.addressSearchMode);
						server.setBecomeDriverUrl(settings.becomeDriverUrl);
						server.setAboutUrl(settings.aboutUrl);

						AddressCache.getInstance().addServer(server);
					}
				}
			}
		}
	}

	/**
	 * Each loop resolves the active route by type. Types 0 and 10 read a ServerInfo, and types 1
	 * and 11 read a feed title. Types 10 and 11 add a further lookup through trySetServer, and
	 * type 2 takes the address as is. Whatever serverUrl then holds must answer a ping.
	 */
	private void selectActiveServer(SharedPreferences pref) {
		NetworkClient.restart();
		// The starting index. When advancing the stored index brings it back to this value, the
		// method returns with serverUrl empty.
		int index = pref.getInt("active_server_index", 0);
		// keeps trying the next configured route until one yields a reachable server
		boolean retry = true;
		do {
			ServerRoute route = AppSettings.getActiveRoute(BackgroundScheduledService.this, pref);
			if(route!=null) {
				try {
					if (route.type == 1) {
						String str = NetworkClient.getUrl(ApiUrls.passThrough(route.address));
						if (!StringUtils.isBlank(str)) {
							FeedResponse feed = new FeedResponse(str);
							if (!feed.isError() && !StringUtils.isBlank(feed.feedTitle)) {
								AppSettings.serverUrl = PaymentApi.normalizeUrl(feed.feedTitle);
								retry = false;
							}
						}
					} else if (route.type == 0) {
						String str = NetworkClient.getUrl(ApiUrls.passThrough(route.address));
						if (!StringUtils.isBlank(str)) {
							ServerInfo server = new ServerInfo(str);

							if (!server.isError()) {
								AppSettings.serverUrl = PaymentApi.normalizeUrl(server.getServer());
								retry = false;
							}
						}
					} else if (route.type == 2) {
						AppSettings.serverUrl = route.address;
					} else if (route.type == 11) {
						String str = NetworkClient.getUrl(ApiUrls.passThrough(route.address));
						if (!StringUtils.isBlank(str)) {
							FeedResponse feed = new FeedResponse(str);

							if (!feed.isError() && !StringUtils.isBlank(feed.feedTitle)) {
								retry = !trySetServer(feed.feedTitle);
							}
						}
					} else if (route.type == 10) {
						String str = NetworkClient.getUrl(ApiUrls.passThrough(route.address));
						if (!StringUtils.isBlank(str)) {
							ServerInfo server = new ServerInfo(str);
							if (!server.isError() && !StringUtils.isBlank(server.getServer())) {
								retry = !trySetServer(server.getServer());
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			// This check overrides the retry flags set above: only a successful ping ends the loop
			// with a server chosen.
			if(!StringUtils.isBlank(AppSettings.serverUrl) && checkServerAvailable(AppSettings.serverUrl)) {
				retry = false;
			}
			else
			{
				AppSettings.serverUrl = "";
				retry = true;
				AppSettings.advanceServerIndex(this, pref);
				if(index==pref.getInt("active_server_index", 0))
					return;
			}
		} while (retry);
	}

	/**
	 * Any non-blank ping reply counts as reachable. Exceptions are logged and count as
	 * unreachable.
	 */
	private boolean checkServerAvailable(String serverUrl) {
		try {
			String str = NetworkClient.getUrlVia(true, ApiUrls.pingUrl(serverUrl));
			if(!StringUtils.isBlank(str)) {
				return true;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	private boolean isNewOrder(Vector<TrackedOrder>orders, Order2 order) {
		for(TrackedOrder o: orders)
			if(o.key.sameAs(order.getIdent()))
				return false;

		return true;
	}

	/**
	 * A tracked order counts as changed when its stored state code maps to a different state or
	 * its hash differs. An order not yet tracked counts only if OrderNotifications.isActive
	 * accepts it.
	 */
	private boolean isOrderChanged(Vector<TrackedOrder>orders, Order2 order) {

		for(TrackedOrder o: orders)
		{
			if(o.key.sameAs(order.getIdent()))
			{
				return OrderNotifications.stateFromCode((int) o.state)!=order.state
						|| o.stamp!=order.hash;
			}
		}

		return OrderNotifications.isActive(order);
	}

	/**
	 * The list holds "ident;sms;call#" entries. This replaces the entry for ident, from after its
	 * leading '#' (or the list start) up to and including its closing '#'. An ident that is not in
	 * the list gets number appended.
	 */
	private String replaceNotificationNumber(String listStr, OrderIdent ident, String number) {
		int index = 0;
		int index2 = -1;
		String idStr = ident.toString();

		// Example: list "5;a;b#7;c;d#" with ident 7 and number "7;x;y#". "#7;" is found at 5, so
		// index is 6 and index2 is 12, giving "5;a;b#7;x;y#". An empty number removes the entry.
		if(listStr.startsWith(idStr+";"))
			index2 = listStr.indexOf("#") + 1;
		else
		{
			String idStr2 = "#" + idStr + ";";

			index = listStr.indexOf(idStr2)+1;
			if(index == 0)
				return listStr + number;
			index2 = listStr.indexOf("#", index) + 1;
		}

		return (index>0 ? listStr.substring(0, index) : "") + number + listStr.substring(index2);
	}

	/**
	 * Writes the fetched hash and state code into the first matching entry, so later checks in
	 * this pass treat the order as handled.
	 */
	private void updateTrackedOrder(Vector<TrackedOrder>orders, Order2 order) {
		for(TrackedOrder o: orders) {
			if(o.key.sameAs(order.getIdent())) {
				o.stamp = order.hash;
				o.state = OrderNotifications.codeFromState(order.state);
				break;
			}
		}
	}

	/**
	 * Splits the stored list on '#'. For each entry containing the number anywhere in it, the
	 * entry's first ';' field is parsed as an ident and the notification with its route id is
	 * cancelled. A NumberFormatException is logged and stops the scan.
	 */
	public static void cancelNotificationsForNumber(Context context, String number) {
		try {
			if (!StringUtils.isBlank(number)) {

				String ordersList = PreferenceManager.getDefaultSharedPreferences(context).getString("orders_notification_numbers", "");
				if(AppSettings.isDebugEnabled(context))
					Logger.log("Cancel notifications by number " + number + " for " + ordersList);

				// A cheap substring test so the list is only split when a match is possible.
				if (ordersList.contains(number)) {
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					String notifications[] = ordersList.split("#");
					if (notifications!=null && notifications.length>0) {
						for (String notification : notifications) {
							if (!StringUtils.isBlank(notification) && notification.contains(number)) {
								OrderIdent ident = OrderIdent.parse(notification.split(";")[0]);

								notificationManager.cancel(ident.routeId);
							}
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			Logger.logException(e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
    	try {
			// Each early return below still reaches the inner finally once it is entered, so
			// NetworkClient.stop runs.
			if (AppSettings.isStopped()) {
				return;
			}

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				if (AppSettings.backgroundDisabled) {
					return;
				}

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				// The session must be loaded from preferences before its client uid can be
				// checked; without a uid no request is made.
				ClientSession.getInstance().loadFromPreferences(this, pref);
				if (StringUtils.isBlank(ClientSession.getInstance().getClientUid())) {
					return;
				}

				if (!PaymentApi.isEnabled(this)) {
					return;
				}

				try {
					selectActiveServer(pref);
				} catch (Exception e) {
					Logger.logError(String.format(getString(StringResources.error_message__open_servers_list), e.getMessage()), e);
					return;
				}

				Vector<Order2> ordersInfo = new Vector<>();
				try {
					// An empty serverUrl here means no route passed the ping in
					// selectActiveServer.
					if (StringUtils.isBlank(AppSettings.serverUrl)) {
						return;
					}

					String ordersJson = NetworkClient.postUrl(true, ApiUrls.ordersListUrl(AppSettings.serverUrl), AesCipher.getInstance().encrypt(PaymentApi.getRequestPrefix(), AppSettings.cipherKey, AppSettings.cipherIv));
					Vector<Order> clientOrders = OrderList.fromObject(AesCipher.getInstance().decrypt(ordersJson, AppSettings.cipherKey, AppSettings.cipherIv)).getOrders();
					// The details refresh must come before grouping, because grouping reads
					// servers from AddressCache and skips orders that have none.
					if (AppSettings.detailsEnabled) {
						updateOrderDetails(clientOrders);
					}

					if(clientOrders!=null && clientOrders.size()>0) {
						// Groups route ids by server: with details, each order's cached server
						// address; otherwise the one active server. For example, ids 12 and 15 on
						// one server become "12,15", so one request is made per server.
						Map<String, String> serverList = new HashMap<>();
						for (int i = 0; i < clientOrders.size(); i++) {
							Order order = clientOrders.get(i);

							String url;

							if (AppSettings.detailsEnabled) {
								app.connection.ServerInfo server = AddressCache.getInstance().findServer(order.getIdent(), null);
								if (server == null)
									continue;

								url = server.address;
							}
							else {
								url = AppSettings.serverUrl;
							}

							String ids = "";
							if (!serverList.containsKey(url))
								ids = ids + order.getIdent().routeId;
							else
								ids = serverList.get(url) + "," + order.getIdent().routeId;

							serverList.put(url, ids);
						}

						// One request per server, carrying that server's comma-joined route ids;
						// all replies are merged into ordersInfo.
						for (String url : serverList.keySet()) {
							String ordersStr = serverList.get(url);

							String orderInfoJson = NetworkClient.postUrl(true, ApiUrls.getOrderInfoUrl(url), AesCipher.getInstance().encrypt(PaymentApi.getRequestPrefix() + "\norder_id=" + ordersStr, AppSettings.cipherKey, AppSettings.cipherIv));
							Vector<Order2> list = OrderList.fromObject(AesCipher.getInstance().decrypt(orderInfoJson, AppSettings.cipherKey, AppSettings.cipherIv)).getOrders();

							if (list != null && list.size() > 0) {
								for (Order2 order : list)
									ordersInfo.add(order);
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
					return;
				}

				String ordersList = pref.getString("orders_notification_numbers", "");
				// The tracked set starts from the stored active orders and, during the comparison,
				// gains any new fetched orders.
				Vector<Order> activeOrders = OrderStorage.getInstance().getOrders(true);
				Vector<TrackedOrder> keyCache = new Vector<>();

				if(activeOrders!=null) {
					for (Order order : activeOrders) {
						keyCache.add(new TrackedOrder(order.getIdent(), OrderNotifications.codeFromState(order.getState()), order.hash));
					}
				}

				// With nothing fetched, nothing is deleted and the list is not saved, but the
				// tracked set still holds the stored orders for the interval choice below.
				if(ordersInfo.size() > 0)
				{
					for (Order2 order : ordersInfo) {
						if (!isOrderChanged(keyCache, order)) {
							continue;
						}

						try {
							TripState state = order.state;
							boolean isNew = isNewOrder(keyCache, order);
							// A known order has its tracked entry, its stored record and its list
							// entry replaced. A new one is appended to all three.
							if (!isNew) {
								for (int i = 0; i < keyCache.size(); i++) {
									if (keyCache.elementAt(i).key.sameAs(order.getIdent())) {
										TrackedOrder key = keyCache.elementAt(i);
										key.state = OrderNotifications.codeFromState(order.state);
										key.stamp = order.hash;
									}
								}
								OrderStorage.getInstance().updateOrder(order);
								ordersList = replaceNotificationNumber(ordersList, order.getIdent(), String.format("%s;%s;%s#", order.getIdent().toString(), order.smsNotify, order.callNotify));
							} else {
								keyCache.add(new TrackedOrder(order.getIdent(), OrderNotifications.codeFromState(order.state), order.hash));
								ordersList += String.format("%s;%s;%s#", order.getIdent().toString(), order.smsNotify, order.callNotify);
								OrderStorage.getInstance().insertOrder(order);
							}

							// A finished order gets the completion notice whatever its state.
							// Otherwise Created, Stop and Running cancel the order's notification,
							// whose id is the route id.
							if (order.isFinished()) {
								OrderNotifications.showCompletedNotification(this, notificationManager, order);
							} else {
								switch (state) {
									case Leave:
										OrderNotifications.showCrewLeftNotification(this, notificationManager, order.getIdent(), order.getCrew());
										break;
									case Wait:
										OrderNotifications.showCrewWaitingNotification(this, notificationManager, order.getIdent(), order.getCrew());
										break;
									case Created:
										notificationManager.cancel(order.getIdent().routeId);
										break;
									case Stop:
										notificationManager.cancel(order.getIdent().routeId);
										break;
									case Canceled:
										OrderNotifications.showCanceledNotification(this, notificationManager, order.getIdent());
										break;
									case Complited:
										OrderNotifications.showCompletedNotification(this, notificationManager, order);
										break;
									case Running:
										notificationManager.cancel(order.getIdent().routeId);
										break;
									default:
										break;
								}
							}
						} finally {
							updateTrackedOrder(keyCache, order);
						}
					}

					// Walks backwards so removing an entry does not shift the ones still to be
					// visited. Tracked orders absent from this fetch are dropped from the cache,
					// the list and storage, and their notification is cancelled.
					if(keyCache.size()>0) {
						for (int i = keyCache.size()-1; i>=0; i--) {
							TrackedOrder key = keyCache.elementAt(i);

							boolean found = false;
							for (Order2 order : ordersInfo) {
								if (order.getIdent().sameAs(key.key)) {
									found = true;
									break;
								}
							}

							if (!found) {
								keyCache.remove(key);
								ordersList = replaceNotificationNumber(ordersList, key.key, "");
								OrderStorage.getInstance().deleteOrder(key.key);
								notificationManager.cancel(key.key.routeId);
							}
						}
					}

					pref.edit().putString("orders_notification_numbers", ordersList).commit();
				}

				// The highest stored message idents are sent as "msg_idents=" followed by the
				// idents joined with ';'.
				NewsStorage.getInstance().open(this);
				Vector<OrderIdent> idents = NewsStorage.getInstance().getMaxIdents();

				StringBuilder builder = new StringBuilder();
				builder.append("msg_idents=");

				if (idents != null) {
					boolean first = false;
					for (OrderIdent ident : idents) {
						first = StringUtils.appendIf(builder, ident.toString(), ";", first);
					}
				}

				String messagesJson = NetworkClient.postUrl(false, ApiUrls.pushMsgUrl(AppSettings.serverUrl), AesCipher.getInstance().encrypt(PaymentApi.getRequestPrefix() + builder.toString(), AppSettings.cipherKey, AppSettings.cipherIv));
				MessagesResponse messages = MessagesResponse.from(AesCipher.getInstance().decrypt(messagesJson, AppSettings.cipherKey, AppSettings.cipherIv));

				// Messages are saved, and those whose shouldShow is true appear as notifications
				// keyed by item id. Tapping one brings the main activity to the front as a single
				// top launcher.
				if (!messages.isError()) {
					Vector<NewsItem> news = messages.getMessages();
					if (news != null && news.size() > 0) {
						NewsStorage.getInstance().saveNews(news);
                        Intent mainIntent = new Intent(BackgroundScheduledService.this, MainActivityOsmNew.class);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mainIntent.setAction(Intent.ACTION_MAIN);

						for (NewsItem item : news) {
							if(item.shouldShow()) {
								NotificationHelper.show(this, notificationManager, mainIntent, (int) item.getId(), Layout.notification_for_order, ViewIds.tvTitle, ViewIds.tvComment, item.getTitle(), item.getText(), true, false);
							}
						}
					}
				}

				// Example: stored interval 60 with orders tracked, so 15 is written and scheduled.
				// On a later pass with nothing tracked, the stored 15 is at most 15, so the
				// default is restored. Rescheduling happens only when the value changes.
				if(keyCache.size() > 0) {
					if(pref.getInt("background_monitoring_interval_sec", BackgroundMonitor.defaultIntervalSec)>15) {
						pref.edit().putInt("background_monitoring_interval_sec", 15).commit();

						BackgroundMonitor monitor = new BackgroundMonitor();
						monitor.scheduleMonitoring(this, 15);
					}
				} else if(pref.getInt("background_monitoring_interval_sec", BackgroundMonitor.defaultIntervalSec)<=15) {
					pref.edit().putInt("background_monitoring_interval_sec", BackgroundMonitor.defaultIntervalSec).commit();

					BackgroundMonitor monitor = new BackgroundMonitor();
					monitor.scheduleMonitoring(this, BackgroundMonitor.defaultIntervalSec);
				}
			} finally {
				// Pairs with the restart in selectActiveServer and runs on every path after the
				// background-disabled check.
				NetworkClient.stop();
			}
		}
		catch(Exception e) {
			Logger.logException(e);
		}
    }
}
