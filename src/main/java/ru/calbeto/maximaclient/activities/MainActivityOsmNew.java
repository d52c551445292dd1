/*
 * Hosts the main client screen: an osmdroid MapView with overlays for the user's location, place
 * markers and object markers, a left navigation drawer, and a container that holds one
 * BaseFragment at a time. Events from the service bridge arrive in handleMessageObject. It first
 * passes each event to the hosted fragments, then acts on the event's numeric type: it moves the
 * map, draws markers, shows dialogs, requests permissions or switches screens through
 * dispatchActionCode and showFragment. Location state (lastLocation, touch timestamps, the
 * auto-center flag) is shared by onLocationChanged, the map touch listener and the lifecycle
 * callbacks. onCreate must build the map, overlays and drawer before events are handled, because
 * most handlers use those fields without null checks.
 */
package ru.calbeto.maximaclient.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import address.AddressInfo;
import address.AddressResolver;
import app.connection.AddressCache;
import app.connection.ServerInfo;
import app.activities.FragmentListener;
import app.payment.data.CardDetails;
import app.background.BackgroundExecutor;
import app.background.BackgroundTask;
import app.taxi.AppSettings;
import app.taxi.CarState;
import app.taxi.ClientSession;
import app.coords.CoordUtils;
import app.device.DeviceInfo;
import device.MapModeParser;
import diagnostics.DiagnosticsManager;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.CallbackEvent;
import app.events.CenterOnEvent;
import app.events.DialogEvent;
import app.events.DriverCallEvent;
import app.events.ListEvent;
import app.events.MapCenterEvent;
import app.events.PermissionEvent;
import app.events.PermissionResultEvent;
import app.events.PickEvent;
import app.events.ScreenEvent;
import app.events.TestPaymentEvent;
import app.events.WaitingEvent2;
import app.features.FeatureFlags;
import app.fragments.BalanceOperationsFragment;
import app.fragments.BankCardsFragment;
import app.fragments.BankCardsListFragment;
import app.fragments.BaseFragment;
import app.fragments.TutorialFragment;
import app.fragments.GuaranteedMessagesFragment;
import app.fragments.AddressListFragment;
import app.fragments.ContactsInviteFragment;
import app.fragments.CorporateLoadingFragment;
import app.fragments.CorporateMainFragment;
import app.fragments.ServiceDeskThemeFragment;
import app.fragments.AddressConfirmationFragment;
import app.fragments.EmailEditFragment;
import app.fragments.OrderSearchFragment;
import app.fragments.CardsScreen;
import app.fragments.CodeInputFragment;
import app.fragments.AddressMapFragment;
import app.fragments.AddressFromSearchFragment;
import app.fragments.AddressSearchFragment;
import app.fragments.UserPriceFragment;
import app.fragments.CommentFragment;
import app.fragments.NewsFragment;
import app.fragments.WebViewFragment;
import app.fragments.TripState;
import app.fragments.OrdersHistoryFragment;
import app.fragments.ParamsFioFragment;
import app.fragments.ChangePriceFragment;
import app.fragments.CompletedOrderFragment;
import app.fragments.PhoneRegisterFragment;
import app.fragments.PromoInputFragment;
import app.fragments.ProfileFragment;
import app.fragments.CardLinkFragment;
import app.fragments.PreferencesFragment;
import app.fragments.ServiceDeskLoadingFragment;
import app.fragments.OrderOptionsFragment;
import app.fragments.CorporateTripsReportFragment;
import app.fragments.ActiveOrderFragment;
import app.fragments.TariffSelectorFragment;
import app.fragments.ReferencesFragment;
import app.fragments.AddressSearchFragment3;
import app.fragments.FeedbackAnswersFragment;
import app.fragments.TripRatingFragment;
import app.fragments.OrderSummaryFragment;
import app.fragments.OrderDateTimeFragment;
import app.fragments.CancelReasonFragment;
import app.fragments.ServiceDeskMessageFragment;
import app.fragments.BonusesHistoryFragment;
import app.fragments.AddressMapFragment2;
import app.endpoints.GeoSource;
import app.location.GeoUtils;
import org.osmdroid.api.IMapController;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.OverlayWithIW;
import metrics.MetricsTracker;
import model.CustomMenuItem;
import app.geo.GeoPoint2;
import app.network.IdGenerator;
import app.network.NetworkClient;
import app.order2.Order;
import app.order2.OrderIdent;
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import overlays.ScaledTilesOverlay;
import app.order.ActiveOrderState;
import app.order.AddressMode;
import app.order.BasePage;
import app.order.CheckMessage;
import app.order.CorporateReportModel;
import app.order.CreateOrderFlow;
import app.order.RootPage;
import app.order.SelectedItemsPage;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import tiles.TileSourceRegistry;
import app.screeninfo.TitledScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.calbeto.maximaclient.app.AppApplication;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import util.Comparison;
import app.logging.Logger;
import util.ShareHelper;
import util.StringUtils;
import util.VersionComparator;

public class MainActivityOsmNew extends ActivityBaseServiceConnected implements Logger.ErrorListener, FragmentListener {

    /**
     * Last accepted location fix, shared by every instance because it is static. onLocationChanged
     * uses it to drop repeated fixes. onResume and event type 15 set it to null so the next fix is
     * processed. The about and become-driver handlers use it to look up server links.
     */
    static GeoPoint lastLocation;
    private View makeCallView;
    View containerView;
    TextView pinText;
    View pinView;
    /**
     * Set on each touch-down on the container. onLocationChanged clears it once the last touch is
     * more than 15 seconds old. isFollowingLocation returns this flag.
     */
    boolean userTouchingMap;
    private MapView mapView;
    private IMapController mapController;
    /**
     * Holds the car icons drawn for type 21 events; cleared by clearMapObjects.
     */
    ItemizedIconOverlay<OverlayItem> placeMarkerOverlay;
    /**
     * Folder overlay holding the markers placed by showObjectMarker, indexed through
     * markerOverlays.
     */
    FolderOverlay objectOverlay;
    /**
     * Location marker; onLocationChanged moves it or clears it for invalid coordinates.
     */
    SimpleLocationOverlay myLocationOverlay;
    /**
     * Copied from the current TitledScreen by applyFragmentChrome, and reset to false for any
     * other fragment.
     */
    private boolean hideDrawerFlag;
    private boolean hideToolbarFlag;
    View waitingIndicator;
    TextView waitingMessage;
    TextView bonusesValue;
    InputMethodManager inputMethodManager;
    /**
     * Read when a PermissionResultEvent (type 49) arrives: a matching request code with a granted
     * first result dials pendingCallNumber.
     */
    int pendingPermissionRequest;
    String pendingCallNumber;
    TextView orgNameView;
    View toolbarView;
    private DrawerLayout drawerLayout;
    LinearLayout customMenusLayout;
    LinearLayout orgInfosLayout;
    private View leftDrawerView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Fragment last placed in the container. Back-key handling reads it, and it receives events
     * when the fragment manager lists no fragments.
     */
    BaseFragment currentFragment;
    /**
     * Fragment requested while AppSettings was not ready; onResume shows it and then clears this
     * field.
     */
    BaseFragment pendingFragment;
    private View newOrderButton;
    private View registerButton;
    View promoButton;
    private View refButton;
    private View serviceDeskButton;
    private View bankCardsButton;
    private View ordersButton;
    private TextView ordersText;
    private View ordersHistoryButton;
    /**
     * Time in milliseconds of the last touch-down on the container; 0 until the first touch.
     */
    long lastTouchTime = 0L;
    /**
     * Becomes true on the first touch and is never set back to false in this class; until then
     * every new fix recenters the map.
     */
    boolean userInteracted = false;
    /**
     * True while the waiting indicator is shown; the back key then asks to exit instead of
     * navigating.
     */
    boolean pendingRequestVisible = false;
    boolean geoInitialized = false;
    int requestCounter = 0;
    /**
     * Start time of the last background address refresh in maybeRefreshOrder; allows at most one
     * refresh every 5 seconds.
     */
    long lastOrderSyncTime = 0L;
    /**
     * Blocking permission dialogs keyed by the autoboxed request code. Each holds the permissions
     * that must be granted before the dialog may close.
     */
    HashMap pendingPermissionDialogs = new HashMap<>();
    /**
     * Guard flags so the custom-menu and linked-card drawer entries are inflated once, however
     * often refreshDrawerMenu runs.
     */
    Boolean customMenusAdded = Boolean.FALSE;
    Boolean orgMenusAdded = Boolean.FALSE;
    /**
     * False until the first fix that recenters the map. Event type 15 sets it back to false so the
     * next fix recenters again.
     */
    boolean autoCenterEnabled = false;
    long lastRequestTime = 0L;
    long lastActionTime = 0L;
    /**
     * Cleared together with the markers in clearMapObjects.
     */
    HashMap objectAddedIds = new HashMap<>();
    /**
     * Markers in objectOverlay keyed by the caller's integer id, so showObjectMarker can replace
     * or remove the marker for an id.
     */
    HashMap markerOverlays = new HashMap<>();
    /**
     * Per-id flag that showObjectMarker reads to decide whether a replaced marker's info window
     * opens again; an id with no entry opens it.
     */
    HashMap markerVisibility = new HashMap<>();
    /**
     * Map mode of the current screen, taken from TitledScreen.getMapMode in applyFragmentChrome
     * and overwritten with the offset of a CenterOnEvent.
     */
    int mapMode = 0;

