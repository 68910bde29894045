/*
 * Stand-in for Google Play services' Polygon (the maps library is not served here): a filled shape
 * on the map, as its options gave it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon {
    private final List<LatLng> mPoints;
    private final float mStrokeWidth;
    private final int mFillColor;

    public Polygon(List<LatLng> points, float strokeWidth, int fillColor) {
        mPoints = points;
        mStrokeWidth = strokeWidth;
        mFillColor = fillColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
