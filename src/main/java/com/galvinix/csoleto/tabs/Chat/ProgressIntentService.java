package com.galvinix.csoleto.tabs.Chat;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Started by MainActivity with ACTION_RUN_ISERVICE: works in a few short steps on the service's
 * worker thread and broadcasts the progress (0, 25, 50, 75, 100) inside the app on the same
 * action, then PROGRESS_EXIT when it ends. Sibling of MemoryService.
 */
public class ProgressIntentService extends IntentService {

    private static final String TAG = ProgressIntentService.class.getSimpleName();

    public static final String ACTION_RUN_ISERVICE = "com.herprogramacion.memoryout.action.RUN_INTENT_SERVICE";
    public static final String ACTION_PROGRESS_EXIT = "com.herprogramacion.memoryout.action.PROGRESS_EXIT";
    public static final String EXTRA_PROGRESS = "com.herprogramacion.memoryout.extra.PROGRESS";

    public ProgressIntentService() {
        super("ProgressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_RUN_ISERVICE.equals(intent.getAction())) {
            handleActionRun();
        }
    }

    private void handleActionRun() {
        Log.d(TAG, "Servicio iniciado...");
        for (int progreso = 0; progreso <= 100; progreso += 25) {
            Intent localIntent = new Intent(ACTION_RUN_ISERVICE).putExtra(EXTRA_PROGRESS, progreso);
            // Local broadcasts stay inside this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            if (progreso < 100) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Intent localIntent = new Intent(ACTION_PROGRESS_EXIT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        Log.d(TAG, "Servicio destruido...");
        super.onDestroy();
    }
}
