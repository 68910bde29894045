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
    public View getView(Context context, String uiType, JSONObject jsonDesc)
    {
        if (uiType.equals("plot"))
            return new PlotView(context, jsonDesc);
        if (uiType.equals("report"))
            return new HTMLView(context, jsonDesc);
        TextView w = new TextView(context);
        w.setText("Unknown UI type loaded from service");
        return w;
    }
}
