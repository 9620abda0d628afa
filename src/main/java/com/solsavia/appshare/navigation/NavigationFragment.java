/*
 * Shows the navigation drawer: a RecyclerView of NavigationItems plus settings and refresh
 * buttons. onCreate reads the selected index and the banner flag from default SharedPreferences.
 * The adapter, holders and click listeners read these package-private fields back through this
 * fragment. onCreateView builds the adapter from saved state or from fresh items, and
 * onViewCreated attaches it along with the button listeners. Selecting a different item saves the
 * new index, tells MainActivity to change page and redraws the rows so the indicator moves.
 */
package com.solsavia.appshare.navigation;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;

import java.util.ArrayList;

public class NavigationFragment extends Fragment {

    // SharedPreferences
    SharedPreferences preferences;

    // RecyclerView components
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private NavigationAdapter adapter;

    // Buttons
    private LinearLayout settingsButton;
    private LinearLayout refreshButton;

    // Views, etc
    final private String itemsKey = "items";
    int selectedIndex;
    boolean bannerEnabled;

    public static NavigationFragment newInstance() {
        return new NavigationFragment();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Needs onCreateView to have run, since that is where adapter is set; unlike
        // onItemSelected, this does not save the index to preferences.
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("CommitPrefEdits")
    public void onItemSelected(View view, NavigationItem selectedItem, int pos) {
        ((MainActivity) getActivity()).closeDrawerIfOpen();
        // Tapping the item already selected only closes the drawer.
        if (selectedIndex != pos) {
            selectedIndex = pos;
            // Saved so that onCreate restores the same page next time.
            preferences.edit().putInt("pref_navigation_index", selectedIndex).apply();
            ((MainActivity) getActivity()).setCurrentPage(selectedIndex);
            adapter.notifyDataSetChanged();
        }
    }

    public void reloadAdapter() {
        // Re-reads the banner flag before building the adapter so the row count and position shift
        // match the current setting.
        bannerEnabled = preferences.getBoolean("pref_banner", true);
        // The items are rebuilt from scratch, which drops any list restored from saved state.
        adapter = new NavigationAdapter(this, NavigationItems.createItems(preferences, getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        bannerEnabled = preferences.getBoolean("pref_banner", true);
        // Defaults to index 0, the first item, when nothing has been saved yet.
        selectedIndex = preferences.getInt("pref_navigation_index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.navigation_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.navigation_fragment_recycler);
        layoutManager = new LinearLayoutManager(getActivity());

        settingsButton = (LinearLayout) view.findViewById(R.id.navigation_button_settings);
        refreshButton = (LinearLayout) view.findViewById(R.id.navigation_button_refresh);

        // After recreation the list saved by onSaveInstanceState is reused; otherwise a new list
        // is built.
        ArrayList items = savedInstanceState != null && savedInstanceState.containsKey(itemsKey) ?
                savedInstanceState.getParcelableArrayList(itemsKey) : NavigationItems.createItems(preferences, getActivity());
        adapter = new NavigationAdapter(this, items);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under itemsKey, the same key onCreateView checks when restoring.
        outState.putParcelableArrayList(itemsKey, adapter.getItems());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Tells the RecyclerView that its size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        settingsButton.setOnClickListener(new SettingsClickListener(this));
        refreshButton.setOnClickListener(new RefreshClickListener(this));
    }
}
