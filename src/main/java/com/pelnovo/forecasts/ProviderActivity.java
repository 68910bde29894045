/*
 * Activity with no behavior beyond the default onCreate; it sets no content view.
 */
package com.pelnovo.forecasts;

import android.app.Activity;
import android.os.Bundle;

public class ProviderActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
