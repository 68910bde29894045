/*
 * Stand-in for AChartEngine's GraphicalView (the chart library is not served here): a plain View
 * that keeps its chart's dataset and renderer and the zoom and pan listeners it is handed. zoom()
 * and pan() move the renderer's x-axis range, as the chart's buttons and drags do, and tell those
 * listeners.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final List<ZoomListener> mZoomListeners = new ArrayList<ZoomListener>();
    private final List<PanListener> mPanListeners = new ArrayList<PanListener>();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Both flags are ignored and every listener is kept, unlike AChartEngine, where onButtons and
     * onPinch decide whether the zoom buttons and the pinch gesture get the listener.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        mZoomListeners.add(listener);
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    /** Shows 1/rate of the current x range about its middle. */
    public void zoom(float rate) {
        double[] range = xRange();
        double middle = (range[0] + range[1]) / 2, half = (range[1] - range[0]) / rate / 2;
        mRenderer.setXAxisMin(middle - half);
        mRenderer.setXAxisMax(middle + half);
        for (ZoomListener listener : mZoomListeners) listener.zoomApplied(new ZoomEvent(rate > 1, rate));
    }

    /** Moves the x range by dx. */
    public void pan(double dx) {
        double[] range = xRange();
        mRenderer.setXAxisMin(range[0] + dx);
        mRenderer.setXAxisMax(range[1] + dx);
        for (PanListener listener : mPanListeners) listener.panApplied();
    }

    /** The renderer's x range, or the data's while the renderer has none. */
    private double[] xRange() {
        if (!Double.isNaN(mRenderer.getXAxisMin())) return new double[]{mRenderer.getXAxisMin(), mRenderer.getXAxisMax()};
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                min = Math.min(min, series.getX(i));
                max = Math.max(max, series.getX(i));
            }
        }
        return new double[]{min, max};
    }
}
