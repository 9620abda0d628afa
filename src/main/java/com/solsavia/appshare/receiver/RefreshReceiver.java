/*
 * On any received broadcast, calls refresh on the supplied Refreshable, ignoring the intent's
 * contents.
 */
package com.solsavia.appshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends BroadcastReceiver {
  private final Refreshable refresher;

  public RefreshReceiver(Refreshable refresher) {
    this.refresher = refresher;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null refresher makes each broadcast a no-op.
    if (refresher != null) {
      refresher.refresh();
    }
  }
}
