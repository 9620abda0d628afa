package com.solsavia.appshare.navigation;

import android.content.Intent;
import android.view.View;

import com.solsavia.appshare.settings.SettingsActivity;

class SettingsClickListener implements View.OnClickListener {

    final NavigationFragment fragment;

    SettingsClickListener(NavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Setting up all of the necessary variables
        Intent settingsIntent = new Intent(fragment.getActivity(), SettingsActivity.class);

        // Starting the settings activity for a result
        fragment.getActivity().startActivityForResult(settingsIntent, 2);
    }
}
