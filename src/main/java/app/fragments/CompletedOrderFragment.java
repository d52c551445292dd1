/*
 * Shows the screen for a finished order: the final price, bonus details, a star rating and, for
 * scores 1 to 4, a list of reasons the rider can pick. onCreateView looks up every view and wires
 * the rating bar, the pay and share buttons and the reason rows. It then fills the reason list and
 * calls bindOrder to show the current order. Rating changes go through applyRatingValue, reason
 * taps through toggleReason and saveReasonComment, and both action buttons end in submitRating.
 * The score and the selected reason ids are stored in the ActiveOrderState returned by
 * getTripService, not in the fragment.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.Vector;

import app.feedback.OrderComment;
import app.feedback.OtherOrderComment;
import app.order.ActiveOrderState;
import app.order2.Order;
import app.order2.Order2;
import app.resources.ColorRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.logging.Logger;
import util.ShareHelper;
import util.StringUtils;

public class CompletedOrderFragment extends BaseFragment {

    public static CompletedOrderFragment newInstance() {

        return new CompletedOrderFragment();
    }

    /**
     * The header image, title and title padding are hidden together while a score of 1 to 4 is
     * chosen, and shown again for 0 or 5.
     */
    View headerImage;
    View titleView;
    View titlePadding;

    /**
     * The reason list block is visible only for scores 1 to 4; the other block is set to GONE on
     * every path shown here.
     */
    View lessScoreContent;
    View maxScoreContent;


    RatingBar ratingBar;
    View finalPriceContainer;
    TextView finalPriceValue;
    /**
     * Kept from onCreateView so that toggleReason can inflate the input dialog's layout later.
     */
    LayoutInflater inflater;
    LinearLayout lessScoreReasons;

    View priceWithBonusesContainer;
    TextView priceWithoutBonuses;
    TextView priceBonuses;
    TextView priceWithoutBonusesCurrency;
    TextView priceBonusesCurrency;
    TextView bonusesForOrderView;

    /**
     * Serves as the cash-order button or as the card-payment button, depending on the order; in
     * both cases its click runs submitRating.
     */
    TextView actionButton;
    View defaultContentView;
    View googlePayView;
    View navigationButton;

    /**
     * Filled on first use by getTripService; it stays null if no such screen is open.
     */
    private ActiveOrderState activeOrderState;

    /**
     * One listener is shared by all reason rows; it reads the row's OrderComment from the tag that
     * populateReasons stored on that row.
     */
    View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleReason(v, (OrderComment) v.getTag());
        }
    };




    /**
     * Inflates one row per OrderComment returned by loadCrew(0), and does nothing if that call
     * returns null. Each row holds two labels, a plain one and a "selected" one, and exactly one
     * of them is visible. Which one depends on whether the comment's id is already selected in the
     * trip service, so selections made earlier show up again when the view is rebuilt. The
     * container argument is not read.
     */
    private void populateReasons( LayoutInflater inflater, ViewGroup container){
        Vector vecScoreComments = getTripService().loadCrew(0);
        if ( vecScoreComments != null ){
            Iterator iter = vecScoreComments.iterator();

            while ( iter.hasNext()){
                OrderComment comment = (OrderComment) iter.next();

                Resources res = getResources();
                // The list is passed as the parent only for layout params; attachToRoot is false
                // because addView below does the attaching.
                View item = inflater.inflate((Layout.list_item__less_score_reason), lessScoreReasons, false);

                TextView viewScoreReason = item
                        .findViewById((ViewIds.text));
                viewScoreReason.setText(comment.formatText(res));

                if(getTripService().isSelected(comment.getCommentId())){
                    viewScoreReason.setVisibility(View.GONE);
                } else{
                    viewScoreReason.setVisibility(View.VISIBLE);
                }

                TextView viewSelectedScoreReason = item
                        .findViewById((ViewIds.textSelected));
                // An "other" comment's selected label reads as the localized "other" text followed
                // by the rider's own text in parentheses, the same format that saveReasonComment
                // writes.
                viewSelectedScoreReason.setText(
                        comment instanceof OtherOrderComment ?
                                String.format("%s (%s)",
                                        getString(StringResources.complited_order__score_comment_other),
                                        ((OtherOrderComment) comment).otherText) :
                                comment.formatText(res)
                );

                if(getTripService().isSelected(comment.getCommentId())){
                    viewSelectedScoreReason.setVisibility(View.VISIBLE);
                } else{
                    viewSelectedScoreReason.setVisibility(View.GONE);
                }

                item.setTag(comment);

                item.setOnClickListener(reasonClickListener);

                lessScoreReasons.addView(item);

            }
        }

    }

    /**
     * Stores the bar's rating, then picks the next step. A cash order (neither card nor Google
     * Pay) goes to the bonuses screen when bonuses are enabled, and otherwise finishes through
     * onRatingSubmitted. A card or Google Pay order starts payment, and the flag tells
     * startPayment which of the two it is. Any exception is reported to the user through the
     * rating error message.
     */
    private void submitRating(){
        try {
            getTripService().setRating(ratingBar.getRating());

            Order order = getTripService().getOrder();

            if ( !order.isPayByCard() && !order.googlePay ){

                if ( AppSettings.bonusesEnabled() ) {
                    ScreenManager.getInstance().showBonuses();
                }else{
                    getTripService().onRatingSubmitted();
                }
            }else{
                getTripService().startPayment(order.googlePay);

            }
        } catch (Exception ex11) {
            Logger.showErrorWithMessage(getActivity(),
                    getString(StringResources.error_trip_rating_on_click_ready),
                    ex11);
        }
    }

    /**
     * An "other" comment opens a text dialog, and its selection changes only when the dialog is
     * confirmed. Any other comment flips its id in the trip service at once. The labels are
     * switched using the state from before the flip: a row that was unselected now shows its
     * selected label.
     */
    private void toggleReason(final View item, final OrderComment comment) {

        if ( comment instanceof OtherOrderComment ){

            AlertDialog.Builder dlgInputBuilder = new AlertDialog.Builder(getActivity());

            View reason =
                     inflater
                             .inflate(Layout.dialog__custom_input, null, false);

            ((TextView)reason.findViewById(ViewIds.prompt))
                    .setText(StringResources.complited_order__score_comment_other__prompt_imput);

            final TextView viewReason =
                    reason.findViewById(ViewIds.reason);
            viewReason.setText(((OtherOrderComment) comment).otherText);

            dlgInputBuilder.setView(reason);

            // The only button is the negative one, labelled "ready", and it saves the text.
            // Cancelling by tapping outside the dialog or pressing back closes it without saving,
            // so the old text and selection stay as they were.
            dlgInputBuilder.setCancelable(true)
                    .setNegativeButton(StringResources.common_text_ready_uppercase,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveReasonComment(item, comment, viewReason.getText().toString());
                                    dialog.dismiss();

                                }
                            });


            AlertDialog dlgInput = dlgInputBuilder.create();
            dlgInput.show();
        }else {
            boolean selected = getTripService().isSelected(comment.getCommentId());

            if (!selected) {
                getTripService().addSelectedId(comment.getCommentId());
            } else {
                getTripService().removeSelectedId(comment.getCommentId());
            }

            item.findViewById((ViewIds.text)).setVisibility(selected ? View.VISIBLE : View.GONE);

            item.findViewById((ViewIds.textSelected)).setVisibility(selected ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Writes the typed text into the comment and then updates the row. Blank text deselects the
     * comment and clears its selected label. Any other text selects it and shows the localized
     * "other" text followed by the typed text in parentheses.
     */
    private void saveReasonComment(View item, OrderComment comment, String newReason) {

        ((OtherOrderComment)comment).otherText = newReason;

        if ( StringUtils.isBlank(newReason) ) {
            item.findViewById((ViewIds.text)).setVisibility(View.VISIBLE);

            item.findViewById((ViewIds.textSelected)).setVisibility(View.GONE);

            ((TextView)item.findViewById((ViewIds.textSelected))).setText("");

            getTripService().removeSelectedId(comment.getCommentId());
        }else{
            item.findViewById((ViewIds.text)).setVisibility(View.GONE);

            item.findViewById((ViewIds.textSelected)).setVisibility(View.VISIBLE);

            ((TextView)item.findViewById((ViewIds.textSelected))).setText(
                   String.format("%s (%s)",
                           getString( StringResources.complited_order__score_comment_other),
                           newReason) );

            getTripService().addSelectedId(comment.getCommentId());
        }

    }

    /**
     * Saves the score on the order and switches the layout. Scores 1 to 4 hide the header and
     * title and show the reason list; 0 and 5 hide the reason list and bring the header and title
     * back.
     */
    private void applyRatingValue(int ratingValue) {
        getTripService().getOrder().getScore();
        getTripService().getOrder().setScore(ratingValue);

        if ( !(ratingValue == 0 ||  ratingValue == 5)){
            setVisibilityOf(headerImage,View.GONE);
            setVisibilityOf(titlePadding,View.GONE);
            setVisibilityOf(titleView,View.GONE);

            setViewVisibility(lessScoreContent,View.VISIBLE);
            setViewVisibility(maxScoreContent,View.GONE);
        } else{
            setViewVisibility(maxScoreContent,View.GONE);
            setViewVisibility(lessScoreContent,View.GONE);


            setVisibilityOf(headerImage,View.VISIBLE);
            setVisibilityOf(titlePadding,View.VISIBLE);
            setVisibilityOf(titleView,View.VISIBLE);
        }
    }

    /**
     * Stores the rating like submitRating does, but on close only a cash order is finished through
     * onRatingSubmitted. No bonuses screen or payment is started here.
     */
    @Override
    protected void onClose() {
        try {
            getTripService().setRating(ratingBar.getRating());

            if ( !getTripService().getOrder().isPayByCard() && !getTripService().getOrder().googlePay ){
                getTripService().onRatingSubmitted();
            }
        } catch (Exception e) {
            Logger.showErrorWithMessage(getActivity(),
                    getString(StringResources.error_trip_rating_on_click_ready),
                    e);
        }
    }

    /**
     * Looks up the active order screen once and caches it. Callers must handle null, as
     * onCreateView and onResume do.
     */
    protected final ActiveOrderState getTripService(){
        if ( this.activeOrderState == null ){
            this.activeOrderState = (ActiveOrderState) ScreenManager.getInstance().findScreen(ActiveOrderState.class);
        }
        return this.activeOrderState;
    }


    /**
     * Fills the price, payment buttons, bonus lines and rating from the current order;
     * onCreateView must have looked up every view first. The total is formatted with '.' and two
     * decimals, so 150 shows as "150.00".
     */
    protected void bindOrder(){
        Order2 order = getTripService().getOrder();

        finalPriceValue.setText("" +StringUtils.formatNumber(order.getTotalCost(), '.', 2));

        // Card and Google Pay orders hide the navigation button with INVISIBLE, which keeps its
        // space in the layout. Google Pay shows its own button view, and a card order relabels the
        // default button.
        if(order.isPayByCard() || order.googlePay) {
            navigationButton.setVisibility(View.INVISIBLE);

            if (order.googlePay){
                setVisibilityOf(googlePayView,View.VISIBLE);
                setVisibilityOf(defaultContentView,View.GONE);
            }else{
                setVisibilityOf(googlePayView,View.GONE);
                setVisibilityOf(defaultContentView,View.VISIBLE);
                actionButton.setText(StringResources.complited_order__pay_by_card);
            }
        }else{
            // The branded theme only recolours the button; without it, the label changes to the
            // bonuses text when bonuses are enabled.
            if ( AppSettings.brandedTheme ){
                actionButton.setBackgroundColor(getResources().getColor(ColorRes.main_background_color));
                actionButton.setTextColor(getResources().getColor(ColorRes.main_foreground_color));

            }else{

                if (AppSettings.bonusesEnabled()) {
                    actionButton.setText(StringResources.complited_order__ready__get_bonuses);
                }
            }

        }

        // The bonus count fills the format string from resources, and the line is hidden when the
        // count is zero or negative.
        if ( order.bonusesForOrder > 0){
            setVisibilityOf(bonusesForOrderView,View.VISIBLE);
            bonusesForOrderView.setText(
                    String.format(
                            getString(StringResources.bonuses_for_order),order.bonusesForOrder)
            );

        }else{
            setVisibilityOf(bonusesForOrderView,View.GONE);
        }

        // The "without bonuses" and "bonuses" pair appears only if the order has a bonus discount
        // and bonuses are enabled; both amounts use the same two-decimal format.
        if ( order.hasDiscountByBonuses() && AppSettings.bonusesEnabled()){
            setViewVisibility(priceWithBonusesContainer ,View.VISIBLE);

            priceWithoutBonuses.setText(StringUtils.formatNumber(order.getDiscountByBonusesFullCost(),'.',2));
            priceBonuses.setText(StringUtils.formatNumber(order.getBonusesDiscount(),'.',2));

            priceWithoutBonusesCurrency.setText(AppSettings.getCurrency(getContext()));
            priceBonusesCurrency.setText(AppSettings.getCurrency(getContext()));
        }else{
            setViewVisibility(priceWithBonusesContainer ,View.GONE);
        }


        // Scores 1 to 4 return here, with the bar showing the score and the reasons list open.
        // Every other score hides both blocks below, and only a score below 1 resets the bar.
        if ( order.getScore() > 0 ){
            ratingBar.setRating(order.getScore());
            ratingBar.setProgress(order.getScore());

            if ( order.getScore() != 5 ){
                setViewVisibility(maxScoreContent,View.GONE);
                setViewVisibility(lessScoreContent,View.VISIBLE);
                return;
            }
        }
        if ( order.getScore() <= 0 ) ratingBar.setRating(0);

        setViewVisibility(maxScoreContent,View.GONE);
        setViewVisibility(lessScoreContent,View.GONE);


    }


    /**
     * Null-tolerant setter, used for views that a layout may not contain.
     */
    void setViewVisibility(View view, int visibility){
        if ( view != null ) view.setVisibility(visibility);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are looked up and listeners wired before populateReasons and bindOrder run, because
     * both read these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mainView = inflater.inflate(
                Layout.fragment__active_order__complited_new_ex, container, false);

        // With no active order screen there is nothing to show, so an empty view is returned
        // before any field is set.
        if ( getTripService() == null ){
            return new View(inflater.getContext());
        }

        bindNavigation(mainView);


        navigationButton = mainView.findViewById(ViewIds.cmdMainNavigation);

        this.inflater = inflater;

        headerImage = mainView.findViewById(ViewIds.imgHeader);
        titleView = mainView.findViewById(
                ViewIds.compliteOrderTitle);
        titlePadding = mainView.findViewById(
                ViewIds.compliteOrderTitlePadding);

        finalPriceContainer = mainView.findViewById(
                        ViewIds.final_price);
        finalPriceValue = mainView.findViewById(
                ViewIds.final_price_value);

        ((TextView)mainView.findViewById(
                ViewIds.final_price_value_currensy)).setText(AppSettings.getCurrency(getContext()));

        lessScoreContent =  mainView.findViewById(
                ViewIds.less_score_content);
        maxScoreContent = mainView.findViewById(
                ViewIds.max_score_content);

        lessScoreReasons = mainView.findViewById(
                ViewIds.less_score_reasons);

        priceWithoutBonuses = mainView.findViewById(ViewIds.final_price_value__without_bonuses);
        priceBonuses = mainView.findViewById(ViewIds.final_price_value__bonuses);

        priceWithoutBonusesCurrency = mainView.findViewById(ViewIds.final_price_value__without_bonuses_currensy);
        priceBonusesCurrency = mainView.findViewById(ViewIds.final_price_value__bonuses_currensy);

        priceWithBonusesContainer = mainView.findViewById(ViewIds.final_price_value_with_bonuses_container);

        bonusesForOrderView = mainView.findViewById(
                ViewIds.bonusesForOrder);

        ratingBar = mainView.findViewById(
                ViewIds.ratingTotal);

        // Only user touches count; changes made by bindOrder pass fromUser as false and leave the
        // order untouched. The float is truncated, so 3.5 becomes 3.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if ( fromUser ){
                    try {
                        applyRatingValue((int) rating);
                    } catch (Exception e) {
                        Logger.showError(getActivity(),e);
                    }
                }
            }
        });



        // The bar is hidden but still takes up its space, and it is still read when a rating is
        // submitted.
        if ( !AppSettings.brandedTheme && !AppSettings.useTripRating){
            ratingBar.setVisibility(View.INVISIBLE);
        }

        googlePayView = mainView.findViewById(ViewIds.buttonGooglePay);
        // The Google Pay button and the share buttons are optional in the layout and are wired
        // only if present; btnMain is required.
        if ( mainView.findViewById(ViewIds.btnMainGPay) != null ){
            mainView.findViewById(ViewIds.btnMainGPay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRating();
                }
            });
        }

        defaultContentView = mainView.findViewById(ViewIds.buttonDefaultContent);
        actionButton = mainView.findViewById(ViewIds.btnMain);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating();
            }
        });

        if (mainView.findViewById(ViewIds.tweet) != null) {
            mainView.findViewById(ViewIds.tweet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareHelper.shareTwitter(getActivity(), getString( StringResources.social_message__on_order_complited));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        if (mainView.findViewById(ViewIds.fb) != null) {
            mainView.findViewById(ViewIds.fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareHelper.shareFacebook(getActivity(), getString( StringResources.social_message__on_order_complited));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        if (mainView.findViewById(ViewIds.vk) != null) {
            mainView.findViewById(ViewIds.vk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareHelper.shareVk(getActivity(), getString(StringResources.social_message__on_order_complited));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
        populateReasons(inflater, container);



        // If binding the order fails, the error is logged and the screen is dismissed, but the
        // view is still returned.
        try {
            bindOrder();
        }catch (Exception ex){
            Logger.logException(ex);
            ScreenManager.getInstance().dismissScreen(null);

        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the order finished each time the screen resumes, as long as the active order
        // screen still exists.
        ActiveOrderState activeOrderState = getTripService();

        if ( activeOrderState != null ) activeOrderState.markFinished();
    }

    @Override
    public String getTitle() {
        return "Текущий заказ: завершён";
    }



}
