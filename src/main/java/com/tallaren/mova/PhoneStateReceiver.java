/*
 * Reacts to phone-state broadcasts by showing the CallInfoToast overlay while the phone rings and
 * hiding it for any other state.
 */
package com.tallaren.mova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// Only phone-state broadcasts are handled, and the call state is read from the intent's
		// extras.
		if( intent.getAction().equals( "android.intent.action.PHONE_STATE" ) ) {
			if( bundle.getString( TelephonyManager.EXTRA_STATE )
					.equals( TelephonyManager.EXTRA_STATE_IDLE ) ) {
				Intent intent2 = new Intent( context.getPackageName() + ".MY_PHONE_STATE_RECEIVER" );
				intent2.putExtra( "PHONE_STATE", "IDLE" );

			}else if( bundle.getString( TelephonyManager.EXTRA_STATE )
					.equals( TelephonyManager.EXTRA_STATE_RINGING ) ) {
				Intent intent2 = new Intent( context.getPackageName() + ".MY_PHONE_STATE_RECEIVER" );
				intent2.putExtra( "PHONE_STATE", "RING" );

				// Ringing enables and shows the overlay, then returns early so the hide call below
				// is skipped.
				CallInfoToast.getInstance().setEnabled(true);
				CallInfoToast.getInstance().showView(context);
				return;

			}else if( bundle.getString( TelephonyManager.EXTRA_STATE )
					.equals( TelephonyManager.EXTRA_STATE_OFFHOOK ) ) {
				Intent intent2 = new Intent( context.getPackageName() + ".MY_PHONE_STATE_RECEIVER" );
				intent2.putExtra( "PHONE_STATE", "OFFHOOK" );
			}

			// Reached for idle, off-hook or any unlisted state.
			CallInfoToast.getInstance().hide(context);
		}
	}
}
