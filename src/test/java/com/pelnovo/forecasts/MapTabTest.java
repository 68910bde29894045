/*
 * Checks the TEC and aurora map tabs and the RainbowView colour scale they rely on. Service JSON
 * is stored with ServiceTabTest.store before MainActivity is built, since the activity makes its
 * tabs from the stored rows at startup. StartApp.showTab selects a tab, and mapOf reaches its
 * GoogleMap through the SupportMapFragment held in the given container. In TEC data each row is
 * [latitude, longitude, value], drawn as a square polygon whose fill comes from the rainbow over
 * the layer's min to max scale.
 */
package com.pelnovo.forecasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.pelnovo.forecasts.CustomTabs.Fragment_AuroraMap;
import com.pelnovo.forecasts.CustomTabs.Fragment_TECMap;
import com.pelnovo.forecasts.CustomTabs.RainbowView;

import device.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    static GoogleMap mapOf(FragmentActivity activity, int id) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    @Test
    public void tecMapDrawsTheChosenLayerAsSquaresColouredOnItsScale() throws Exception {
        // Layer A has scale 0..10 and three points, below, above and inside it; layer B has scale
        // 0..100 and one point, so switching layers changes both the count of squares and the
        // units.
        ServiceTabTest.store("TEC Europe", "[{\"map\":{\"layers\":["
                + "{\"title\":\"A\",\"scale\":{\"title\":\"TEC\",\"units\":\"TECU\",\"min\":0,\"max\":10},\"data\":[[50,10,-5],[52.7,12,20],[54,14,5]]},"
                + "{\"title\":\"B\",\"scale\":{\"title\":\"dTEC\",\"units\":\"%\",\"min\":0,\"max\":100},\"data\":[[60,20,50]]}]}}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment_TECMap tab = (Fragment_TECMap) StartApp.showTab(activity, 0);
        Spinner spinner = (Spinner) tab.getView().findViewById(R.id.spinner);
        // The spinner lists the layer titles in their JSON order.
        assertEquals("B", spinner.getAdapter().getItem(1));
        LinearLayout scale = (LinearLayout) tab.getView().findViewById(R.id.scale);
        // Child 1 of the scale strip shows the units of the chosen layer.
        assertEquals("TECU", ((TextView) scale.getChildAt(1)).getText().toString());

        GoogleMap map = mapOf(activity, R.id.map);
        // Layer 0 is drawn first: one polygon per data row of A, in row order.
        assertEquals(3, map.getPolygons().size());
        Polygon square = map.getPolygons().get(1);
        // A zero stroke width leaves the squares without outlines.
        assertEquals(0, square.getStrokeWidth(), 0);
        assertEquals(53, square.getPoints().get(0).latitude, 0);
        assertEquals(11, square.getPoints().get(2).longitude, 0);
        // values clamped to 0..10: below, above and inside the scale
        assertEquals(Color.argb(100, 0, 0, 0), map.getPolygons().get(0).getFillColor());
        // 20 is above max 10, so it gets the colour at the top of the scale; every fill has alpha
        // 100.
        assertEquals(Color.argb(100, 255, 13, 0), square.getFillColor());
        assertEquals(Color.argb(100, 0, 255, 134), map.getPolygons().get(2).getFillColor());

        // The spinner's selection callback is posted, so idling the main looper is what runs it.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tab.getCurrentLayer());
        // The map is cleared before layer B is drawn, so only B's single square is left, and the
        // strip now shows B's units.
        assertEquals(1, map.getPolygons().size());
        assertEquals("%", ((TextView) scale.getChildAt(1)).getText().toString());
    }

    @Test
    public void rainbowHasFiveBandsAndTicksAcrossItsWidth() {
        RainbowView rainbow = new RainbowView(RuntimeEnvironment.getApplication());
        // Each row is {value, red, green, blue}; getColor adds alpha 100.
        int[][] bands = {{100, 0, 0, 100}, {300, 0, 45, 255}, {600, 0, 255, 165}, {900, 135, 255, 0}, {1100, 255, 175, 0}};
        for (int[] band : bands) assertEquals(Color.argb(100, band[1], band[2], band[3]), rainbow.getColor(band[0]));
        // 1275 is past the last band, and the colour there is 0, fully transparent.
        assertEquals(0, rainbow.getColor(1275));

        rainbow.layout(0, 0, 500, 100);
        assertEquals(rainbow.getColor(0), rainbow.getColorByPosition(0));
        // With width 500, position 499 gives the colour of 1272, consistent with position × 1275 /
        // width truncated: 499 × 1275 / 500 = 1272.45.
        assertEquals(rainbow.getColor(1272), rainbow.getColorByPosition(499));
        rainbow.setMinVal(-50);
        rainbow.setMaxVal(50);
        // Over -50..50 and width 500, position 100 gives -50 + 100 / 500 × 100 = -30, and the
        // right edge 500 gives the max, 50.
        assertEquals(-30, rainbow.getValueByPos(100));
        assertEquals(50, rainbow.getValueByPos(500));
    }

    @Test
    public void auroraMapDrawsEachLayerAsAGeodesicLineAndRemovesItsMapWhenItGoes() throws Exception {
        ServiceTabTest.store("Aurora Oval", UpdateTest.sample("Aurora Oval"));
        // A second service gives a second tab to switch to, so the test can check that the aurora
        // map is removed when its tab goes.
        ServiceTabTest.store("Kp Index", "[]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tabs follow name order, so "Aurora Oval" is tab 0.
        assertTrue(StartApp.showTab(activity, 0) instanceof Fragment_AuroraMap);

        GoogleMap map = mapOf(activity, R.id.map2);
        // Each layer becomes one geodesic polyline, and the sample has two.
        assertEquals(2, map.getPolylines().size());
        Polyline line = map.getPolylines().get(1);
        assertTrue(line.isGeodesic());
        assertEquals(6, line.getPoints().size());
        assertEquals(72, line.getPoints().get(1).latitude, 0);
        assertEquals(-30, line.getPoints().get(1).longitude, 0);

        StartApp.showTab(activity, 1);
        // Leaving the tab removes the map fragment from its container, so none is left behind in
        // R.id.map2.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.map2));
    }

    @Test
    public void mapTabsWithUnreadableDataDrawNothing() throws Exception {
        // Null data for the aurora service and non-JSON text for the TEC service.
        ServiceTabTest.store("Aurora Oval", null);
        ServiceTabTest.store("TEC Europe", "Service unavailable");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.showTab(activity, 0);
        assertTrue(mapOf(activity, R.id.map2).getPolylines().isEmpty());

        // "TEC Europe" sorts after "Aurora Oval", so it is tab 1.
        Fragment_TECMap tab = (Fragment_TECMap) StartApp.showTab(activity, 1);
        assertEquals(0, ((Spinner) tab.getView().findViewById(R.id.spinner)).getCount());
        // With no layers, the spinner is empty but the scale strip keeps its two children.
        assertEquals(2, ((LinearLayout) tab.getView().findViewById(R.id.scale)).getChildCount());
        assertTrue(mapOf(activity, R.id.map).getPolygons().isEmpty());
    }
}
