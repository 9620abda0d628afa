package com.solsavia.appshare.about;

import android.os.Bundle;
import android.view.View;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import de.psdev.licensesdialog.g;
import de.psdev.licensesdialog.a.a_2;
import de.psdev.licensesdialog.a.j;
import de.psdev.licensesdialog.a.k;
import de.psdev.licensesdialog.model.Notice;

public class LibrariesFragment extends AboutFragment {
	
	public LibrariesFragment() {};

	public static LibrariesFragment create() {
		return new LibrariesFragment();
	}
	
	@Override
	public int getRawResId() {
		return R.raw.libraries;
	}
	
	@Override
	public int getItemIcon(AboutItem item) {	
		// Any item with extras gets the license icon, and only Library elements set extras.
		return item.extras.isEmpty() ? -1 : R.drawable.ic_ui_license_link;
	}
	
	public j getLicense(String license) {
		j result = null;
		// License values other than "apache" and "mit" give null.
		if(license.equals("apache"))
			result = new a_2();
		else if(license.equals("mit"))
			result = new k();
		return result;
	}

	@Override
	public void onItemClick(View view, AboutItem item) {
		showLicense(item);
	}
	
	public void showLicense(AboutItem item) {	
		j license = getLicense(item.extras.get("license").toString());
		Notice notice = new Notice(item.title, item.extras.get("link").toString(), 
				item.extras.get("copyright").toString(), license);										
		new g(getActivity()).a(false).a(notice).a().b();
		Bundle bundle = new Bundle();
		bundle.putString("item", "library_item");
		bundle.putString("title", item.title);
		AnalyticsLogger.logEvent(getActivity(), 
				"click", bundle, "LibraryFragment");
	}
}
