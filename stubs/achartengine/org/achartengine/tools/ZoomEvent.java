/*
 * Stand-in for AChartEngine's ZoomEvent (the chart library is not served here): which way a zoom
 * went and by how much.
 */
package org.achartengine.tools;

public class ZoomEvent {
    final boolean mZoomIn;
    final float mZoomRate;

    public ZoomEvent(boolean zoomIn, float zoomRate) {
        mZoomIn = zoomIn;
        mZoomRate = zoomRate;
    }
}
