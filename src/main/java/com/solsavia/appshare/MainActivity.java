/*
 * Hosts the app list pages in one container and the drawer in another, and routes the search box
 * to whichever page is shown. The drawer index is read from pref_navigation_index at start.
 * setCurrentPage swaps the page and takes the screen title from the list NavigationItems builds.
 * The search text is both pushed to the current page and kept for the next one. Suggestions come
 * from runQuery, which reads names from the App's shared database. Settings and permission results
 * are passed on to the current page by casting it to AppListFragment.
 */
package com.solsavia.appshare;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.widget.FilterQueryProvider;

import com.solsavia.appshare.app.AppDownloadFragment;
import com.solsavia.appshare.app.AppListFragment;
import com.solsavia.appshare.app.SystemAppFragment;
import com.solsavia.appshare.app.UnlaunchableAppFragment;
import com.solsavia.appshare.database.AppItemDatabase;
import com.solsavia.appshare.navigation.NavigationFragment;
import com.solsavia.appshare.navigation.NavigationItem;
import com.solsavia.appshare.navigation.NavigationItems;
import com.solsavia.appshare.settings.SettingsUtils;

/**
 * The main screen: the app list page of pref_navigation_index, the drawer that picks it, and a
 * search box in the toolbar that filters the page and suggests stored app names.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, FilterQueryProvider {
    private SharedPreferences preferences;
    private CoordinatorLayout coordinatorLayout;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * The toolbar action mode a page started, kept so a page switch can end it;
     * startToolbarActionMode sets it and clearActionMode resets it.
     */
    private ActionMode actionMode;
    // The search text, handed to each page this screen opens
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the theme choice depends on it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // pref_theme 1 is the dark theme; it must be set before any view is made.
        if (SettingsUtils.getTheme(preferences) == 1)
            setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_coordinator_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.main_tool_bar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toggle icon match whether the drawer is open.
        drawerToggle.syncState();

        // Suggestions are queried off the main thread through runQuery as the text changes.
        SimpleCursorAdapter suggestions = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        suggestions.setFilterQueryProvider(this);
        searchView = (SearchView) findViewById(R.id.main_search_view);
        searchView.setSuggestionsAdapter(suggestions);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);

        // After recreation the framework restores the drawer and the page itself.
        int page = preferences.getInt("pref_navigation_index", 0);
        if (savedInstanceState == null) {
            // Only a fresh start adds the drawer fragment and the first page; doing it after
            // recreation would replace the restored fragments with new ones.
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_navigation_container, NavigationFragment.newInstance())
                    .commit();
            setCurrentPage(page);
        } else {
            // The title is not restored with the fragments, so it is set again from the stored
            // index.
            setTitle(((NavigationItem) NavigationItems.createItems(preferences, this).get(page)).title);
        }
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * Opens the page of a drawer index (0 user apps, 1 system apps, 2 apps without a launcher)
     * with the current search text. The old page's action mode is finished first.
     */
    public void setCurrentPage(int page) {
        if (actionMode != null)
            actionMode.finish();
        Fragment fragment;
        // Index 0, and any index other than 1 or 2, opens the user app page.
        switch (page) {
            case 1:
                fragment = SystemAppFragment.newInstance(searchQuery);
                break;
            case 2:
                fragment = UnlaunchableAppFragment.newInstance(searchQuery);
                break;
            default:
                fragment = AppDownloadFragment.newSearchInstance(searchQuery);
                break;
        }
        getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
        // The same index picks the title, so it must lie inside the list createItems returns.
        setTitle(((NavigationItem) NavigationItems.createItems(preferences, this).get(page)).title);
    }

    public void closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    public ActionMode startToolbarActionMode(ActionMode.Callback callback) {
        // Stored so setCurrentPage can finish it; the caller gets the same mode back.
        actionMode = toolbar.startActionMode(callback);
        return actionMode;
    }

    public void clearActionMode() {
        // Drops the stored mode so a later page switch does not call finish on a mode that has
        // already ended.
        actionMode = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings answer 1 when the sort, the layout or the banner changed.
        if (requestCode == 2 && resultCode == 1) {
            ((AppListFragment) getFragmentManager().findFragmentById(R.id.main_fragment_container)).refreshList();
            ((NavigationFragment) getFragmentManager().findFragmentById(R.id.main_navigation_container)).reloadAdapter();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the storage permission a page asks for before an export.
        if (requestCode == 1)
            ((AppListFragment) getFragmentManager().findFragmentById(R.id.main_fragment_container)).onPermissionResult(grantResults);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Kept so the next page setCurrentPage opens starts with the same filter; the cast below
        // assumes the container holds an AppListFragment.
        searchQuery = newText;
        ((AppListFragment) getFragmentManager().findFragmentById(R.id.main_fragment_container)).applySearch(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // false lets the search box hide the keyboard and the suggestions.
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The suggestions cursor is the MatrixCursor runQuery built, so column 1 is name; setQuery
        // with submit true also sets the text, which reaches onQueryTextChange and filters the
        // page.
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        cursor.moveToPosition(position);
        searchView.setQuery(cursor.getString(1), true);
        return true;
    }

    /**
     * The stored app names that contain the text, ignoring case, at most pref_suggestion_count of
     * them; none while pref_suggestions is off.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        // The cursor adapter needs the _id column; each row gets its position as its id.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        // A null constraint, or suggestions switched off, yields an empty cursor, which clears the
        // list.
        if (constraint != null && preferences.getBoolean("pref_suggestions", true)) {
            String text = constraint.toString().toLowerCase().trim();
            // The count is stored as a string preference, so a value that is not a whole number
            // makes parseInt throw NumberFormatException.
            int count = Integer.parseInt(preferences.getString("pref_suggestion_count", "3"));
            AppItemDatabase database = ((App) getApplication()).getAppRepository();
            // The shared database is opened on first use and then left open.
            if (!database.isOpen())
                database.open();
            // Names from getAppNames are filtered again here. With text "ma" and count 3, the
            // names Maps, Gmail, Camera and Email give rows 0 Maps, 1 Gmail and 2 Camera, and
            // Email is skipped once three rows exist.
            for (Object name : database.getAppNames(text)) {
                if (cursor.getCount() < count && ((String) name).toLowerCase().contains(text))
                    cursor.addRow(new Object[]{cursor.getCount(), name});
            }
        }
        return cursor;
    }
}
