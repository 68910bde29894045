package com.pelnovo.forecasts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnovo.forecasts.customViews.HTMLView;
import com.pelnovo.forecasts.customViews.PlotView;

import org.json.JSONObject;

public class ServiceViewFactory {

    /**
     * Returns a PlotView of jsonDesc for "plot", an HTMLView of it for "report", and a placeholder
     * TextView for any other uiType.
     */
    public View getView(Context contect, String uiType, JSONObject jsonDesc)
    {
        if (uiType.equals("plot"))
            return new PlotView(contect, jsonDesc);
        if (uiType.equals("report"))
            return new HTMLView(contect, jsonDesc);
        TextView w = new TextView(contect);
        w.setText("Unknown UI type loaded from service");
        return w;
    }
}
