/*
 * Runs as a started service that schedules a repeating task on a Timer; every second the task
 * reads the device's available memory and sends it as a local broadcast. The value travels as a
 * string extra on the RUN_SERVICE action. The timer is created on the first start and shared by
 * later starts. When the service is destroyed, the timer is cancelled and a MEMORY_EXIT action is
 * broadcast so receivers know no more readings will come.
 */
package com.galvinix.csoleto.tabs.Chat;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryService extends Service {

    /**
     * Holds only the task scheduled by the most recent start; tasks from earlier starts keep
     * running on the timer until it is cancelled.
     */
    TimerTask timerTask;
    // One timer for every start; onDestroy cancels it with all its tasks
    Timer timer;
    private static final String TAG = MemoryService.class.getSimpleName();

    @Override
    public void onCreate() {
        Log.d(TAG, "Servicio creado...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Servicio iniciado...");
        // Reused by every tick: getMemoryInfo refills this same object in place rather than a new
        // one being allocated each second.
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        if (timer == null) timer = new Timer();

        // Broadcasts the available memory once per second
        timerTask = new TimerTask() {
            @Override
            public void run() {
                activityManager.getMemoryInfo(memoryInfo);

                // Bytes divided by 0x100000 (1,048,576, one mebibyte) using integer division, e.g.
                // 3,221,225,472 bytes gives "3072MB"; any remainder is dropped.
                String memoryString = memoryInfo.availMem / 0x100000L + "MB";

                Intent memoryService = new Intent("com.herprogramacion.memoryout.action.RUN_SERVICE")
                        .putExtra("com.herprogramacion.memoryout.extra.MEMORY", memoryString);
                // LocalBroadcastManager delivers only to receivers registered inside this app's
                // process, and here it is called from the timer's background thread.
                LocalBroadcastManager.getInstance(MemoryService.this).sendBroadcast(memoryService);
            }
        };
        // Delay 0 sends the first reading at once, then one every 1000 ms; at fixed rate, ticks
        // that run late are executed in quick succession to catch up.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start intent arrives.
        return START_NOT_STICKY;
    }

    private void CrearTxtVentas(String contenido) {

        try {
            File rutaArchivo = new File(Environment.getExternalStorageDirectory()+"/Exportados/","Servicio.txt");
            rutaArchivo.delete();//Delete old file
            OutputStreamWriter archivo = new OutputStreamWriter(
                    new FileOutputStream(rutaArchivo));
           archivo.write(contenido);
            archivo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Stops future memory broadcasts (every start's task and the timer's thread), then tells
        // listeners that the service has ended.
        timer.cancel();
        Intent memoryExit = new Intent("com.herprogramacion.memoryout.action.MEMORY_EXIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(memoryExit);
        Log.d(TAG, "Servicio destruido...");
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients start the service and listen for its broadcasts
        // instead.
        return null;
    }


    private void MostrarMensaje(String Contenido) {
        Toast.makeText(this, Contenido, Toast.LENGTH_LONG).show();
    }
}
