/*
 * Stand-in for Google Play services' Polyline (the maps library is not served here): a line on the
 * map, its points and whether it follows great circles.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final List<LatLng> mPoints;
    private boolean mGeodesic;

    public Polyline(List<LatLng> points) {
        mPoints = points;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setGeodesic(boolean geodesic) {
        mGeodesic = geodesic;
    }

    public boolean isGeodesic() {
        return mGeodesic;
    }
}
