/*
 * Shows gridded values from the "TEC Europe" service as coloured squares on a map, with a layer
 * spinner and a colour scale. onCreateView inflates the layout, finds the map fragment with id map
 * in the activity, and fills the spinner from layerNames(). It also adds a RainbowView and a units
 * label to the scale layout. Picking a spinner item stores the index as the provider's "map_no"
 * setting through setCurrentLayer, then calls updateView; onStart also calls updateView.
 * updateView reads the index back with getCurrentLayer, fetches the JSON with getTECData, clears
 * the map and draws one square per measurement. Both the data and the chosen layer live in the
 * provider, so every call queries it again.
 */
package com.pelnovo.forecasts.CustomTabs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnovo.forecasts.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_TECMap extends Fragment {

    /**
     * The field is public and static, so changing it changes the service for every instance and
     * every later query.
     */
    public static String service_name = "TEC Europe";
    final String LOG_TAG = "***Fragment_TECMap";
    View mView;

    GoogleMap googleMap;
    TextView tecUView,titleView;
    RainbowView scaleRainbow;
    SupportMapFragment mapFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any exception during setup is logged, and the view built so far is returned.
        try{
            mView = inflater.inflate(R.layout.map, container, false);

            mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
            googleMap = mapFragment.getMap();

            tecUView =new TextView(getActivity().getApplicationContext());
            titleView = new TextView(getActivity().getApplicationContext());
            scaleRainbow = new RainbowView(getActivity().getApplicationContext());


            LinearLayout scaleLayout = (LinearLayout) mView.findViewById(R.id.scale);

            Spinner spinner = (Spinner) mView.findViewById(R.id.spinner);
            // The entries come from layerNames in layer order, so spinner position i is layer
            // index i. When the data is missing, the spinner has no items.
            ArrayAdapter<String> layers = new ArrayAdapter<String>(
                    scaleLayout.getContext(), android.R.layout.simple_spinner_dropdown_item, layerNames() );
            spinner.setAdapter(layers);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The index is written to the provider first because updateView reads it back
                    // from there rather than taking the position directly.
                    setCurrentLayer(position);
                    updateView();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            scaleLayout.addView(scaleRainbow);
            scaleLayout.addView(tecUView);

            titleView.setGravity(Gravity.CENTER);
            tecUView.setGravity(Gravity.CENTER);

            return mView;

        }catch(Exception e){ Log.e(LOG_TAG, "onCreateView: " + e); }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("***Fragment_TECMap", "onStart()");

        // Draws the layer whose index is stored in the provider, or layer 0 when no stored number
        // can be read.
        updateView();
    }

    @Override
    public void onDestroyView() {
        try {
            SupportMapFragment fragment = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.map);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);

            // An exception from the lookup or the commit is ignored, and super.onDestroyView still
            // runs.
            ft.commit();
        }
        catch(Exception exception){}
        super.onDestroyView();
    }

    /**
     * Builds a 2° by 2° square centred on (lat, lng), listing its corners from north-east round to
     * north-west. For example, (50, 10) gives (51,11), (49,11), (49,9) and (51,9).
     */
    public PolygonOptions polyRect(int lat, int lng)
    {
        return new PolygonOptions().add(new LatLng(lat + 1, lng + 1))
                .add(new LatLng(lat - 1, lng + 1))
                .add(new LatLng(lat - 1, lng - 1))
                .add(new LatLng(lat + 1, lng - 1));
    }

    public void updateView()
    {
        try {

            // An index past the last layer, or empty data, throws here before clear runs, so the
            // map keeps what it showed before.
            JSONObject layer = (JSONObject) ((JSONObject) (getTECData().get(0))).getJSONObject("map").getJSONArray("layers").get(getCurrentLayer());
            JSONArray tecMeasurements = layer.getJSONArray("data");
            String title = layer.getJSONObject("scale").getString("title");
            String units = layer.getJSONObject("scale").getString("units");
            // getInt truncates a fractional bound, so 12.7 is read as 12.
            int minVal = layer.getJSONObject("scale").getInt("min");
            int maxVal = layer.getJSONObject("scale").getInt("max");

            int lat, lng, val;

            scaleRainbow.setMinVal(minVal);
            scaleRainbow.setMaxVal(maxVal);
            tecUView.setText(units.toCharArray(), 0, units.length());
            titleView.setText(title.toCharArray(), 0, title.length());

            // Previous squares are removed so that switching layers doesn't draw one layer on top
            // of another.
            googleMap.clear();

            for (int i = 0; i < tecMeasurements.length(); i++) {
                JSONArray res = tecMeasurements.getJSONArray(i);

                // Each measurement is [lat, lng, value], and all three are truncated to ints.
                lat = res.getInt(0);
                lng = res.getInt(1);
                // For example, with min 0 and max 50, a value of 73 is coloured as 50 and a value
                // of -4 as 0.
                val = res.getInt(2);

                // clamp to the scale range before picking a colour
                if(val < minVal) val = minVal;
                if(val > maxVal) val = maxVal;

                // A stroke width of 0 leaves the squares without outlines; the fill colour comes
                // from the RainbowView for the clamped value.
                googleMap.addPolygon(polyRect(lat, lng).strokeWidth(0).fillColor(scaleRainbow.getColorByValue(val)));
            }
        }catch(JSONException e)
        {
            // Squares drawn before the failing measurement stay on the map.
            Log.d(LOG_TAG, "JsonException: " + e.getMessage());
        }
    }

    public JSONArray getTECData()
    {
        // Returns an empty array when the cursor is null or empty, or when the JSON is missing or
        // fails to parse, so that the callers' lookups throw JSONException.
        Uri service_uri = Uri.parse("content://com.affects.providers.Forecasts/services/" + service_name );
        Cursor service_cursor = getActivity().getContentResolver().query(service_uri, null, null, null, null);
        JSONArray a = new JSONArray();

        if (service_cursor == null) Log.e(LOG_TAG, "bad query to content provider");
        else if (service_cursor.getCount() < 1) Log.e(LOG_TAG, "cannot find service data in content provider");
        else {
            try {
                // The JSON text is taken from the first row's column at index 4.
                service_cursor.moveToNext();
                String json_data = service_cursor.getString(4);
                if (json_data != null) a = new JSONArray(json_data);
            }catch(JSONException e) { Log.d(LOG_TAG, "JSONException: "+e.getMessage()); }
        }
        // A non-null cursor is closed on every path here, including after a parse error.
        if (service_cursor != null) service_cursor.close();

        return a;
    }

    /**
     * Reads the "map_no" setting row and parses its column at index 2 as an int. It returns 0 when
     * the cursor is null, has no rows, or the text isn't a number; a null string also ends up in
     * the NumberFormatException case.
     */
    public int getCurrentLayer()
    {
        Uri settings_uri = Uri.parse("content://com.affects.providers.Forecasts/settings/" + "map_no");
        Cursor settings_cursor = (getActivity().getContentResolver()).query(settings_uri, null, null, null, null);

        if (settings_cursor == null) Log.e(LOG_TAG, "bad query to content provider");
        else if (settings_cursor.getCount() < 1) Log.e(LOG_TAG, "cannot find service data in content provider");
        else {
            settings_cursor.moveToNext();
            int a = 0;
            try {
                a = Integer.valueOf(settings_cursor.getString(2));
            }catch(NumberFormatException e) { a = 0; }
            // On the path that finds a row, the cursor is closed here, before the early return.
            settings_cursor.close();
            return a;
        }
        if (settings_cursor != null) settings_cursor.close();

        return 0;
    }

    public void setCurrentLayer(int no)
    {
        getCurrentLayer();

        // Writes no to the "value" column of the map_no settings row through the provider's
        // update; getCurrentLayer reads that value back later.
        ContentValues data = new ContentValues();
        data.put("_name", "map_no");
        data.put("value", no);
        Uri service_uri = Uri.parse("content://com.affects.providers.Forecasts/settings/map_no");
        getActivity().getContentResolver().update(service_uri, data, null, null);
    }

    /**
     * Returns the layer titles in layer order, so index i matches the layer index i. Returns no
     * titles when the JSON is not in the expected shape.
     */
    public String [] layerNames()
    {
        JSONArray layers;
        try {
            layers = ((JSONObject) getTECData().get(0)).getJSONObject("map").getJSONArray("layers");
            ArrayList<String> titles = new ArrayList<String>();
            for(int i=0; i< layers.length(); i++) {
                // A layer without a "title" throws, and the whole method then returns no titles
                // rather than a partial list.
                titles.add(layers.getJSONObject(i).getString("title"));
            }
            return titles.toArray(new String[titles.size()]);
        }catch(JSONException e)
        {
            Log.d(LOG_TAG, e.getMessage());
            return new String[0];
        }
    }
}
