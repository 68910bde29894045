/*
 * Posts a status-bar alert when a value in a service's downloaded data crosses a threshold set in
 * the settings. notify_by_conditions loads the condition settings row and maps its parameters by
 * name. It then loads the service row and maps the parameters of its first element's notification
 * object by name, and pairs each value with the option of the same name. An option fires once per
 * crossing: its notified flag blocks repeats while the condition holds and is cleared when the
 * value falls back, so the next crossing alerts again.
 */
package com.pelnovo.forecasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastNotifier {
	static final String SERVICE_URI_STRING = "content://com.affects.providers.Forecasts/services";
	static final String SETTINGS_URI_STRING = "content://com.affects.providers.Forecasts/settings";
	static final String CONDITION_NOTIFICATION = "notification_with_conditions";
	static final String LOG_TAG = "***ForecastNotifier"; 
	/**
	 * Grows by one per alert so each alert gets its own id and does not replace the last one; it
	 * is static, so it starts again at 1 with each new process.
	 */
	private static int NOTIFY_ID = 1;
	
	public static void notify_by_conditions( Context context, String service )
	{
		// Options come from settings and values from service data, both keyed by parameter name; a
		// later duplicate name overwrites an earlier one.
		HashMap<String, NotificationOption> optionHashMap = new HashMap<String, NotificationOption>();
		HashMap<String, NotificationValue> valueHashMap = new HashMap<String, NotificationValue>();
		
		Uri uri = Uri.parse(SETTINGS_URI_STRING + "/" + CONDITION_NOTIFICATION);
		Cursor settings_cursor = context.getContentResolver().query(uri, null, null, null, null);
		
		if (settings_cursor == null) {
	        Log.d(LOG_TAG, "Null cursor while getting old conditions");
	    }
		else if (settings_cursor.getCount() < 1){
	        Log.d(LOG_TAG, "No data in settings");
	    }
		else {
	        while (settings_cursor.moveToNext()) {
	        	
		      // Column 2 is value in the settings table's column order; its JSON must hold a
		      // parameters array of option objects.
		      String settings_string = settings_cursor.getString(2);	 
		      Log.d(LOG_TAG, "got settings_string: " + settings_string);
		      
		      try
		      {
		    	  JSONObject settings_obj = new JSONObject( settings_string );
		    	  JSONArray settings_parameters = settings_obj.getJSONArray("parameters");	
	              for (int i = 0; i < settings_parameters.length(); i++) {
	            	    NotificationOption no = new NotificationOption( settings_parameters.getJSONObject(i) );
	            	    optionHashMap.put(no.n_name, no);
	              }
		      }
		      catch(JSONException ex)
		      {
		    	Log.d(LOG_TAG, "JSONException: " + ex.getMessage() );
		      }
	        }
	    }
		if (settings_cursor != null) settings_cursor.close();
		
		Uri service_uri = Uri.parse(SERVICE_URI_STRING + "/" + service);
		Cursor values_cursor = context.getContentResolver().query(service_uri, null, null, null, null);
		
		if (values_cursor == null) {
	        Log.d(LOG_TAG, "Null cursor while getting values");
	    }
		else if (values_cursor.getCount() < 1){
	        Log.d(LOG_TAG, "No data in services");
	    }
		else {
	        while (values_cursor.moveToNext()) {
	        	
		      // Column 4 is json_data, which must be a JSON array whose first element holds
		      // notification.parameters; a malformed row is logged and skipped, so no values come
		      // from it.
		      String values_string = values_cursor.getString(4);	 
		      Log.d(LOG_TAG, "got values_string: " + values_string);
		      
		      try
		      {
		    	  JSONObject values_obj = new JSONArray( values_string ).getJSONObject(0).getJSONObject("notification");
		    	  JSONArray vals_parameters = values_obj.getJSONArray("parameters");	
	              for (int i = 0; i < vals_parameters.length(); i++) {
		      		NotificationValue nv = new NotificationValue( vals_parameters.getJSONObject(i) );
		      		valueHashMap.put(nv.n_name, nv);
	              }
		      }
		      catch(JSONException ex)
		      {
		    	Log.d(LOG_TAG, "JSONException: " + ex.getMessage() );
		      }
	        }
	    }
		if (values_cursor != null) values_cursor.close();
	
		Iterator<Map.Entry<String, NotificationValue>> it = valueHashMap.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry<String, NotificationValue> e = it.next();
	        NotificationValue nv = e.getValue();
	        // A value with no matching option is only logged.
	        NotificationOption no = optionHashMap.get(nv.n_name);
	        
	        if(no != null)
	        {
	        	Log.d(LOG_TAG,"vo.op: " + no.op + " nv.current_val: " + nv.current_val + " no.default_val: " + no.default_val );
	        	// Example for gt with threshold 5: a value of 7 alerts if the option is enabled
	        	// and not yet notified, a second 7 does nothing, and a later 4 clears the flag so
	        	// the next 7 alerts again. An op other than gt or lt matches neither branch.
	        	if(no.op.equals("gt"))
	        	{
	        		Log.d(LOG_TAG,"no.op.equals(\"gt\")" );
	        		if(nv.current_val > no.default_val)
	        		{
	        			Log.d(LOG_TAG,"nv.current_val > no.default_val" );
	        			if(no.enabled == true)
	        			{
	        				if(no.notified == false)
	        				{
	        					Log.d(LOG_TAG,"!no.notified" );
	        					notify_( context, service, no, nv );
	        					no.set_notified( context, true );
	        				}
	        			}
	        		}
	        		else
	        		{
	        			Log.d(LOG_TAG,"else Log.d(LOG_TAG, \"nv.current_val > no.default_val\");" );
	        			// The flag is cleared whether or not the option is enabled.
	        			no.set_notified( context, false );
	        		}
	        	}
	        	if(no.op.equals("lt"))
	        	{
	        		Log.d(LOG_TAG,"no.op.equals(\"lt\")" );
	        		// The comparison is strict: a value equal to the threshold does not count as
	        		// crossed, and it clears the flag.
	        		if(nv.current_val < no.default_val)
	        		{
	        			Log.d(LOG_TAG,"nv.current_val < no.default_val" );
	        			if(no.enabled == true)
	        			{
	        				if(no.notified == false)
	        				{
	        					Log.d(LOG_TAG,"!no.notified" );
	        					notify_( context, service, no, nv );
	        					no.set_notified( context, true );
	        				}
	        			}
	        		}
	        		else
	        		{
	        			Log.d(LOG_TAG,"else Log.d(LOG_TAG, \"nv.current_val < no.default_val\");" );
	        			no.set_notified( context, false );
	        		}
	        	}
	        	Log.d(LOG_TAG, "Notifications: no:" + no.n_name + " nv: " + nv.n_name);
	        	Log.d(LOG_TAG, "no.default_val: " + no.default_val + " nv.current_val: " + nv.current_val + " op: " + no.op );
	        }
	        else
	        {
	        	Log.d(LOG_TAG,"Unknown notification value!" );
	        }
	    }
	}
	
	private static void notify_( Context context, String service, NotificationOption no, NotificationValue nv )
	{
		String op_name;
		// Any op other than lt is worded as greater.
		if(no.op.equals("lt")) op_name = "less";
		else op_name = "greater";
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification noti = new Notification.Builder(context)
				.setContentTitle(service + ":")
				.setContentText(no.n_name + " value is " + nv.current_val + no.units + " that is " + op_name + " than " + no.default_val + " " + no.units)
				.setSmallIcon(R.drawable.ic_stat_message, 2)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
				.setAutoCancel(true).build();
		   
		mNotificationManager.notify(NOTIFY_ID, noti);
		Log.d(LOG_TAG, "NOTIFICATION: " + no.n_name);
		NOTIFY_ID++;
	}
}
