/*
 * Single callback that RefreshReceiver invokes on each broadcast.
 */
package com.solsavia.appshare.receiver;

public interface Refreshable {
	void refresh();
}
