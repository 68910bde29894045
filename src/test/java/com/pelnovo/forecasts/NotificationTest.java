/*
 * Runs ForecastNotifier.notify_by_conditions on "L1 Alerts" readings against the conditions kept
 * in the notification_with_conditions setting, and checks NotificationActivity, which edits them.
 * readings stores a service row shaped like the update's JSON; check runs the notifier, returns
 * the title and text of each posted notification, then cancels them all so the next call sees only
 * new posts. settings, condition and setCondition read and rewrite the conditions JSON through the
 * provider. As the expected texts show, the defaults have Solar wind speed greater than 600 km/s
 * and Bz less than -10 nT, and a "notified" flag on each condition keeps a breach from posting
 * again until the reading is back in range.
 */
package com.pelnovo.forecasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The single settings row whose value is the whole conditions JSON.
     */
    static final Uri CONDITIONS = Uri.withAppendedPath(ForecastDataProvider.SETTINGS_CONTENT_URI, "notification_with_conditions");

    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The provider, keeping each cursor that it hands out. */
    public static class KeepingProvider extends ForecastDataProvider {
        /**
         * Every cursor the provider hands out, kept so the test can check afterwards that each one
         * was closed.
         */
        final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The real provider does the work, so the notifier behaves as usual while its cursors
            // are recorded.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** Stores "L1 Alerts" with these readings, as the update does. */
    void readings(double speed, double bz) throws Exception {
        ContentValues values = new ContentValues();
        values.put(ForecastDataProvider.SERVICE_NAME, "L1 Alerts");
        // Shape: [{"notification":{"parameters":[{"Solar wind speed":{units, value}},{"Bz":{units,
        // value}}]}}], one single-key object per reading.
        values.put(ForecastDataProvider.SERVICE_DATA, new JSONArray().put(new JSONObject().put("notification", new JSONObject()
                .put("parameters", new JSONArray()
                        .put(new JSONObject().put("Solar wind speed", new JSONObject().put("units", "km/s").put("value", speed)))
                        .put(new JSONObject().put("Bz", new JSONObject().put("units", "nT").put("value", bz)))))).toString());
        // An update on the item URI inserts the row if it is missing, so repeated calls replace
        // the readings.
        resolver.update(Uri.withAppendedPath(ForecastDataProvider.SERVICE_CONTENT_URI, "L1 Alerts"), values, null, null);
    }

    /** The texts of the notifications posted since the last call. */
    List<String> check() {
        ForecastNotifier.notify_by_conditions(RuntimeEnvironment.getApplication(), "L1 Alerts");
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        List<String> texts = new ArrayList<String>();
        // The title is "L1 Alerts:" and the text names the reading, its value with units and the
        // threshold, joined here by a space.
        for (Notification n : posted) texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Without cancelling, a later check would also return the notifications this call posted.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        return texts;
    }

    /** The stored notification_with_conditions settings. */
    JSONObject settings() throws Exception {
        Cursor cursor = resolver.query(CONDITIONS, null, null, null, null);
        cursor.moveToNext();
        // Column 2 holds the setting's value, here the conditions as one JSON string.
        JSONObject settings = new JSONObject(cursor.getString(2));
        cursor.close();
        return settings;
    }

    /** A condition of these settings by name, as {"units", "default value", ...}. */
    static JSONObject condition(JSONObject settings, String name) throws Exception {
        // parameters is an array of single-key objects, so each one is checked for the name; the
        // first match wins and null means no such condition.
        JSONArray parameters = settings.getJSONArray("parameters");
        for (int i = 0; i < parameters.length(); i++)
            if (parameters.getJSONObject(i).has(name)) return parameters.getJSONObject(i).getJSONObject(name);
        return null;
    }

    JSONObject condition(String name) throws Exception {
        return condition(settings(), name);
    }

    /**
     * The conditions are stored as one string, so a change means reading the whole JSON, editing
     * one key and writing it all back.
     */
    void setCondition(String name, String key, Object value) throws Exception {
        JSONObject settings = settings();
        condition(settings, name).put(key, value);
        ContentValues values = new ContentValues();
        values.put(ForecastDataProvider.SETTING_VALUE, settings.toString());
        resolver.update(CONDITIONS, values, null, null);
    }

    @Test
    public void readingAboveAGtThresholdPostsOnceUntilItComesBack() throws Exception {
        readings(650, 0);
        // 650 km/s is above the 600 km/s threshold, and Bz 0 stays within its threshold, so only
        // one notification is posted.
        assertEquals("[L1 Alerts: Solar wind speed value is 650.0km/s that is greater than 600.0 km/s]", check().toString());
        assertEquals(true, condition("Solar wind speed").getBoolean("notified"));
        // The reading hasn't changed and notified is now true, so nothing is posted.
        assertEquals("[]", check().toString());

        readings(500, 0);
        // 500 km/s is back within range: nothing is posted and the flag clears, which allows the
        // next breach to post.
        assertEquals("[]", check().toString());
        assertEquals(false, condition("Solar wind speed").getBoolean("notified"));
        readings(700, 0);
        assertEquals(1, check().size());
    }

    @Test
    public void notifierClosesEachCursorItOpens() throws Exception {
        // Registers KeepingProvider under the real authority, so both the test's writes and the
        // notifier's queries go through it.
        KeepingProvider provider = Robolectric.setupContentProvider(KeepingProvider.class, ForecastDataProvider.AUTHORITY);
        readings(650, 0);
        assertEquals(1, check().size());
        // the settings and the readings, then the settings again for each condition that it marks
        assertEquals(4, provider.cursors.size());
        // A cursor left open would fail here.
        for (Cursor cursor : provider.cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void readingBelowAnLtThresholdPosts() throws Exception {
        // Bz -12 nT is below -10 nT; the speed of 400 km/s is under 600 km/s and adds nothing.
        readings(400, -12);
        assertEquals("[L1 Alerts: Bz value is -12.0nT that is less than -10.0 nT]", check().toString());
    }

    @Test
    public void disabledConditionPostsNothing() throws Exception {
        // A disabled condition is skipped even though 650 km/s breaches it.
        setCondition("Solar wind speed", "enabled", false);
        readings(650, 0);
        assertEquals("[]", check().toString());
    }

    @Test
    public void settingsScreenShowsARowPerConditionAndSavesItsEditsOnPause() throws Exception {
        // notified is set first to check that saving from the screen keeps the flag.
        setCondition("Solar wind speed", "notified", true);
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        LinearLayout rows = (LinearLayout) controller.get().findViewById(R.id.scroll_ll);
        // One row per condition: Solar wind speed and Bz.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) rows.getChildAt(i).findViewById(R.id.checkBox);
            // Rows are found by the checkbox label; the other row is Bz.
            if (checkBox.getText().toString().equals("Solar wind speed")) {
                checkBox.setChecked(false);
                ((Spinner) rows.getChildAt(i).findViewById(R.id.spinner)).setSelection(1);
                ((EditText) rows.getChildAt(i).findViewById(R.id.editText)).setText("700.5");
            } else {
                ((EditText) rows.getChildAt(i).findViewById(R.id.editText)).setText("-");
            }
        }
        // Runs the posted spinner and text callbacks before the pause, so the screen holds the
        // edits when it saves.
        shadowOf(Looper.getMainLooper()).idle();
        // The edits are written only when the activity pauses.
        controller.pause();

        JSONObject speed = condition("Solar wind speed");
        assertEquals(false, speed.getBoolean("enabled"));
        // Spinner position 1 is stored as the operator "lt".
        assertEquals("lt", speed.getString("operator"));
        assertEquals(700.5, speed.getDouble("default value"), 0);
        assertEquals(true, speed.getBoolean("notified"));
        assertEquals(0.0, condition("Bz").getDouble("default value"), 0);
    }
}
