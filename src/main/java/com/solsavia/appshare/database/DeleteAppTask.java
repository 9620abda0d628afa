/*
 * Deletes one app row off the main thread. It opens the helper if needed, deletes by package name,
 * then closes the helper, so callers must reopen it before further use.
 */
package com.solsavia.appshare.database;

import android.os.AsyncTask;

class DeleteAppTask extends AsyncTask<String, Void, Void> {
	
	final AppItemDatabase database;
	final String pname;
	
	DeleteAppTask(AppItemDatabase database, String pname) {
		this.database = database;
		this.pname = pname;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		if(!database.isOpen())
			database.open();
		database.deleteApp(pname);
		database.close();
		return null;
	}
}
