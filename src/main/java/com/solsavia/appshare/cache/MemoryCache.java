/*
 * Holds a synchronized, access-ordered map and a size limit. The constructor sets that limit to a
 * quarter of the JVM's maximum heap and logs it in megabytes.
 */
package com.solsavia.appshare.cache;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	
	private Map entries;
	private long currentSize;
	private long maxSize;
	
	public MemoryCache() {
		// The true flag makes iteration follow access order, least recently accessed first.
		entries = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));
		currentSize = 0;
		maxSize = 1000000;// 1MB	
		
		setMaxSize(Runtime.getRuntime().maxMemory() / 4);		
	}
	
	public void setMaxSize(long maxMemory) {
		// Set maxSize
		maxSize = maxMemory;
		Log.i("MemoryCache", "MemoryCache will use up to " + maxSize / 1024.0 / 1024.0 + "MB");		
	}

}
