/*
 * Shows the changelog resource. Entries whose link contains a fixed marker get a download icon,
 * and tapping one opens its link with an ACTION_VIEW intent and logs a click event. Other entries
 * show no icon and ignore taps.
 */
package com.solsavia.appshare.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

public class ChangelogFragment extends AboutFragment {
	
	public ChangelogFragment() {};
	
	public static AboutFragment create() {
		return new ChangelogFragment();
	}

	@Override
	public int getRawResId() {
		return R.raw.changelog;
	}
	
	@Override
	public int getItemIcon(AboutItem item) {	
		// Returning -1 tells ItemViewHolder to hide the action icon.
		return item.link.contains("app_depository") ? 
				R.drawable.ic_ui_download :
					-1;
	}

	@Override
	public void onItemClick(View view, AboutItem item) {
		if(item.link.contains("app_depository")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
			Bundle bundle = new Bundle();
			bundle.putString("item", "changelog_item");
			bundle.putString("title", item.title);
			AnalyticsLogger.logEvent(getActivity(), 
					"click", bundle, "ChangelogFragment");
		}
	}
}
