/*
 * Shows the FAQ resource with no item icons and adds an options menu with an email entry. Choosing
 * that entry, or tapping an answer that mentions the feedback address, opens a feedback email and
 * logs a click event. The email body is a string resource followed by the text from
 * DialogBuilderFactory.getFeedbackInfo.
 */
package com.solsavia.appshare.about;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.solsavia.appshare.R;
import com.solsavia.appshare.settings.SettingsSecondActivity;
import com.solsavia.appshare.skytrait.AnalyticsLogger;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

public class FaqFragment extends AboutFragment {
	
	public FaqFragment() {};
	
	public static FaqFragment create() {
		return new FaqFragment();
	}

	@Override
	public int getRawResId() {
		return R.raw.faq;
	}
	
	@Override
	public int getItemIcon(AboutItem item) {
		return -1;
	}

	@Override
	public void onItemClick(View view, AboutItem item) {
		// Only answers containing the feedback address react to taps; the test is a plain
		// substring match on the subtitle.
		if(item.subtitle.contains("feedback@appmaker.example")) {
			sendFeedback("feedback@appmaker.example");
			Bundle bundle = new Bundle();
			bundle.putString("item", "faq_item");
			bundle.putString("title", item.title);
			AnalyticsLogger.logEvent(getActivity(), 
					"click", bundle, "FaqFragment");
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu is never called and the email
		// entry does not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.faq_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		String address = "feedback@appmaker.example";	
		
		switch(menuItem.getItemId()) {
			case R.id.menu_item_email: {
				sendFeedback(address);
				Bundle bundle = new Bundle();
				bundle.putString("item", "menu_item");
				bundle.putString("title", "email_developer");
				AnalyticsLogger.logEvent(getActivity(), 
						"click", bundle, "FaqFragment");
			
			}
			break;		
			default:
				// Unhandled menu items go to the superclass, and its answer becomes the return
				// value.
				result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}
	
	public void sendFeedback(String address) {
		// The host is cast to SettingsSecondActivity to get its coordinator layout, so this
		// fragment must be hosted by that activity or the cast throws ClassCastException.
		DialogBuilderFactory.sendFeedbackEmail(
				getActivity(), address, getString(R.string.about_email_text) + DialogBuilderFactory.getFeedbackInfo(getActivity()),
				getString(R.string.app_name), ((SettingsSecondActivity)getActivity()).getCoordinatorLayout(), getPreferences());
	}
	
}
