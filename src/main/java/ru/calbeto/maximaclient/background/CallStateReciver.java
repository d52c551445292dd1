/*
 * Reacts to phone-call broadcasts and picks out the number involved. For an outgoing call the
 * number comes from the outgoing-number extra. For ringing, idle or off-hook states it comes from
 * the incoming-number extra. Unless background work is disabled, it cancels order notifications
 * whose list entry contains that number.
 */
package ru.calbeto.maximaclient.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.taxi.AppSettings;

import util.StringUtils;

public class CallStateReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppSettings.debug)
            System.out.println("CALL: ACTION:" + intent.getAction());

        String stringExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(AppSettings.debug)
            System.out.println("CALL: stringExtra:" + stringExtra);

		String number = "";

        // The action is tested first because an outgoing call's number comes in the
        // outgoing-number extra rather than with a call state.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if(AppSettings.debug)
                System.out.println("CALL: outgoing,ringing:" + number); //Outgoing call		
        }
        else
        if(TelephonyManager.EXTRA_STATE_RINGING.equals(stringExtra)) //Incoming call
        {
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if(AppSettings.debug)
                System.out.println("CALL: incoming,ringing:" + number); //Incoming call
        }
        else
        if(stringExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) //Call dropped
        {
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if(AppSettings.debug)
                System.out.println("CALL: hanged:" + number); //Call dropped
        }
        else
        if(stringExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) //Call answered
        {
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if(AppSettings.debug)
                System.out.println("CALL: answered:" + number); //Call answered
        }

		// A blank number, including any state not matched above, cancels nothing.
		if(!AppSettings.backgroundDisabled && !StringUtils.isBlank(number))
			BackgroundScheduledService.cancelNotificationsForNumber(context, number);		
	}
}
