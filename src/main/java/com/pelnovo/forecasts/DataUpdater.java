/*
 * Refreshes cached forecast data in two stages over HTTP. update() fetches a JSON array of service
 * descriptors from the base URL. When that array arrives on the main thread, each descriptor
 * starts its own download of that service's data. Each result is written through the content
 * resolver to the forecast provider, keyed by service name. Both stages run in DownloadTask, which
 * yields the response body, or null on any HTTP failure, and storing the "L1 Alerts" service also
 * runs the condition notifier.
 */
package com.pelnovo.forecasts;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataUpdater {
	final Uri SERVICE_URI = Uri.parse("content://com.affects.providers.Forecasts/services");
	final static String LOG_TAG = "***DataUpdater"; 
	String mUrl;
	Context mContext;
	
	/**
	 * Runs one HTTP GET off the main thread; callers override onPostExecute to take the body,
	 * which arrives on the main thread.
	 */
	public static class DownloadTask extends AsyncTask<String, Void, String>
	{
		final String LOG_TAG = "***DownloadTask";
		@Override
		protected String doInBackground(String... params) {
			try {
				String result = "";
				if (params.length > 0) {
					String url = params[0];
					if(url.startsWith("http://") == false)
						url = "http://" + url; 
					result = url.replace(" ", "%20");
				}
				
				Log.e(LOG_TAG, "Encoded Url: " + result);
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(result);
		        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		        // BasicResponseHandler returns the body as a string and throws for status codes of
		        // 300 or above, which falls into a catch and yields null.
		        return httpclient.execute(httpget, responseHandler);

		    } catch (ClientProtocolException e) {
		      Log.e("Exception" , "ClientProtocolException!");
		    } catch (IOException e) {
		      Log.e("Exception" , "IOException!");
		    }
			return null;
		}
		
	}
	
	public DataUpdater(String url, Context context)
	{
		mUrl = url;
		mContext = context;
	}

	public void update() {
		final DownloadTask get_global_services = new DownloadTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if( result != null)
				{
					try
					{
						JSONArray services = new JSONArray(result);
						for (int i = 0; i < services.length(); i++) {
							// Final so that each per-service task's callback reads its own
							// descriptor's fields.
							final JSONObject service = services.getJSONObject(i);
							final DownloadTask get_service = new DownloadTask() {
								@Override
								protected void onPostExecute(String result) {
									// A failed download leaves the stored row as it was.
									if (result == null) return;
									try {
											Log.d("DOWNLOADED result: ", result);
											ContentValues contentValues = new ContentValues();
											contentValues.put(ForecastDataProvider.SERVICE_NAME, service.getString("service"));
											contentValues.put(ForecastDataProvider.SERVICE_UPDATE_PERIOD, service.getString("update_period"));
											contentValues.put(ForecastDataProvider.SERVICE_LAST_UPDATE_TIME, service.getString("last_update_time"));
											contentValues.put(ForecastDataProvider.SERVICE_DATA, result);
											
											Uri service_uri = Uri.parse("content://com.affects.providers.Forecasts/services/" + service.getString("service"));										
											// The provider's update inserts the row first when no
											// row with this name exists, so the first download
											// creates it.
											mContext.getContentResolver().update(service_uri, contentValues, null, null);
											if (service.getString("service").equals("L1 Alerts"))
												ForecastNotifier.notify_by_conditions(mContext, "L1 Alerts");
							          } 
							          catch(Exception ex)
							          {
							            Log.e(DataUpdater.LOG_TAG, "JSONException: " + ex.getMessage());
							          }
								}
							};
							
							// The service name is appended raw after "?", and DownloadTask later
							// encodes its spaces, e.g. "L1 Alerts" becomes "L1%20Alerts".
							get_service.execute(mUrl + "/service/?" + service.getString("service"));
						}
					}
					catch(Exception ex) {
						Log.e(DataUpdater.LOG_TAG, ex.getMessage() );
					}
				}
			}
		};
		get_global_services.execute(mUrl);
	}
}
