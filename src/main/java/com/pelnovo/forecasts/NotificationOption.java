/*
 * Holds one notification condition parsed from JSON and can persist a change to its notified flag.
 * The constructor reads an object of the form {name: {units, default value, operator, enabled,
 * notified}}. set_notified reloads the stored settings document, sets "notified" on entries whose
 * key equals n_name and writes the whole document back through the provider. The fields are public
 * and are also changed directly by NotificationActivity.
 */
package com.pelnovo.forecasts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOption{
    public static final String LOG_TAG = "***NotificationOption";
    static final String SETTINGS_URI_STRING = "content://com.affects.providers.Forecasts/settings";

    // Fields:
    public String n_name;
    public String units;
    /**
     * A boxed Double, so it stays null when parsing stops before "default value" is read.
     */
    public Double default_val;
    public String op; //will be 'gt' or 'lt'
    public boolean enabled;
    public boolean notified;

    // Constructor
    public NotificationOption(JSONObject jobj){
        // On a missing or mistyped key the exception is logged; fields read before it keep their
        // values and the rest stay null or false. An empty object leaves n_name null.
        try {
            // the object is expected to hold a single named entry
            Iterator<String> iter = jobj.keys();

            while(iter.hasNext()) {
                // With several keys each pass overwrites the fields, so the last key iterated
                // wins.
                n_name = iter.next();
                JSONObject info = jobj.getJSONObject(n_name);
                units = info.getString("units");
                default_val = info.getDouble("default value");
                op = info.getString("operator");
                enabled = info.getBoolean("enabled");
                notified = info.getBoolean("notified");
            }

        }catch(JSONException e){
            Log.d(LOG_TAG, "JSONException: "+ e.getMessage());
        }
    }

    /**
     * Needs a Context only for its content resolver; the in-memory notified field is not changed
     * here.
     */
    public void set_notified(Context context, boolean value){

        Log.d(LOG_TAG, "set_notified call, name: " + n_name + " value: " + value);

        Cursor settings_cursor = context.getContentResolver().query(Uri.parse(SETTINGS_URI_STRING + "/notification_with_conditions"), null, null, null, null);

        if (settings_cursor == null)
            Log.d(LOG_TAG, "Null cursor while getting old conditions");
        else if (settings_cursor.getCount() < 1)
            Log.d(LOG_TAG, "No data in settings");
        else{
            while (settings_cursor.moveToNext()){
                // Column index 2 holds the settings JSON, as in NotificationActivity.
                String settings_string = settings_cursor.getString(2);
                Log.d(LOG_TAG, "got settings_string: " + settings_string);
                try {
                    JSONObject settings = new JSONObject(settings_string);
                    JSONArray settings_parameters = settings.getJSONArray("parameters");

                    for (int i = 0; i < settings_parameters.length(); i++) {
                        JSONObject parameter = settings_parameters.getJSONObject(i);
                        // optJSONObject gives null when this entry has no key n_name, so entries
                        // for other options are left untouched; every matching entry is set.
                        JSONObject current_element = parameter.optJSONObject(n_name);

                        if (current_element != null) {
                            current_element.put("notified", value);
                            Log.d(LOG_TAG, "Put " + value + " to JSON. result: " + settings.toString(4));
                        }
                    }

                    // update JSON in content provider:

                    ContentValues contentValues = new ContentValues();

                    // The document is written back even when no entry matched, in which case the
                    // stored content is unchanged.
                    contentValues.put("_name", "notification_with_conditions");
                    contentValues.put("value", settings.toString());

                    final Uri notification_with_conditions_uri = Uri.parse(SETTINGS_URI_STRING + "/notification_with_conditions");
                    // Runs once per cursor row, each time with that row's document.
                    context.getContentResolver().update(notification_with_conditions_uri, contentValues, null, null);

                } catch (JSONException e) {
                    // A row whose JSON fails to parse is skipped and nothing is written for it.
                    Log.d(LOG_TAG, "JSONException: " + e.getMessage());
                }

            }
        }
        if (settings_cursor != null) settings_cursor.close();

    }
}
