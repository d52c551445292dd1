/*
 * Feeds a swipeable list of bank cards. Every card in the array gets a row, followed by one footer
 * row that either offers adding a card or is a placeholder, depending on addEnabled. createView
 * picks a layout from getItemViewType and attaches a CardViewHolder to card rows, and bindView
 * later hands that holder its card. The current card shows a check mark: the card matching the
 * session's default card id, or the first card when that id is not in the array.
 */
package app.ui.list;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.payment.card.ApiCard;
import app.payment.card.BankCard;
import app.payment.card.GooglePayCard;
import app.resources.Layout;
import app.resources.ViewIds;
import app.taxi.ClientSession;
import app.ui.swipe.SwipeListAdapter;
import app.logging.Logger;

public class BankCardListAdapter extends SwipeListAdapter {

    /**
     * Receives the user's actions from the list: a tap on a card row, a tap on its delete view,
     * and a tap on the footer button when adding is enabled.
     */
    public interface CardActionListener {

        void onCardClick(BankCard card);

        void showDeleteCardDialog(BankCard card);

        void onAddCard();
    }

    Context context;
    LayoutInflater inflater;
    private CardActionListener listener;
    protected Handler handler;

    /**
     * Row i shows items[i] for every i below items.length, and the extra last row is the footer.
     */
    BankCard[] items;

    /**
     * When true the footer is the add row and its button calls onAddCard; when false it is the
     * empty placeholder with no listener.
     */
    boolean addEnabled;

    final int TYPE_HEADER = 0;
    final int TYPE_ITEM = 1;
    final int TYPE_ADD = 2;
    final int TYPE_CASH = 3;
    final int TYPE_CASH_ALT = 3;
    final int TYPE_EMPTY = 4;
    /**
     * Tells the list how many separate recycle pools to keep, so it must stay above the largest
     * TYPE_ value that getItemViewType returns.
     */
    final int TYPE_COUNT = 5;

    public BankCardListAdapter(
            Context context,
            Handler handler,
            BankCard[] items,
            boolean addEnabled,
            CardActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.addEnabled = addEnabled;
        this.handler = handler;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // One row per card plus the footer, so three cards give four rows and an empty array gives
        // one.
        return items.length + 0 + 1;
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no card, so it yields null; other positions map straight to the
        // array index.
        return position == items.length ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position == items.length ? -1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        // Example: with three cards and addEnabled false, position 3 returns TYPE_EMPTY.
        if (position == items.length) return addEnabled ? TYPE_ADD : TYPE_EMPTY;
        BankCard card = items[position];
        // Api and Google Pay cards share the cash layout; any other card uses the standard card
        // row.
        if (card instanceof ApiCard) return TYPE_CASH;
        if (card instanceof GooglePayCard) return TYPE_CASH;
        return TYPE_ITEM;
    }

    @Override
    public int getSwipeLayoutId(int position) {
        return ViewIds.swipeItem;
    }

    @Override
    public void onItemSwiped(int position) {
        // A swipe on the first row is not kept: after 200 ms every row is closed and the list
        // redrawn. Other rows keep the swipe handling of SwipeListAdapter.
        if (position == 0) {
            if (handler != null) handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeAllItems();
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        app.logging.Logger.logException(e);
                    }
                }
            }, 200);
        } else {
            super.onItemSwiped(position);
        }
    }

    @Override
    public void bindView(int position, View view) {
        // Footer rows carry no holder, so only card types are bound, using the holder that
        // createView stored as the view's tag.
        int type = getItemViewType(position);
        if (type != TYPE_ADD && type != TYPE_EMPTY) {
            BankCard card = (BankCard) getItem(position);
            CardViewHolder holder = (CardViewHolder) view.getTag();
            holder.bind(card);
        }
    }

    View footerView;

    @Override
    public View createView(int position, ViewGroup parent) {
        int layoutRes = 0;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ADD:
                layoutRes = Layout.bank_card_add_item_ex;
                break;
            case TYPE_EMPTY:
                layoutRes = Layout.bank_card_add_empty_item_ex;
                break;
            case TYPE_HEADER:
                layoutRes = Layout.bank_card_cash_item_new;
                break;
            // default covers TYPE_ITEM; its place in the middle of the switch does not change
            // which case matches.
            default:
                layoutRes = Layout.bank_card_item_new_ex;
                break;
            case TYPE_CASH:
                layoutRes = Layout.bank_card_cash_item_new;
                break;
        }
        View view = inflater.inflate(layoutRes, parent, false);
        if (type == TYPE_ADD || type == TYPE_EMPTY) {
            footerView = view;
            // TYPE_EMPTY only occurs when adding is disabled, so in practice only the add row gets
            // this listener.
            if (addEnabled) {
                footerView.findViewById(ViewIds.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            BankCardListAdapter.this.listener.onAddCard();
                        } catch (Exception e) {
                            app.logging.Logger.logException(e);
                        }
                    }
                });
            }
        } else {
            // The holder registers its own click listeners, so bindView only has to give it a
            // card.
            view.setTag(new CardViewHolder(view));
        }
        return view;
    }

    /**
     * For a card row, a tap on the delete view calls showDeleteCardDialog, and a tap anywhere else calls
     * onCardClick. Both receive the card last bound.
     */
    private class CardViewHolder implements View.OnClickListener {

        private View deleteView;
        private TextView titleView;
        private ImageView checkIcon;
        private BankCard item;

        CardViewHolder(View view) {
            titleView = view.findViewById(ViewIds.text);
            checkIcon = view.findViewById(ViewIds.icon_check);
            deleteView = view.findViewById(ViewIds.delete);
            view.setOnClickListener(this);
            // When the layout has no delete view, every tap on the row counts as a card click.
            if (deleteView != null) {
                deleteView.setOnClickListener(this);
            }
        }

        private void bind(BankCard card) {
            item = card;
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not the card is current.
            if (isCurrent(card)) {
                if (checkIcon != null) checkIcon.setVisibility(View.VISIBLE);
            } else {
                if (checkIcon != null) checkIcon.setVisibility(View.INVISIBLE);
            }
            titleView.setText(card.getPan());
        }

        @Override
        public void onClick(View view) {
            try {
                if (view == deleteView) {
                    listener.showDeleteCardDialog(item);
                } else {
                    listener.onCardClick(item);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Ids compare without regard to case. Example: default id "b" with cards [a, B]: a fails the
     * first test, the loop finds B, so a is not current. With default "z" and cards [a, B], no
     * card matches, so a is current as the first card.
     */
    boolean isCurrent(BankCard card) {
        String defCardId = ClientSession.getInstance().getDefaultCardId();
        if (card.getCardId().equalsIgnoreCase(defCardId)) {
            return true;
        } else {
            for (BankCard other : this.items) {
                if (other.getCardId().equalsIgnoreCase(defCardId)) return false;
            }
            // Если карты по умолчанию нет в списке, выбранной считается первая.
            if (this.items.length > 0) {
                if (card.getCardId().equalsIgnoreCase(this.items[0].getCardId())) return true;
            }
        }
        return false;
    }
}
