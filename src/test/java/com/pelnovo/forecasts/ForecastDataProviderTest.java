/*
 * Drives the content provider through the Robolectric application's ContentResolver: the default
 * settings rows, then insert, query, update and delete on the services and settings URIs, their
 * MIME types, and the rejection of URIs the provider doesn't know. The rows helper flattens a
 * query into "name=value;" text, so one assertion covers a whole table in the provider's order.
 * The service helper builds the ContentValues for one service row, and other tests reuse it.
 */
package com.pelnovo.forecasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForecastDataProviderTest {
    static final Uri SERVICES = ForecastDataProvider.SERVICE_CONTENT_URI;
    static final Uri SETTINGS = ForecastDataProvider.SETTINGS_CONTENT_URI;

    /**
     * Every call goes through the resolver, so it reaches the provider registered under its
     * authority, as the app's code does.
     */
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The first column and the given column of each row, in the provider's order. */
    String rows(Uri uri, int column) {
        StringBuilder rows = new StringBuilder();
        // Null projection, selection and sort order give every column in the provider's default
        // order; column 0 is the name, so "a=[2];" means service a with data [2].
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while (cursor.moveToNext()) rows.append(cursor.getString(0)).append('=').append(cursor.getString(column)).append(';');
        cursor.close();
        return rows.toString();
    }

    static ContentValues service(String name, String data) {
        ContentValues values = new ContentValues();
        values.put(ForecastDataProvider.SERVICE_NAME, name);
        values.put(ForecastDataProvider.SERVICE_DATA, data);
        return values;
    }

    @Test
    public void createsTheDefaultSettingsRows() {
        String notifications = RuntimeEnvironment.getApplication().getString(R.string.notification_options);
        // Column 2 of a settings row holds its value; only two rows exist before any write, map_no
        // at 0 and the notification conditions taken from a string resource.
        assertEquals("map_no=0;notification_with_conditions=" + notifications + ";", rows(SETTINGS, 2));
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRowsByTableAndName() {
        resolver.insert(SERVICES, service("b", "[1]"));
        resolver.insert(SERVICES, service("a", "[2]"));
        // b was inserted first yet a is listed first, so the default order is by name.
        assertEquals("a=[2];b=[1];", rows(SERVICES, 4));
        // A name appended to the table URI narrows the query to that one row.
        assertEquals("b=[1];", rows(Uri.withAppendedPath(SERVICES, "b"), 4));

        // update inserts a row that is missing, then changes only the named one
        assertEquals(1, resolver.update(Uri.withAppendedPath(SERVICES, "c"), service("c", "[3]"), null, null));
        assertEquals(1, resolver.update(Uri.withAppendedPath(SERVICES, "a"), service("a", "[4]"), null, null));
        // c, added by the update, comes last by name, and b keeps its data while a changes from
        // [2] to [4].
        assertEquals("a=[4];b=[1];c=[3];", rows(SERVICES, 4));

        assertEquals(1, resolver.delete(Uri.withAppendedPath(SERVICES, "b"), null, null));
        assertEquals("a=[4];c=[3];", rows(SERVICES, 4));
        // Deleting through the table URI removes every row and returns how many went, here a and
        // c.
        assertEquals(2, resolver.delete(SERVICES, null, null));
        assertEquals("", rows(SERVICES, 4));

        ContentValues setting = new ContentValues();
        setting.put(ForecastDataProvider.SETTING_VALUE, "1");
        // A setting is changed through its item URI with only the value column given.
        resolver.update(Uri.withAppendedPath(SETTINGS, "map_no"), setting, null, null);
        assertEquals("map_no=1;", rows(Uri.withAppendedPath(SETTINGS, "map_no"), 2));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(SETTINGS, "map_no"), null, null));
        // After map_no is gone, the table delete removes just the conditions row, so it counts 1.
        assertEquals(1, resolver.delete(SETTINGS, null, null));
    }

    @Test
    public void givesTheTypeOfEachUri() {
        // The table URI gives a "dir" type and an item URI gives an "item" type, one pair per
        // table.
        assertEquals("vnd.android.cursor.dir/vnd.com.affects.providers.Forecasts.services", resolver.getType(SERVICES));
        assertEquals("vnd.android.cursor.item/vnd.com.affects.providers.Forecasts.services",
                resolver.getType(Uri.withAppendedPath(SERVICES, "a")));
        assertEquals("vnd.android.cursor.dir/vnd.com.affects.providers.Forecasts.settings", resolver.getType(SETTINGS));
        assertEquals("vnd.android.cursor.item/vnd.com.affects.providers.Forecasts.settings",
                resolver.getType(Uri.withAppendedPath(SETTINGS, "a")));
    }

    @Test
    public void wrongUriThrows() {
        // The path "/forecasts" matches neither table, so every operation on it must be refused.
        Uri wrong = Uri.parse("content://" + ForecastDataProvider.AUTHORITY + "/forecasts");
        // Insert is the only call tried on a well-formed item URI: rows are inserted through the
        // table URI only.
        Runnable[] calls = {
                () -> resolver.query(wrong, null, null, null, null),
                () -> resolver.insert(Uri.withAppendedPath(SERVICES, "a"), service("a", "[]")),
                () -> resolver.update(wrong, service("a", "[]"), null, null),
                () -> resolver.delete(wrong, null, null)};
        // Each call must throw IllegalArgumentException; a call that returns reaches fail, whose
        // AssertionError isn't caught here, and any other exception also fails the test.
        for (Runnable call : calls) {
            try {
                call.run();
                fail("no exception");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
