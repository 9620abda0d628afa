/*
 * Keeps a SQLite table of apps keyed by package name, mapping AppItem fields to columns and back.
 * Callers must call open() before any query or change, since every such method goes through the
 * database field set there. The async insert and delete tasks open the helper themselves when
 * needed and close it when done. A schema version change in either direction drops the table and
 * recreates it, discarding all stored rows.
 */
package com.solsavia.appshare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsavia.appshare.app.AppItem;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import java.util.ArrayList;

public class AppItemDatabase extends SQLiteOpenHelper {

	private static final String DATABASE = "app_share_app_database.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both of these
	 * empty the table.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String TABLE_NAME = "apps";
	
	public static final String KEY_NAME = "key_name";
	public static final String KEY_PNAME = "key_pname";
	public static final String KEY_ICON = "key_icon";	
	public static final String KEY_SIZE = "key_size";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_DIRECTORY = "key_dir";
	public static final String KEY_TIME = "key_time";
	public static final String KEY_VERSION = "key_version";
	
	/**
	 * The package name is the primary key, so there is one row per package. The icon column may
	 * hold NULL or the image bytes that loadIcon decodes.
	 */
	private static final String TABLE_CREATOR = 
			"CREATE TABLE "+TABLE_NAME+" ("+
			KEY_NAME+" TEXT NOT NULL, "+
			KEY_PNAME+" TEXT PRIMARY KEY, "+
			KEY_ICON+" BLOG, "+
			KEY_SIZE+" LONG NOT NULL, "+
			KEY_TYPE+" INTEGER NOT NULL, "+
			KEY_DIRECTORY+" TEXT NOT NULL, "+
			KEY_TIME+" LONG NOT NULL, "+
			KEY_VERSION+" INTEGER"+
			")";
	
	private SQLiteDatabase database;
	private Context context;
	
	public AppItemDatabase(Context context) {
		super(context, DATABASE, null, DATABASE_VERSION);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATOR);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Rows are not migrated, so every cached app must be inserted again.
		database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(database);
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(database);
	}
	
	public boolean isOpen() {
		boolean isOpen = false;
		// Before open() the field is null and the call throws; the exception is caught and
		// reported as not open.
		try {
			isOpen = database.isOpen();
		}
		catch (Exception ex) {}
		return isOpen;
	}
	
	/**
	 * Synchronized so that concurrent callers get the helper's writable database one at a time.
	 */
	public synchronized void open() {
		database = getWritableDatabase();
	}
	
	public void deleteAll() {
		// The where clause "1" matches every row, so all apps are removed.
		database.delete(TABLE_NAME, "1", new String[]{});
	}
	
	public boolean deleteApp(String pname) {
		int result = 0;
		String where = KEY_PNAME+" =?";
		String[] whereArgs = new String[]{pname};
		result += database.delete(TABLE_NAME, where, whereArgs);			
		// Returns true only if a row with this package name existed and was removed.
		return result > 0 ? true : false;
	}

	/**
	 * Runs on an AsyncTask and reports no result. The task closes the helper afterwards, so
	 * callers must call open() again before further direct use.
	 */
	public void deleteAppAsync(String pname) {
		new DeleteAppTask(this, pname).execute();
	}
		
	public boolean hasApp(String pname) {
		String[] columns = new String[] {
				KEY_PNAME};
		String selection = KEY_PNAME+"=?";
		String[] selectionArgs = new String[]{pname};

		Cursor cursor = database.query(TABLE_NAME, columns, selection, 
				selectionArgs, null, null, null, null);			
		// moveToFirst is true only when at least one row matched.
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	/**
	 * Queries the name column of every row with no selection and collects the names in cursor
	 * order; an empty table gives an empty list.
	 */
	public ArrayList getAppNames(String text) {
		ArrayList result = new ArrayList();
		String[] columns = new String[] {KEY_NAME};
		Cursor cursor = database.query(TABLE_NAME, columns, null, 
				null, null, null, null);			
		if(cursor.moveToFirst()) {
			do {
				String name = cursor.getString(0);
				result.add(name);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public boolean insertApp(AppItem item) {
		boolean result = false;		
		// The presence check runs first, so an existing package is left unchanged and false is
		// returned.
		if(!hasApp(item.packageName)) {		
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, item.name);
			values.put(KEY_PNAME, item.packageName);
			// A null icon is stored as SQL NULL.
			if(item.icon == null)
				values.putNull(KEY_ICON);
			else
				values.put(KEY_ICON, item.icon);
			values.put(KEY_SIZE, item.size);
			values.put(KEY_TYPE, item.type);
			values.put(KEY_DIRECTORY, item.sourceDir);
			values.put(KEY_TIME, item.installDate);
			values.put(KEY_VERSION, item.versionCode);
			// insert returns -1 on failure, for example when a NOT NULL column gets null, so only
			// a newly written row yields true.
			if(database.insert(TABLE_NAME, null, values) != -1)
				result = true;
		}
		return result;
	}

	public void insertAppAsync(AppItem item) {
		new InsertAppTask(this, item).execute();
	}
	public ArrayList getAppsByType(int type) {
		ArrayList result = new ArrayList();

		// The order of this array fixes the cursor indexes read below: 0 name, 1 package, 2 size,
		// 3 type, 4 directory, 5 icon, 6 time, 7 version.
		String[] columns = new String[] {KEY_NAME, KEY_PNAME, KEY_SIZE, KEY_TYPE,
				KEY_DIRECTORY, KEY_ICON, KEY_TIME, KEY_VERSION};
		String selection = KEY_TYPE+"=?";
		String[] selectionArgs = new String[]{type+""};
		
		Cursor cursor = database.query(TABLE_NAME, columns, selection, 
				selectionArgs, null, null, null);
		if(cursor.moveToFirst()) {	
			do {
				AppItem item =  new AppItem();			
				item.name = cursor.getString(0);
				item.packageName = cursor.getString(1);
				item.size = cursor.getLong(2);
				item.type = cursor.getInt(3);
				item.sourceDir = cursor.getString(4);
				item.icon = cursor.getBlob(5);
				item.installDate = cursor.getLong(6);
				item.versionCode = cursor.getInt(7);
				result.add(item);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns null when no row matches or the bytes cannot be decoded. A stored NULL icon also
	 * ends in the catch and returns null.
	 */
	public Bitmap loadIcon(Context context, String pname) {
		Bitmap icon = null;		
		String[] columns = new String[] {KEY_ICON};
		String selection = KEY_PNAME+"=?";
		String[] selectionArgs = new String[]{pname};

		Cursor cursor = database.query(TABLE_NAME, columns, selection, 
				selectionArgs, null, null, null, null);
		if(cursor != null) {
			if(!cursor.moveToFirst())
				cursor.close();
			else {
				byte[] bytes = cursor.getBlob(0);
				try {
					icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				catch(Exception ex) {AnalyticsLogger.logException(context, "AppItemDatabase", ex);}
				finally {cursor.close();};
			}
		}
		
		return icon;
	}
}
