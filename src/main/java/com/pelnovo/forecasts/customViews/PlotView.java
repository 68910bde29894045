/*
 * Builds a line chart from a JSON description and places it in an inflated layout above a fixed
 * line of text. buildGraphFromJson turns each curve into a series whose x is the point index,
 * stores one formatted timestamp per index in mLabels, and configures the shared renderer dr. The
 * chart's zoom and pan listeners call UpdateLabels, which reads the visible x range from dr and
 * spreads about nine labels from mLabels across it. A JSON problem puts an error TextView in place
 * of the chart.
 */
package com.pelnovo.forecasts.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovo.forecasts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlotView extends LinearLayout {
    final String LOG_TAG = "***PlotView";
    private Context mContext;

    final int LABELS_COUNT = 9;

    private ViewGroup mBaseLayout;

    /**
     * One "MM-dd HH:mm" label per point index, shared by all curves. UpdateLabels reads it when
     * relabelling after zoom or pan.
     */
    final ArrayList<String> mLabels = new ArrayList<String>();
    /**
     * Shared by every series renderer and by UpdateLabels, which reads the current axis range from
     * it.
     */
    final XYMultipleSeriesRenderer dr = new XYMultipleSeriesRenderer();

    public PlotView(Context context, JSONObject jObj) {

        super(context);

        mContext = context;

        mBaseLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.plot_layout, null);
        mBaseLayout.addView(buildGraphFromJson(jObj));

        TextView textView = new TextView(context);
        textView.setText("THE TEXT");
        mBaseLayout.addView(textView);

        addView(mBaseLayout);

    }

    // ===================================
    public View buildGraphFromJson(JSONObject jObj) {
        Log.d(LOG_TAG,"buildGraphFromJson");

        View chartView;

        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

        try {

            // The input needs a "curves" array whose entries have "title", "data" as [timestamps,
            // values] of equal length, a four-int "color" and a "style". It also needs top-level
            // "X_title" and "title".
            for(int i=0; i < jObj.getJSONArray("curves").length(); i++) {
                JSONObject currCurve = jObj.getJSONArray("curves").getJSONObject(i);
                XYSeries series = new XYSeries(currCurve.getString("title") + "  ");

                JSONArray x = (JSONArray) currCurve.getJSONArray("data").get(0);
                JSONArray y = (JSONArray) currCurve.getJSONArray("data").get(1);
                if(x.length() != y.length()) {
                    throw new JSONException("Bad data in JSON Curve: X and Y series length are not equal");
                }
                for (int j=0; j<x.length(); j++) {
                    // Because x is the index j, points are evenly spaced whatever their
                    // timestamps, and the timestamp only supplies a label. Timestamps must match
                    // "yyyy-MM-dd HH:mm:ss+00:00" exactly.
                    series.add(j, y.getDouble(j));
                    String dataJsonType = "yyyy-MM-dd' 'HH:mm:ss'+00:00'";
                    SimpleDateFormat format    = new SimpleDateFormat(dataJsonType);
                    String patternOut = "MM-dd HH:mm";
                    SimpleDateFormat outFormat = new SimpleDateFormat(patternOut);

                    try {
                        // An unparsable timestamp leaves that label empty. The point is still
                        // plotted.
                        Date date = format.parse(x.getString(j));
                        // Only the first curve to reach index j sets its label. Later curves reuse
                        // that label, and a longer curve extends the list.
                        if(j>=mLabels.size())
                            mLabels.add(outFormat.format(date));
                        dr.addXTextLabel(j, outFormat.format(date));
                    } catch (ParseException e) {
                        if(j>=mLabels.size())
                            mLabels.add("");
                        e.printStackTrace();
                    }

                }
                dataSet.addSeries(series);
                XYSeriesRenderer renderer = new XYSeriesRenderer();
                if(currCurve.getJSONArray("color").length() != 4)
                    throw new JSONException("RGB color set should have four fields");

                // The four values are read in argb order, so the first one is alpha.
                renderer.setColor(Color.argb(currCurve.getJSONArray("color").getInt(0),
                        currCurve.getJSONArray("color").getInt(1),
                        currCurve.getJSONArray("color").getInt(2),
                        currCurve.getJSONArray("color").getInt(3)));
                // Any other style keeps the renderer's default stroke.
                if(currCurve.getString("style").equals("line")) {
                    renderer.setStroke(BasicStroke.SOLID);
                } else if (currCurve.getString("style").equals("dash")) {
                    renderer.setStroke(BasicStroke.DASHED);
                } else if (currCurve.getString("style").equals("dot")) {
                    renderer.setStroke(BasicStroke.DOTTED);
                }

                // Line width scales with text size: a char size of 36 gives 10.8 px.
                renderer.setLineWidth(0.3f*calculateCharSize());

                dr.addSeriesRenderer(renderer);

            }

            dr.setXTitle(jObj.getString("X_title"));
            dr.setXLabelsAngle(-45);
            dr.setYTitle(jObj.getString("title"));
            dr.setZoomEnabled(true);
            dr.setGridColor(Color.rgb(220,220,220));
            dr.setShowGrid(true);
            dr.setFitLegend(true);
            dr.setLegendTextSize(calculateCharSize());
            dr.setPointSize((int)calculateCharSize());
            dr.setAxisTitleTextSize(calculateCharSize());
            dr.setLabelsTextSize(0.7f*calculateCharSize());
            dr.setZoomButtonsVisible(false);
            // Turning off automatic x labels and clearing the text labels drops the per-point
            // labels added in the loop, leaving only the spaced ones added below.
            dr.setXLabels(0);
            dr.clearXTextLabels();


            // For 100 points, step is 100/9 + 1 = 12, so labels go at 12, 24, …, 96. Index 0 is
            // never labelled because of the i > 0 test.
            int step = mLabels.size()/LABELS_COUNT + 1;
            for(int i = 0; i<=mLabels.size(); i=i+step) {
                if (i > 0 && i<mLabels.size())
                    dr.addXTextLabel(i, mLabels.get(i));
            }

            // A char size of 36 gives 72, and the third entry, the bottom margin, is twice the
            // others.
            int marg = (int) calculateCharSize()*2;
            dr.setMargins(new int[] {marg, marg, marg*2, marg});

            Log.d(LOG_TAG, "Json parsed successfully ");

            chartView = ChartFactory.getLineChartView(mContext, dataSet, dr);


            ((GraphicalView)chartView).addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    UpdateLabels();
                }

                // After a reset, the labels from the last zoom or pan stay in place.
                public void zoomReset() {
                }
            }, true, true);

            ((GraphicalView) chartView).addPanListener(new PanListener() {
                public void panApplied() {
                    UpdateLabels();
                }
            });

            return chartView;

        } catch (JSONException e) {
            // The two length checks above also land here because they throw JSONException, and by
            // then dr and mLabels may already hold data from earlier curves.
            Log.e("JSONException", e.getMessage());
            return errorMessage("Error While parsing JSON from server. ");
        }

    }

    //===============================================
    /**
     * Builds a view displaying an error message
     * @param msg the message to display
     */
    public TextView errorMessage(String msg) {

        if(mContext == null)
            Log.e(LOG_TAG, "context is NULL!");
        TextView errorMessageView = new TextView(mContext);
        errorMessageView.setText(msg);

        return errorMessageView;
    }
    //===============================================
    /**
     * Font size is depending on the screen density => need to be calculated programmatically to
     * be suitable for different screen sizes.
     * @return the character size in pixels
     */
    public float calculateCharSize() {
        // Converts 18 sp to pixels and truncates: density 2 at normal font scale gives 36.
        final float DEFAULT_CHAR_SIZE = 18;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_CHAR_SIZE, metrics);
        return (int) val;
    }

    /**
     * Fill text labels based on chart zoom value
     */
    protected final void UpdateLabels()
    {
        // Bounds are point indices, truncated. A visible range of 20.7 to 45.3 gives step 25/9 + 1
        // = 3 and labels at 20, 23, …, 44. Indices at or below 0 or past the end of mLabels,
        // reached by panning off the data, are skipped.
        int start = (int)dr.getXAxisMin();
        int stop  = (int)dr.getXAxisMax();
        int step = (stop - start)/LABELS_COUNT + 1;
        dr.clearXTextLabels();
        for(int i = start; i<=stop; i=i+step) {
            if( i > 0 && i<mLabels.size() )
                dr.addXTextLabel(i, mLabels.get(i));
        }
    }
}
