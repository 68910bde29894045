/*
 * Keeps a repeating alarm alive for as long as the service runs: each start command schedules it
 * and destruction cancels it. Every alarm goes to AlarmReceiver, which holds a partial wake lock
 * while a DataUpdater pulls fresh data from the server.
 */
package com.pelnovo.forecasts.HTTPService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelnovo.forecasts.DataUpdater;

public class HTTPService extends Service  {

    final String LOG_TAG = "***HTTPService";


    AlarmReceiver alarmReceiver = new AlarmReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("***Service","onCreate");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //This service restarts  if killed
        Log.e("***Service","onStartCommand");
        // Each start re-registers the same PendingIntent, so AlarmManager replaces the earlier
        // schedule instead of adding a second alarm.
        setAlarm();
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Context context = getApplicationContext();
        alarmReceiver.CancelAlarm(context);
        Log.e("***Service","onDestroy");
    }

    @Override
    public IBinder onBind(Intent arg0) // This must be present
    {
        Log.e("***Service","onBind");
        // Returning null means clients cannot bind, so the service runs only through start
        // commands.
        return null;
    }




    void setAlarm() {
        Context context = getApplicationContext();
        alarmReceiver.SetAlarm(context);
    }

// ======================================================================================

    public static class AlarmReceiver extends BroadcastReceiver {

        final String LOG_TAG = "***AlarmReceiver";
        final Context mContext = null;


        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The partial wake lock keeps the CPU running during update even with the screen
                // off, and finally releases it on every path.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "m_TAG");
                wl.acquire();
                try {
                    Log.d(LOG_TAG, "onReceive()");
                    // The server host comes from the "forecasts.server" system property, with a
                    // default when the property is unset.
                    DataUpdater dataUpdater = new DataUpdater(System.getProperty("forecasts.server", "forecast-server.example"), context);
                    dataUpdater.update();
                } finally {
                    wl.release();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void SetAlarm(Context context) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmReceiver.class);
            i.putExtra("one", Boolean.FALSE);
            // CancelAlarm must rebuild the same target and request code 0 to match this
            // PendingIntent. Extras such as "one" play no part in the match.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            // Fires at once, then every 30000 ms, and RTC_WAKEUP wakes the device for each alarm.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30000, pi);
        }

        public void CancelAlarm(Context context)
        {
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
    }
}
