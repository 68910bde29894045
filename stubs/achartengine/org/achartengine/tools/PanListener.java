/*
 * Stand-in for AChartEngine's PanListener (the chart library is not served here).
 */
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
