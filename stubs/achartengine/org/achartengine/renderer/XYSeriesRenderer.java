/*
 * Stand-in for AChartEngine's XYSeriesRenderer (the chart library is not served here): it keeps
 * how one series is to be drawn.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer {
    /**
     * Starts at 0 here, unlike AChartEngine, where a series renderer's colour starts blue.
     */
    private int mColor;
    private float mLineWidth = 1;
    private boolean mFillBelowLine;
    private boolean mFillPoints;
    private int mFillBelowLineColor;
    private BasicStroke mStroke;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setFillBelowLine(boolean fill) {
        mFillBelowLine = fill;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public void setFillBelowLineColor(int color) {
        mFillBelowLineColor = color;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    public BasicStroke getStroke() {
        return mStroke;
    }
}
