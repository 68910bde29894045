package com.pelnovo.forecasts.customViews;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class HTMLView extends LinearLayout {
    final String LOG_TAG = "***HTMLView";
    private Context mContext;
    private JSONObject mJObject;

    public HTMLView(Context context, JSONObject jObj) {

        super(context);
        Log.d(LOG_TAG,"PlotView()");

        mContext = context;
        mJObject = jObj;

        try {
            // A missing "text" key is only logged, leaving the layout empty.
            String htmlString = mJObject.getString("text");
            WebView webview = new WebView(mContext);
            // A null encoding leaves the charset choice to WebView.
            // Handed over as it is, so "#" and "%" in the markup are not read as URL syntax.
            webview.loadDataWithBaseURL(null, htmlString, "text/html", null, null);
            webview.getSettings().setBuiltInZoomControls(true);

            this.addView(webview);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

    }
}
