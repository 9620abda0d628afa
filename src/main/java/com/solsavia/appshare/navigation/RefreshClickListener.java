/*
 * Restarts the app's data load from the drawer's refresh button. It clears pref_data_loaded, opens
 * SplashActivity and finishes the current activity.
 */
package com.solsavia.appshare.navigation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.solsavia.appshare.start.SplashActivity;

class RefreshClickListener implements View.OnClickListener {

    final NavigationFragment fragment;

    RefreshClickListener(NavigationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * commit writes the flag synchronously, so it is saved before SplashActivity is started.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onClick(View v) {
        // Saving the apps reloading setting
        fragment.preferences.edit().putBoolean("pref_data_loaded", false).commit();

        // Setting up all of the necessary variables
        Intent splashIntent = new Intent(fragment.getActivity(), SplashActivity.class);

        // Starting the activity
        fragment.getActivity().startActivity(splashIntent);
        // Finishing the current activity means Back from the splash screen does not return to it.
        fragment.getActivity().finish();
    }
}
