package app.order;

import app.events.ActionEvent;
import app.events.AppEvent;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;

import ru.calbeto.maximaclient.service.MaximaClientService;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

/**
 * A node of the ScreenManager page stack. A page never touches a view: it shows itself by posting
 * ActionEvent(code) through the bridge, and the activity shows the fragment bound to that code.
 * <p>
 * Lifecycle, as ScreenManager drives it: prepare() once before the page is first shown (onInit,
 * onStart, onAttach), resume() when it comes on top (onResume, by default onShow), refresh() after
 * every change (onRefresh, then sendPageRequest, refreshState and notifyStepChanged, whose default
 * posts the action code), destroy() once when it leaves the stack (onStop, onHide). Events reach
 * the page through handleEvent: onEvent, then onMessage, then onAppEvent; a page overrides one of
 * them and calls super. Each hook is spelled the way its pages override it.
 */
public abstract class BasePage {
    protected ScreenManager screenManager;
    /** The page below this one; ScreenManager relinks it. */
    public BasePage previous;
    protected ScreenWeight weight = ScreenWeight.Unknown;

    private boolean prepared = false;
    private boolean destroyed = false;

    public BasePage(ScreenManager screenManager, BasePage previous) {
        this.screenManager = screenManager;
        this.previous = previous;
    }

    // ---- driven by ScreenManager ----

    public final void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        onInit();
        onStart();
        onAttach();
    }

    public final void resume() {
        onResume();
    }

    public final void refresh() {
        onRefresh();
    }

    /** The fragments' "next" on the current page. */
    public void redraw() {
        onNext();
    }

    public final void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        onStop();
        onHide();
    }

    /** Events from the service, handed on by ScreenManager while the page is in the stack. */
    public final void handleEvent(AppEvent event) {
        if (!destroyed) {
            onEvent(event);
        }
    }

    public void onServiceAttached(MaximaClientService service) {
        attachService(service);
    }

    public void handleCommand(int code) {
        onMenuAction(code);
    }

    /** The code the activity shows this page with; -1 = none. */
    public int getActionCode() {
        return getPageId();
    }

    public ScreenWeight getWeight() {
        return getScreenType();
    }

    public int getScreenId() {
        return getPageWeight();
    }

    // ---- hooks ----

    protected void onInit() {
    }

    protected void onStart() {
    }

    public void onAttach() {
    }

    public void onResume() {
        onShow();
    }

    public void onShow() {
    }

    public void onRefresh() {
        sendPageRequest();
    }

    public void sendPageRequest() {
        refreshState();
    }

    public void refreshState() {
        notifyStepChanged();
    }

    /** Posts the page's action code, if it has one. */
    public void notifyStepChanged() {
        int code = getActionCode();
        if (code != -1) {
            MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(code));
        }
    }

    public void onNext() {
    }

    public boolean onBack() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onStop() {
    }

    public void onHide() {
    }

    protected void onEvent(AppEvent event) {
        onMessage(event);
    }

    protected void onMessage(AppEvent event) {
        onAppEvent(event);
    }

    protected void onAppEvent(AppEvent event) {
    }

    public void attachService(MaximaClientService service) {
    }

    protected boolean onMenuAction(int code) {
        return false;
    }

    public int getPageId() {
        return getNotificationCode();
    }

    public int getNotificationCode() {
        return -1;
    }

    public ScreenWeight getScreenType() {
        return weight;
    }

    public int getPageWeight() {
        return getPageType();
    }

    public int getPageType() {
        return getViewType();
    }

    public int getViewType() {
        return 0;
    }
}
