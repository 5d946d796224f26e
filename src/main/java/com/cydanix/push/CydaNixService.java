package com.cydanix.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cydanix.config.Config;
import com.google.android.gcm.GCMRegistrar;

/**
 * Started by LoadActivity at every launch: registers the device for GCM pushes. A new registration
 * reaches GCMIntentService.onRegistered, which saves it and sets Config.PUSH_ID; a known one is put in
 * Config.PUSH_ID here. MainActivity then sends it to the backend (push_deviceinfo).
 */
public class CydaNixService extends Service {
	/** The sender id GCMIntentService passes to GCMBaseIntentService. */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
		} else {
			Config.PUSH_ID = regId;
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
