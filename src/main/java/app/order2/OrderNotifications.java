/*
 * Groups static helpers for order trip states and for the status-bar notifications about an order.
 * stateFromCode and codeFromState convert between numeric state codes and TripState, while
 * getStateText, isActive and isStarted classify a state. The show methods build two text lines
 * from string resources and pass them to showNotification. showNotification keys both the
 * notification and its PendingIntent by the order's routeId, so a new message for the same route
 * replaces the previous one.
 */
package app.order2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import app.taxi.TaxiCar;
import app.fragments.TripState;

import ru.calbeto.maximaclient.activities.MainActivityOsmNew;

import util.StringUtils;

import app.logging.Logger;

public abstract class OrderNotifications {

    /**
     * Codes 1 to 7 map to Created through Canceled in that order; any other code gives Unknown.
     */
    public static final TripState stateFromCode(int stateCode) {
        TripState state;
        switch (stateCode) {
            case 1: state = TripState.Created; break;
            case 2: state = TripState.Leave; break;
            case 3: state = TripState.Wait; break;
            case 4: state = TripState.Running; break;
            case 5: state = TripState.Stop; break;
            case 6: state = TripState.Complited; break;
            case 7: state = TripState.Canceled; break;
            default: state = TripState.Unknown; break;
                
        }
        return state;
    }

    /**
     * Inverse of stateFromCode, with Unknown giving 0. A code outside 1 to 7 comes back as 0 after
     * a round trip: 9 becomes Unknown and then 0.
     */
    public static final int codeFromState(TripState state) {
        int stateCode;
        switch (state) {
            case Created: stateCode = 1; break;
            case Leave: stateCode = 2; break;
            case Wait: stateCode = 3; break;
            case Running: stateCode = 4; break;
            case Stop: stateCode = 5; break;
            case Complited: stateCode = 6; break;
            case Canceled: stateCode = 7; break;
            case Unknown: stateCode = 0; break;
            default: stateCode = 0; break;
        }
        return stateCode;
    }

    /**
     * Created has two texts, chosen by isPreliminary. Unknown and any state without a case give an
     * empty string instead of a resource.
     */
    public static String getStateText(Resources resources, TripState state, boolean isPreliminary) {
        int textId;
        switch (state) {
            case Created:
                return resources.getString(isPreliminary ? StringResources.order_detail_info_is_preliminary
                        : StringResources.order_detail_info_orderstate_created);
            case Leave: textId = StringResources.order_detail_info_orderstate_leave; break;
            case Wait: textId = StringResources.order_detail_info_orderstate_wait; break;
            case Running: textId = StringResources.order_detail_info_orderstate_running; break;
            case Stop: textId = StringResources.order_detail_info_orderstate_stop; break;
            case Complited: textId = StringResources.order_detail_info_orderstate_complited; break;
            case Canceled: textId = StringResources.order_detail_info_orderstate_canceled; break;
            default: return "";
        }
        return resources.getString(textId);
    }

    /**
     * An order counts as active in the five in-progress states. It also counts once completed if
     * it is paid by card and not yet finished, so a card order stays active until isFinished
     * reports true.
     */
    public static boolean isActive(Order order) {
        TripState state = order.getState();
        
        return 
            (state == TripState.Created
            || state == TripState.Leave 
            || state == TripState.Wait 
            || state == TripState.Running
            || state == TripState.Stop) ||
            (
                state == TripState.Complited 
                    && order.isPayByCard() 
                    && !order.isFinished()
            ) 
         ;
    }

    /**
     * Started covers Running, Stop and Complited, but not Canceled.
     */
    public static boolean isStarted(TripState state) {
        return state == TripState.Running
                    || state == TripState.Stop
                    || state == TripState.Complited
                ;
    }

    public static boolean isSameOrder(Order order, Order other) {
        return order.getIdent().sameAs(other.getIdent());
    }

    /**
     * Same ident with a different hash field means the content of the same order changed.
     */
    public static boolean isSameOrderChanged(Order order, Order newOrder) {
        return order.getIdent().sameAs(newOrder.getIdent()) && order.hash != newOrder.hash;
    }

    
/**
 * Notifications 
 */
    
