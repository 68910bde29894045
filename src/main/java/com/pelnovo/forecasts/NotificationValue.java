/*
 * Parses one measured value from JSON of the form {name: {units, value}}, the same single-key
 * layout NotificationOption reads. On a JSON error the message is logged and fields not yet read
 * stay null.
 */
package com.pelnovo.forecasts;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationValue{
    public static final String LOG_TAG = "***NotificationOption";

    // Fields:
    public String n_name;
    public String units;
    public Double current_val;

    // Constructor
    public NotificationValue(JSONObject jobj){
        try {
            // the object is expected to hold a single named entry
            Iterator<String> iter = jobj.keys();

            while(iter.hasNext()) {
                // With several keys the last one iterated wins.
                n_name = iter.next();
                JSONObject info = jobj.getJSONObject(n_name);
                units = info.getString("units");
                current_val = info.getDouble("value");
            }

        }catch(JSONException e){
            Log.d(LOG_TAG, "JSONException: "+ e.getMessage());
        }
    }
}
