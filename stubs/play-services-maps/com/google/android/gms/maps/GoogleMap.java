/*
 * Stand-in for Google Play services' GoogleMap (the maps library is not served here): it draws
 * nothing and keeps the polylines and polygons added to it until clear().
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<Polygon> mPolygons = new ArrayList<Polygon>();

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints());
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options.getPoints(), options.getStrokeWidth(), options.getFillColor());
        mPolygons.add(polygon);
        return polygon;
    }

    public void clear() {
        mPolylines.clear();
        mPolygons.clear();
    }

    /**
     * GoogleMap itself has no such getter; this hands out the live list, so callers see every
     * later add and clear.
     */
    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public List<Polygon> getPolygons() {
        return mPolygons;
    }
}
