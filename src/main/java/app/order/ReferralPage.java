/*
 * Referral screen with three sub-views, Prefs, contact selector and bonus history, each asked for
 * by its own action event in sendPageRequest. Contacts permission is requested through a
 * PermissionEvent and the answer returns as a type 49 message. Inviting sends one inviteFriend
 * request per contact, each with its own id. Type 10 results are matched against pendingIds, each
 * contact is sorted into invitees or doneItems with error texts collected, and after the last
 * reply the errors are shown and an SMS command is sent to the invitees.
 */
package app.order;

import android.Manifest;
import android.content.pm.PackageManager;

import api.response.JsonAnswer;
import app.contacts.Contact;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.PermissionEvent;
import app.events.PermissionResultEvent;
import app.events.RequestResultEvent;
import app.events.SendSmsCommand;
import app.network.IdGenerator;
import app.network.ServerResponse;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import util.StringUtils;

import java.util.List;
import java.util.Vector;

public class ReferralPage extends BasePage {
    /**
     * Current sub-view; back from the contact selector or the bonus history returns to Prefs.
     */
    ReferralScreen screen;

    public String code;
    public String inviteTitle;
    public String inviteText;

    public int bonusCount;
    public int maxCount;

    /**
     * Code of the latest permission request; permission results carrying any other code are passed
     * on to the base class.
     */
    int requestCode = 0;

    /**
     * pendingIds and pendingItems are parallel: the id at index i belongs to the contact at index
     * i, and both entries are removed together when that reply arrives.
     */
    Vector pendingIds;
    Vector pendingItems;
    /**
     * Collects the error texts of failed invites, each followed by a blank line.
     */
    StringBuilder messages;

    private Vector invitees;
    private Vector doneItems;

    /**
     * The default of 50 is replaced by maxCount in the constructor; the value is used in the
     * friends-mode invite text.
     */
    int pageLimit = 50;

    public ReferralPage(ScreenManager screenManager, BasePage parent, String code, int bonusCount, int maxCount) {
        super(screenManager, parent);
        screen = ReferralScreen.Prefs;
        weight = ScreenWeight.Light;

        this.code = code;
        this.bonusCount = bonusCount;
        this.maxCount = maxCount;

        pageLimit = maxCount;
    }

    private void applyPendingItems() {
        for (int i = 0; i < pendingIds.size(); i++) {
            // Every pending contact gets one request, sent under its own id with the contact's
            // phone.
            MaximaServiceBridge.getInstance().inviteFriend((Long) pendingIds.elementAt(i), ((Contact) pendingItems.elementAt(i)).getPhone());
        }
    }

    public void requestContacts() {
        // Without READ_CONTACTS a new request code is stored and the permission is asked for. With
        // it, the page switches to the contact selector and dismisses itself.
        if (androidx.core.content.ContextCompat.checkSelfPermission(screenManager.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestCode = IdGenerator.nextIntId();

            MaximaServiceBridge.getInstance().sendEvent(new PermissionEvent(requestCode,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    screenManager.getContext().getString(StringResources.request_permission_for__read_contacts),
                    new String[] {}));
        } else {
            screen = ReferralScreen.Prefs_ContactSelector;
            screenManager.dismissScreen(this);
        }
    }

    public void setScreen(ReferralScreen screen) {
        this.screen = screen;
        sendPageRequest();
    }

    public void setInviteTexts(String inviteTitle, String inviteText) {
        this.inviteTitle = inviteTitle;
        this.inviteText = inviteText;
    }


    public void startInvite(List contacts) {
        // A blank client name sends an app event and stops; no invites are prepared.
        if (StringUtils.isBlank(ClientSession.getInstance().getName())) {
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(52));
            return;
        }
        prepareInvite(contacts);
    }

    public void prepareInvite(List contacts) {
        // A null or empty list does nothing, so no progress is shown and no state is reset.
        if (contacts != null && contacts.size() > 0) {
            screenManager.showProgressMessage("");

            pendingIds = new Vector();
            pendingItems = new Vector();

            messages = new StringBuilder();

            for (int i = 0; i < contacts.size(); i++) {
                // All ids are generated before any request is sent, so every reply can find its
                // contact in the vectors.
                pendingIds.add(IdGenerator.nextLongId());
                pendingItems.add((Contact) contacts.get(i));
            }

            invitees = new Vector();
            doneItems = new Vector();

            applyPendingItems();
        }
    }

