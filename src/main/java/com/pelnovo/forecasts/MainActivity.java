package com.pelnovo.forecasts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnovo.forecasts.CustomTabs.DefaultServiceFragment;
import com.pelnovo.forecasts.HTTPService.HTTPService;

/**
 * Main screen: one tab per service row from the forecasts provider, a single default tab when the
 * provider has no rows, and a data update when the provider cannot be queried.
 */
public class MainActivity extends FragmentActivity {

    final String LOG_TAG = "***MainActivity";
    /**
     * Same provider authority as the settings URIs in the notification classes; services and
     * settings share one provider.
     */
    final String URI_STRING = "content://com.affects.providers.Forecasts/services";
    final Uri SERVICE_URI = Uri.parse(URI_STRING);

    private FragmentTabHost mTabHost;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both menu entries open their own activity and report the item as handled; other
            // items fall through to the default handling.
            case R.id.action_notifiers:
                Intent notifiers_intent = new Intent(this, NotificationActivity.class);
                startActivity(notifiers_intent);
                return true;
            case R.id.action_about:
                Intent about_intent = new Intent(this, AboutActivity.class);
                startActivity(about_intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before the layout and query, so the service runs whichever branch below is
        // taken.
        startService(new Intent(this, HTTPService.class));

        setContentView(R.layout.activity_main);

        // Null projection, selection and sort order return every column of every service row.
        Cursor cursor = getContentResolver().query(SERVICE_URI, null, null, null, null);

        // A null cursor means the provider could not answer: the data is fetched from the server
        // and, as for an empty provider, the placeholder tab is shown (a tab host without tabs
        // throws once it is attached).
        if (cursor == null) {
            Log.d(LOG_TAG, "Can't reach " + URI_STRING);
            // provider unreachable: fetch data from the server
            DataUpdater dataUpdater = new DataUpdater(System.getProperty("forecasts.server", "http://192.168.1.91:8000"), getApplicationContext());
            dataUpdater.update();
        }
        if (cursor == null || cursor.getCount() < 1){
            // No provider or an empty one: one placeholder tab, still passed a "service_name"
            // argument so the fragment gets that key.
            Log.d(LOG_TAG, "No data in " +URI_STRING);
            Bundle mArgs = new Bundle();
            mArgs.putString("service_name", "service_name");
            mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);

            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

            mTabHost.addTab(mTabHost.newTabSpec("tab" + String.valueOf(0)).setIndicator("AFFECTS Space Weather Mobile App\n", getResources().getDrawable(android.R.drawable.star_on)),
            DefaultServiceFragment.class, mArgs);

        }
        else {
            // Tags run "tab0", "tab1", ...; the counter moves only after a tab is added, so a
            // failing row leaves no gap.
            int tab_id = 0;

            while (cursor.moveToNext()){
                mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);

                mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

                // A row that throws is logged and skipped; later rows still get tabs.
                try {
                    //get service name (must be one field in cursor now!)
                    String service_name = cursor.getString(0);

                    //args to save service_name and pass necessary arguments for fragment creation
                    Bundle mArgs = new Bundle();
                    mArgs.putString("service_name", service_name);
                    Fragment_TabFactory ftf = new Fragment_TabFactory();
                    Log.d(LOG_TAG, "service_name: " + service_name);
                    Class f_class = ftf.fragment(service_name);
                    mTabHost.addTab(mTabHost.newTabSpec("tab" + String.valueOf(tab_id)).setIndicator(service_name, getResources().getDrawable(android.R.drawable.star_on)),
                            f_class, mArgs);
                    tab_id++;

                }catch(Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                }
            }

        }
        if (cursor != null) cursor.close();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
