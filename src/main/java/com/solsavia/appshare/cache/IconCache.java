/*
 * Sets up what an icon loader needs, all in the constructor: a pool for the work, a handler that
 * posts back to the constructing thread, and two caches for reuse.
 */
package com.solsavia.appshare.cache;

import android.content.Context;
import android.os.Handler;

import com.solsavia.appshare.R;
import com.solsavia.appshare.database.AppItemDatabase;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IconCache {
	
	/**
	 * Resource id of the stub drawable, public so callers can read it directly.
	 */
	final public int stubIcon = R.drawable.ic_ui_stub;
	
	/**
	 * Raw Map type, so keys and values are unchecked Objects.
	 */
	private Map weakCache;
	private Context context;
	private Handler handler;
	private MemoryCache memoryCache;
	
	private ExecutorService executor;
	
	private AppItemDatabase database;
	
    /**
     * Kept exactly as passed to the constructor and never reassigned.
     */
    private final int mode;
	
	public IconCache(Context context, int mode, AppItemDatabase database) {
		// Synchronized because pool threads may reach it. Weak keys let entries go once nothing
		// else refers to them.
		weakCache = Collections.synchronizedMap(new WeakHashMap());
		
		this.context = context;
		// Bound to the constructing thread's Looper, so a thread without one throws here.
		this.handler = new Handler();
		this.memoryCache = new MemoryCache();
		// At most five tasks run at once.
		this.executor = Executors.newFixedThreadPool(5);
		this.database = database;
		
    	this.mode = mode;		
	}

}
