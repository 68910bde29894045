/*
 * Shows an about screen by inflating the about layout and loading a credits HTML page packaged in
 * the app's assets into its WebView.
 */
package com.pelnovo.forecasts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.webkit.WebView;

import org.xml.sax.XMLReader;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Html.ImageGetter image_get  = new Html.ImageGetter() {			
			@Override
			public Drawable getDrawable(String source) {
				// Looks up a drawable whose resource name equals the image source, so an img src
				// of "icon" maps to R.drawable.icon in this package; an unknown name gives id 0,
				// for which getDrawable throws.
				int resource_id = getResources().getIdentifier(source, "drawable", getPackageName());
				Drawable ret = getResources().getDrawable(resource_id);
				// Html needs bounds set before it can lay out the image, and the intrinsic size
				// keeps it unscaled.
				ret.setBounds( 0, 0, ret.getIntrinsicWidth(), ret.getIntrinsicHeight());
				return ret;
			}
		};
		
		Html.TagHandler tag_handler = new Html.TagHandler() {			
			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {				
			}
		};
		
		setContentView(R.layout.activity_about);
		
		WebView mWebView;

	    mWebView = (WebView)findViewById(R.id.webView);
	 
	    @SuppressWarnings("unused")
		String summary = getString(R.string.about_html);
	    
	    mWebView.loadUrl("file:///android_asset/html/credits-1.html");
	    
		
	}
}