    /**
     * Like most show helpers here, this replaces the container fragment through showFragment,
     * closes the drawer, and reports any exception through Logger.showError so it never reaches
     * the event dispatcher.
     */
    private void showServiceDeskThemeScreen() {
        try {
            showFragment(ServiceDeskThemeFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Closes the drawer before the profile fragment is placed, the reverse of most helpers.
     */
    private void showProfileScreen() {
        try {
            drawerLayout.closeDrawers();
            prepareScreenSwitch();
            showFragment(ProfileFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Reads the stored map mode, 1 when absent, and installs the matching tile source and tiles
     * overlay. Mode 5 is kept only if a cm_activated value exists, taken from AppSettings first
     * and otherwise from the preferences; that value is registered with TileSourceRegistry.
     * Without such a value the mode falls back to 1. For example, a stored 5 with both values
     * blank draws with the default source and a ScaledTilesOverlay.
     */
    private void applyTileSourceFromPrefs(SharedPreferences prefs) {
        int mode = prefs.getInt(AppSettings.mapModeKey, 1);
        if (mode == 5) {
            if (!StringUtils.isBlank(AppSettings.cmActivatedValue) || !StringUtils.isBlank(prefs.getString("cm_activated", ""))) {
                if (!StringUtils.isBlank(AppSettings.cmActivatedValue)) {
                    TileSourceRegistry.registerSource(AppSettings.cmActivatedValue);
                } else if (!StringUtils.isBlank(prefs.getString("cm_activated", ""))) {
                    TileSourceRegistry.registerSource(prefs.getString("cm_activated", ""));
                }
            } else {
                // No activation value anywhere, so the switch below takes its default branch.
                mode = 1;
            }
        }

        TilesOverlay tilesOverlay;
        // Modes 2 and default use ScaledTilesOverlay; modes 3, 4 and 5 use a plain TilesOverlay.
        // Modes 3 and 4 also reset the zoom to 16. Any unlisted value, including 0 and 1, takes
        // the default source.
        switch (mode) {
            case 2:
                mapView.setTileSource(TileSourceRegistry.tileSourceMode2);
                tilesOverlay = new ScaledTilesOverlay(mapView.getTileProvider(), this);
                break;
            case 3:
                mapView.setTileSource(TileSourceRegistry.tileSourceMode3);
                mapView.getController().setZoom(16);
                tilesOverlay = new TilesOverlay(mapView.getTileProvider(), this);
                break;
            case 4:
                mapView.setTileSource(TileSourceRegistry.tileSourceMode4);
                mapView.getController().setZoom(16);
                tilesOverlay = new TilesOverlay(mapView.getTileProvider(), this);
                break;
            case 5:
                mapView.setTileSource(TileSourceRegistry.tileSourceMode5);
                tilesOverlay = new TilesOverlay(mapView.getTileProvider(), this);
                break;
            default:
                mapView.setTileSource(TileSourceRegistry.tileSourceDefault);
                tilesOverlay = new ScaledTilesOverlay(mapView.getTileProvider(), this);
                break;
        }
        // The new overlay replaces the previous tiles overlay. postInvalidate schedules a redraw
        // that is valid from any thread.
        mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
        mapView.postInvalidate();
    }

    private void showEmailEditScreen() {
        try {
            drawerLayout.closeDrawers();
            showFragment(EmailEditFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Check screens reuse the web view fragment, the same one shown for action codes 34 and 36.
     */
    private void showCheckWebViewScreen() {
        showWebViewScreen();
    }

    private void showFioScreen() {
        try {
            drawerLayout.closeDrawers();
            showFragment(ParamsFioFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Shows the app-rating dialog built from a custom layout. The no-thanks button stores a time
     * one week ahead under the rating delay key (604800000 ms is 7 × 24 × 3600 × 1000). The other
     * button opens url with ACTION_VIEW and then records that the user rated. Any Throwable while
     * building the dialog is only logged, so a failure shows nothing.
     */
    private void showRatingDialog(final String url) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customView = getLayoutInflater().inflate(Layout.dialog__app_rating, null);
            builder.setView(customView);
            final AlertDialog dialog = builder.setCancelable(true).create();
            customView.findViewById(ViewIds.btnNoThanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PreferenceManager.getDefaultSharedPreferences(AppApplication.getAppContext()).edit()
                                .putLong(AppSettings.ratingDelayKey, System.currentTimeMillis() + 604800000L).commit();
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.showError(MainActivityOsmNew.this, e);
                    }
                }
            });
            customView.findViewById(ViewIds.btnGoToPlayMarket).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // The rated flag is written only after startActivity returns. If no
                        // activity can open the url, the exception skips this write.
                        PreferenceManager.getDefaultSharedPreferences(AppApplication.getAppContext()).edit()
                                .putBoolean(AppSettings.ratedKey, true).commit();
                    } catch (Exception e) {
                        Logger.showError(MainActivityOsmNew.this, e);
                    }
                }
            });
            dialog.show();
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    private void showTutorialScreen() {
        try {
            showFragment(TutorialFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void skipScreen() {
    }

    /**
     * Maps an action code to the screen that shows it. Several codes share a target (10 and 18; 34
     * and 36), and code 38 acts only in driver mode. An unknown code shows the cannot-show message
     * with id=2, and only in debug builds. Called from handleMessageObject for type 25, and from
     * onCreate when the current page's code is not -1.
     */
    private void dispatchActionCode(int actionCode) {
        switch (actionCode) {
            case 0:
                openHomeScreen();
                break;
            case 4:
                openNewsScreenPanel();
                break;
            case 5:
                showPhoneRegisterScreen();
                break;
            case 6:
                showAddressListScreen();
                break;
            case 7:
                showProfileScreen();
                break;
            case 8:
                showCheckWebViewScreen();
                break;
            case 9:
                skipScreen();
                break;
            case 10:
            case 18:
                openRegistrationScreen();
                break;
            case 11:
                showOrderSummaryScreen();
                break;
            case 12:
                showCommentScreen();
                break;
            case 13:
                showOrderDateTimeScreen();
                break;
            case 14:
                showTripRatingScreen();
                break;
            case 15:
                showOrderSearchScreen();
                break;
            case 16:
                showActiveOrderScreen();
                break;
            case 17:
                showCompletedOrderScreen();
                break;
            case 21:
                showAddressFromSearchScreen();
                break;
            case 22:
                showCodeInputScreen();
                break;
            case 23:
                showCardsScreen();
                break;
            case 24:
                showAddressConfirmationScreen();
                break;
            case 25:
                showAddressSearchScreen();
                break;
            case 26:
                showCancelReasonScreen();
                break;
            case 27:
                showOrderOptionsScreen();
                break;
            case 28:
                showChangePriceScreen();
                break;
            case 29:
                showReferencesScreen();
                break;
            case 30:
                showContactsInviteScreen();
                break;
            case 31:
                showGuaranteedMessagesScreen();
                break;
            case 33:
                showFeedbackAnswersScreen();
                break;
            case 34:
            case 36:
                showWebViewScreen();
                break;
            case 35:
                showPromoInputScreen();
                break;
            case 37:
                openBankCardsFragment();
                break;
            case 38:
                if (AppSettings.driverMode) {
                    showTutorialScreen();
                }
                break;
            case 39:
                showTariffSelectorScreen();
                break;
            case 40:
                showUserPriceScreen();
                break;
            case 41:
                showPreferencesScreen();
                break;
            case 42:
                showCorporateMainScreen();
                break;
            case 43:
                showServiceDeskThemeScreen();
                break;
            case 44:
                showServiceDeskMessageScreen();
                break;
            case 45:
                showServiceDeskLoadingScreenForNewMessage();
                break;
            case 46:
                showCorporateLoadingScreen();
                break;
            case 47:
                showCorporateTripsReportScreen();
                break;
            case 48:
                showBalanceOperationsScreen();
                break;
            case 49:
                showServiceDeskLoadingScreen();
                break;
            case 50:
                showOrdersHistoryScreen();
                break;
            case 51:
                showEmailEditScreen();
                break;
            case 52:
                showFioScreen();
                break;
            case 53:
                showBonusesHistoryScreen();
                break;
            case 210:
                showAddressSearch3Screen();
                break;
            case 250:
                showAddressMap2Screen();
                break;
            case 3701:
                showCardLinkScreen();
                break;
            default:
                if (AppSettings.isDebugBuild(this)) {
                    showMessage(getString(StringResources.cannot_show_view) + ": id=2");
                }
                break;
        }
        updateLayoutChrome();
    }

    /**
     * AppSettings.paymentCardType 1 selects BankCardsListFragment; any other value selects
     * BankCardsFragment.
     */
    private void openBankCardsFragment() {
        try {
            showFragment(AppSettings.paymentCardType == 1 ? BankCardsListFragment.create() : BankCardsFragment.create());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showWebViewScreen() {
        try {
            showFragment(WebViewFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showCardLinkScreen() {
        try {
            showFragment(CardLinkFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Recomputes which drawer entries are visible from the session's registration state, driver
     * mode, the order pages on the ScreenManager stack and feature settings. It then fills the
     * custom and linked-card sections once and refreshes the header through refreshDrawerInfo.
     * Runs from onCreate and for event types 42 and 26. The later newOrderButton rule overrides
     * whatever the registration block set for that button.
     */
    private void refreshDrawerMenu() {
        ScreenManager screenManager = ScreenManager.getInstance();
        // Shows Register and hides orders and history for an unregistered session without a stored
        // positive client_id, or for an unregistered driver. In the else branch, history also
        // needs allowHistory and no active order page.
        if (!ClientSession.getSession().isRegistered() && (preferences.getInt("client_id", 0) <= 0 || AppSettings.driverMode)) {
            registerButton.setVisibility(View.VISIBLE);
            setVisible(ordersHistoryButton, View.GONE);
            if (AppSettings.driverMode && !ClientSession.getSession().isRegistered()) {
                newOrderButton.setVisibility(View.GONE);
            }
            ordersButton.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.GONE);
            if (AppSettings.allowHistory && ScreenManager.getInstance().findScreen(ActiveOrderState.class) == null) {
                setVisible(ordersHistoryButton, View.VISIBLE);
            } else {
                setVisible(ordersHistoryButton, View.GONE);
            }
            if (AppSettings.driverMode && !StringUtils.isBlank(ClientSession.getSession().getClientUid())) {
                newOrderButton.setVisibility(View.VISIBLE);
            }
        }

        // New order is hidden while an order flow page or an active order page exists, or for an
        // unregistered driver; otherwise it is shown.
        if (screenManager.findScreen(ActiveOrderState.class) != null || screenManager.findScreen(RootPage.class) != null
                || AppSettings.driverMode && !ClientSession.getSession().isRegistered()) {
            newOrderButton.setVisibility(View.GONE);
        } else {
            newOrderButton.setVisibility(View.VISIBLE);
        }

        // Because && binds tighter than ||, the service desk is hidden when driver mode and
        // allowServiceDesk are both off, when its URL is blank, or when the session is not
        // registered.
        if (!AppSettings.driverMode && !AppSettings.allowServiceDesk || StringUtils.isBlank(AppSettings.serviceDeskUrl)
                || !ClientSession.getSession().isRegistered()) {
            setVisible(serviceDeskButton, View.GONE);
        } else {
            setVisible(serviceDeskButton, View.VISIBLE);
        }

        if (FeatureFlags.isEnabled() && ClientSession.getSession().isRegistered()) {
            setVisible(bankCardsButton, View.VISIBLE);
        } else {
            setVisible(bankCardsButton, View.GONE);
        }

        if (!AppSettings.hasBonusesEnabled() || !ClientSession.getSession().isRegistered()) {
            setVisible(refButton, View.GONE);
        } else {
            setVisible(refButton, View.VISIBLE);
        }

        if (!ClientSession.getSession().isPromoAvailable()) {
            setVisible(promoButton, View.GONE);
        } else {
            setVisible(promoButton, View.VISIBLE);
        }

        View drawerBonusesInfo = findViewById(ViewIds.drawerBonusesInfo);
        if (drawerBonusesInfo != null) {
            drawerBonusesInfo.setVisibility(AppSettings.hasBonusesEnabled() ? View.VISIBLE : View.INVISIBLE);
        }

        ((TextView) findViewById(ViewIds.companyName)).setText(AppSettings.companyName);

        // Each custom menu entry from AppSettings.customMenus opens its link in a CheckMessage
        // screen that replaces the current page.
        Vector customMenus = AppSettings.customMenus;
        if (customMenus != null && customMenus.size() > 0 && !customMenusAdded) {
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < AppSettings.customMenus.size(); i++) {
                final CustomMenuItem item = (CustomMenuItem) AppSettings.customMenus.elementAt(i);
                View itemView = inflater.inflate(Layout.custom_menu_item, customMenusLayout, false);
                ((TextView) itemView.findViewById(ViewIds.idText)).setText(item.getTitle());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = item.getUrl();
                        if (!StringUtils.isBlank(link) && !link.toLowerCase().startsWith("http")) {
                            // Links with another scheme are handed over to the system
                            if (link.contains("://")) {
                                drawerLayout.closeDrawers();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(intent);
                                return;
                            }
                            link = "http://" + link;
                        }
                        ScreenManager.getInstance().replaceScreen(new CheckMessage(ScreenManager.getInstance(),
                                ScreenManager.getInstance().getCurrentScreen(), item.getTitle(), link), false);
                    }
                });
                customMenusLayout.addView(itemView);
            }
            customMenusAdded = Boolean.TRUE;
        }

        // Linked cards whose isVisible is false get no entry. Each visible card opens a
        // CorporateReportModel screen for that card.
        Vector orgMenus = AppSettings.linkedCards;
        if (orgMenus != null && orgMenus.size() > 0 && !orgMenusAdded) {
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < AppSettings.linkedCards.size(); i++) {
                final CardDetails card = (CardDetails) AppSettings.linkedCards.elementAt(i);
                if (card.isVisible()) {
                    View itemView = inflater.inflate(Layout.custom_menu_item, orgInfosLayout, false);
                    ((TextView) itemView.findViewById(ViewIds.idText)).setText(card.getTitle());
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ScreenManager.getInstance().replaceScreen(new CorporateReportModel(ScreenManager.getInstance(),
                                    ScreenManager.getInstance().getCurrentScreen(), card), false);
                        }
                    });
                    orgInfosLayout.addView(itemView);
                }
            }
            orgMenusAdded = Boolean.TRUE;
        }
        refreshDrawerInfo();
    }

    private void showServiceDeskLoadingScreen() {
        try {
            showFragment(ServiceDeskLoadingFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Chooses the address search source for a point, only while the order flow is picking an
     * address from the map. It clears the cached GeoSource instance and looks up the point's
     * ServerInfo. Search mode 1 turns online sources off. Mode 3 keeps the local source built from
     * the server address and marks it cached. Modes 0 and 2, or no ServerInfo, let AddressResolver
     * decide. Runs on a background thread from maybeRefreshOrder.
     */
    private void updateAddressAt(GeoPoint2 point) {
        try {
            if (!isInAddressPickMode()) {
                return;
            }
            GeoSource.hasCachedInstance = false;
            GeoSource.cachedInstance = null;
            ServerInfo info = AddressCache.getInstance().lookup(point);
            int state;
            // A point with no ServerInfo is handled as state 0. State 0 or 3 installs a local
            // source built from the server address.
            if (info != null) {
                state = info.getAddressSearchMode();
                if (state == 0 || state == 3) {
                    GeoSource.cachedInstance = GeoSource.createLocalSource(info.address, true);
                }
            } else {
                state = 0;
            }
            // Mode 0 with a ServerInfo also got a local source above, but it still continues into
            // the resolver branch here.
            if (state != 0 && state != 2) {
                if (state == 1) {
                    GeoSource.useOnlineSources = false;
                } else {
                    GeoSource.hasCachedInstance = true;
                }
            } else {
                // AddressResolver is initialized once per activity instance, on first use.
                if (!geoInitialized) {
                    AddressResolver.init(this);
                    geoInitialized = true;
                }
                boolean previousUseOnlineSources = GeoSource.useOnlineSources;
                AddressInfo found;
                boolean regionChanged;
                String address;
                String name;
                // A resolved region enables online sources and records its name as the region id.
                // An unresolved or null point disables online sources.
                if (point != null && (found = AddressResolver.find(point.latitude, point.longitude)) != null) {
                    GeoSource.useOnlineSources = true;
                    regionChanged = GeoSource.setRegionId(found.name);
                    name = found.name;
                    address = found.address;
                } else {
                    GeoSource.useOnlineSources = false;
                    regionChanged = false;
                    address = "";
                    name = "";
                }
                // In debug mode, a toast reports when the region id or the online flag changed.
                if (AppSettings.debugMode && (regionChanged || previousUseOnlineSources != GeoSource.useOnlineSources)) {
                    postToast(String.format("Изменился режим поиска по 2Gis: %s (%s - %s)",
                            "" + GeoSource.useOnlineSources, name, address));
                }
            }
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showCorporateLoadingScreen() {
        try {
            showFragment(CorporateLoadingFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Handles a location fix on the UI thread through handler. Invalid coordinates clear the
     * location marker. A fix nearly equal to lastLocation is dropped without a redraw; any other
     * fix becomes lastLocation and moves the marker. The map then recenters if auto-center has not
     * yet fired, if the user has never touched the map, or if the touch flag is clear and the last
     * touch is more than 15 seconds old. In address-pick mode it also asks the service for the
     * address at the fix.
     */
    private void onLocationChanged(final double lat, final double lon) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (GeoUtils.isInvalid(lat, lon)) {
                    myLocationOverlay.setLocation(null);
                } else {
                    GeoPoint last = lastLocation;
                    if (last != null && CoordUtils.nearlyEqual(lat, last.getLatitude())
                            && CoordUtils.nearlyEqual(lon, lastLocation.getLongitude())) {
                        return;
                    }
                    lastLocation = new GeoPoint(lat, lon);
                    myLocationOverlay.setLocation(new GeoPoint(lastLocation));
                    // Example: with a touch at t = 0 s, a fix at t = 16 s clears the flag, so the
                    // check below can recenter; a fix at t = 10 s leaves the flag set.
                    if (lastTouchTime != 0L && System.currentTimeMillis() - lastTouchTime > 15000L) {
                        userTouchingMap = false;
                    }
                    // The map follows the location until the user has been touching it recently
                    if (!autoCenterEnabled || !userInteracted || !isFollowingLocation() && lastTouchTime != 0L
                            && System.currentTimeMillis() - lastTouchTime > 15000L) {
                        // Once set, later fixes recenter only through the touch conditions above.
                        autoCenterEnabled = true;
                        mapController.setCenter(lastLocation);
                        if (isInAddressPickMode()) {
                            // The address lookup is asked for only while the order flow is on its
                            // pick-from-map step.
                            MaximaServiceBridge.getInstance().requestAddressByCoords(new GeoPoint2(lat, lon));
                        }
                        mapView.postInvalidate();
                        ScreenManager.getInstance().setMyLocation(lat, lon);
                    }
                }
                mapView.invalidate();
            }
        });
    }

    private void showCorporateTripsReportScreen() {
        try {
            showFragment(CorporateTripsReportFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showBalanceOperationsScreen() {
        try {
            showFragment(BalanceOperationsFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showOrderSearchScreen() {
        try {
            showFragment(OrderSearchFragment.newInstance());
            // The order search screen zooms to three levels below the maximum. For example, a maximum
            // of 19 gives zoom 16.
            mapController.setZoom(mapView.getMaxZoomLevel() - 3);
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Shown without closing the drawer, unlike the helpers that close it.
     */
    private void showCancelReasonScreen() {
        try {
            showFragment(CancelReasonFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showChangePriceScreen() {
        try {
            showFragment(ChangePriceFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showCompletedOrderScreen() {
        try {
            showFragment(CompletedOrderFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showActiveOrderScreen() {
        try {
            showFragment(ActiveOrderFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Writes key only when the preferences hold no value for it, so a value already stored is
     * kept. commit writes synchronously.
     */
    private void putIntIfAbsent(String key, int value) {
        if (!preferences.contains(key)) {
            preferences.edit().putInt(key, value).commit();
        }
    }

    /**
     * Asks for confirmation. OK calls shutdown, which clears AppSettings.appActive before the base
     * class shutdown; Cancel only closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(StringResources.question_exit_app)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shutdown();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Acts when AppSettings carries a cm_activated value that differs, ignoring case, from the
     * stored one. It stores the value, switches the map mode to 5 and reapplies the tiles at once.
     * Equal or blank values change nothing, so repeated type 70 events do not reload tiles.
     */
    private void saveCmActivated() {
        if (!StringUtils.isBlank(AppSettings.cmActivatedValue)) {
            String stored = preferences.getString("cm_activated", "");
            if (!AppSettings.cmActivatedValue.equalsIgnoreCase(stored)) {
                preferences.edit().putInt(AppSettings.mapModeKey, 5).putString("cm_activated", AppSettings.cmActivatedValue).commit();
                applyTileSourceFromPrefs(preferences);
            }
        }
    }

    /**
     * Shows a message dialog for a DialogEvent. Newlines in the message become br tags before
     * Html.fromHtml renders it. The close button, labelled positiveText or the common close text,
     * sits in the negative slot and runs positiveCallback; cancelling by back or an outside touch
     * runs the same callback. A second button exists only for non-blank secondaryText. Callback
     * exceptions are logged as warnings, and an iconRes of 0 or less keeps the layout's icon.
     */
    private void showExtraMessageDialog(String message, int iconRes, String secondaryText,
                                        final DialogEvent.DialogCallback secondaryCallback, String positiveText,
                                        final DialogEvent.DialogCallback positiveCallback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customView = getLayoutInflater().inflate(Layout.dialog__extra_message, null, false);
            ((TextView) customView.findViewById(ViewIds.message)).setText(Html.fromHtml(message.replaceAll("\n", "<br></br>")));
            if (iconRes > 0) {
                ((ImageView) customView.findViewById(ViewIds.icon)).setImageResource(iconRes);
            }
            builder.setView(customView);
            builder.setCancelable(true).setNegativeButton(StringUtils.isBlank(positiveText) ? getString(StringResources.common_text_close) : positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (positiveCallback != null) {
                                try {
                                    positiveCallback.onClick();
                                } catch (Exception e) {
                                    Logger.warn(e);
                                }
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (positiveCallback != null) {
                                try {
                                    positiveCallback.onClick();
                                } catch (Exception e) {
                                    Logger.warn(e);
                                }
                            }
                        }
                    });
            if (!StringUtils.isBlank(secondaryText)) {
                builder.setPositiveButton(secondaryText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (secondaryCallback != null) {
                            try {
                                secondaryCallback.onClick();
                            } catch (Exception e) {
                                Logger.warn(e);
                            }
                        }
                    }
                });
            }
            builder.create().show();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void updateLayoutChrome() {
    }

    private void showPromoInputScreen() {
        try {
            showFragment(PromoInputFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showGuaranteedMessagesScreen() {
        try {
            showFragment(GuaranteedMessagesFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Checks each permission. If all are granted, it sends a PermissionResultEvent with null
     * results at once. Otherwise it shows a rationale dialog, whose OK asks the system, when a
     * rationale text is given or the system advises one for a denied permission; without either it
     * asks the system directly. Cancel sends the event with an empty results array, which handlers
     * read as not granted. The loop stops at the first denied permission that needs a rationale.
     */
    private void requestPermissionsWithRationale(final int requestCode, final String[] permissions, String rationale,
                                                 String[] pendingPermissions) {
        boolean hasDenied = false;
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasDenied = true;
                if (!StringUtils.isBlank(rationale) || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showRationale = true;
                    break;
                }
            }
        }
        if (hasDenied) {
            if (showRationale) {
                try {
                    // The dialog stays until the listed permissions are granted
                    final boolean blocking = pendingPermissions != null && pendingPermissions.length > 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(StringResources.empty));
                    builder.setMessage(rationale);
                    builder.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!blocking) {
                                dialog.dismiss();
                            }
                            ActivityCompat.requestPermissions(MainActivityOsmNew.this, permissions, requestCode);
                        }
                    });
                    if (!blocking) {
                        builder.setNegativeButton(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MaximaServiceBridge.getInstance().sendEvent(new PermissionResultEvent(requestCode, permissions, new int[0]));
                                dialog.dismiss();
                            }
                        });
                    }
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    if (blocking) {
                        // Stored so onRequestPermissionsResult can show it again while any listed
                        // permission is still denied.
                        pendingPermissionDialogs.put(requestCode, new PermissionDialogHolder(dialog, pendingPermissions));
                    }
                    dialog.show();
                } catch (Exception e) {
                    Logger.showErrorWithMessage(this, "Ошибка при показе запроса (checkPermission)", e);
                }
            } else {
                // No rationale needed, so the system prompt appears directly and its result
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            MaximaServiceBridge.getInstance().sendEvent(new PermissionResultEvent(requestCode, permissions, null));
        }
    }

    private void prepareScreenSwitch() {
    }

    /**
     * Starts updateAddressAt on the background executor only in driver mode, for a non-null point,
     * and at most once per 5 seconds. A call 3 s after the previous start is skipped; one after 6
     * s runs. The timestamp is set before the task runs, so a failing task still blocks the next 5
     * seconds.
     */
    private void maybeRefreshOrder(final GeoPoint2 point) {
        if (AppSettings.driverMode && point != null && System.currentTimeMillis() - lastOrderSyncTime > 5000L) {
            lastOrderSyncTime = System.currentTimeMillis();
            BackgroundExecutor.getInstance().execute(new BackgroundTask() {
                @Override
                protected void doWork() {
                    updateAddressAt(point);
                }
            });
        }
    }

    /**
     * Opens the order named by the EXTRA_PARAM__OPEN_ORDER_INFO string extra, when the parsed
     * OrderIdent is not empty. Called from onCreate, onNewIntent and onRestoreInstanceState.
     */
    private void checkStartIntent() {
        if (AppSettings.isDebugBuild(this)) {
            Logger.debug("MainActivityOsmNew.checkStartIntent");
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("EXTRA_PARAM__OPEN_ORDER_INFO")) {
                OrderIdent orderIdent = OrderIdent.parse(extras.getString("EXTRA_PARAM__OPEN_ORDER_INFO"));
                if (!OrderIdent.isEmpty(orderIdent)) {
                    ScreenManager.getInstance().openOrderInfo(orderIdent);
                }
            }
        }
    }

    private void resetHomeState() {
    }

    private void showAddressMap2Screen() {
        try {
            showFragment(AddressMapFragment2.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showAddressSearchScreen() {
        try {
            showFragment(AddressSearchFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * True only when a RootPage is on the ScreenManager stack and its current step is AddrFromMap.
     */
    private boolean isInAddressPickMode() {
        BasePage page = ScreenManager.getInstance().findScreen(RootPage.class);
        if (page == null) {
            return false;
        }
        return ((RootPage) page).getStepCurrent() == AddressMode.AddrFromMap;
    }

    private void showCommentScreen() {
        try {
            showFragment(CommentFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Reads the first-run key, with false as the default when it was never written.
     */
    private boolean wasStartedBefore() {
        return preferences.getBoolean(AppSettings.firstRunKey, false);
    }

    private void showTripRatingScreen() {
        try {
            showFragment(TripRatingFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Compares the stored version string with the current version name; any result other than
     * Equal counts as a new version.
     */
    private boolean isNewVersion() {
        String version = DeviceInfo.getVersionName(this);
        return VersionComparator.compare(preferences.getString(AppSettings.versionKey, ""), version, 2) != Comparison.Equal;
    }

    private void showOrderDateTimeScreen() {
        try {
            showFragment(OrderDateTimeFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showCardsScreen() {
        try {
            showFragment(CardsScreen.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showOrderOptionsScreen() {
        try {
            showFragment(OrderOptionsFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Opens the about screen with the about URL of the server that serves the last location. The
     * URL is an empty string when there is no valid location or no ServerInfo for it.
     */
    private void onAboutClick() {
        try {
            String url = "";
            GeoPoint last = lastLocation;
            if (last != null && !GeoUtils.isInvalid(last.getLatitude(), last.getLongitude())) {
                ServerInfo info = AddressCache.getInstance().lookup(new GeoPoint2(last.getLatitude(), last.getLongitude()));
                if (info != null) {
                    url = info.getAboutUrl();
                }
            }
            ScreenManager.getInstance().openAbout(url);
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showPreferencesScreen() {
        try {
            showFragment(PreferencesFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Same lookup as onAboutClick, but takes the become-driver URL from the ServerInfo.
     */
    private void onBecomeDriverClick() {
        try {
            String url = "";
            GeoPoint last = lastLocation;
            if (last != null && !GeoUtils.isInvalid(last.getLatitude(), last.getLongitude())) {
                ServerInfo info = AddressCache.getInstance().lookup(new GeoPoint2(last.getLatitude(), last.getLongitude()));
                if (info != null) {
                    url = info.getBecomeDriverUrl();
                }
            }
            ScreenManager.getInstance().openBecomeDriver(url);
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showOrderSummaryScreen() {
        try {
            showFragment(OrderSummaryFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onPromoClick() {
        try {
            ScreenManager.getInstance().openPromo();
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showTariffSelectorScreen() {
        try {
            showFragment(TariffSelectorFragment.create());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Requests a callback with OrderIdent.NONE through requestCall; the answer arrives as a
     * CallbackEvent (type 19).
     */
    private void onMakeCallClick() {
        try {
            drawerLayout.closeDrawers();
            requestCall(OrderIdent.NONE);
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showUserPriceScreen() {
        try {
            showFragment(UserPriceFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onBankCardsClick() {
        try {
            ScreenManager.getInstance().openBankCards();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void openNewsScreenPanel() {
        try {
            prepareScreenSwitch();
            drawerLayout.closeDrawers();
            showFragment(NewsFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Drawer handlers like this ask ScreenManager to open a screen by number rather than placing a
     * fragment themselves.
     */
    private void onNewOrderClick() {
        try {
            ScreenManager.getInstance().openScreen(3);
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showOrdersHistoryScreen() {
        try {
            showFragment(OrdersHistoryFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onNewsClick() {
        try {
            drawerLayout.closeDrawers();
            ScreenManager.getInstance().openScreen(5);
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Fills the drawer header from ClientSession. Debug builds show the full name plus the uid;
     * other builds hide the name view when the name is blank. It hides Register and My orders for
     * a registered session or, outside driver mode, for a stored positive client_id. The bonus
     * count is written only when bonuses are enabled and the view exists.
     */
    private void refreshDrawerInfo() {
        TextView fioView;
        if (AppSettings.isDebugBuild(this)) {
            fioView = findViewById(ViewIds.tvDrawerContactFIO);
            fioView.setText(String.format("%s\nuid = %s", ClientSession.getSession().getFullName(), ClientSession.getSession().getClientUid()));
        } else if (StringUtils.isBlank(ClientSession.getSession().getFullName())) {
            findViewById(ViewIds.tvDrawerContactFIO).setVisibility(View.GONE);
        } else {
            fioView = findViewById(ViewIds.tvDrawerContactFIO);
            fioView.setText(String.format("%s", ClientSession.getSession().getFullName()));
        }
        ((TextView) findViewById(ViewIds.tvDrawerContactPhone)).setText(ClientSession.getSession().getPhone());
        // && binds tighter than ||, so this reads as: registered, or a positive client_id with
        // driver mode off.
        if (ClientSession.getSession().isRegistered() || preferences.getInt("client_id", 0) > 0 && !AppSettings.driverMode) {
            registerButton.setVisibility(View.GONE);
            ordersButton.setVisibility(View.GONE);
        }
        if (AppSettings.hasBonusesEnabled()) {
            if (bonusesValue != null) {
                bonusesValue.setText("" + ClientSession.getSession().getBonuses());
            }
        }
    }

    private void onOrdersClick() {
        try {
            drawerLayout.closeDrawers();
            ScreenManager.getInstance().openScreen(10);
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showReferencesScreen() {
        try {
            showFragment(ReferencesFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onOrdersHistoryClick() {
        try {
            drawerLayout.closeDrawers();
            ScreenManager.getInstance().openOrdersHistory();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showBonusesHistoryScreen() {
        try {
            showFragment(BonusesHistoryFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onReferralClick() {
        try {
            ScreenManager.getInstance().openReferral();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showContactsInviteScreen() {
        try {
            showFragment(ContactsInviteFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onRegisterClick() {
        try {
            ScreenManager.getInstance().openScreen(2);
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showCorporateMainScreen() {
        try {
            showFragment(CorporateMainFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onServiceDeskClick() {
        try {
            drawerLayout.closeDrawers();
            ScreenManager.getInstance().openServiceDesk();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showPhoneRegisterScreen() {
        try {
            showFragment(PhoneRegisterFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onProfileClick() {
        try {
            ScreenManager.getInstance().openScreen(7);
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void showCodeInputScreen() {
        try {
            showFragment(CodeInputFragment.newInstance());
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Debug-only handler. It zooms in one level and toasts the old and new levels (for example 15
     * -> 16), then resets diagnostics and clears the address cache.
     */
    private void onTestButtonClick(View view) {
        try {
            Toast.makeText(this, "test", Toast.LENGTH_SHORT).show();
            int zoomLevel = mapView.getZoomLevel();
            int nextZoomLevel = zoomLevel + 1;
            mapController.setZoom(nextZoomLevel);
            Toast.makeText(this, zoomLevel + " -> " + nextZoomLevel, Toast.LENGTH_SHORT).show();
            DiagnosticsManager.getInstance().reset();
            AddressCache.getInstance().clearCache();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Home is the address map fragment. Throwable is caught, so any error is both logged and
     * shown.
     */
    private void openHomeScreen() {
        try {
            resetHomeState();
            drawerLayout.closeDrawers();
            showFragment(AddressMapFragment.newInstance());
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.showError(this, t);
        }
    }

    private void showFeedbackAnswersScreen() {
        try {
            showFragment(FeedbackAnswersFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * List events (type 62) only reframe the map to their points; no markers are drawn.
     */
    private void updateMarkersFromVector(Vector points) {
        zoomToPoints(points);
    }

    private void showServiceDeskMessageScreen() {
        try {
            showFragment(ServiceDeskMessageFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    private void onDialogHook(String title, double amount, String currency, String description) {
    }

    private void showServiceDeskLoadingScreenForNewMessage() {
        try {
            showFragment(ServiceDeskLoadingFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Pushes the map's current center to ScreenManager. Called for event type 32 and from the map
     * listener set in onCreate.
     */
    void onMapCenterChanged() {
        try {
            IGeoPoint mapCenter = mapView.getMapCenter();
            ScreenManager.getInstance().setMapCenter(mapCenter.getLatitude(), mapCenter.getLongitude());
        } catch (Exception e) {
            Logger.showErrorWithMessage(this, String.format(getString(StringResources.error_on_map_event_processing), e.getMessage()), e);
        }
    }

    /**
     * Each callback request gets a fresh id from IdGenerator, which is kept in lastRequestTime and
     * sent with the request.
     */
    public void requestCall(OrderIdent orderIdent) {
        lastRequestTime = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestCallback(lastRequestTime, orderIdent);
    }

    /**
     * Draws or replaces the marker for id in objectOverlay, re-adding the folder overlay to the
     * map if it is missing. An existing marker for id has its info window closed and is removed; a
     * missing point then only drops the id's entry. Otherwise a new marker with iconRes is built.
     * It gets a DriverInfoWindow when an image or title exists, which opens unless
     * markerVisibility says otherwise, and is stored under id. Only a missing resource is caught.
     */
    public void showObjectMarker(int id, GeoPoint2 point, int iconRes, Bitmap image, String title) {
        try {
            if (!mapView.getOverlayManager().contains(objectOverlay)) {
                mapView.getOverlayManager().add(objectOverlay);
            }
            boolean exists = markerOverlays.containsKey(id);
            boolean showInfo = true;
            Overlay existing;
            if (exists) {
                existing = (Overlay) markerOverlays.get(id);
                if (markerVisibility.containsKey(id)) {
                    showInfo = (Boolean) markerVisibility.get(id);
                }
                ((Marker) existing).closeInfoWindow();
            } else {
                existing = null;
            }
            objectOverlay.remove(existing);
            if (GeoUtils.isMissingPoint(point)) {
                if (existing != null) {
                    markerOverlays.remove(Integer.valueOf(id));
                    mapView.postInvalidate();
                }
                return;
            }
            Marker marker = new Marker(mapView, this);
            marker.setPosition(new GeoPoint(point.latitude, point.longitude));
            // Anchor (0.5, 1.0) puts the bottom middle of the icon on the point.
            marker.setAnchor(0.5F, 1.0F);
            marker.setIcon(getResources().getDrawable(iconRes));
            if (image != null) {
                marker.setImage(new BitmapDrawable(getResources(), image));
            }
            if (!StringUtils.isBlank(title)) {
                marker.setTitle(title);
            }
            if (image != null || !StringUtils.isBlank(title)) {
                marker.setInfoWindow(new DriverInfoWindow(mapView));
                if (showInfo) {
                    marker.showInfoWindow();
                }
            }
            markerOverlays.put(id, marker);
            objectOverlay.add(marker);
            mapView.postInvalidate();
        } catch (Resources.NotFoundException e) {
            Logger.logError(getString(StringResources.error_map__update_object_position), e);
        }
    }

    /**
     * Frames a list of GeoPoint2 on the map. A null or empty list does nothing. One point is
     * panned to. Two or more set a bounding box with margins, and the map then pans to the box's
     * middle.
     */
    public void zoomToPoints(List points) {
        try {
            if (points != null && points.size() != 0) {
                if (points.size() == 1) {
                    GeoPoint2 point = (GeoPoint2) points.get(0);
                    mapView.getController().animateTo(new GeoPoint(point.latitude, point.longitude));
                    return;
                }
                // The bounds start inverted so the first point sets all four of them.
                double maxLat = -Double.MAX_VALUE;
                double minLat = Double.MAX_VALUE;
                double minLon = Double.MAX_VALUE;
                double maxLon = -Double.MAX_VALUE;
                for (int i = 0; i < points.size(); i++) {
                    GeoPoint2 point = (GeoPoint2) points.get(i);
                    double lat = point.latitude;
                    double lon = point.longitude;
                    maxLat = Math.max(lat, maxLat);
                    minLat = Math.min(lat, minLat);
                    maxLon = Math.max(lon, maxLon);
                    minLon = Math.min(lon, minLon);
                }
                // Margins are one sixth of the latitude span and the longitude span divided by
                // 4.5. Example: latitudes 55.0 to 55.6 and longitudes 37.0 to 37.9 give margins
                // 0.1 and 0.2. The box is then south 54.9, north 55.7, west 36.8, east 38.1,
                // centered at 55.3, 37.45.
                double latMargin = Math.abs(maxLat - minLat) / 6.0;
                double lonMargin = Math.abs(maxLon - minLon) / 4.5;
                double south = minLat - latMargin;
                double north = maxLat + latMargin;
                double east = maxLon + lonMargin;
                double west = minLon - lonMargin;
                mapView.zoomToBoundingBox(new BoundingBoxE6(north, east, south, west));
                mapView.getController().animateTo(new GeoPoint((north + south) / 2.0, (east + west) / 2.0));
            }
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Adds one centered icon at point to the place-marker overlay, re-adding the overlay if it was
     * removed. Items accumulate until clearMapObjects removes them.
     */
    public void addPlaceMarker(GeoPoint2 point, int resId) {
        try {
            if (!mapView.getOverlayManager().contains(placeMarkerOverlay)) {
                mapView.getOverlayManager().add(placeMarkerOverlay);
            }
            OverlayItem placeMarkerItem = new OverlayItem("", "", new GeoPoint(point.latitude, point.longitude));
            placeMarkerItem.setMarker(getResources().getDrawable(resId));
            placeMarkerItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            placeMarkerOverlay.addItem(placeMarkerItem);
            mapView.postInvalidate();
        } catch (Resources.NotFoundException e) {
            Logger.logError(getString(StringResources.error_map__add_object), e);
        }
    }

    public void centerMapOn(GeoPoint2 point) {
        mapView.getController().setCenter(new GeoPoint(point.latitude, point.longitude));
    }

    /**
     * Central screen switch. The keyboard is hidden first. While AppSettings is not ready, the
     * fragment is only kept in pendingFragment for onResume, and a second such call replaces it.
     * Otherwise the fragment becomes currentFragment and the title change is reported to
     * MetricsTracker. The container content is then replaced, and toolbar, pin and drawer flags
     * are set from the fragment.
     */
    void showFragment(BaseFragment screen) {
        hideKeyboard();
        if (!AppSettings.isReady()) {
            pendingFragment = screen;
            return;
        }
        BaseFragment prevFragment = currentFragment;
        String targetFragment = "";
        // The previous title is read before currentFragment changes, so the metric records both
        // the previous and the next screen.
        String prevFragmentName = prevFragment == null ? "" : prevFragment.getTitle();
        currentFragment = screen;
        if (screen != null) {
            targetFragment = screen.getTitle();
        }
        if (currentFragment != null) {
            MetricsTracker.getInstance().trackScreenChange(prevFragmentName, targetFragment);
        }
        // replace removes whatever fragment the container holds. commit is asynchronous, so the
        // new view appears after this method returns.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.container, screen).commit();
        applyFragmentChrome(screen);
    }

    /**
     * Sets the pin, title text, toolbar and drawer flags from a TitledScreen. Any other fragment
     * gets the toolbar shown and both flags cleared. Called from showFragment and attachFragment.
     */
    void applyFragmentChrome(Fragment screen) {
        if (screen instanceof TitledScreen) {
            // The title text is hidden first and shown again below only when the screen's title is
            // visible.
            pinText.setVisibility(View.GONE);
            TitledScreen titledScreen = (TitledScreen) screen;
            mapMode = titledScreen.getMapMode();
            pinView.setVisibility(titledScreen.isTitleVisible() ? View.VISIBLE : View.GONE);
            pinText.setVisibility(titledScreen.isTitleVisible() ? View.VISIBLE : View.GONE);
            hideToolbarFlag = titledScreen.hidesToolbar();
            if (toolbarView != null) {
                toolbarView.setVisibility(hideToolbarFlag ? View.GONE : View.VISIBLE);
            }
            hideDrawerFlag = titledScreen.hidesDrawer();
        } else {
            hideToolbarFlag = false;
            hideDrawerFlag = false;
            if (toolbarView != null) {
                toolbarView.setVisibility(View.VISIBLE);
            }
        }
    }

    void toggleKeyboard() {
        try {
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Works only when AppSettings is ready. It starts a new thread that stops ScreenManager
     * location updates and then resumes location through the service bridge. Errors are logged and
     * reported with postToast.
     */
    void refreshOrdersAsync() {
        if (AppSettings.isReady()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ScreenManager.getInstance().stopLocationUpdates();
                        MaximaServiceBridge.getInstance().resumeLocation();
                    } catch (Exception e) {
                        Logger.logError(String.format(getString(StringResources.error), e.getMessage()), e);
                        postToast(String.format(getString(StringResources.error), e.getMessage()));
                    }
                }
            }).start();
        }
    }

    void showAddressConfirmationScreen() {
        try {
            showFragment(AddressConfirmationFragment.newInstance());
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.showError(this, t);
        }
    }

    void showAddressFromSearchScreen() {
        try {
            showFragment(AddressFromSearchFragment.newInstance());
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.showError(this, t);
        }
    }

    /**
     * Logger.ErrorListener callback, also registered with NetworkClient in onCreate. It shows the
     * message as a toast prefixed with m, and only when logging is enabled.
     */
    @Override
    public void onError(String message) {
        if (AppSettings.isLogEnabled()) {
            showToast("m " + message);
        }
    }

    /**
     * Removes all place markers and object markers. Each marker's info window is closed first so
     * no window stays on screen. The id maps are emptied so showObjectMarker starts fresh;
     * markerVisibility is kept.
     */
    public void clearMapObjects() {
        try {
            placeMarkerOverlay.removeAllItems();
            Object[] objects = objectOverlay.getItems().toArray();
            if (objects != null && objects.length > 0) {
                for (Object o : objects) {
                    ((OverlayWithIW) o).closeInfoWindow();
                }
            }
            objectOverlay.getItems().clear();
            markerOverlays.clear();
            objectAddedIds.clear();
        } catch (Exception e) {
            Logger.logError(getString(StringResources.error_map__clear_objects), e);
        }
    }

    void showAddressSearch3Screen() {
        try {
            showFragment(AddressSearchFragment3.newInstance());
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.showError(this, t);
        }
    }

    /**
     * Hides the soft keyboard for the focused view. With no focused view there is no window token,
     * and nothing is done.
     */
    void hideKeyboard() {
        try {
            if (inputMethodManager != null && getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    void showAddressListScreen() {
        try {
            showFragment(AddressListFragment.newInstance());
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.showError(this, t);
        }
    }

    @Override
    public void detachFragment(Fragment f) {
    }

    /**
     * Reapplies the chrome flags for a fragment reported as attached.
     */
    @Override
    public void attachFragment(Fragment f) {
        applyFragmentChrome(f);
    }

    public void invalidateMapView() {
        View view = mapView;
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Returns the touch flag set by the container touch listener; onLocationChanged uses it in its
     * recenter check.
     */
    public boolean isFollowingLocation() {
        return userTouchingMap;
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call. NEW_TASK lets the
     * dial screen start as its own task.
     */
    public void dialPhone(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    @Override
    protected void shutdown() {
        AppSettings.appActive = false;
        super.shutdown();
    }

    /**
     * Each event first goes to every BaseFragment the fragment manager holds, or to
     * currentFragment when it holds none; the event type then selects an action here. Each branch
     * casts to the event class its type carries. Type 25, and types 21 and 27 when they return
     * early, skip super.handleMessageObject at the end; all other events reach it.
     */
    @Override
    protected void handleMessageObject(AppEvent messageObject) {
        List fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : (List<Fragment>) fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).handleMessage(messageObject);
                }
            }
        } else {
            BaseFragment fragment = currentFragment;
            if (fragment != null) {
                fragment.handleMessage(messageObject);
            }
        }

        // In driver mode, type 29 carries a point. It refreshes the address source when debug mode
        // is on or no valid default coordinates are configured.
        if (AppSettings.driverMode && messageObject.type == 29 && messageObject.data != null
                && (AppSettings.debugMode || GeoUtils.isInvalid(AppSettings.defaultLat, AppSettings.defaultLon))) {
            maybeRefreshOrder((GeoPoint2) messageObject.data);
        }

        int code = messageObject.type;
        // Type 34 draws or moves one object marker, without image or title.
        if (code == 34) {
            MapCenterEvent centerEvent = (MapCenterEvent) messageObject;
            showObjectMarker(centerEvent.markerId, centerEvent.point, centerEvent.iconRes, null, null);
        } else if (code == 49) {
            PermissionResultEvent event = (PermissionResultEvent) messageObject;
            // Only the result for the stored request code leads to dialing.
            if (event.requestCode == pendingPermissionRequest) {
                int[] grantResults = event.grantResults;
                // Guarded by length, so an empty grant array never dials. Null means all granted.
                if (grantResults == null || grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(pendingCallNumber);
                }
            }
        } else if (code == 71) {
            Object data = messageObject.data;
            // Type 71 toggles the keyboard only for a Boolean true payload.
            if (data != null && data instanceof Boolean && (Boolean) data) {
                toggleKeyboard();
            }
        } else if (code == 81) {
            try {
                applyTileSourceFromPrefs(preferences);
            } catch (Exception e) {
                Logger.showError(this, e);
            }
        } else if (code == 64) {
            TestPaymentEvent pt = (TestPaymentEvent) messageObject;
            // Type 64 passes the payment details to onDialogHook.
            onDialogHook(pt.getTitle(), pt.getAmount(), pt.getCurrency(), pt.getDescription());
        } else if (code == 62) {
            updateMarkersFromVector(((ListEvent) messageObject).getItems());
        } else if (code == 70) {
            saveCmActivated();
        } else if (code == 42) {
            refreshDrawerMenu();
        } else if (code == 80) {
            showRatingDialog((String) messageObject.data);
        } else if (code == 21) {
            // Type 21 clears all markers first. It then draws cars only while an address is picked
            // from the map or, with no order flow, while the active order is Created or Unknown;
            // in other cases the map stays empty.
            clearMapObjects();
            CreateOrderFlow rootPage = (RootPage) ScreenManager.getInstance().findScreen(RootPage.class);
            if (rootPage != null) {
                if (rootPage.getStepCurrent() != AddressMode.AddrFromMap) {
                    return;
                }
            } else {
                ActiveOrderState aoState = (ActiveOrderState) ScreenManager.getInstance().findScreen(ActiveOrderState.class);
                if (aoState == null) {
                    return;
                }
                Order order = aoState.getOrder();
                if (order == null) {
                    return;
                }
                TripState state = order.getState();
                if (state != TripState.Created && state != TripState.Unknown) {
                    return;
                }
            }
            Vector items = ((PickEvent) messageObject).items;
            if (items != null && items.size() > 0) {
                for (CarState car : (Vector<CarState>) items) {
                    // Cars whose status maps to resource 0 are not drawn.
                    int resId = CarState.statusToResource(car.status);
                    if (resId != 0) {
                        addPlaceMarker(car.position, resId);
                    }
                }
            }
            invalidateMapView();
        } else if (code == 67) {
            mapController.setZoom((Integer) messageObject.data);
            invalidateMapView();
        } else if (code == 27) {
            // Type 27 is a location fix. It is ignored while the active order has a first address
            // with text, and the map then keeps its position.
            BasePage page = ScreenManager.getInstance().findScreen(ActiveOrderState.class);
            if (page != null) {
                ActiveOrderState aoState = (ActiveOrderState) page;
                if (aoState.getOrder() != null && aoState.getOrder().getAddresses() != null
                        && aoState.getOrder().getFirstAddress() != null && aoState.getOrder().getFirstAddress().getText() != null) {
                    return;
                }
            }
            GeoPoint2 point = (GeoPoint2) messageObject.data;
            onLocationChanged(point.latitude, point.longitude);
            // Outside debug mode, a driver's fix also refreshes the address source, at most once
            // every 5 seconds.
            if (!AppSettings.debugMode && AppSettings.driverMode) {
                maybeRefreshOrder(point);
            }
        } else if (code == 40) {
            // Type 40 shows or hides the touch-blocking waiting overlay with its text, and records
            // that state for the back key.
            WaitingEvent2 waitingEvent = (WaitingEvent2) messageObject;
            if (!waitingEvent.visible) {
                pendingRequestVisible = false;
                waitingIndicator.setVisibility(View.GONE);
                waitingMessage.setText("");
            } else {
                pendingRequestVisible = true;
                waitingIndicator.setVisibility(View.VISIBLE);
                waitingMessage.setText(waitingEvent.text);
            }
        } else if (code == 32) {
            onMapCenterChanged();
        } else if (code == 26) {
            refreshDrawerInfo();
            refreshDrawerMenu();
        } else if (code == 39) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else if (code == 31) {
            // Type 31 sets the pin text; a null or blank text leaves it as it was.
            String text = (String) messageObject.data;
            if (pinText != null && !StringUtils.isBlank(text)) {
                pinText.setVisibility(View.VISIBLE);
                pinText.setText(text);
            }
        } else if (code == 25) {
            // Type 25 switches screens and returns before super.handleMessageObject.
            dispatchActionCode(((ActionEvent) messageObject).getActionCode());
            return;
        } else if (code == 38) {
            // Type 38 centers on the point when one is given, then scrolls the map by offset
            // pixels on the y axis; an offset of 0 skips the scroll.
            CenterOnEvent event = (CenterOnEvent) messageObject;
            GeoPoint2 point = event.point;
            if (point != null) {
                centerMapOn(point);
            }
            int scrollY = event.offset;
            if (scrollY != 0) {
                mapView.scrollBy(0, scrollY);
            }
            mapMode = event.offset;
        } else if (code == 15) {
            // Type 15 forgets the last fix and re-enables recentering on the next one, then
            // restarts location in the background.
            autoCenterEnabled = false;
            lastLocation = null;
            refreshOrdersAsync();
        } else if (code == 53) {
            DialogEvent event = (DialogEvent) messageObject;
            // A non-zero positiveTextResId takes precedence over positiveText.
            showExtraMessageDialog(event.message, event.iconRes, event.secondaryText, event.secondaryCallback,
                    event.positiveTextResId != 0 ? getString(event.positiveTextResId) : event.positiveText, event.positiveCallback);
        } else if (code == 54) {
            ScreenEvent screenEvent = (ScreenEvent) messageObject;
            // Type 54 adds the screen's items to an existing SelectedItemsPage, or replaces the
            // current page with a new one that holds them.
            SelectedItemsPage selectionPage = (SelectedItemsPage) ScreenManager.getInstance().findScreen(SelectedItemsPage.class);
            if (selectionPage != null) {
                selectionPage.addItems(screenEvent.getScreen());
            } else {
                ScreenManager.getInstance().replaceScreen(new SelectedItemsPage(ScreenManager.getInstance(),
                        ScreenManager.getInstance().getCurrentScreen(), screenEvent.getScreen()), false);
            }
        } else if (code == 48) {
            PermissionEvent event = (PermissionEvent) messageObject;
            requestPermissionsWithRationale(event.requestCode, event.permissions, event.rationale, event.pendingPermissions);
        } else if (code == 47) {
            // Type 47 offers registration. Register opens screen 2, the same screen as the
            // drawer's Register button.
            new AlertDialog.Builder(this).setCancelable(true)
                    .setMessage(StringResources.question_need_autorization)
                    .setPositiveButton(StringResources.command_register, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ScreenManager.getInstance().openScreen(2);
                        }
                    })
                    .setNegativeButton(StringResources.common_text_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else if (code == 19) {
            final CallbackEvent event = (CallbackEvent) messageObject;
            // Type 19 answers a callback request. On failure, a configured callback number is
            // offered for dialing; with none, a warning shows. On success, a plain message shows
            // when calling is not allowed, and a dial offer for the event's phone when it is.
            if (!event.success) {
                if (StringUtils.isBlank(AppSettings.callback)) {
                    showWarning(String.format(getString(StringResources.request_callback_fail), event.message));
                } else {
                    new AlertDialog.Builder(this).setCancelable(true)
                            .setMessage(String.format(getString(StringResources.request_callback_fail_query), event.message))
                            .setPositiveButton(StringResources.common_text_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialPhone(AppSettings.callback);
                                }
                            })
                            .setNegativeButton(StringResources.common_text_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            } else if (!event.canCall) {
                showMessage(event.message);
            } else {
                new AlertDialog.Builder(this).setCancelable(true)
                        .setMessage(event.message)
                        .setPositiveButton(StringResources.common_text_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialPhone(event.phone);
                            }
                        })
                        .setNegativeButton(StringResources.common_text_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        } else if (code == 61) {
            dialPhone((String) messageObject.data);
        } else if (code == 20) {
            // Type 20 answers a driver-call request. A dial offer needs canCall, a
            // callToDriverMode other than 0, an active order and a non-blank driver phone. On
            // failure without all of these, a warning shows. On success without canCall or with
            // mode 0, a plain message shows.
            DriverCallEvent event = (DriverCallEvent) messageObject;
            final ActiveOrderState aoState = (ActiveOrderState) ScreenManager.getInstance().findScreen(ActiveOrderState.class);
            if (!event.success) {
                if (!event.canCall || AppSettings.callToDriverMode == 0 || aoState == null
                        || StringUtils.isBlank(aoState.getOrder().getDriverPhone())) {
                    showWarning(String.format(getString(StringResources.request_driver_call_fail), event.message));
                } else if (!StringUtils.isBlank(aoState.getOrder().getDriverPhone())) {
                    new AlertDialog.Builder(this).setCancelable(true)
                            .setMessage(String.format(getString(StringResources.request_driver_call_fail_query), event.message))
                            .setPositiveButton(StringResources.common_text_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialPhone(aoState.getOrder().getDriverPhone());
                                }
                            })
                            .setNegativeButton(StringResources.common_text_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            } else if (!event.canCall || AppSettings.callToDriverMode == 0) {
                showMessage(event.message);
            } else if (aoState != null && !StringUtils.isBlank(aoState.getOrder().getDriverPhone())) {
                new AlertDialog.Builder(this).setCancelable(true)
                        .setMessage(event.message)
                        .setPositiveButton(StringResources.common_text_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialPhone(aoState.getOrder().getDriverPhone());
                            }
                        })
                        .setNegativeButton(StringResources.common_text_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        }
        super.handleMessageObject(messageObject);
    }

    /**
     * Builds the activity in a fixed order: layout and sharing buttons, settings, map and
     * overlays, touch tracking, version-dependent setup, tile source, map listener, drawer and its
     * buttons, session, waiting overlay, then drawer refresh, start intent and the current page's
     * action code. Settings and session must be loaded before the tile source and the drawer
     * refresh read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(Layout.activity_main_osm_ex);
        // Bonus info stays hidden when bonuses are disabled. bonusesValue is kept either way for
        // refreshDrawerInfo.
        if ((bonusesValue = findViewById(ViewIds.drawerBonusesValue)) != null && !AppSettings.hasBonusesEnabled()) {
            View drawerBonusesInfo = findViewById(ViewIds.drawerBonusesInfo);
            if (drawerBonusesInfo != null) {
                drawerBonusesInfo.setVisibility(View.INVISIBLE);
            }
        }

        findViewById(ViewIds.tweet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareHelper.shareTwitter(MainActivityOsmNew.this, getString(StringResources.social_message_drawer));
                } catch (Exception e) {
                    Logger.reportException(e);
                }
            }
        });
        findViewById(ViewIds.fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareHelper.shareFacebook(MainActivityOsmNew.this, getString(StringResources.social_message_drawer));
                } catch (Exception e) {
                    Logger.reportException(e);
                }
            }
        });
        findViewById(ViewIds.vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareHelper.shareVk(MainActivityOsmNew.this, getString(StringResources.social_message_drawer));
                } catch (Exception e) {
                    Logger.reportException(e);
                }
            }
        });

        // Network client errors are sent to onError of this activity.
        NetworkClient.setLogger(this);
        AppSettings.loadSettings(this);

        containerView = findViewById(ViewIds.container);
        pinText = findViewById(ViewIds.pin_text);
        pinView = findViewById(ViewIds.pin);
        if (pinText != null) {
            pinText.setVisibility(View.GONE);
        }

        mapView = new MapView(this);
        mapView.setMultiTouchControls(true);
        ((ViewGroup) findViewById(ViewIds.map_item)).addView(mapView);
        mapController = mapView.getController();
        // Overlays are drawn in the order they are added: location, then place markers, then
        // object markers.
        myLocationOverlay = new SimpleLocationOverlay(new MarkerIconProvider().getBitmap());
        mapView.getOverlayManager().add(myLocationOverlay);
        placeMarkerOverlay = new ItemizedIconOverlay<OverlayItem>(new ArrayList<OverlayItem>(), null, this);
        mapView.getOverlayManager().add(placeMarkerOverlay);
        objectOverlay = new FolderOverlay(this);
        mapView.getOverlayManager().add(objectOverlay);
        // A saved map center wins over the configured default.
        IGeoPoint mapCenter = AppSettings.loadMapCenter(this);
        if (mapCenter != null) {
            mapController.setCenter(mapCenter);
        } else {
            mapController.setCenter(AppSettings.defaultMapCenter);
        }

        // The listener returns false so the map and fragments still receive the touch; it only
        // records that the user touched and when.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userTouchingMap = true;
                    userInteracted = true;
                    lastTouchTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        // On a version change, or always in debug mode, the current version is stored and the
        // initial parameters are read. A map_mode other than 0 and 1 is saved only if no mode is
        // stored yet.
        if (isNewVersion() || AppSettings.debugMode) {
            String appVersion = preferences.getString(AppSettings.versionKey, "");
            String myVersion = DeviceInfo.getVersionName(this);
            preferences.edit().putString(AppSettings.versionKey, myVersion).commit();
            JSONObject footer = AppSettings.loadInitialParams(this);
            if (footer != null) {
                try {
                    if (footer.has("initial_params")) {
                        JSONObject params = footer.getJSONObject("initial_params");
                        if (params.has("map_mode")) {
                            int mode = MapModeParser.parseMode(params.getString("map_mode"));
                            if (mode != 0 && mode != 1) {
                                putIntIfAbsent(AppSettings.mapModeKey, mode);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.warn(e);
                }
            }
            if (wasStartedBefore()) {
                preferences.edit().putBoolean(AppSettings.firstRunKey, true).commit();
                if (AppSettings.driverMode) {
                    ScreenManager.getInstance().openScreen(12);
                }
            } else if (AppSettings.driverMode && VersionComparator.compare(appVersion, "2.12.17", 3) == Comparison.Less) {
                ScreenManager.getInstance().openScreen(12);
            }
        }

        // Applied after the initial parameters may have stored a map mode, so that mode already
        // takes effect on this start.
        applyTileSourceFromPrefs(preferences);

        // A map still at its minimum zoom is asked for zoom 24.
        if (mapView.getZoomLevel() == mapView.getMinZoomLevel()) {
            mapController.setZoom(24);
        }

        // The listener's first callback reports the new center; the second stops ScreenManager
        // location updates and shows any error with the map event error text.
        mapView.setMapListener(new MapMoveListener() {
            @Override
            public void a() {
                onMapCenterChanged();
            }

            @Override
            public void b() {
                try {
                    ScreenManager.getInstance().stopLocationUpdates();
                } catch (Exception e) {
                    Logger.showErrorWithMessage(MainActivityOsmNew.this,
                            String.format(getString(StringResources.error_on_map_event_processing), e.getMessage()), e);
                }
            }
        });

        drawerLayout = findViewById(ViewIds.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        customMenusLayout = drawerLayout.findViewById(ViewIds.customMenus);
        orgInfosLayout = drawerLayout.findViewById(ViewIds.orgInfos);

        // The toggle only invalidates the options menu on open and close; onPostCreate syncs its
        // state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, StringResources.drawer_open, StringResources.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        View becomeDriverButton = findViewById(ViewIds.btnDrawerBecomeDriver);
        if (becomeDriverButton != null) {
            if (AppSettings.driverMode) {
                setVisible(becomeDriverButton, View.VISIBLE);
                becomeDriverButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBecomeDriverClick();
                    }
                });
            } else {
                setVisible(becomeDriverButton, View.GONE);
            }
        }

        View aboutButton = findViewById(ViewIds.btnDrawerAbout);
        if (aboutButton != null) {
            // The about entry appears only when about_url is set and differs, ignoring case, from
            // sys_about_url.
            if (!StringUtils.isBlank(getString(StringResources.about_url))
                    && !getString(StringResources.about_url).equalsIgnoreCase(getString(StringResources.sys_about_url))) {
                aboutButton.setVisibility(View.VISIBLE);
            } else {
                aboutButton.setVisibility(View.GONE);
            }
            aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAboutClick();
                }
            });
        }

        promoButton = findViewById(ViewIds.btnPromo);
        if (promoButton != null) {
            promoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPromoClick();
                }
            });
        }

        newOrderButton = findViewById(ViewIds.btnDrawerNewOrder);
        newOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNewOrderClick();
            }
        });

        registerButton = findViewById(ViewIds.btnDrawerRegister);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterClick();
            }
        });

        refButton = findViewById(ViewIds.btnRef);
        if (refButton != null) {
            refButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReferralClick();
                }
            });
        }

        serviceDeskButton = findViewById(ViewIds.btnServiceDesk);
        if (serviceDeskButton != null) {
            serviceDeskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onServiceDeskClick();
                }
            });
        }

        bankCardsButton = findViewById(ViewIds.btnMyBankCards);
        if (bankCardsButton != null) {
            bankCardsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBankCardsClick();
                }
            });
        }

        // The session must be loaded before refreshDrawerInfo and refreshDrawerMenu read it below.
        ClientSession.getSession().load(this, preferences);

        ordersText = findViewById(ViewIds.btnDrawerOrdersText);
        ordersText.setText(getString(StringResources.text__my_order));

        ordersButton = findViewById(ViewIds.btnDrawerOrders);
        ordersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrdersClick();
            }
        });

        ordersHistoryButton = findViewById(ViewIds.btnDrawerOrdersHistory);
        if (ordersHistoryButton != null) {
            ordersHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onOrdersHistoryClick();
                    } catch (Exception e) {
                        Logger.showError(MainActivityOsmNew.this, e);
                    }
                }
            });
        }

        findViewById(ViewIds.btnDrawerNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewsClick();
            }
        });

        findViewById(ViewIds.btnDrawerProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileClick();
            }
        });

        makeCallView = findViewById(ViewIds.btnDrawerMakeCall);
        makeCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMakeCallClick();
            }
        });

        orgNameView = findViewById(ViewIds.org_name);
        orgNameView.setVisibility(View.GONE);

        // The test button is wired up only in debug builds.
        View testButton = findViewById(ViewIds.btnTest);
        if (testButton != null && AppSettings.isDebugBuild(this)) {
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTestButtonClick(view);
                }
            });
        }

        makeCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMakeCallClick();
            }
        });

        // Logger reports errors to onError of this activity.
        Logger.listener = this;

        leftDrawerView = findViewById(ViewIds.left_drawer);
        waitingIndicator = findViewById(ViewIds.waitingIndicator);
        waitingMessage = findViewById(ViewIds.waitingMessage);
        waitingIndicator.setVisibility(View.GONE);
        // The waiting overlay consumes every touch, so nothing beneath it responds while it is
        // visible.
        waitingIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        getSupportFragmentManager().beginTransaction().addToBackStack("empty").commit();

        refreshDrawerInfo();
        refreshDrawerMenu();
        checkStartIntent();

        // When ScreenManager already has a current page, its action code is dispatched to show the
        // matching screen; -1 means the page has none.
        BasePage currentScreen = ScreenManager.getInstance().getCurrentScreen();
        if (currentScreen != null) {
            int actionCode = currentScreen.getActionCode();
            if (actionCode != -1) {
                dispatchActionCode(actionCode);
            }
        }
    }

    /**
     * Back is always consumed. An open drawer closes first. A visible waiting overlay asks to
     * exit. Screen 1 opens when ScreenManager's check for it passes. Otherwise
     * ScreenManager.goBack runs, then the fragment's canGoBack, and if neither handles it the exit
     * dialog shows. Other keys go to the base class; any exception is shown and the method returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    return true;
                }
                if (pendingRequestVisible) {
                    showExitDialog();
                    return true;
                }
                if (ScreenManager.getInstance().checkScreen(1)) {
                    ScreenManager.getInstance().openScreen(1);
                    return true;
                }
                if (ScreenManager.getInstance().goBack()) {
                    return true;
                }
                BaseFragment fragment = currentFragment;
                if (fragment != null && fragment.canGoBack()) {
                    return true;
                }
                showExitDialog();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            Logger.showErrorWithMessage(this, "Ошибка события по кнопке: " + keyCode, e);
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so checkStartIntent reads the new intent's extras, not those of
        // the intent that started the activity.
        setIntent(intent);
        checkStartIntent();
    }

    /**
     * Marks the app inactive and releases the service's wake lock before the base pause; failures
     * are only logged as warnings.
     */
    @Override
    protected void onPause() {
        try {
            AppSettings.setActive(false);
            MaximaServiceBridge.getInstance().releaseWakeLock();
        } catch (Exception e) {
            Logger.warn(e);
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBarDrawerToggle toggle = drawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    /**
     * For a request with a blocking dialog, any listed permission still denied shows the dialog
     * again and returns without forwarding the result. Once every listed permission is granted,
     * the dialog is dismissed and removed from the map. The result is then sent to the service as
     * a PermissionResultEvent. Names match ignoring case. Example: with A and B listed and B
     * denied, the dialog reappears; with both granted, it closes and the result is forwarded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Integer key = requestCode;
            if (pendingPermissionDialogs.containsKey(key)) {
                PermissionDialogHolder holder = (PermissionDialogHolder) pendingPermissionDialogs.get(key);
                if (holder != null) {
                    for (String requestedPermission : holder.permissions) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (requestedPermission.equalsIgnoreCase(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                holder.dialog.show();
                                return;
                            }
                        }
                    }
                    holder.dialog.dismiss();
                    pendingPermissionDialogs.remove(key);
                }
            }
            MaximaServiceBridge.getInstance().sendEvent(new PermissionResultEvent(requestCode, permissions, grantResults));
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        checkStartIntent();
    }

    /**
     * Marks the app active and forgets lastLocation, so the first fix after resuming is never
     * dropped as a repeat. It then takes the wake lock and shows any fragment that was deferred
     * while settings were not ready.
     */
    @Override
    protected void onResume() {
        try {
            AppSettings.setActive(true);
            lastLocation = null;
            MaximaServiceBridge.getInstance().acquireWakeLock();
            BaseFragment fragment = pendingFragment;
            if (fragment != null) {
                showFragment(fragment);
                pendingFragment = null;
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Once the service is connected, ScreenManager restores its saved screen.
        ScreenManager.getInstance().restoreScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppSettings.setActive(true);
    }

    /**
     * Entry point for action codes 10 and 18. It shows the same phone registration fragment as
     * action code 5, but also closes the drawer.
     */
    public void openRegistrationScreen() {
        try {
            prepareScreenSwitch();
            showFragment(PhoneRegisterFragment.newInstance());
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            Logger.showError(this, e);
        }
    }

    /**
     * Loads one drawable resource, red_circle_3 by default, as a bitmap or drawable, and gives the
     * display density. onCreate uses its bitmap for the location overlay.
     */
    private class MarkerIconProvider {
        int iconResId;

        public MarkerIconProvider() {
            this(DrawableRes.red_circle_3);
        }

        public MarkerIconProvider(int id) {
            iconResId = id;
        }

        public float getDensity() {
            return MainActivityOsmNew.this.getResources().getDisplayMetrics().density;
        }

        public Bitmap getBitmap() {
            return BitmapFactory.decodeResource(MainActivityOsmNew.this.getResources(), iconResId);
        }

        public Drawable getDrawable() {
            return MainActivityOsmNew.this.getResources().getDrawable(iconResId);
        }
    }

    /**
     * Pairs a blocking rationale dialog with the permissions that must all be granted before
     * onRequestPermissionsResult dismisses it.
     */
    class PermissionDialogHolder {
        AlertDialog dialog;
        String[] permissions;

        public PermissionDialogHolder(AlertDialog dialog, String[] permissions) {
            this.dialog = dialog;
            this.permissions = permissions;
        }
    }

    /**
     * Info window for object markers that have an image or a title, inflated from the
     * driver_info_map_item layout.
     */
    public class DriverInfoWindow extends MarkerInfoWindow {
        public DriverInfoWindow(MapView mapView) {
            super(Layout.driver_info_map_item, mapView);
        }
    }
}
