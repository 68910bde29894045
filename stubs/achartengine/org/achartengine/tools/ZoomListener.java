/*
 * Stand-in for AChartEngine's ZoomListener (the chart library is not served here).
 */
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
