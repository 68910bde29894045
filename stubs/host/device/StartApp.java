/*
 * Stand-in for the device that hosts the app (here Robolectric): it does the host's part and no
 * more. Run it with the README's start command: it starts the forecast server stand-in with the
 * sample data on a free loopback port, points the app at it (system property forecasts.server),
 * launches MainActivity, starts the service it asked for, fires the alarm that the service set,
 * idling the main looper until the downloads are stored, launches MainActivity again and
 * prints the tabs it shows and the notifications posted. The helpers serve the tests too.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.pelnovo.forecasts.HTTPService.HTTPService;
import com.pelnovo.forecasts.MainActivity;
import com.sun.net.httpserver.HttpServer;

import forecastserver.ForecastServer;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static final File SAMPLE_DATA = new File("stubs/forecast-server/data");

    /** AsyncTasks started and not yet finished, their results posted to the main looper. */
    static final AtomicInteger pendingTasks = new AtomicInteger();
    static final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Starts the server stand-in on a free loopback port and points the app at it. The app's
     * AsyncTasks then run one at a time, as by default, on a worker that counts them.
     */
    public static HttpServer startServer(File data) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pendingTasks.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    pendingTasks.decrementAndGet();
                }
            });
        });
        HttpServer server = ForecastServer.start(data, 0, 30);
        System.setProperty("forecasts.server", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        return server;
    }

    /** Creates and starts the service that the activity asked for, as the system would. */
    public static void startRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only the first start is imitated; a device would pass a fresh start id on each later
        // start, where this always passes 1.
        Robolectric.buildService(HTTPService.class, intent).create().startCommand(0, 1);
    }

    /** Fires the alarm that is set and lets the update that it starts finish. */
    public static void fireAlarm() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Fires the next alarm at once, whatever its trigger time, unlike a device, whose
        // AlarmManager waits for that time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        finishUpdates();
    }

    /** Idles the main looper until no download task is left running or waiting. */
    public static void finishUpdates() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            // The paused main looper runs posted work, such as a finished task's results, only
            // when idled like this, unlike a device's looper, which runs by itself.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pendingTasks.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
    }

    /** Shows tab i as a tap on it would, and returns its fragment. */
    public static Fragment showTab(FragmentActivity activity, int i) {
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(i);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("tab" + i);
    }

    @Test
    public void run() throws Exception {
        HttpServer server = startServer(SAMPLE_DATA);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            startRequestedService();
            fireAlarm();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowTabHost tabHost = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
            System.out.println("Tabs:");
            for (int i = 0; tabHost.getSpecByTag("tab" + i) != null; i++) {
                Fragment fragment = showTab(activity, i);
                System.out.println("  tab" + i + ": " + shadowOf(tabHost.getSpecByTag("tab" + i)).getIndicatorLabel()
                        + " -> " + fragment.getClass().getSimpleName());
            }
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Notifications:");
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        } finally {
            server.stop(0);
        }
    }
}
