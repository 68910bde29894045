/*
 * Checks the default service tab and the views it builds from service JSON, one view per element
 * in order. ServiceViewFactory gives a PlotView (an achartengine chart) for "plot", an HTMLView
 * holding a WebView for "report", and error text for any other type. PlotLayout, AboutActivity and
 * ProviderActivity are covered here too. store and kpPlot are shared with the other tests, and
 * chartOf reaches the GraphicalView inside a PlotView.
 */
package com.pelnovo.forecasts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnovo.forecasts.customViews.HTMLView;
import com.pelnovo.forecasts.customViews.PlotView;

import device.StartApp;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts through the table URI; MapTabTest also stores its services this way before building
     * MainActivity.
     */
    static void store(String name, String data) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(ForecastDataProvider.SERVICE_CONTENT_URI,
                ForecastDataProviderTest.service(name, data));
    }

    static JSONObject kpPlot() throws Exception {
        // The first element of the Kp Index sample holds the "plot" object.
        return new JSONArray(UpdateTest.sample("Kp Index")).getJSONObject(0).getJSONObject("plot");
    }

    static GraphicalView chartOf(View plotView) {
        // A PlotView holds a group whose first child is the chart, or the error TextView when the
        // plot can't be parsed.
        return (GraphicalView) ((ViewGroup) ((ViewGroup) plotView).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void serviceTabShowsAViewPerElement() throws Exception {
        // An element with the unknown key "table" is added so the tab must show its fallback text.
        JSONArray elements = new JSONArray(UpdateTest.sample("Kp Index")).put(new JSONObject().put("table", "x"));
        String report = "<p style=\"color:#c00\">Storm likely: 60%</p>";
        elements.getJSONObject(1).getJSONObject("report").put("text", report);
        store("Kp Index", elements.toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // support-v4 wraps the fragment's own view in a frame
        ViewGroup tab = (ViewGroup) ((ViewGroup) StartApp.showTab(activity, 0).getView()).getChildAt(0);

        // Three elements give three views: plot, report and the fallback, in element order.
        assertEquals(3, tab.getChildCount());
        assertTrue(tab.getChildAt(0) instanceof PlotView);
        // the page is handed over whole, "#" and "%" included
        WebView page = (WebView) ((HTMLView) tab.getChildAt(1)).getChildAt(0);
        assertEquals(report, shadowOf(page).getLastLoadDataWithBaseURL().data);
        // An element of unknown type shows this message in place of a view.
        assertEquals("Unable to find data for this tab", ((TextView) tab.getChildAt(2)).getText());
    }

    @Test
    public void plotHasASeriesPerCurveAndThinsItsLabels() throws Exception {
        GraphicalView chart = chartOf(new PlotView(app, kpPlot()));
        XYMultipleSeriesDataset dataset = chart.getDataset();
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        assertEquals(2, dataset.getSeriesCount());
        // Series 1 is the second curve: 12 points, with y 6 at index 7.
        assertEquals(12, dataset.getSeriesAt(1).getItemCount());
        assertEquals(6, dataset.getSeriesAt(1).getY(7), 0);
        assertEquals(Color.argb(255, 220, 0, 0), renderer.getSeriesRendererAt(1).getColor());
        // The second curve is drawn dashed, as its JSON asks.
        assertEquals(BasicStroke.DASHED, renderer.getSeriesRendererAt(1).getStroke());
        assertEquals("Kp index", renderer.getYTitle());

        // twelve points: a label every second point, none at 0
        assertArrayEquals(new Double[]{2.0, 4.0, 6.0, 8.0, 10.0}, renderer.getXTextLabelLocations());
        // The label text at 2.0 is taken from the data, not from the number.
        assertEquals("12-15 04:00", renderer.getXTextLabel(2.0));
    }

    @Test
    public void plotIsRelabelledOnZoomAndPan() throws Exception {
        GraphicalView chart = chartOf(new PlotView(app, kpPlot()));
        chart.zoom(2);  // shows 2.75 to 8.25
        // With 5.5 units in view, every point gets a label.
        assertArrayEquals(new Double[]{2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0}, chart.getRenderer().getXTextLabelLocations());
        chart.pan(3);   // shows 5.75 to 11.25
        assertArrayEquals(new Double[]{5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0}, chart.getRenderer().getXTextLabelLocations());
        chart.zoom(0.25f);  // shows -2.5 to 19.5: a label every third point, within the data
        assertArrayEquals(new Double[]{1.0, 4.0, 7.0, 10.0}, chart.getRenderer().getXTextLabelLocations());
    }

    @Test
    public void badCurveGivesTheErrorText() throws Exception {
        JSONObject unequal = kpPlot();
        // Removing one value from curve 0's second data array makes its arrays unequal in length.
        unequal.getJSONArray("curves").getJSONObject(0).getJSONArray("data").getJSONArray(1).remove(0);
        JSONObject threeNumberColour = kpPlot();
        threeNumberColour.getJSONArray("curves").getJSONObject(1).getJSONArray("color").remove(0);
        for (JSONObject plot : new JSONObject[]{unequal, threeNumberColour}) {
            // For each bad plot, the error TextView sits where the chart would be.
            View chart = ((ViewGroup) new PlotView(app, plot).getChildAt(0)).getChildAt(0);
            // The message ends with a space.
            assertEquals("Error While parsing JSON from server. ", ((TextView) chart).getText());
        }
    }

    @Test
    public void viewFactoryGivesAViewForEachUiType() throws Exception {
        ServiceViewFactory factory = new ServiceViewFactory();
        assertTrue(factory.getView(app, "plot", kpPlot()) instanceof PlotView);
        assertTrue(factory.getView(app, "report", new JSONObject().put("text", "<p>Quiet</p>")) instanceof HTMLView);
        // "map" isn't a type this factory knows, so it gives the error text.
        assertEquals("Unknown UI type loaded from service", ((TextView) factory.getView(app, "map", new JSONObject())).getText());
    }

    @Test
    public void plotLayoutBuildsItsTwoCurveChart() {
        // PlotLayout builds its chart with no input: two series, the first with y 95 at index 4
        // and the second dashed.
        GraphicalView chart = (GraphicalView) new PlotLayout(app).getChildAt(0);
        assertEquals(2, chart.getDataset().getSeriesCount());
        assertEquals(95, chart.getDataset().getSeriesAt(0).getY(4), 0);
        assertEquals(BasicStroke.DASHED, chart.getRenderer().getSeriesRendererAt(1).getStroke());
    }

    @Test
    public void aboutScreenLoadsTheShippedCreditsPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView page = (WebView) about.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/credits-1.html", shadowOf(page).getLastLoadedUrl());
        // read gives the first byte, or -1 for an empty file, so a positive value shows the asset
        // exists and has content.
        assertTrue(about.getAssets().open("html/credits-1.html").read() > 0);
    }

    @Test
    public void providerActivityOpens() {
        // The activity sets itself up and stays open.
        assertFalse(Robolectric.buildActivity(ProviderActivity.class).setup().get().isFinishing());
    }
}
