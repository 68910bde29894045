/*
 * Tests the background update. An alarm fires HTTPService.AlarmReceiver, HTTPDownloader fetches
 * each service from a local HttpServer that StartApp starts over the SAMPLE_DATA files, and the
 * results are written to the provider, where the notifier and MainActivity's tabs read them.
 * sample reads a service's JSON file straight from disk so it can be compared with what was
 * stored; storedServices lists rows in name order, and alarms gives Robolectric's AlarmManager
 * shadow.
 */
package com.pelnovo.forecasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TabHost;

import com.pelnovo.forecasts.CustomTabs.DefaultServiceFragment;
import com.pelnovo.forecasts.CustomTabs.Fragment_AuroraMap;
import com.pelnovo.forecasts.CustomTabs.Fragment_TECMap;
import com.pelnovo.forecasts.HTTPService.HTTPDownloader;
import com.pelnovo.forecasts.HTTPService.HTTPService;
import com.sun.net.httpserver.HttpServer;

import device.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static String sample(String service) throws Exception {
        // Each service's data is the file "<name>.json" under SAMPLE_DATA, read as UTF-8.
        return new String(Files.readAllBytes(new File(StartApp.SAMPLE_DATA, service + ".json").toPath()), "UTF-8");
    }

    /** Name and JSON of each stored service, in name order. */
    static List<String> storedServices() {
        List<String> rows = new ArrayList<String>();
        // Column 4 of a service row holds its data.
        Cursor cursor = resolver().query(ForecastDataProvider.SERVICE_CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) rows.add(cursor.getString(0) + "=" + cursor.getString(4));
        cursor.close();
        return rows;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    @Test
    public void alarmFillsTheProviderFromTheServerAndMainActivityShowsATabPerService() throws Exception {
        HttpServer server = StartApp.startServer(StartApp.SAMPLE_DATA);
        try {
            // Starting the activity asks for the update service; startRequestedService starts it,
            // and fireAlarm runs one update.
            Robolectric.buildActivity(MainActivity.class).setup();
            StartApp.startRequestedService();
            StartApp.fireAlarm();
            List<String> rows = storedServices();
            // Four services in name order, so "TEC Europe" is last.
            assertEquals(4, rows.size());
            // The stored data equals the served file character for character.
            assertEquals("TEC Europe=" + sample("TEC Europe"), rows.get(3));
        } finally {
            server.stop(0);
        }
        // the notifier checks the readings that this update stored
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab "tab0" is labelled with the first service by name.
        assertEquals("Aurora Oval", shadowOf(shadowOf((TabHost) activity.findViewById(android.R.id.tabhost))
                .getSpecByTag("tab0")).getIndicatorLabel());
        assertTrue(StartApp.showTab(activity, 0) instanceof Fragment_AuroraMap);
        assertTrue(StartApp.showTab(activity, 1) instanceof DefaultServiceFragment);
        // Index 2 is left out; index 3 is "TEC Europe", which gets the TEC map.
        assertTrue(StartApp.showTab(activity, 3) instanceof Fragment_TECMap);
    }

    @Test
    public void serverThatIsDownOrFailsAServiceLeavesTheProviderAsItWas() throws Exception {
        ContentValues row = new ContentValues();
        row.put(ForecastDataProvider.SERVICE_NAME, "Kp Index");
        row.put(ForecastDataProvider.SERVICE_DATA, "[]");
        resolver().insert(ForecastDataProvider.SERVICE_CONTENT_URI, row);
        // The server is started and stopped at once, so its address no longer answers.
        StartApp.startServer(StartApp.SAMPLE_DATA).stop(0);

        // SetAlarm schedules the alarm that fireAlarm then sets off.
        new HTTPService.AlarmReceiver().SetAlarm(RuntimeEnvironment.getApplication());
        StartApp.fireAlarm();
        // The failed download leaves the existing row as it was.
        assertEquals("[Kp Index=[]]", storedServices().toString());

        // a folder, not a file: the server lists "Kp Index" and answers its download with 404
        File data = Files.createTempDirectory("forecasts").toFile();
        // A directory with the service's file name.
        new File(data, "Kp Index.json").mkdir();
        HttpServer server = StartApp.startServer(data);
        try {
            StartApp.fireAlarm();
        } finally {
            server.stop(0);
        }
        // A service answered with 404 keeps its old data.
        assertEquals("[Kp Index=[]]", storedServices().toString());
    }

    @Test
    public void alarmReleasesItsWakeLockWhenTheUpdateCannotStart() {
        // Every task handed to the AsyncTask executor is rejected, so the update can't start.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            throw new RejectedExecutionException();
        });
        new HTTPService.AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The receiver takes a wake lock, and the test expects it released on this failure too.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void serviceSetsTheRepeatingAlarmAndCancelsItOnDestroy() {
        // create then startCommand with flags 0 and start id 1, as the system would run the
        // service.
        ServiceController<HTTPService> service = Robolectric.buildService(HTTPService.class).create().startCommand(0, 1);
        // The alarm repeats every 30000 ms.
        assertEquals(30000, alarms().peekNextScheduledAlarm().interval);
        service.destroy();
        // Destroying the service cancels every alarm it set.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void httpDownloaderReadsAWholeBody() throws Exception {
        HttpServer server = StartApp.startServer(StartApp.SAMPLE_DATA);
        try {
            HTTPDownloader downloader = new HTTPDownloader();
            // The URL is the server base from the "forecasts.server" system property, "/service/?"
            // and the service name, space included.
            downloader.connect(System.getProperty("forecasts.server") + "/service/?Kp Index");
            // read returns the whole body, equal to the sample file.
            assertEquals(sample("Kp Index"), downloader.read());
            downloader.closeConnection();
        } finally {
            server.stop(0);
        }
    }
}
