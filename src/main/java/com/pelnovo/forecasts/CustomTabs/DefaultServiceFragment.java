/*
 * Builds a tab's content from the JSON a content provider stores for one service. onCreateView
 * takes the service name from the fragment arguments, queries the provider's services path with
 * it, and parses the first row's column at index 4 as a JSON array of view descriptions. Each
 * element becomes a PlotView, an HTMLView or a text placeholder, appended in array order to an
 * inflated LinearLayout. A failed query or parse is only logged, and the layout is returned either
 * way.
 */
package com.pelnovo.forecasts.CustomTabs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovo.forecasts.R;
import com.pelnovo.forecasts.customViews.HTMLView;
import com.pelnovo.forecasts.customViews.PlotView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultServiceFragment extends Fragment {
    final String LOG_TAG = "***DefaultServiceFragment";

    static String name() { return "<class DefaultServiceFragment>"; }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart()");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onCreateView()");
        LinearLayout fragmentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_layout, container, false);
        // The arguments must carry a "service_name" string, since the next line calls equals on
        // it.
        String service_name = getArguments().getString("service_name");
        // When the argument is the literal text "service_name", the no-data layout is appended;
        // the provider query below still runs afterwards.
        if(service_name.equals("service_name"))
        {
            TextView waitMessage = new TextView(getActivity().getApplicationContext());
            waitMessage.setText("Wait several minutes and restart the application");
            LinearLayout nodata_message = (LinearLayout) inflater.inflate(R.layout.no_data_message, container, false);
            fragmentLayout.addView(nodata_message);
        }
        Log.d(LOG_TAG, service_name);
        Uri service_uri = Uri.parse("content://com.affects.providers.Forecasts/services/" + service_name);
        Cursor service_cursor = (getActivity().getContentResolver()).query(service_uri, null, null, null, null);

        Log.d(LOG_TAG, service_name);
        // A null cursor and a cursor with no rows both leave the layout without any service views;
        // each case is only logged.
        if (service_cursor == null) Log.e(LOG_TAG, "bad query to content provider");
        else if (service_cursor.getCount() < 1) Log.e(LOG_TAG, "cannot find service data in content provider");
        else {
            // Moving from the initial position before the first row lands on row one; any further
            // rows are ignored.
            service_cursor.moveToNext();
            String json_data = service_cursor.getString(4);
            Log.d(LOG_TAG, "Here");

            // A parse error or a malformed element ends the loop at that point, so views already
            // added stay and later elements are skipped.
            try {
                JSONArray uiViews = new JSONArray(json_data);
                Log.d(LOG_TAG, uiViews.toString());

                // Elements are handled in array order. For example,
                // [{"plot":{...}},{"report":{...}}] yields a PlotView above an HTMLView.
                for(int i= 0; i< uiViews.length(); i++)
                {
                    JSONObject uiView = uiViews.getJSONObject(i);
                    Log.d(LOG_TAG, uiView.toString(4));
                    if(getActivity().getApplicationContext() == null) Log.e(LOG_TAG, "NULL getActivity().getApplicationContext()");

                    // "plot" is tested before "report", so an element that has both keys yields
                    // only a PlotView.
                    if (uiView.has("plot")) {
                            Log.d(LOG_TAG, "uiView.has(\"plot\")");
                            fragmentLayout.addView(new PlotView(getActivity(), uiView.getJSONObject("plot")));
                        }
                        else if (uiView.has("report")) {
                            Log.d(LOG_TAG, "uiView.has(\"report\")");
                            fragmentLayout.addView(new HTMLView(getActivity(), uiView.getJSONObject("report")));
                        }
                        else {

                            TextView mock_view = new TextView(getActivity());
                            mock_view.setText("Unable to find data for this tab");
                            fragmentLayout.addView(mock_view);
                        }
                }

            }catch(Exception e){e.printStackTrace();}
        }
        // The try block lies inside the else branch, so a non-null cursor reaches this close even
        // after a caught exception.
        if (service_cursor != null) service_cursor.close();

        return fragmentLayout;
    }
}
