package com.plugin.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.PushNotificationBuilder;

/**
 * Hands a delivered push message's extras (the payload: "alert", "type" and the type's id key) to
 * PushNotificationBuilder, which posts its notification.
 */
public class CordovaGCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			new PushNotificationBuilder(context.getApplicationContext(), extras);
		}
	}
}
