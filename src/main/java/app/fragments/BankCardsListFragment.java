/*
 * Shows the same card list screen as the linking fragment but keeps all card work in the
 * BankCardsPage presenter instead of launching the SDK. onCreateView shows cash, the enabled
 * linked cards and Google Pay, then calls reloadCards. Message 73 triggers another reload, and
 * message 74 delivers a BankCard[] that is merged into cardItems and a new adapter. The add button
 * and the adapter's add action call presenter.addCard. Confirming the delete dialog calls
 * presenter.linkCard with the card id.
 */
package app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import app.ui.list.BankCardListAdapter;
import app.payment.card.ApiCard;
import app.payment.card.BankCard;
import app.payment.card.CardStatus2;
import app.payment.card.GooglePayCard;
import app.payment.card.SavedCard;
import app.events.AppEvent;
import app.payment.data.CardDetails;
import app.order.BankCardsPage;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.logging.Logger;

/**
 * Registers itself as the adapter's listener, so taps, delete requests and add requests from the
 * rows come back here.
 */
public class BankCardsListFragment extends BaseFragment implements BankCardListAdapter.CardActionListener {
    BankCardsPage presenter;
    ListView cardList;

    /**
     * Rows from the last message 74: cash, enabled API cards, Google Pay if enabled, then the
     * cards whose status is CardStatus2.ACTIVE.
     */
    BankCard[] cardItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layout.fragment__card_store, container, false);
        // If no BankCardsPage screen exists, the fragment dismisses itself but still returns a
        // complete view with the provisional list.
        presenter = (BankCardsPage) ScreenManager.getInstance().findScreen(
                BankCardsPage.class);
        cardList = root.findViewById(ViewIds.listView);
        if (presenter == null) {
            ScreenManager.getInstance().dismissScreen(null);
        } else {
            bindNavigation(root);
            bindClick(root, ViewIds.btnClose, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    runCloseCardStore(BankCardsListFragment.this);
                }
            });
            bindClick(root, ViewIds.btnAddCard, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    runRefreshCards(BankCardsListFragment.this);
                }
            });
        }

        cardList.setAdapter(new BankCardListAdapter(getActivity(), handler, buildItems(), AppSettings.cashEnabled, this));
        cardList.setDivider(null);
        if (presenter == null) return root; // the screen is being dismissed
        ScreenManager.getInstance().showProgressMessage("");
        presenter.reloadCards();
        return root;
    }

    /**
     * These static helpers let the anonymous click listeners reach the private close and refresh
     * methods.
     */
    static void runCloseCardStore(final BankCardsListFragment fragment) {
        fragment.runResetCardStore();
    }

    static void runRefreshCards(final BankCardsListFragment fragment) {
        fragment.refreshPresenter();
    }

    public static BaseFragment create() {
        return new BankCardsListFragment();
    }

    /**
     * All BankCardsPage screens are removed before the dismiss; any failure is shown to the user
     * instead of being thrown.
     */
    private void resetCardStore()
    {
        try {
            ScreenManager.getInstance().removeScreensOfType(BankCardsPage.class);
            ScreenManager.getInstance().dismissScreen(null);
        }catch (Exception e){
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * Example: two enabled linked cards and Google Pay on give len = 4 and the rows [cash, api,
     * api, googlePay]. Google Pay always takes the last slot, len - 1.
     */
    private BankCard[] buildItems()
    {
        Vector<CardDetails> items = new Vector<CardDetails>();

        int len = 1; //for cash option
        if (AppSettings.linkedCards != null) {
            for (int i = 0; i < AppSettings.linkedCards.size(); i++)
                if (((CardDetails) AppSettings.linkedCards.elementAt(i)).isEnabled()) {
                    len++;
                    items.add((CardDetails) AppSettings.linkedCards.elementAt(i));
                }
        }
        if (AppSettings.googlePayEnabled) len++;

        BankCard[] cards = new BankCard[len];
        cards[0] = createCashItem();
        int len2 = 1;

        for (int i = 0; i < items.size(); i++) {
            cards[len2++] = new ApiCard(items.elementAt(i));
        }

        if (AppSettings.googlePayEnabled) cards[len - 1] = new GooglePayCard();
        return cards;
    }

    /**
     * The add button and onAddCard both go through here to presenter.addCard.
     */
    private void refreshPresenter(){
        presenter.addCard();
    }

    private void runResetCardStore() {
        resetCardStore();
    }

    @Override protected void onNavigationClick() {
        resetCardStore();
    }


    public BankCard createCashItem() {
        return new SavedCard("",
                getString(StringResources.bank_cards__cash),
                CardStatus2.ACTIVE);
    }

    @Override
    public String getTitle() {
        return "Мои банковские карты";
    }

    /**
     * Type 73 starts a reload through the presenter. Type 26 redraws the current adapter. Type 74
     * rebuilds the list from a BankCard[] payload and keeps only cards with CardStatus2.ACTIVE.
     * Example: one API card, no Google Pay, and two loaded cards of which one is active gives
     * three rows. super.processMessage runs for every type.
     */
    @Override protected void processMessage(AppEvent msg) {
        switch (msg.type) {
            case 73:{
                presenter.reloadCards();
                break;
            }
            case 26:
                ((BankCardListAdapter)cardList.getAdapter()).notifyDataSetChanged();
                break;
            case 74:
                Vector<BankCard> buildCards = new Vector<BankCard>();
                BankCard[] sdkCards = (BankCard[]) msg.data;
                if (AppSettings.linkedCards != null) {
                    for (int i = 0; i < AppSettings.linkedCards.size(); i++)
                        if (((CardDetails) AppSettings.linkedCards.elementAt(i)).isEnabled()) {
                            buildCards.add(new ApiCard((CardDetails) AppSettings.linkedCards.elementAt(i)));
                        }
                }
                if (AppSettings.googlePayEnabled) buildCards.add(new GooglePayCard());

                BankCard[] newList = new BankCard[sdkCards.length + buildCards.size() + 1];
                int c = 1;
                for (int i = 0; i < buildCards.size(); i++)
                    newList[c++] = buildCards.elementAt(i);
                // The cash row is put at index 0, ahead of the API and Google Pay rows.
                buildCards.insertElementAt(newList[0] = createCashItem(), 0);

                for (int i = 0; i < sdkCards.length; i++) {
                    newList[c++] = sdkCards[i];
                    if (sdkCards[i].getStatus() == CardStatus2.ACTIVE)
                        buildCards.add(sdkCards[i]);
                }
                cardItems = new BankCard[buildCards.size()];
                for (int i = 0; i < cardItems.length; i++)
                    cardItems[i] = buildCards.elementAt(i);
                cardList.setAdapter(new BankCardListAdapter(getActivity(), handler, cardItems, AppSettings.cashEnabled, this));
                break;
        }
        super.processMessage(msg);
    }

    @Override public void onCardClick(BankCard card) {
        presenter.payWithCard(card);
    }

    /**
     * The cash row, with its empty id, gets no dialog. Choosing yes passes the card id to
     * presenter.linkCard and logs any failure; the dialog is dismissed either way.
     */
    @Override
    public void showDeleteCardDialog(final BankCard card) {
        if (card.getCardId().equalsIgnoreCase(""))
            return;

        try {
            androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(
                    getActivity());

            LayoutInflater inf = getActivity().getLayoutInflater();
            View v = inf.inflate(Layout.dialog__extra_message,
                    null, false);
            ((TextView) v.findViewById(ViewIds.message))
                    .setText(StringResources.bank_cards__delete_query);
            ((ImageView) v.findViewById(ViewIds.icon))
                    .setImageResource(DrawableRes.question);
            builder2.setView(v);
            builder2.setCancelable(true)
                    .setPositiveButton(StringResources.common_text_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int id) {
                                    try {
                                        presenter.linkCard(card.getCardId());
                                    } catch (java.lang.Exception e) {
                                        Logger.logException(e);
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(StringResources.common_text_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int id) {
                                    dialog.dismiss();
                                }
                            });
            builder2.create().show();
        } catch (Throwable e) {
            Logger.showError(getActivity(), e);
        }
    }

    @Override
    public void onAddCard() {
        refreshPresenter();
    }
}
