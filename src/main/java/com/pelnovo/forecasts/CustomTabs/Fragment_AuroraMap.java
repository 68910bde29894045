/*
 * Draws lines on an embedded map from a service's JSON. onCreateView inflates the map layout,
 * finds the map fragment with id map2 in the activity's fragment manager, and keeps its GoogleMap
 * in a field. onStart then queries the content provider for the service named in the arguments and
 * parses the first row's column at index 4. It reads the "layers" of the "map" object in the first
 * array element and draws each layer as one polyline. onDestroyView removes that map fragment from
 * the activity.
 */
package com.pelnovo.forecasts.CustomTabs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnovo.forecasts.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_AuroraMap extends Fragment {
    final String LOG_TAG = "Fragment_AuroraMap";
    View mView;

    /**
     * Set in onCreateView and used in onStart, so drawing depends on onCreateView having run
     * first.
     */
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    static String name() { return "<class Fragment_AuroraMap>"; }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            mView = inflater.inflate(R.layout.map_v2, container, false);

            // The lookup goes through the activity's fragment manager rather than this fragment's,
            // so the map fragment must already be attached to the activity under id map2.
            mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map2);
            googleMap = mapFragment.getMap();

            return mView;
    }


    @Override
    public void onStart() {
        super.onStart();

        String service_name = this.getArguments().getString("service_name");
        Log.d(LOG_TAG, "service name is: " + service_name);
        // A missing service name is only logged, and nothing is drawn.
        if(service_name == null) Log.e(LOG_TAG, "service name is null!!!");
        else {

            try {
                Uri service_uri = Uri.parse("content://com.affects.providers.Forecasts/services/" + service_name);
                Cursor service_cursor = (getActivity().getContentResolver()).query(service_uri, null, null, null, null);

                if (service_cursor == null) Log.e(LOG_TAG, "bad query to content provider");
                else if (service_cursor.getCount() < 1)
                    Log.e(LOG_TAG, "cannot find service data in content provider");
                else {
                    Log.d(LOG_TAG, "got cursor");
                    service_cursor.moveToNext();
                    String json_data = service_cursor.getString(4);
                    // The cursor is closed as soon as the JSON text has been read, before any
                    // parsing.
                    service_cursor.close();
                    // Returning here leaves the map unchanged.
                    if (json_data == null) { Log.e("JSON_DATA", "json_data is null!"); return; }
                    // Only the first element is used. For example,
                    // [{"map":{"layers":[{"data":[[60.0,10.5],[61.2,12.0]]}]}}] draws one line
                    // from (60.0, 10.5) to (61.2, 12.0).
                    JSONObject map_data = (JSONObject) new JSONArray(json_data).get(0);
                    Log.d(LOG_TAG, map_data.toString());
                    JSONArray layers = map_data.getJSONObject("map").getJSONArray("layers");
                    JSONObject layer;
                    JSONArray data;
                    JSONArray lat_lng;
                    double plat, plng;

                    // each layer is drawn as one geodesic polyline through its [lat, lng] points
                    for (int i = 0; i < layers.length(); i++) {

                        layer = (JSONObject) layers.get(i);

                        PolylineOptions polylineOptions = new PolylineOptions();

                        data = layer.getJSONArray("data");
                        for (int j = 0; j < data.length(); j++) {
                            lat_lng = data.getJSONArray(j);

                            // Index 0 is read as latitude and index 1 as longitude. A missing or
                            // non-numeric entry throws JSONException, which stops all further
                            // drawing, while lines from earlier layers stay on the map.
                            plat = lat_lng.getDouble(0);
                            plng = lat_lng.getDouble(1);

                            polylineOptions.add(new LatLng(plat, plng));
                            Log.d(LOG_TAG, " Lat: " + String.valueOf(plat) + " LNG: " + String.valueOf(plng));

                        }
                        // setGeodesic is applied to the polyline returned by addPolyline, so its
                        // segments follow great-circle paths across the map.
                        googleMap.addPolyline(polylineOptions).setGeodesic(true);
                    }
                }
            } catch (JSONException jsone) {
                // Only JSONException is caught here, and any polylines already added remain.
                Log.e(LOG_TAG, jsone.getMessage());
            }
        }
    }

    @Override
    public void onDestroyView() {
        try {
            SupportMapFragment fragment = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.map2);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);

            // commitAllowingStateLoss lets the removal proceed even after the activity has saved
            // its state, where commit would throw. Any exception from this block is ignored, and
            // super.onDestroyView runs either way.
            ft.commitAllowingStateLoss();
        }
        catch(Exception exception){}
        super.onDestroyView();

    }
}