    public static void showNotification(Context context, NotificationManager notificationManager, OrderIdent oident, String text1, String text2) {
        // Cancelling first removes any old notification for this route before the new one is
        // posted under the same id; the default ident is skipped.
        if (AppSettings.isDebugEnabled(context)) Logger.log("Cancel notification: " + oident.routeId);
        if (!OrderIdent.isDefault(oident)) notificationManager.cancel(oident.routeId);
        Intent notificationIntent = new Intent(context, MainActivityOsmNew.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        
        // The open-order extra is added only for a non-default ident with a positive routeId, so
        // otherwise the activity opens without it.
        if (!OrderIdent.isDefault(oident)) {
            if (oident.routeId > 0) {
                notificationIntent.putExtra("EXTRA_PARAM__OPEN_ORDER_INFO", oident.toString());
            }
        }
        // routeId is the request code, so each route gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one. Newer Android versions
        // require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, oident.routeId, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        
        RemoteViews contentView = new RemoteViews(context.getPackageName(), Layout.notification_for_order);
        contentView.setTextViewText(ViewIds.tvTitle, text1);
        // With a blank second text the comment view keeps whatever the layout defines.
        if (!StringUtils.isBlank(text2)) { 
            contentView.setTextViewText(ViewIds.tvComment, text2);
        }
        
        // The channel id is the package name, so a channel with that id must be registered for the
        // notification to show on Android 8 and later.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(DrawableRes.ic_launcher)
            .setContent(contentView)
            .setContentTitle(text1)
            .setContentIntent(contentIntent)
            .setUsesChronometer(true)
            .setAutoCancel(true)
            .setColor(AppSettings.notificationColor)
            .setWhen(System.currentTimeMillis())
            .setChannelId(context.getPackageName());
        
        Notification notification = builder.build();
        
        // Sound is added on top of the builder settings through the defaults bit field.
        notification.defaults |= Notification.DEFAULT_SOUND;
        
        notificationManager.notify(oident.routeId, notification);
        if (AppSettings.isDebugEnabled(context)) Logger.log("Notify notification: " + oident.routeId);
    }

    public static void showCanceledNotification(final Context context, NotificationManager notificationManager, OrderIdent oident) {
        showNotification(
                context, notificationManager, oident, 
                context.getResources().getString(StringResources.notification_order_canceled),
                ""
            );
    }

    /**
     * Posts only for card orders whose own state is not yet Complited; otherwise nothing is shown.
     */
    public static void showCardPaymentCompleted(final Context context, NotificationManager notificationManager, Order2 order) {
        if (order.isPayByCard() && order.state != TripState.Complited) {
            showNotification(
                    context, 
                    notificationManager, 
                    order.getIdent(), 
                    context.getResources().getString(StringResources.notification_order_complited),
                    context.getResources().getString(StringResources.notification_order_complited_info_with_card_payment)
                );
        }
    }
    /**
     * Card orders get the card-payment text, as in showCardPaymentCompleted, and only while their
     * state is not Complited. Other orders show the fact field as the final cost, falling back to
     * a text without cost when it is blank.
     */
    public static void showCompletedNotification(final Context context, NotificationManager notificationManager, Order2 order) {
        if (order.isPayByCard()) {
            if (order.state != TripState.Complited) {
                showNotification(
                        context, 
                        notificationManager, 
                        order.getIdent(), 
                        context.getResources().getString(StringResources.notification_order_complited),
                        context.getResources().getString(StringResources.notification_order_complited_info_with_card_payment)
                    );
            }
        } else {
            String cost = order.getFact();
            showNotification(
                    context, 
                    notificationManager, 
                    order.getIdent(),
                    context.getResources().getString(StringResources.notification_order_complited),
                    !StringUtils.isBlank(cost) ? 
                            String.format(
                                context.getResources().getString(StringResources.notification_order_complited_info_with_final_cost), 
                                cost
                            )
                            : context.getResources().getString(StringResources.notification_order_complited_info_without_final_cost)
                );
        }
    }
    
    /**
     * A null crew leaves the second line empty; otherwise the crew-info resource is formatted with
     * mark, color and number in that order.
     */
    public static void showCrewWaitingNotification(final Context context, NotificationManager notificationManager, OrderIdent oident, TaxiCar crew) {
        showNotification(
            context, 
            notificationManager, 
            oident,
            context.getResources().getString(StringResources.notification_crew_wating),
            crew != null? String.format(context.getResources().getString(StringResources.notification_crew_info), crew.mark, crew.color, crew.number): ""
        );
    }
    
    /**
     * Builds the same second line as the waiting notification, under the crew-has-left title.
     */
    public static void showCrewLeftNotification(final Context context, NotificationManager notificationManager, OrderIdent oident, TaxiCar crew) {
        showNotification(
            context, 
            notificationManager, 
            oident,
            context.getResources().getString(StringResources.notification_crew_has_left),
            crew != null? String.format(context.getResources().getString(StringResources.notification_crew_info), crew.mark, crew.color, crew.number) : ""
        );
    }
    
}
