/*
 * Builds a LinearLayout holding one AChartEngine line chart of two fixed five-point series. The
 * constructor stores the context and adds the view from buildView, which creates the series,
 * styles them, then wraps dataset and renderer in a chart view. Every text size, line width, point
 * size, margin and padding comes from calculateCharSize, which turns 18sp into whole pixels.
 */
package com.pelnovo.forecasts;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PlotLayout extends LinearLayout{

    public PlotLayout(Context context){
        super(context);
        // Must be set before buildView, because calculateCharSize reads mContext.
        mContext = context;
        addView(buildView());
    }

    public View buildView(){

        int y[] = {5, 18, 50, 40, 95};
        int y1[] = {15, 115, 25, 150, 7};
        int x[] = {0, 1, 2, 3, 4};
        XYSeries series = new XYSeries("Curve 1");
        XYSeries series1 = new XYSeries("Curve 2");
        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

        // Both series share x values 0 to 4, pairing each y with its index.
        for( int i=0;i<5;i++ ) series.add(x[i], y[i]);
        for( int i=0;i<5;i++ ) series1.add(x[i], y1[i]);

        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        XYSeriesRenderer seriesRenderer1 = new XYSeriesRenderer();

        seriesRenderer.setColor(Color.rgb(0, 0, 150));
        // Line width is a tenth of the characteristic size: at 36px it is 3.6px.
        seriesRenderer.setLineWidth(0.1f *calculateCharSize());
        seriesRenderer.setFillBelowLine(true);
        seriesRenderer.setFillPoints(true);
        seriesRenderer.setFillBelowLineColor(Color.rgb(105,0, 0));

        seriesRenderer1.setColor(Color.rgb(0, 150, 0));
        seriesRenderer1.setLineWidth(0.1f * calculateCharSize());
        seriesRenderer1.setStroke(BasicStroke.DASHED);

        // Renderers are matched to series by order, so the first renderer styles "Curve 1" and the
        // second "Curve 2".
        multiRenderer.addSeriesRenderer(seriesRenderer);
        multiRenderer.addSeriesRenderer(seriesRenderer1);

        multiRenderer.setXLabelsAngle(45.0f);

        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        dataSet.addSeries(series);
        dataSet.addSeries(series1);

        multiRenderer.setZoomButtonsVisible(true);
        multiRenderer.setZoomEnabled(true);

        multiRenderer.setGridColor(Color.rgb(220,220,220));
        multiRenderer.setShowGrid(true);

        multiRenderer.setXTitle("XTitle");
        multiRenderer.setYTitle("YTitle");

        multiRenderer.setAxisTitleTextSize(calculateCharSize());
        multiRenderer.setLabelsTextSize(calculateCharSize());

        multiRenderer.setFitLegend(true);
        multiRenderer.setLegendTextSize(calculateCharSize());

        // Half the characteristic size, truncated: 36px gives 18.
        multiRenderer.setPointSize((int)(calculateCharSize()/2.0));

        // The cast applies to calculateCharSize() before doubling, so 36.0 gives 72, used for all
        // four margins.
        int marg = (int)calculateCharSize()*2;
        multiRenderer.setMargins(new int[]{marg, marg, marg, marg});

        // Six times the margin: 72 gives 432.
        multiRenderer.setXLabelsPadding(marg*6);

        return ChartFactory.getLineChartView(getContext(), dataSet, multiRenderer);
    }

    //method for characteristic size
    public float calculateCharSize(){
        //other units ( DIP, mm, pt)
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // SP units scale by the display's scaled density, so the user's font-size setting changes
        // every derived size.
        float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics);
        // The int cast drops the fraction before the float return, so 40.5 becomes 40.0.
        return (int)val;
    }

    Context mContext;
}
