/*
 * When Firebase issues a new instance ID token, fetches the current token and writes it to the
 * debug log under the "android-fcm" tag; it is not stored or sent anywhere.
 */
package com.galvinix.csoleto.tabs.Chat;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String LOGTAG = "android-fcm";

    @Override
    public void onTokenRefresh() {
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOGTAG, "Token actualizado: " + recent_token);
    }

}
