/*
 * For each received SMS, cancels order notifications whose stored list entry contains the sender's
 * address, unless background work is disabled.
 */
package ru.calbeto.maximaclient.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import app.taxi.AppSettings;

public class SmsReciver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("SMS: ACTION:" + intent.getAction());

		if(AppSettings.backgroundDisabled)
			return;
		
        final Bundle bundle = intent.getExtras();
        if(bundle == null)
            return;

		for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			if(smsMessage == null)
			{
				// A null message ends the loop, so later messages in the same intent are not
				// checked.
				break;
			}
			BackgroundScheduledService.cancelNotificationsForNumber(context, smsMessage.getDisplayOriginatingAddress());
		}
	}
}
