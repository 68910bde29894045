/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (the chart library is not served here): it
 * keeps a chart's series renderers, titles, sizes and switches, its x-axis range (NaN until set)
 * and its x text labels by location.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    /**
     * Unset reads as NaN here, unlike AChartEngine, whose getter gives MathHelper.NULL_VALUE
     * (Double.MAX_VALUE) until a range is set.
     */
    private double mXAxisMin = Double.NaN;
    private double mXAxisMax = Double.NaN;
    private int mXLabels = 5;
    private float mXLabelsAngle;
    private float mXLabelsPadding;
    private String mXTitle = "";
    private String mYTitle = "";
    private boolean mZoomButtonsVisible;
    private boolean mZoomEnabled = true;
    private int mGridColor;
    private boolean mShowGrid;
    /**
     * Sizes and margins start at 0 or null here, where AChartEngine starts them at nonzero
     * defaults.
     */
    private float mAxisTitleTextSize;
    private float mLabelsTextSize;
    private boolean mFitLegend;
    private float mLegendTextSize;
    private float mPointSize;
    private int[] mMargins;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public Double[] getXTextLabelLocations() {
        return mXTextLabels.keySet().toArray(new Double[0]);
    }

    public String getXTextLabel(Double x) {
        return mXTextLabels.get(x);
    }

    public void clearXTextLabels() {
        mXTextLabels.clear();
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setXLabelsAngle(float angle) {
        mXLabelsAngle = angle;
    }

    public void setXLabelsPadding(float padding) {
        mXLabelsPadding = padding;
    }

    public void setXTitle(String title) {
        mXTitle = title;
    }

    public void setYTitle(String title) {
        mYTitle = title;
    }

    public String getYTitle() {
        return mYTitle;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public void setAxisTitleTextSize(float size) {
        mAxisTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public void setFitLegend(boolean fit) {
        mFitLegend = fit;
    }

    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }
}
