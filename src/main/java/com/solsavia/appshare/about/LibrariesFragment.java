package com.solsavia.appshare.about;

import android.os.Bundle;
import android.view.View;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.licenses.MITLicense;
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
		// AboutXmlHandler fills extras only for Library elements, so those entries show the icon.
		return item.extras.isEmpty() ? -1 : R.drawable.ic_ui_license_link;
	}
	
	public License getLicense(String license) {
		// Maps the license attribute to a license object: "apache" to Apache 2.0, "mit" to MIT,
		// and anything else to null. The match is case-sensitive.
		License result = null;
		if(license.equals("apache"))
			result = new ApacheSoftwareLicense20();
		else if(license.equals("mit"))
			result = new MITLicense();
		return result;
	}

	@Override
	public void onItemClick(View view, AboutItem item) {
		showLicense(item);
	}
	
	public void showLicense(AboutItem item) {	
		// Reads back the three extras that AboutXmlHandler stored for Library elements.
		License license = getLicense(item.extras.get("license").toString());
		Notice notice = new Notice(item.title, item.extras.get("link").toString(), 
				item.extras.get("copyright").toString(), license);										
		// Only the short notice is shown, not the full license text.
		new LicensesDialog.Builder(getActivity()).setShowFullLicenseText(false).setNotices(notice).build().show();
		Bundle bundle = new Bundle();
		bundle.putString("item", "library_item");
		bundle.putString("title", item.title);
		AnalyticsLogger.logEvent(getActivity(), 
				"click", bundle, "LibraryFragment");
	}
}
