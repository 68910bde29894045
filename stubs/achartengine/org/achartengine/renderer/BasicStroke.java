/*
 * Stand-in for AChartEngine's BasicStroke (the chart library is not served here): the line styles
 * that the app names.
 */
package org.achartengine.renderer;

/**
 * An enum of bare names, unlike AChartEngine's BasicStroke class, whose constants carry cap, join
 * and dash settings.
 */
public enum BasicStroke {
    SOLID, DASHED, DOTTED
}
