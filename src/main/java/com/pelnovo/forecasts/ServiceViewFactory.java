package com.pelnovo.forecasts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class ServiceViewFactory {

    /**
     * Always returns the same placeholder TextView; uiType and jsonDesc are never read.
     */
    public View getView(Context contect, String uiType, JSONObject jsonDesc)
    {
        TextView w = new TextView(contect);
        w.setText("Unknown UI type loaded from service");
        return w;
    }
}
