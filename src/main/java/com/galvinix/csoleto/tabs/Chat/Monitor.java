/*
 * Reacts to whatever broadcast it is registered for by showing a long toast and opening the
 * form_login screen, so the app comes up without the user launching it.
 */
package com.galvinix.csoleto.tabs.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.Cliente.form_login;

public class Monitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "RH Movil arranco automaticamente", Toast.LENGTH_LONG).show();

        Intent intent_2 = new Intent(context, form_login.class);
        // Needed because the context here is not an Activity, and starting an activity from such a
        // context requires a new task.
        intent_2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_2);
    }
}
