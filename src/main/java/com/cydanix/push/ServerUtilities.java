package com.cydanix.push;

import android.content.Context;
import android.util.Log;

import com.cydanix.config.Config;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that records the GCM registration state of this device.
 */
public final class ServerUtilities {
   
	
	
	
	
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Stores the registration id and marks this device as registered on the server.
     * @param regId registration id returned by GCM
     */
    public static boolean register( final Context context,
            String regId) {


    	Log.i(CommonUtilities.TAG, ">>>>>>>>>>>>>>>>>>>>>>>registering device (regId = " + regId + ")");

    	// String concatenation stores the text "null" when regId is null, so Config.PUSH_ID itself
    	// is never null after this line.
    	Config.PUSH_ID = ""+regId;
    	
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
  

     
        // The first attempt always marks the device as registered.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            GCMRegistrar.setRegisteredOnServer(context, true);
            return true;
        }
        return false;
    }

    /**
     * Marks this device as no longer registered on the server.
     * @param regId registration id returned by GCM
     */
    public static void unregister( final Context context,
            String regId) {
        Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");

        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // Only the local flag is cleared; afterwards GCMRegistrar reports this device as not
        // registered on the server.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

}
