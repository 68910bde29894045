/*
 * Starts MainActivity under Robolectric and checks what it shows with no stored services, what its
 * menu items open, which fragment the tab factory picks, and that an update fetched from a local
 * HTTP server is still written when the provider's queries return nothing. StartApp's helpers show
 * a tab by index, start the server on the sample files and wait for the background updates. textOf
 * gathers the text of a view tree, so an assertion can look for a message without knowing the
 * layout.
 */
package com.pelnovo.forecasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnovo.forecasts.CustomTabs.DefaultServiceFragment;
import com.pelnovo.forecasts.CustomTabs.Fragment_AuroraMap;
import com.pelnovo.forecasts.CustomTabs.Fragment_TECMap;
import com.sun.net.httpserver.HttpServer;

import device.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** All the text that a view and its children show, one line each. */
    static String textOf(View view) {
        // A TextView ends the descent, and so do its subclasses such as Button and EditText; views
        // that are neither add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textOf(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void emptyProviderShowsOnePlaceholderTabWithTheNoDataMessage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
        // No spec is tagged "tab1", so with no stored services the host holds at most the
        // placeholder tab at index 0.
        assertNull(tabs.getSpecByTag("tab1"));

        Fragment tab = StartApp.showTab(activity, 0);
        assertTrue(tab instanceof DefaultServiceFragment);
        assertTrue(textOf(tab.getView()).contains("Wait several minutes and restart the application"));
    }

    @Test
    public void optionsMenuItemsStartTheirActivities() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each click records the intent it sends; getNextStartedActivity takes the oldest recorded
        // intent off the queue, so each check sees only its own click.
        shadowOf(activity).clickMenuItem(R.id.action_notifiers);
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabFactoryPicksTheFragmentByServiceName() {
        Fragment_TabFactory factory = new Fragment_TabFactory();
        // Only the exact name of Fragment_TECMap gets the TEC map, while any name containing
        // "Aurora" gets the aurora map.
        assertEquals(Fragment_TECMap.class, factory.fragment(Fragment_TECMap.service_name));
        assertEquals(Fragment_AuroraMap.class, factory.fragment("Aurora Oval"));
        assertEquals(DefaultServiceFragment.class, factory.fragment("Kp Index"));
    }

    /** A provider that can't answer queries and records what is stored through it. */
    public static class UnreachableProvider extends ContentProvider {
        /**
         * The name from each update call, in call order, with duplicates kept.
         */
        final List<String> stored = new ArrayList<String>();

        @Override public boolean onCreate() { return true; }
        /**
         * A null cursor stands for a provider that returns no rows at all.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Returning 1 reports one row changed, so the caller treats the write as done.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            stored.add(values.getAsString(ForecastDataProvider.SERVICE_NAME));
            return 1;
        }
    }

    @Test
    public void unreachableProviderGetsAnUpdateStraightFromTheServer() throws Exception {
        UnreachableProvider provider = new UnreachableProvider();
        // Registered under the real authority, so the activity and its update reach this provider
        // in place of ForecastDataProvider.
        ShadowContentResolver.registerProviderInternal(ForecastDataProvider.AUTHORITY, provider);
        HttpServer server = StartApp.startServer(StartApp.SAMPLE_DATA);
        try {
            // Only the activity's start sets off the update here: no alarm is fired and the
            // service isn't started by hand.
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits for the background updates before the server is stopped, or they could fail
            // mid-download.
            StartApp.finishUpdates();
        } finally {
            server.stop(0);
        }
        // Four names arrive from the sample files, one per service and each through update, "TEC
        // Europe" among them.
        assertEquals(4, provider.stored.size());
        assertTrue(provider.stored.contains("TEC Europe"));
    }
}
