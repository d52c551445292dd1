/*
 * Keeps the app's page stack: BasePage objects chained through previous, with currentScreen on
 * top, which it pushes, pops and reorders for navigation calls, back presses and service events.
 * init creates the one shared instance that getInstance returns. Stack changes are reported
 * through onScreenChanged, which posts a screen event and may cancel pending service tasks, and
 * activateScreen drops Light pages below the top before preparing, resuming and refreshing it.
 * Server requests carry a fresh id kept in a field; after attachService adds the listener,
 * handleMessage matches replies by id and every event is also handed down the stack.
 */
package app.screens;

import android.content.Context;

import app.order.ActiveOrderState;
import app.order.AddressMode;
import app.order.BankCardsPage;
import app.order.BasePage;
import app.order.EditTextPage;
import app.order.EmptyPage;
import app.order.InputPage;
import app.order.ItemsPage;
import app.order.NewMessageScreen;
import app.order.PhoneActivationScreen;
import app.order.ProfileNavigator;
import app.order.PromoCodePage;
import app.order.ReferralPage;
import app.order.RootPage;
import app.order.SelectedItemsPage;

import api.response.ContactInfoResponse;
import api.response.InviteInfo;
import api.response.OrderHistory;

import app.connections.OrderStorage;
import app.fragments.TripState;
import app.network.IdGenerator;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.OrderNotifications;
import app.resources.StringResources;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import app.ui.list.Address;

import app.events.AppEvent;
import app.events.EventBus;
import app.events.EventListener;
import app.events.LocationRequest;
import app.events.RequestResultEvent;
import app.events.WaitingEvent2;

import app.news.NewsItem;

import app.geo.GeoPoint2;

import ru.calbeto.maximaclient.service.MaximaClientService;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import util.StringUtils;

import java.util.Vector;

public class ScreenManager {
	/**
	 * Top of the stack; each page reaches the one below through previous, and null means an empty
	 * stack.
	 */
	BasePage currentScreen;

    private final Context context;
    /**
     * Set while an indicator from showProgressMessage is up; resetProgress clears it.
     */
    boolean progressShown = false;
    /**
     * Id of the latest orders-history request. handleMessage matches replies against it, so once a
     * newer id is stored an older reply is ignored; the next three fields do the same for
     * referral, email and name requests.
     */
    long ordersRequestTime = 0;
    long referencesRequestTime = 0;
    long nameRequestTime = 0;
	long contactRequestTime = 0;
    /**
     * Added to the service by attachService; handleMessage runs before deliverToScreens, so pages
     * see an event after the manager has acted on it.
     */
    EventListener callback;

    /**
     * codes holds Integer objects; the int is boxed, so contains compares by value.
     */
    private boolean isAllowed(int screenId) {
        return AllowedCodes.codes.contains(screenId);
    }


    private final void initScreens(){
        currentScreen = new RootPage(this, null);
        Vector orders = OrderStorage.getInstance().getOrders(true);
        if(orders != null){
			// Walks backwards so removeElementAt never shifts an unchecked order into a visited
			// slot. A finished order is kept only if paid by card and still Running.
			for(int i = orders.size() - 1; i >= 0; i--){
                Order order = (Order)orders.elementAt(i);
                if(order.isFinished()){
					if(!order.isPayByCard() || order.getState() != TripState.Running){
                        orders.removeElementAt(i);
                    }
                }
            }
        }
        // With no order left, registration opens when it is required and the session is
        // unregistered; otherwise the main page.
        if(orders == null || orders.size() == 0){
			currentScreen = AppSettings.registrationRequired && !ClientSession.getInstance().isRegistered() ? new PhoneActivationScreen(this, null)
                    : new RootPage(this, null);
            return;
        }
		// Otherwise an order page opens: for the first kept order when registration is required,
		// for the last one if not.
		currentScreen = AppSettings.registrationRequired ? new ActiveOrderState(this, null, (Order2)orders.elementAt(0))
                : new ActiveOrderState(this, null, (Order2)orders.lastElement());

    }

