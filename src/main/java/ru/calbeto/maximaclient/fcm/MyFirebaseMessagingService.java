/*
 * Receives Firebase messages, turns data payloads into notifications through OrderNotifications,
 * and stores refreshed tokens through AppSettings. For a data payload it first derives an
 * OrderIdent, which is set only for a negative m_id. AppSettings.isUserMessagesOnly then picks the
 * filter: either only messages tagged user_message are shown, or any message that has a message
 * key is shown. In both cases the title falls back to the app name when it is absent or blank. A
 * notification payload alone produces no notification here.
 */
package ru.calbeto.maximaclient.fcm;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.order2.OrderIdent;
import app.order2.OrderNotifications;

import app.resources.StringResources;

import app.taxi.AppSettings;

import java.util.Map;

import ru.calbeto.maximaclient.app.AppApplication;

import util.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Runs once after every non-empty data payload, whichever branch handled it.
     */
    private void onMessageHandled(){
        
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StringBuilder().append("From: ").append(remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder().append("Message data payload: ").append(remoteMessage.getData());

            Map<String,String> data = remoteMessage.getData();
            // Only a negative m_id changes the ident. For example "-5" gives new
            // OrderIdent(0,0,-5), while "7", "abc" or a missing key keep DEFAULT.
            OrderIdent tid = OrderIdent.DEFAULT;
            if(data.containsKey("m_id")){
                try {
                    int pind = Integer.parseInt(data.get("m_id"));
                    if(pind < 0){
                        tid = new OrderIdent(0,0,pind);
                    }
                } catch (NumberFormatException e) {
                    tid = OrderIdent.DEFAULT;
                }
            }

            // In this mode everything except user messages is dropped, whether or not it carries a
            // message.
            if(AppSettings.isUserMessagesOnly()){
                if(data.containsKey("m_tag") && data.get("m_tag") instanceof String){
                    String tag = data.get("m_tag");
                    // The comparison ignores case, so "USER_MESSAGE" also matches.
                    if(tag.equalsIgnoreCase("user_message")){
                        String title = null;
                        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                        if(data.containsKey("title")){
                            title = data.get("title");
                        }else{
                            // Used when the title key is absent.
                            title = AppApplication.getAppContext().getString(StringResources.app_name_mx);
                        }

                        // Also covers a title key that is present but empty or blank.
                        if(StringUtils.isBlank(title)){
                            title = AppApplication.getAppContext().getString(StringResources.app_name_mx);
                        }

                        // This branch does not check the message key, so data.get may pass null
                        // here.
                        OrderNotifications.showNotification(AppApplication.getAppContext(),nm,tid,title,data.get("message"));
                    }
                }
            }else{

                // Outside user-messages-only mode, any tag is accepted, but messages without a
                // message key show nothing.
                if (data.containsKey("message")) {

                    NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    String title = null;
                    if(data.containsKey("title")){
                        title = data.get("title");
                    }else{
                        title = AppApplication.getAppContext().getString(StringResources.app_name_mx);
                    }

                    if(StringUtils.isBlank(title)){
                        title = AppApplication.getAppContext().getString(StringResources.app_name_mx);
                    }

                    OrderNotifications.showNotification(AppApplication.getAppContext(), nm, tid, title, data.get("message"));


                }
            }

            onMessageHandled();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            new StringBuilder().append("Message Notification Body: ").append(remoteMessage.getNotification().getBody());
        }
    }


    @Override
    public void onNewToken(final String s){
        // Each refreshed token is saved through AppSettings so it replaces the stored one.
        super.onNewToken(s);
        new StringBuilder().append("Refreshed token: ").append(s);

        AppSettings.saveToken(AppApplication.getAppContext(), s);

    }


}
