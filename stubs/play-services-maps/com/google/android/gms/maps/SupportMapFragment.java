/*
 * Stand-in for Google Play services' SupportMapFragment (the maps library is not served here): a
 * support-v4 Fragment that shows a plain placeholder in place of the map and hands out the
 * GoogleMap that keeps what is drawn on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(Color.rgb(170, 200, 230));
        placeholder.setMinimumHeight(300);
        return placeholder;
    }

    /**
     * Never null here; Play services' getMap gives null until the map view is ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