    /**
     * Hides the waiting indicator too; replaceScreen calls onScreenChanged directly to make that
     * optional.
     */
    private void notifyScreenChanged(BasePage oldScreen, BasePage newScreen) {
		onScreenChanged(oldScreen, newScreen, true);
    }
	private void onScreenChanged(BasePage oldScreen, BasePage newScreen, boolean hideProgress){
		if(hideProgress){
			progressShown = false;
			MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));

		}
		MaximaServiceBridge.getInstance().sendEvent(new AppEvent(42));
		// Service tasks are cancelled only when RootPage is the old or new top, unless the new top
		// is a SelectedItemsPage or either side a NewMessageScreen; PhoneActivationScreen to
		// RootPage always cancels.
		if((oldScreen instanceof RootPage) || (newScreen instanceof RootPage)){
			if(((!(newScreen instanceof SelectedItemsPage) && !(oldScreen instanceof NewMessageScreen) && !(newScreen instanceof NewMessageScreen)) || ((oldScreen instanceof PhoneActivationScreen) && (newScreen instanceof RootPage)))){
				MaximaServiceBridge.getInstance().cancelPendingTasks();
			}
		}
	}
	/**
	 * Precondition: a page of screenType is in the stack, because screen is dereferenced without a
	 * null check. Callers check with hasInstanceOf first. The found page is unlinked from its
	 * place and becomes the top, with the pages that were above it now below it.
	 */
	private void removeScreenOfType(Class screenType){
		removeLightScreens();
		BasePage oldScreen = currentScreen;
		BasePage screen = findScreen(screenType);
		// A found page already on top needs no relinking. Otherwise the page above it is pointed
		// past it, then it goes on top: for A, B, C with C found, the chain becomes C, A, B, then
		// what lay below C.
		if(currentScreen != screen){
			while(oldScreen != null){
				if(oldScreen.previous == screen){
					oldScreen.previous = screen.previous;
					break;
				}
				oldScreen = oldScreen.previous;
			}
			screen.previous = currentScreen;
		}
		oldScreen = currentScreen;
		currentScreen = screen;
		notifyScreenChanged(oldScreen, currentScreen);
	}
	private final void activateScreen(BasePage screen){
		removeLightScreens();
		screen.prepare();
        screen.resume();
		refreshScreen();
	}
	private final void removeLightScreens(){
		// Unlinks and destroys every Light page below the top; after an unlink the walk stays on
		// the same page, so A, B(Light), C(Light), D becomes A, D. The top itself stays even when
		// Light.
		BasePage screen = currentScreen;
		if(currentScreen != null){
			do{
				if(screen.previous == null)
					return;

				if(screen.previous.getWeight() == ScreenWeight.Light){
					BasePage scr = screen.previous;
					screen.previous = scr.previous;
					scr.destroy();
				}else
					screen = screen.previous;
			}while(screen != null);
		}
		screen = null;
		while(true){
			if(screen == null)
				return;
			if(screen.getWeight() == ScreenWeight.Light){
				currentScreen.previous = screen.previous;
				screen.destroy();
			}
			screen = currentScreen.previous;
			if(screen == null)
				break;

		}
	}

	private boolean hasScreen(){
		return currentScreen != null;
	}
    public static void init(Context context){
        // Only the first call creates the instance; later contexts are ignored, and getInstance
        // returns null until then.
        synchronized (lock){
            if(instance == null)
                instance = new ScreenManager(context);
        }
    }
    public static ScreenManager getInstance(){
        return instance;
    }

    public ScreenManager(Context context){
        this.context = context;
        callback = new EventListener() {
            @Override
            public void onEvent(AppEvent e) {
                handleMessage(e);
                deliverToScreens(e);
            }
        };
        initScreens();
    }
    private void handleMessage(AppEvent e){
		switch(e.type){
		case 10:
			// Type 10 carries a RequestResultEvent. Id 0 is skipped because all four id fields
			// start at 0 and would otherwise match replies to requests never sent.
			RequestResultEvent event = (RequestResultEvent)e;
			long idRequested = event.requestId;
			if(idRequested == 0)
				return;
			// Ids are tried in turn: referral, email, name, then orders; an id matching none is
			// ignored. Each branch turns the indicator off first and toasts a failure or error
			// message.
			if(idRequested == referencesRequestTime){
				InviteInfo info;
				resetProgress();
				if(event.failed){
					showToast(event.message);
					return;
				}
				info = InviteInfo.fromObject(event.data);
				if(info.hasError()){
					showToast(info.getErrorMessage());
					return;
				}else {
					// Opens above the current top; the invite texts are set only when registration
					// is not required.
					ReferralPage page = new ReferralPage(this, currentScreen, info.promoCode, info.invitingCount, info.invitedCount);
					if (!AppSettings.registrationRequired)
						page.setInviteTexts(info.smsText, info.shareText);
					getInstance().replaceScreen(page, false);
				}
				break;
			}else if(idRequested == nameRequestTime){
				resetProgress();
				if(event.failed){
					showToast(event.message);
					return;
				}
				ContactInfoResponse resp = ContactInfoResponse.from(event.data);
				if(!resp.hasError()){
					ClientSession.getInstance().setEmail(resp.email, Boolean.TRUE);
					EventBus.post(new AppEvent(26));
				}else{
					showToast(resp.getErrorMessage());
					return;
				}
				break;
			}else if(idRequested == contactRequestTime){
				resetProgress();
				if(event.failed){
					showToast(event.message);
					return;
				}
				ContactInfoResponse resp = ContactInfoResponse.from(event.data);
				if(!resp.hasError()){
					ClientSession.getInstance().setName(resp.name);
					ClientSession.getInstance().setSurname(resp.surname);
					ClientSession.getInstance().saveToDefaultPreferences();
					EventBus.post(new AppEvent(26));
				}else{
					showToast(resp.getErrorMessage());
					return;
				}
				break;
			}else if(idRequested != ordersRequestTime){
				return;
			}

			resetProgress();
			if(event.failed){
				showToast(event.message);
				return;
			}else{
				OrderHistory hist = OrderHistory.fromObject(event.data);
				if(hist.hasError()){
					showToast(hist.getErrorMessage());
					return;
				}
				ItemsPage page = new ItemsPage(this, currentScreen, hist.orders);
				getInstance().replaceScreen(page, false);
			}
			break;
		case 14:
			// Type 14 carries a Vector whose first element is the changed order. An existing order
			// page takes it only when isSameOrderChanged agrees; with none, an unfinished order
			// gets a new page pushed.
			BasePage theScreen = findScreen(ActiveOrderState.class);
			Order2 o = (Order2)((Vector)e.data).elementAt(0);
			if(theScreen != null){
				if(OrderNotifications.isSameOrderChanged(((ActiveOrderState)theScreen).getOrder(), o)){
					((ActiveOrderState)theScreen).replaceOrder(o);
				}
			}else{
				if(o.isFinished() == false){
					pushScreen(new ActiveOrderState(this, getCurrentScreen(), o));
				}
			}

		}

    }
	/**
	 * Same walk as findScreenOf but from any start, answering only whether a match exists; a null
	 * start gives false.
	 */
	final boolean hasInstanceOf(BasePage basePg, Class clss){
		BasePage page = basePg;
		while(page != null){
			if(clss.isInstance(page))
				return true;
			page = page.previous;
		}
		return false;
	}
	/**
	 * Hands an event to every page in the stack, top first. The stack is copied first, since a
	 * page may change it; a page destroyed meanwhile ignores the event.
	 */
	private void deliverToScreens(AppEvent e){
		Vector pages = new Vector();
		for(BasePage page = currentScreen; page != null; page = page.previous)
			pages.add(page);
		for(int i = 0; i < pages.size(); i++)
			((BasePage)pages.elementAt(i)).handleEvent(e);
	}
	public void setMapCenter(double lat, double lon){
		MaximaServiceBridge.getInstance().sendEvent(new LocationRequest(2, new GeoPoint2(lat, lon)));
	}
	public void stopLocationUpdates(){
		MaximaServiceBridge.getInstance().sendEvent(new LocationRequest(1));
	}

	static volatile ScreenManager instance;
    static volatile Object lock = new Object();

    /**
     * The top may consume the back press itself. Otherwise the top is destroyed and the page below
     * is resumed as top, or a lone ItemsPage is swapped for a fresh RootPage via removeScreen.
     * false means none applied.
     */
    public boolean goBack() {
		if(currentScreen == null)
            return false;
		if(currentScreen.onBack()){
			refreshScreen();
			return true;
		}else if(currentScreen.previous != null){
			currentScreen.destroy();
			BasePage oldScreen = currentScreen;
			currentScreen = currentScreen.previous;
			currentScreen.resume();
			notifyScreenChanged(oldScreen, currentScreen);
			refreshScreen();
			return true;
		}else if(currentScreen instanceof ItemsPage){
			removeScreen(currentScreen);
			return true;
		}
		return false;
	}

    public void redrawCurrent() {
        currentScreen.redraw();
    }

    public void setMyLocation(double lat, double lon) {
        MaximaServiceBridge.getInstance().sendEvent(new LocationRequest(2, new GeoPoint2(lat, lon)));
    }


    /**
     * Does nothing with an EditTextPage already on top; otherwise older ones below are removed,
     * then a new one is pushed, filled with s when s is not blank.
     */
    public void openBecomeDriver(String s) {
		if(!(currentScreen instanceof EditTextPage)){
			removeScreensOfType(EditTextPage.class);
			BasePage oldScreen = currentScreen;
			currentScreen = new EditTextPage(this, currentScreen);
			if (!StringUtils.isBlank(s))
				((EditTextPage) currentScreen).setText(s);
			notifyScreenChanged(oldScreen, currentScreen);
			activateScreen(currentScreen);
		}

    }
    public void refreshScreen() {
        dismissScreen(currentScreen);
    }

    /**
     * Refreshes the top only when basePg is it or null; a lower page or an empty stack does
     * nothing.
     */
    public void dismissScreen(BasePage basePg) {
        BasePage mRootController = currentScreen;
        if(mRootController == null || (mRootController != basePg && basePg != null))
            return;
        mRootController.refresh();
    }

    public void sendPacket(NewsItem newsItem) {
        MaximaServiceBridge.getInstance().removeNews(newsItem);
    }

    public void removeScreen(BasePage basePg) {
		// removeScreenFromStack returns true only when basePg was the top, so only then are
		// notification and refresh done; an emptied stack gets a fresh RootPage, prepared and
		// resumed.
		BasePage callerScreen = currentScreen;
		if(removeScreenFromStack(basePg)){
			if(currentScreen == null) {
				currentScreen = new RootPage(this, null);
				currentScreen.prepare();
				currentScreen.resume();
			}
			notifyScreenChanged(callerScreen, currentScreen);
			refreshScreen();
		}
    }

	public final void removeScreensOfType(Class clss){
		BasePage mRootController;
		BasePage prev;
		// With the top of the type, only the top is popped and no deeper page is searched; the new
		// top may be null.
		if(clss.isInstance(currentScreen)){
			prev = currentScreen;
			prev.destroy();
			ScreenManager screenManager = this;
			screenManager.notifyScreenChanged(prev, screenManager.currentScreen = screenManager.currentScreen.previous);
			return;
		}
		// Otherwise each match below the top is unlinked and destroyed, the walk staying put after
		// an unlink so neighbouring matches all go.
		mRootController = currentScreen;
		prev = null;
			if(mRootController != null)
            {
				mRootController = currentScreen;
                do
                {
					if(mRootController.previous == null)
						return;
					if(clss.isInstance(mRootController.previous))
                    {
						prev = mRootController.previous;
						mRootController.previous = prev.previous;
						prev.destroy();
                    }else
					mRootController = mRootController.previous;
                } while(mRootController != null);
            }
		prev = null;
		while(true){
			if(prev == null)
				return;
			if(clss.isInstance(prev)){
				mRootController.previous = prev.previous;
				prev.destroy();
			}
			mRootController = mRootController.previous;
			if(mRootController == null)
				break;
			prev = mRootController.previous;
		}
    }

    public void addScreenIfAbsent(BasePage basePg) {
		BasePage lastScreen = currentScreen;
		if(removeScreenFromStack(basePg)){
			if(currentScreen == null){
				currentScreen = new RootPage(this, null);
				currentScreen.prepare();
				currentScreen.resume();
			}
			notifyScreenChanged(lastScreen, currentScreen);
		}

    }

    public void attachService(MaximaClientService maximaClientService) {
        // Every page hears of the service before the listener is added, so events reach pages only
        // once all are attached.
        for( BasePage mRootController = currentScreen; mRootController != null;  mRootController = mRootController.previous)
            mRootController.onServiceAttached(maximaClientService);
        maximaClientService.addListener(callback);
    }

    public void pushScreen(BasePage basePg) {
		// Sets no link itself; callers build basePg with the current top as its second argument.
		// Unlike replaceScreen, the change is reported before activation.
		BasePage lastScreen = currentScreen;
		currentScreen = basePg;
		notifyScreenChanged(lastScreen, currentScreen);
		activateScreen(currentScreen);
    }

    public void resetToMain() {
        // All pages are destroyed and the stack cleared, so controller is null and the
        // registration page is built with nothing below.
        for(BasePage page = currentScreen; page != null; page = page.previous)
            page.destroy();
        currentScreen = null;
        BasePage controller = currentScreen;
        pushScreen(new PhoneActivationScreen(this, controller));
    }
    public void showChatSession(Order2 order) {
        removeScreensOfType(RootPage.class);
        pushScreen(new ActiveOrderState(this, currentScreen, order));
    }

    public void openOrderInfo(OrderIdent ordId) {
        OrderStorage orderStore = OrderStorage.getInstance();
        Order2 chatSession = (Order2)orderStore.getOrder(ordId, true);
        if (chatSession == null)
            return; // a finished or unknown order has no order page to open; the shown pages stay
        removeScreensOfType(ActiveOrderState.class);
        pushScreen(new ActiveOrderState(this, currentScreen, chatSession));
    }



    public final void showAccountScreen() {
        replaceScreen(new BankCardsPage(ScreenManager.getInstance(), getInstance().getCurrentScreen()), true);
    }
    public void openBankCards() {
        showAccountScreen();
    }
    public void openPromo() {
        replaceScreen(new PromoCodePage(this, currentScreen), true);
    }

	public void notifyLoaded(){
		MaximaServiceBridge.getInstance().sendEvent(new AppEvent(39));
	}
    public void openOrdersHistory() {
        // The id is stored before the request goes out so handleMessage can match the reply, which
        // opens ItemsPage; loadReferences does the same for ReferralPage.
        ordersRequestTime = IdGenerator.nextLongId();
        int resId = StringResources.orders_history__loading;
        showProgressRes(resId);
        MaximaServiceBridge.getInstance().requestOrdersHistory(ordersRequestTime);
    }
	public void loadReferences() {
		referencesRequestTime = IdGenerator.nextLongId();
		int resId = StringResources.references__loading_params;
		showProgressRes(resId);
		MaximaServiceBridge.getInstance().requestReferralParams(referencesRequestTime);
	}
	public void openReferral() {
		loadReferences();
	}
	/**
	 * Sends the rating of the finished order and closes it, then opens the referral page, which
	 * shows the bonus balance.
	 */
	public void showBonuses() {
		ActiveOrderState page = (ActiveOrderState)findScreen(ActiveOrderState.class);
		if(page != null)
			page.completeOrder();
		loadReferences();
	}

    public void openServiceDesk() {
        // No service-desk address means nothing opens; an existing message page is removed so it
        // is not left below the new one.
        if(StringUtils.isBlank(AppSettings.serviceDeskUrl))
            return;
		if(findScreen(NewMessageScreen.class) != null)
			removeScreensOfType(NewMessageScreen.class);
        replaceScreen(new NewMessageScreen(this, currentScreen), true);
    }


	/**
	 * Pushes toShow over the top without removing anything. Unlike pushScreen it activates before
	 * reporting, and flag decides whether the indicator is hidden.
	 */
	public final void replaceScreen(BasePage toShow, boolean flag) {
		BasePage oldScreen = currentScreen;
		currentScreen = toShow;
		activateScreen(currentScreen);
		onScreenChanged(oldScreen, toShow, flag);
	}

    public void showRecords(int type, Vector records) {
        if(StringUtils.isBlank(AppSettings.serviceDeskUrl))
            return;
		// An open message page with replies gets the records and is moved to the top; one without
		// replies is dropped and rebuilt with them; with none, a page opens only for a non-empty
		// list.
		NewMessageScreen page = (NewMessageScreen)findScreen(NewMessageScreen.class);
		if(page != null){
			if(page.getReplies() != null){
				page.addReplies(type, records);
				removeScreenOfType(NewMessageScreen.class);
				activateScreen(currentScreen);
			}else{
				removeScreenFromStack(page);
				page = new NewMessageScreen(this, getCurrentScreen(), type, records);
				replaceScreen(page, true);
			}
		}else if(records != null && records.size() > 0){
			page = new NewMessageScreen(this, getCurrentScreen(), type, records);
			replaceScreen(page, true);
		}
    }

	public void showToastRes(int resId) {
		showToast(context.getString(resId));
	}
    public void hideProgress(){
		// Shows the indicator with an empty message rather than sending a hide; resetProgress
		// turns it off.
		showProgressMessage("");
	}
	public void showToast(String msg) {
		MaximaServiceBridge.getInstance().sendEvent(new AppEvent(9, msg));
    }
	 public void showProgressRes(int resId) {
		showProgressMessage(getContext().getString(resId));
	}

    public boolean checkScreen(int currScreenCode) {
        if(isAllowed(currScreenCode))
            return true;
        hasScreen();
		return false;
    }
    public void showProgressMessage(String message) {
		// A shown indicator is closed first, so each call leaves one indicator with the latest
		// message.
		if(progressShown == true)
			MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));
		progressShown = true;
		MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(true, message));
    }
	public void showProgressMessage(int resId) {
		showProgressRes(resId);
	}
	public void showProgress(String message) {
		showProgressMessage(message);
	}
	public void showWaitProgress() {
		showProgressMessage("");
	}

    public void openAbout(String s) {
		if(!(currentScreen instanceof InputPage)){
			removeScreensOfType(InputPage.class);
			BasePage oldScreen = currentScreen;
			currentScreen = StringUtils.isBlank(s) ? new InputPage(this, currentScreen)
					: new InputPage(this, currentScreen, s);
			notifyScreenChanged(oldScreen, currentScreen);
			activateScreen(currentScreen);
		}
    }
    public final void restoreScreen(){
		// An empty stack is rebuilt by openScreen(3), which puts a RootPage on top; otherwise the
		// top is activated again.
		if(!hasScreen())
			openScreen(3);
		else
			activateScreen(currentScreen);
    }

    public void changeName(String s){
        // No request when old and new are both blank or equal ignoring case, e.g. stored Abc and
        // new aBC. A null stored value compares as the text null. The blank indicator stays until
        // the matching reply resets it.
        String emailRegistered = ClientSession.getInstance().getEmail();
        if(StringUtils.isBlank(emailRegistered) && StringUtils.isBlank(s))
            return;
        if(("" + emailRegistered).compareToIgnoreCase(s) == 0)
            return;
        nameRequestTime = IdGenerator.nextLongId();
        hideProgress();
        MaximaServiceBridge.getInstance().changeEmail(nameRequestTime, s);
    }
	public void showAddressForm(Address address, String orderTitle, String city, Vector addresses) {
		// Order lists and main pages are removed before a new RootPage is built on the current
		// top.
		removeScreensOfType(ItemsPage.class);
		removeScreensOfType(RootPage.class);
		RootPage rootPage = new RootPage(this, getCurrentScreen());
		rootPage.setOrderTitle(orderTitle);
		Place place = Place.fromAddress(address);
		rootPage.setPickupAddress(place);
		place.comment = city;
		Vector places = new Vector();
		if(addresses != null){
			for(int i = 0; i < addresses.size(); i++){
				Address apus = (Address)addresses.elementAt(i);
				Place placePus = Place.fromAddress(apus);
				places.add(placePus);
			}
		}
		rootPage.setPickupAddr(places);
		rootPage.setStepState(AddressMode.AddrToList);
		replaceScreen(rootPage, true);
		rootPage.redraw();
	}

	public void changeContact(String name, String surname){
		String contactName = ClientSession.getInstance().getName();
		// A field counts as changed unless old and new are both blank or equal ignoring case:
		// stored Ann and new ann with surname blank both times sends nothing. Both fields are sent
		// when either changed.
		boolean nameChanged = StringUtils.isBlank(contactName) && StringUtils.isBlank(name) ? false : true;
		if(("" + contactName).compareToIgnoreCase(name) == 0)
			nameChanged = false;

		String contactSurname = ClientSession.getInstance().getSurname();
		boolean surnameChanged = StringUtils.isBlank(contactSurname) && StringUtils.isBlank(surname) ? false : true;
		if(("" + contactSurname).compareToIgnoreCase(surname) == 0)
			surnameChanged = false;

		if(!surnameChanged && !nameChanged)
			return;

		contactRequestTime = IdGenerator.nextLongId();
		hideProgress();
		MaximaServiceBridge.getInstance().changeName(contactRequestTime, name, surname);
	}


    public void destroyScreens() {
        BasePage mRootController = currentScreen;
        while(mRootController != null){
            mRootController.destroy();
            mRootController = mRootController.previous;
        }
        initScreens(); // a new start in the same process begins on a fresh stack
    }
	public void showToastById(int resId){
		showToast(context.getString(resId));
	}
	public void showMessage(String msg) {
		MaximaServiceBridge.getInstance().sendEvent(new AppEvent(2, msg));
	}
	public void showMessage(int resId) {
		showMessage(context.getString(resId));
	}
	public void showError(String msg) {
		showMessage(msg);
	}


    public void updateScreen(int screenId, int partId) {
        if(currentScreen.getScreenId() != screenId)
            dismissScreen(currentScreen);
        else
            currentScreen.handleCommand(partId);
    }

    /**
     * Codes 2, 3, 5, 7 and 10 change the stack; 14 is allowed but has no case, so it only
     * reactivates the top. Other codes go to the top page as a command and need a page on top.
     */
    public void openScreen(int screenId) {
        if(isAllowed(screenId)){
			BasePage instance;
			BasePage oldScreen;
			BasePage screen1;
			BasePage oldScreen1;
			boolean hasScreen = true;
			switch(screenId){
				case 10:
					removeScreensOfType(RootPage.class);
					if(hasInstanceOf(currentScreen, ActiveOrderState.class))
						removeScreenOfType(ActiveOrderState.class);
					break;
				case 3:
					instance = currentScreen;
					// Registration anywhere in the stack blocks the main page with a toast; an
					// order page in the stack makes this a no-op.
					if((instance instanceof PhoneActivationScreen) || hasInstanceOf(instance, PhoneActivationScreen.class)){
						showToastRes(StringResources.complite_register_process_first);
						return;
					}
					if((currentScreen instanceof ActiveOrderState) || findScreen(ActiveOrderState.class) != null){
						return;
					}
					hasScreen = hasInstanceOf(currentScreen, ActiveOrderState.class);
					if(hasScreen){
						removeScreenOfType(ActiveOrderState.class);
						hasScreen = false;
					}
					if(!hasScreen){
						oldScreen1 = currentScreen;
						RootPage page = new RootPage(this, oldScreen1);
						currentScreen = page;
						notifyScreenChanged(oldScreen1, page);
					}
					break;
				case 2:
					if(hasInstanceOf(currentScreen, PhoneActivationScreen.class)){
						showToast(context.getString(StringResources.complite_register_process_first));
						return;
					}
					oldScreen = currentScreen;
					screen1 = new PhoneActivationScreen(this, oldScreen);
					currentScreen = screen1;
					notifyScreenChanged(oldScreen, screen1);
					break;
				case 5:
					// No new EmptyPage while one is on top; older ones below are removed before
					// pushing. Case 7 does the same for ProfileNavigator.
					instance = currentScreen;
					if(instance instanceof EmptyPage){
						return;
					}
					removeScreensOfType(EmptyPage.class);
					oldScreen1 = currentScreen;
					instance = new EmptyPage(this, oldScreen1);
					currentScreen = instance;
					notifyScreenChanged(oldScreen1, instance);
					break;
				case 7:
					instance = currentScreen;
					if(instance instanceof ProfileNavigator){
						return;
					}
					removeScreensOfType(ProfileNavigator.class);
					oldScreen = currentScreen;
					instance = new ProfileNavigator(this, oldScreen);
					currentScreen = instance;
					notifyScreenChanged(oldScreen, instance);
					break;
			}
            // Cases that return skip this; the rest end with the top prepared, resumed and
            // refreshed.
            activateScreen(currentScreen);
        }else{
            currentScreen.handleCommand(screenId);
        }
    }

	public Context getContext() {
		return context;
	}
	public BasePage getCurrentScreen(){
		return currentScreen;
	}
    public Vector getServiceRecords() {
        MaximaServiceBridge instance = MaximaServiceBridge.getInstance();
        return instance.getFavorites();
    }
    public final BasePage findScreen(Class clss){
        return findScreenOf(clss, null);
    }

	public final BasePage findScreenOf(Class screenType, Object arg1){
		BasePage screen = currentScreen;
		while(screen != null){
			if(screenType.isInstance(screen))
				return screen;
			screen = screen.previous;
		}
		return null;
	}


	public void resetProgress() {
		progressShown = false;
		MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));
	}

	/**
	 * true only when basePg was the top, which is destroyed and replaced by the page below,
	 * possibly null. A lower match is unlinked and destroyed but false comes back, as the top did
	 * not change.
	 */
	public boolean removeScreenFromStack(BasePage basePg) {
		BasePage mRootController;
		mRootController = currentScreen;
			if(basePg == mRootController)
            {
				currentScreen.destroy();
				currentScreen = currentScreen.previous;
				return true;
            }
			mRootController = currentScreen;
			if(mRootController != null)
            {
				if(mRootController.previous != null)
                {
					do
                    {
						if(mRootController.previous == null)
                        {
                            break;
                        }
						if(basePg == mRootController.previous)
                        {
							BasePage removed = mRootController.previous;
						    mRootController.previous = removed.previous;
                            removed.destroy();
                            break;
                        }
						mRootController = mRootController.previous;
                    } while(true);
					return false;
                }
            }
        return false;
	}

}
