/*
 * Stand-in for AChartEngine's ChartFactory (the chart library is not served here): it builds a
 * GraphicalView that keeps the dataset and renderer; nothing is drawn.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        // Builds no chart and checks nothing, unlike AChartEngine, which throws
        // IllegalArgumentException when the dataset or renderer is null or their series counts
        // differ.
        return new GraphicalView(context, dataset, renderer);
    }
}
