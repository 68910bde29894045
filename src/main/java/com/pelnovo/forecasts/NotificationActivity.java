/*
 * Shows one editable row per stored notification condition and writes the edited conditions back
 * to the settings provider. onCreate reads the notification_with_conditions settings, parses each
 * JSON "parameters" entry into a NotificationOption and keys it by name in optionHashMap. It then
 * inflates a checkbox, spinner and text field for each option, and their listeners change that
 * option in place. onPause turns the whole map back into one JSON document and updates the
 * provider with it, so onCreate must have created the map before any pause.
 */
package com.pelnovo.forecasts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity
{
    static final String LOG_TAG = "***NotificationActivity";
    static final String SETTINGS_URI_STRING = "content://com.affects.providers.Forecasts/settings";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "Call: onCreate()");

        // Created before the cursor is read, since the parse loop fills it and onPause iterates
        // it; a name seen twice keeps only the later option.
        optionHashMap = new HashMap<String, NotificationOption>();

        //disable on-screen keyboard on application startup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_notification);

        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        LinearLayout baseLayout = (LinearLayout)findViewById(R.id.scroll_ll);

        // get data from previous notification settings:
        final Uri settings_uri = Uri.parse(SETTINGS_URI_STRING + "/notification_with_conditions");
        Cursor settings_cursor = getContentResolver().query(settings_uri, null, null, null, null);

        if (settings_cursor == null)
            Log.d(LOG_TAG, "Null cursor while getting old conditions");
        else if (settings_cursor.getCount() < 1)
            Log.d(LOG_TAG, "No data in settings");
        else{
            while (settings_cursor.moveToNext()){
                // Column index 2 is read as the stored JSON text. A row that fails to parse is
                // logged and skipped, but options already added from it before the failure stay in
                // the map.
                String settings_string = settings_cursor.getString(2);
                Log.d(LOG_TAG, "got settings_string: " + settings_string);
                try {
                    JSONObject settings = new JSONObject(settings_string);
                    JSONArray settings_parameters = settings.getJSONArray("parameters");

                    for (int i = 0; i < settings_parameters.length(); i++){
                        JSONObject parameter = settings_parameters.getJSONObject(i);
                        NotificationOption no = new NotificationOption(parameter);
                        optionHashMap.put(no.n_name, no);
                    }

                }catch(JSONException e){
                    Log.d(LOG_TAG, "JSONException: "+ e.getMessage());
                }

            }

        }
        // Closed on every path except a null cursor, which has nothing to close.
        if (settings_cursor != null) settings_cursor.close();

        // HashMap iteration has no defined order, so rows may appear in a different order than the
        // stored parameters.
        for(HashMap.Entry<String, NotificationOption> e: optionHashMap.entrySet()) {
            // Construct a notifier control element.
            // Note that we should refer to *current* NotificationOption

            final NotificationOption no = e.getValue();

            LinearLayout ll;
            // Inflated without a parent; addView at the end of the loop attaches it to the scroll
            // layout.
            ll = (LinearLayout)getLayoutInflater().inflate(R.layout.notification_element, null);

            CheckBox checkBox =(CheckBox)ll.findViewById(R.id.checkBox);
            Spinner spinner = (Spinner)ll.findViewById(R.id.spinner);
            EditText editText = (EditText)ll.findViewById(R.id.editText);

            Log.d(LOG_TAG, "checkBox.setText(no.n_name): " + no.n_name);
            checkBox.setText(no.n_name);

            checkBox.setChecked(no.enabled);
            editText.setText(String.valueOf(no.default_val));
            Log.d(LOG_TAG, no.n_name + " no.op: " + no.op);
            // Spinner position 0 stands for "gt" and any other operator shows position 1; this
            // matches the mapping in onItemSelected below.
            if (no.op.equals("gt"))
                spinner.setSelection(0);
            else
                spinner.setSelection(1);

            // create event handlers
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Looks up the option by name, which returns the same object as no, so the flag
                // changes in the map onPause serializes.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // update HashMap
                    NotificationOption old_no = optionHashMap.get(no.n_name);
                    old_no.enabled = isChecked;
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // The chosen item text is compared with the spinnerItems array: index 0 sets
                    // "gt", index 1 sets "lt", and any other text leaves op unchanged.
                    String item = parent.getItemAtPosition(position).toString();
                    String[] possibleVals = getResources().getStringArray(R.array.spinnerItems);
                    if (item.equals(possibleVals[0])) {
                        NotificationOption old_no = optionHashMap.get(no.n_name);
                        old_no.op = "gt";
                    }
                    if (item.equals(possibleVals[1])) {
                        NotificationOption old_no = optionHashMap.get(no.n_name);
                        old_no.op = "lt";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.d(LOG_TAG, "nothing was selected");
                }
            });

            editText.addTextChangedListener(new TextWatcher(){

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    Log.d(LOG_TAG, "invalid double: " + s.toString());
                    try {
                        // Empty text keeps the last value, so clearing "3.5" still leaves 3.5.
                        // Text that is not a number, such as a lone "-", sets 0.0 until it parses,
                        // for example as "-2" giving -2.0.
                        if (s.length() > 0) {
                            NotificationOption old_no = optionHashMap.get(no.n_name);
                            old_no.default_val = Double.parseDouble(s.toString());
                        }
                    }catch(NumberFormatException e){
                        NotificationOption old_no = optionHashMap.get(no.n_name);
                        old_no.default_val = 0.0;
                    }
                }
            });

            // write element to scroll view
            baseLayout.addView(ll);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.d(LOG_TAG, "Call: onPause()");
        try{
            // Builds {"type": ..., "parameters": [{name: {...}}, ...]}, the shape onCreate and the
            // NotificationOption constructor read back.
            JSONObject settings = new JSONObject();
            settings.put("type", "notification_with_conditions");

            JSONArray settings_array = new JSONArray();

            // Parse data from activity:
            for(HashMap.Entry<String, NotificationOption> e: optionHashMap.entrySet()) {
                NotificationOption no = e.getValue();

                JSONObject element = new JSONObject();
                JSONObject no_element = new JSONObject();

                // Key strings must match those the NotificationOption constructor reads, or the
                // next load fails for that entry.
                no_element.put("default value", no.default_val);
                no_element.put("operator", no.op);
                no_element.put("enabled", no.enabled);
                no_element.put("notified", no.notified);
                no_element.put("units", no.units);

                // Each array element wraps one option under its name, giving the single-key object
                // the constructor expects.
                element.put(no.n_name, no_element);

                settings_array.put(element);

            }

            settings.put("parameters", settings_array);

            // update JSON in content provider:

            ContentValues contentValues = new ContentValues();

            // The update passes no selection, so the settings row is picked only by the URI path.
            contentValues.put("_name", "notification_with_conditions");
            contentValues.put("value", settings.toString());

            final Uri notification_with_conditions_uri = Uri.parse(SETTINGS_URI_STRING + "/notification_with_conditions");
            // Writes the full set of options each time, replacing the stored document rather than
            // merging into it.
            getContentResolver().update(notification_with_conditions_uri, contentValues, null, null);
        }catch(JSONException e){
            // On a JSON error nothing is written and the stored settings stay as they were.
            Log.d(LOG_TAG, "JSONEXCEPTION: " + e.getMessage());
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    // HashMap of option objects
    private HashMap<String, NotificationOption> optionHashMap;
}