    private void sendMessage(String text) {
        MaximaServiceBridge.getInstance().sendEvent(new AppEvent(
                51, text));
    }

    private void finishInvite() {
        // Collected errors are shown first. The SMS command is sent only when at least one invite
        // succeeded, using the formatted friend text with pageLimit and code in friends mode and
        // inviteTitle otherwise.
        if (!StringUtils.isBlank(messages.toString())) {
            screenManager.showMessage(messages.toString());
        }

        String message;

        if (invitees.size() > 0) {
            if (AppSettings.referralFriendsMode) {
                message = String.format(screenManager.getContext().getString(StringResources.references_prompt_friend_text), pageLimit + "", code);
            } else {
                message = inviteTitle;
            }
            MaximaServiceBridge.getInstance().sendEvent(new SendSmsCommand(invitees, message));
        }
    }

    public void shareCode() {
        sendMessage(code);
    }

    public void showBonusHistory() {
        screen = ReferralScreen.Prefs_BonusesHistory;
        sendPageRequest();
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    protected void onMessage(AppEvent message) {

        switch (message.type) {
            case 49: {
                PermissionResultEvent result = (PermissionResultEvent) message;
                if (result.requestCode == requestCode) {
                    // Permission counts as granted only if grantResults is non-null, non-empty and
                    // every entry is granted; for example, [GRANTED, DENIED] shows the rejected
                    // toast. On a grant requestContacts runs again, now finds the permission and
                    // opens the selector.
                    boolean granted = result.grantResults != null;
                    if (granted) {
                        for (int i = 0; i < result.grantResults.length; i++) {
                            if (result.grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                continue;
                            granted = false;
                            break;
                        }
                    }

                    if (granted && result.grantResults.length > 0) {
                        requestContacts();
                    } else {
                        screenManager.showToastRes(StringResources.request_permission_for__read_contacts__rejected);
                    }
                    // A matched permission result returns here and is not passed to the base
                    // class.
                    return;
                }

                break;
            }
            case 10: {
                RequestResultEvent result = (RequestResultEvent) message;
                // The id is boxed to Long so that contains and indexOf compare it by equals with
                // the Long elements stored in pendingIds.
                Long id = result.requestId;

                if (pendingIds != null && pendingIds.contains(id)) {
                    int index = pendingIds.indexOf(id);
                    Contact contact = (Contact) pendingItems.elementAt(index);
                    // A transport failure and an error answer are both counted as done with their
                    // message collected; only an accepted answer adds the contact to invitees.
                    if (result.failed) {
                        messages.append(result.message).append("\n\n");
                        doneItems.add(contact);
                    } else {
                        ServerResponse response = JsonAnswer.of(result.data);
                        if (response.isError()) {
                            messages.append(response.getMessage()).append("\n\n");
                            doneItems.add(contact);
                        } else {
                            invitees.add(contact);
                        }
                    }

                    pendingIds.removeElementAt(index);
                    pendingItems.removeElementAt(index);

                    // After the last pending reply is handled, the progress is reset and the
                    // invite is finished.
                    if (pendingItems.size() == 0) {
                        screenManager.resetProgress();
                        finishInvite();
                    }
                }
                break;
            }
        }
        // Type 10 results and unmatched permission results still reach the base class.
        super.onMessage(message);
    }

    @Override
    public void onShow() {
        sendPageRequest();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void sendPageRequest() {
        switch (screen) {
            case Prefs:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(29));
                break;
            case Prefs_ContactSelector:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(30));
                break;
            case Prefs_BonusesHistory:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(53));
                break;
        }
    }

    @Override
    public boolean onBack() {
        if (screen == ReferralScreen.Prefs_ContactSelector || screen == ReferralScreen.Prefs_BonusesHistory) {
            screen = ReferralScreen.Prefs;
            sendPageRequest();
            return true;
        }

        return super.onBack();
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void dropItem(long id) {
        // Passes the given id straight to requestBonusHistory.
        MaximaServiceBridge.getInstance().requestBonusHistory(id);
    }
}
