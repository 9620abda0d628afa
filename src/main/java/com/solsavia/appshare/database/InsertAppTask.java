/*
 * Inserts one AppItem off the main thread, opening the helper first if needed and closing it
 * afterwards. The insert's boolean result is dropped, so a package already present is kept
 * unchanged without any report.
 */
package com.solsavia.appshare.database;

import android.os.AsyncTask;

import com.solsavia.appshare.app.AppItem;

class InsertAppTask extends AsyncTask<String, Void, Void> {
		
	final AppItemDatabase database;
	final AppItem item;
		
	InsertAppTask(AppItemDatabase database, AppItem item) {
		this.database = database;
		this.item = item;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		if(!database.isOpen())
			database.open();
		database.insertApp(item);
		database.close();
		return null;
	}
		
}
