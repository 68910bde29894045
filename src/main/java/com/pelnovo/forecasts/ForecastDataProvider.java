/*
 * Serves two SQLite tables, services and settings, through content URIs. A bare path addresses the
 * whole table, and a path with one more segment addresses the row whose _name equals that segment.
 * query, delete and update turn that segment into an escaped equality clause ANDed onto any caller
 * selection, run the operation and notify observers. update acts as an upsert: it inserts the
 * values when nothing matches yet, which is how downloaded service data and settings first reach
 * the tables. The private DBHelper creates both tables on first open and seeds two default
 * settings rows.
 */
package com.pelnovo.forecasts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ForecastDataProvider extends ContentProvider {
	static final String AUTHORITY = "com.affects.providers.Forecasts";
    final String LOG_TAG = "***ForecastDataProvider";
	static final String SERVICE_PATH = "services";
	/**
	 * Cursors returned by query watch this URI, and the authority must match the one other classes
	 * build their URIs from.
	 */
	public static final Uri SERVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SERVICE_PATH);
	static final String SERVICE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SERVICE_PATH;
    static final String SERVICE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SERVICE_PATH;
    /**
     * Both tables key rows by a text _name column, so SERVICE_NAME and SETTING_NAME are the same
     * column string.
     */
    static final String SERVICE_NAME = "_name";
    static final String SERVICE_UPDATE_PERIOD = "update_period";
    static final String SERVICE_LAST_UPDATE_TIME = "last_update_time";
    static final String SERVICE_VISUALIZATION_TYPE = "visualization_type";
    static final String SERVICE_DATA = "json_data";
    static final String SETTINGS_PATH = "settings";
	public static final Uri SETTINGS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SETTINGS_PATH);
	static final String SETTINGS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SETTINGS_PATH;
    static final String SETTINGS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SETTINGS_PATH;
    public static final String SETTING_NAME = "_name";
    public static final String SETTING_KIND = "kind";
    public static final String SETTING_VALUE = "value";
    
	static final int URI_SERVICES = 1;
    static final int URI_SERVICES_NAME = 2;
    
	static final int URI_SETTINGS = 3;
    static final int URI_SETTINGS_NAME = 4;

    static final String DB_NAME = "forecast_db";
    static final int DB_VERSION = 1;
    static final String SERVICE_TABLE = "services";
    static final String SETTING_TABLE = "settings";
    /**
     * Column order matters: ForecastNotifier reads json_data at index 4 from a query with no
     * projection, so adding or reordering columns here shifts that index.
     */
    static final String DB_CREATE_SERVICES =
      "create table " + SERVICE_TABLE + "(" +
    		SERVICE_NAME + " text primary key," +
    		SERVICE_UPDATE_PERIOD + " integer, " + 
    		SERVICE_LAST_UPDATE_TIME + " text, " + 
    		SERVICE_VISUALIZATION_TYPE + " text, " + 
    		SERVICE_DATA + " text " + 
    		");";
    /**
     * value sits at index 2, and ForecastNotifier reads it by that position.
     */
    static final String DB_CREATE_SETTINGS = 
   			"create table " + SETTING_TABLE + "(" +
   					SETTING_NAME + " text primary key," +
   					SETTING_KIND + " text, " + 
   	    			SETTING_VALUE + " text " +
   	    		");";

    private static final UriMatcher uriMatcher;
    static {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(AUTHORITY, SERVICE_PATH, URI_SERVICES);
      uriMatcher.addURI(AUTHORITY, SERVICE_PATH + "/*", URI_SERVICES_NAME);
      uriMatcher.addURI(AUTHORITY, SETTINGS_PATH, URI_SETTINGS);
      uriMatcher.addURI(AUTHORITY, SETTINGS_PATH + "/*", URI_SETTINGS_NAME);
    }
    
	/**
	 * dbHelper is made once in onCreate; db is reassigned from it in each operation and carries
	 * nothing between calls.
	 */
	DBHelper dbHelper;
    SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		Log.d(LOG_TAG, "onCreate");
		dbHelper = new DBHelper(getContext());
		// Returning true reports a successful load; the database itself opens only at the first
		// getWritableDatabase.
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table_name;
		Log.d(LOG_TAG, "query()");
		Uri content_uri;

		Log.d(LOG_TAG, "query, " + uri.toString());

		switch (uriMatcher.match(uri)) {
			case URI_SERVICES:
				Log.d(LOG_TAG, "URI_SERVICES");
				// A listing is sorted by name when the caller gives no order.
				if (TextUtils.isEmpty(sortOrder)) {
				      sortOrder = SERVICE_NAME + " ASC";
				}
				table_name = SERVICE_TABLE;
				content_uri = SERVICE_CONTENT_URI;
				break;
			case URI_SERVICES_NAME:
				String name = uri.getLastPathSegment();
				Log.d(LOG_TAG, "URI_CONTACTS_ID, " + name);

				if (TextUtils.isEmpty(selection)) {
					// The segment is quoted and escaped, so "L1 Alerts" yields _name = 'L1
					// Alerts', and a quote inside it is doubled so it stays literal text; any
					// caller selection comes before it, joined by AND.
					selection = SERVICE_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
				} else {
					selection = selection + " AND " + SERVICE_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
				}
				table_name = SERVICE_TABLE;
				content_uri = SERVICE_CONTENT_URI;

			break;
			case URI_SETTINGS:
				Log.d(LOG_TAG, "URI_SETTINGS");
				if (TextUtils.isEmpty(sortOrder)) {
				      sortOrder = SETTING_NAME + " ASC";
				}
				table_name = SETTING_TABLE;
				content_uri = SETTINGS_CONTENT_URI;
				break;
			case URI_SETTINGS_NAME:
				Log.d(LOG_TAG, "URI_SETTINGS_NAME");
				String setting_name = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					selection = SETTING_NAME + " = " + DatabaseUtils.sqlEscapeString(setting_name);
				} else {
					selection = selection + " AND " + SETTING_NAME + " = " + DatabaseUtils.sqlEscapeString(setting_name);
				}
				table_name = SETTING_TABLE;
				content_uri = SETTINGS_CONTENT_URI;
			break;
			default:
				throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		// A writable handle serves reads too; SQLiteOpenHelper opens the database here, creating
		// it on first use.
		db = dbHelper.getWritableDatabase();
	    Cursor cursor = db.query(table_name, projection, selection, selectionArgs, null, null, sortOrder);
	    // Registering the table URI means notifyChange on that URI or on any URI below it, such as
	    // a named row, refreshes this cursor.
	    cursor.setNotificationUri(getContext().getContentResolver(), content_uri);
	    return cursor;
	}

	@Override
	public String getType(Uri uri) {
		Log.d(LOG_TAG, "getType, " + uri.toString());
	    switch (uriMatcher.match(uri)) {
		    case URI_SERVICES:
		      return SERVICE_CONTENT_TYPE;
		    case URI_SERVICES_NAME:
		      return SERVICE_CONTENT_ITEM_TYPE;
		    case URI_SETTINGS:
		      return SETTINGS_CONTENT_TYPE;
		    case URI_SETTINGS_NAME:
		      return SETTINGS_CONTENT_ITEM_TYPE;
	    }
	    // Unmatched URIs yield null instead of throwing.
	    return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri;
		long rowID;

		Log.d(LOG_TAG, "insert, " + uri.toString());

		db = dbHelper.getWritableDatabase();

		// Only whole-table URIs accept inserts; a named-row URI is rejected.
		switch (uriMatcher.match(uri)) {
			case URI_SERVICES:
				db = dbHelper.getWritableDatabase();
				rowID = db.insert(SERVICE_TABLE, null, values);
				// The returned URI carries the SQLite rowid, not the _name key, and
				// SQLiteDatabase.insert returns -1 when the row cannot be written, e.g. for a
				// duplicate _name.
				resultUri = ContentUris.withAppendedId(SERVICE_CONTENT_URI, rowID);
				break;
			case URI_SETTINGS:
				db = dbHelper.getWritableDatabase();
				rowID = db.insert(SETTING_TABLE, null, values);
				resultUri = ContentUris.withAppendedId(SETTINGS_CONTENT_URI, rowID);
				break;
			default:
				throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		// Observers of the new row's URI are told, and so are cursors registered on the table URI.
		getContext().getContentResolver().notifyChange(resultUri, null);
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table_name;
		Log.d(LOG_TAG, "delete, " + uri.toString());
		db = dbHelper.getWritableDatabase();
		// A whole-table URI with a null selection deletes every row, and the return value is the
		// number of rows removed.
		switch (uriMatcher.match(uri)) {
			case URI_SERVICES:
				Log.d(LOG_TAG, "URI_SERVICES");
			    table_name = SERVICE_TABLE;
				break;
			case URI_SERVICES_NAME:
			    String name = uri.getLastPathSegment();
			    Log.d(LOG_TAG, "URI_SERVICES_ID, " + name);

			    if (TextUtils.isEmpty(selection)) {
			        selection = SERVICE_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
			    } else {
			        selection = selection + " AND " + SERVICE_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
			    }
			    table_name = SERVICE_TABLE;
			    break;
			case URI_SETTINGS:
				Log.d(LOG_TAG, "URI_SETTINGS");
			    table_name = SETTING_TABLE;
				break;
			case URI_SETTINGS_NAME:
				String setting_name = uri.getLastPathSegment();
				Log.d(LOG_TAG, "URI_SETTINGS_NAME, " + setting_name);

				if (TextUtils.isEmpty(selection)) {
				    selection = SETTING_NAME + " = " + DatabaseUtils.sqlEscapeString(setting_name);
				} else {
				    selection = selection + " AND " + SETTING_NAME + " = " + DatabaseUtils.sqlEscapeString(setting_name);
				}
				table_name = SETTING_TABLE;
			break;
			default:
				throw new IllegalArgumentException("Wrong URI: " + uri);
		}
	    int c = db.delete(table_name, selection, selectionArgs);

	    // Notifies on the caller's URI, which still refreshes cursors registered on the table URI
	    // after a named-row delete.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table_name;
		Log.d(LOG_TAG, "update, " + uri.toString());
		db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_SERVICES:
			Log.d(LOG_TAG, "URI_SERVICES");
			table_name = SERVICE_TABLE;
			break;
			case URI_SERVICES_NAME:
			String name = uri.getLastPathSegment();
			Log.d(LOG_TAG, "URI_SERVICES_ID, " + name);

			if (TextUtils.isEmpty(selection)) {
			    selection = SERVICE_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
			} else {
			    selection = selection + " AND " + SERVICE_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
			}
			table_name = SERVICE_TABLE;
			break;
			case URI_SETTINGS:
				Log.d(LOG_TAG, "URI_SETTINGS");
				table_name = SETTING_TABLE;
				break;
			case URI_SETTINGS_NAME:
				String setting_name = uri.getLastPathSegment();
				Log.d(LOG_TAG, "URI_SETTINGS_ID, " + setting_name);

				if (TextUtils.isEmpty(selection)) {
				    selection = SETTING_NAME + " = " + DatabaseUtils.sqlEscapeString(setting_name);
				} else {
				    selection = selection + " AND " + SETTING_NAME + " = " + DatabaseUtils.sqlEscapeString(setting_name);
				}
				table_name = SETTING_TABLE;
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}
		
		// Insert the row first when nothing matches the selection yet
		Cursor cursor = db.query(table_name, null, selection, selectionArgs, null, null, null);
		Log.d(LOG_TAG, "selection: " + selection  );
		// With a whole-table URI and no selection, any row matches, so the insert only happens on
		// an empty table.
		if(cursor == null || cursor.getCount() < 1)
		{
			// The inserted row is built from values alone, so it matches the selection afterwards
			// only if values carry the same _name.
			db.insert(table_name, null, values);
			Log.d(LOG_TAG, "db.insert(" + table_name + " values: " + values );
		}
		// Closed before the update, since only its count was needed.
		if (cursor != null) cursor.close();
		
		Log.d(LOG_TAG, "db.update(" + table_name + " values: " + values );
		// The new row already holds these values, so the update rewrites it and returns 1 for a
		// new named row instead of 0.
		int cnt = db.update(table_name, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
	    return cnt;
	}

	/**
	 * Opens forecast_db at version 1; onCreate runs only when the database file does not exist
	 * yet.
	 */
	private class DBHelper extends SQLiteOpenHelper{
		public DBHelper(Context context) {
		  super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE_SERVICES);
			db.execSQL(DB_CREATE_SETTINGS);
			// Seeds the condition settings row; its value is the JSON text from the
			// notification_options string resource, whose parameters array ForecastNotifier reads
			// for its thresholds.
			ContentValues default_notification_settings = new ContentValues();
			default_notification_settings.put(SETTING_NAME, ForecastNotifier.CONDITION_NOTIFICATION);
			default_notification_settings.put(SETTING_VALUE, getContext().getResources().getString(R.string.notification_options));
			
			ContentValues default_map_no = new ContentValues();
			// map_no starts at "0", and kind stays null in both seeded rows.
			default_map_no.put(SETTING_NAME, "map_no");
			default_map_no.put(SETTING_VALUE, "0");
			
			db.insert(SETTING_TABLE, null, default_notification_settings);
			db.insert(SETTING_TABLE, null, default_map_no);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
}
