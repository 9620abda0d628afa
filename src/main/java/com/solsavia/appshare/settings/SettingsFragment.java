package com.solsavia.appshare.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.TaskFragment;
import com.solsavia.appshare.extras.TaskListener;
import com.solsavia.appshare.settings.changelog.Changelog;
import com.solsavia.appshare.settings.changelog.ChangelogDialog;
import com.solsavia.appshare.settings.changelog.ChangelogParser;
import com.solsavia.appshare.skytrait.AnalyticsLogger;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Top-level settings list. It also runs the update check through a TaskFragment kept in the
 * fragment manager and shows the changelog dialog it produces.
 */
public class SettingsFragment extends Fragment implements TaskListener {

    private HeadersAdapter headersAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SharedPreferences preferences;
    private TaskFragment changelogTask;
    private MenuItem checkUpdateItem;

    private final String headersKey = "headers", changelogTaskTag = "changelog_task",
            changelogDialogTag = "changelog_dialog";

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set that this fragment needs options menu callbacks
        setHasOptionsMenu(true);

        //Get default shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //Get changelog task from fragment manager
        changelogTask = (TaskFragment) getFragmentManager().findFragmentByTag(changelogTaskTag);
        // The task is looked up by tag so a recreated fragment reattaches to a running check. A
        // new task is added only when none exists.
        if (changelogTask == null) {
            changelogTask = TaskFragment.newInstance();
            getFragmentManager().beginTransaction().add(changelogTask, changelogTaskTag).commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the menu
        inflater.inflate(R.menu.settings_fragment, menu);

        //Get the menu item
        checkUpdateItem = menu.findItem(R.id.menu_item_check_for_update);

        // The menu can be inflated while a check is still running, for example after recreation,
        // so the spinner state is restored here.
        if (checkUpdateItem != null) {
            //If check update task is running, set the loading icon
            if (changelogTask.isRunning()) {
                checkUpdateItem.setActionView(R.layout.menu_item_refresh);
            } else //Else keep default icon
                checkUpdateItem.setActionView(null);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnCode = true;
        switch (item.getItemId()) {
            case R.id.menu_item_check_for_update:
                changelogTask.start();

                Bundle bundle = new Bundle();
                bundle.putString("item", "menu_item");
                bundle.putString("title", item.getTitle().toString());
                AnalyticsLogger.logEvent(getActivity(), "click",
                        bundle, "SettingsFragment");
                break;
            default:
                returnCode = super.onOptionsItemSelected(item);
                break;
        }
        return returnCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment, parent, false);

        //Obtain the UI component
        recyclerView = (RecyclerView) rootView.findViewById(R.id.settings_fragment_recycler);

        //Obtain Layout manager to manage layout
        layoutManager = new LinearLayoutManager(getActivity());

        //Obtain Headers from savedInstanceState or create new headers
        ArrayList headers;
        // Headers restored from saved state keep the list across recreation. They are built fresh
        // only when nothing was saved.
        if (savedInstanceState == null || !savedInstanceState.containsKey(headersKey))
            headers = SettingsUtils.createSettingsHeaders(getActivity());
        else //Obtain the headers from savedInstanceState
            headers = savedInstanceState.getParcelableArrayList(headersKey);

        //Construct the adapter for the recyclerView
        headersAdapter = new HeadersAdapter(this, headers);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Set the recyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(headersAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Set the listener
        changelogTask.setListener(this);
        // A result that arrived while the fragment was stopped, with no listener set, is shown
        // now. It is then cleared so the dialog is not shown twice.
        if (changelogTask.hasResult()) {
            ChangelogDialog.newInstance((Changelog) changelogTask.getResults().get(0)).show(getFragmentManager(), changelogDialogTag);
            changelogTask.clearResult();
        }

        // checkUpdateItem stays null until onCreateOptionsMenu has run.
        if (checkUpdateItem != null) {
            //If check update task is running, set the loading icon
            if (changelogTask.isRunning()) {
                checkUpdateItem.setActionView(R.layout.menu_item_refresh);
            } else //Else keep default icon
                checkUpdateItem.setActionView(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the headers to outState
        outState.putParcelableArrayList(headersKey, headersAdapter.getHeaders());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        //Release the listener from task
        changelogTask.setListener(null);

        super.onStop();
    }

    public void onItemClick(View view, SettingsItem item) {
        // Id 9 has no fragment in createFragment and opens the feedback email instead. The cast
        // requires the host to be SettingsActivity.
        if (item.id == 9) {
            //Bring up email client
            DialogBuilderFactory.sendFeedbackEmail(getActivity(), "feedback@developer.example",
                    DialogBuilderFactory.getFeedbackInfo(getActivity()), getString(R.string.app_name),
                    ((SettingsActivity) getActivity()).getCoordinatorLayout(), preferences);
        } else {
            //Start SecondActivity
            Intent intent = new Intent(getActivity(), SettingsSecondActivity.class);
            intent.putExtra("settings_fragment", item.id);
            // Every other id is passed to SettingsSecondActivity, which builds the fragment for
            // it.
            getActivity().startActivityForResult(intent, 2);
        }

        Bundle bundle = new Bundle();
        bundle.putString("item", "settings_item");
        bundle.putString("title", item.title);
        AnalyticsLogger.logEvent(getActivity(), "click", bundle, "SettingsFragment");
    }

    /**
     * Downloads and parses the changelog XML. Because it does network I/O it must run off the main
     * thread. Returns the first entry, or null on any failure or when the file has no entries.
     */
    public Changelog fetchChangelog(Activity activity) {
        Changelog changelog = null;

        //Create changelogs list
        ArrayList<Changelog> changelogs = new ArrayList<Changelog>();

        //Prepare XML Parser
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();

        try {
            //Get a parser
            SAXParser parser = parserFactory.newSAXParser();

            //Retrieve XML Reader from SAXParser
            XMLReader xmlReader = parser.getXMLReader();

            //Never load external entities
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to empty input, so a DOCTYPE reference never
                    // causes another fetch.
                    return new InputSource(new StringReader(""));
                }
            });

            //Create URL from String
            URL url = new URL("http://developer.example/android/apps/app_share/current_version/current_version.xml");

            //Set XML Reader's content handler
            xmlReader.setContentHandler(new ChangelogParser(activity, changelogs));

            //Initiate parse process to parse data from InputStream and write to the changelogs list
            try (InputStream stream = url.openStream()) {
                xmlReader.parse(new InputSource(stream));
            }

        } catch (Exception e) {
            // Any failure is logged and yields null, which runTask turns into 2.
            AnalyticsLogger.logException(activity, "SettingsFragment", e);
            return changelog;
        }

        if (changelogs.size() >= 1) {
            changelog = changelogs.get(0);
        }

        return changelog;
    }

    /**
     * Compare the installed version with the version from the website.
     *
     * @return -1 if a newer version is available, 1 if the installed version is up to date or the XML file has no
     * version, 2 if the changelog could not be fetched, 3 otherwise.
     */
    @Override
    public int runTask() {
        // Versions are compared as three dot-separated integers. Example: remote "1.10.2" against
        // installed "1.9.5": 1 equals 1, then 10 > 9, giving -1. A string of any other shape
        // throws inside the try and gives 3.
        int result;

        Activity activity = getActivity();

        Changelog changelog = fetchChangelog(activity);
        HashMap<Integer, Changelog> results = new HashMap<>();

        if (changelog == null)
            result = 2;
        else {
            try {
                //Set changelog as result
                results.put(0, changelog);
                // The changelog is stored only for a newer version, for which onTaskComplete shows
                // the dialog; otherwise it shows the snackbar of the result code.

                //The xml file doesn't have a version in it
                if (changelog.version.length() < 1) {
                    result = 1;
                } else {
                    String installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (changelog.version.equals(installedVersion))
                        result = 1;
                    else {
                        String internetVersion = changelog.version;
                        // Passes 0 and 1 compare the text before the first dot and then drop
                        // through that dot. Pass 2 compares the remainder whole. Equal values for
                        // all three, as with "1.02.3" against "1.2.3", end as 3.
                        for (byte b = 0; b < 3; b++) {
                            if (b < 2) {
                                //Check the first two version numbers
                                if (Integer.parseInt(internetVersion.substring(0, internetVersion.indexOf("."))) >
                                        Integer.parseInt(installedVersion.substring(0, installedVersion.indexOf(".")))) {
                                    changelogTask.setResults(results);
                                    return -1;
                                } else if (Integer.parseInt(internetVersion.substring(0, internetVersion.indexOf("."))) <
                                        Integer.parseInt(installedVersion.substring(0, installedVersion.indexOf(".")))) {
                                    return 1;
                                } else {
                                    internetVersion = internetVersion.substring(internetVersion.indexOf(".") + 1);
                                    installedVersion = installedVersion.substring(installedVersion.indexOf(".") + 1);
                                }
                            } else {
                                //Check the last version number
                                if (Integer.parseInt(internetVersion) > Integer.parseInt(installedVersion)) {
                                    changelogTask.setResults(results);
                                    return -1;
                                } else if (Integer.parseInt(internetVersion) < Integer.parseInt(installedVersion))
                                    return 1;
                            }
                        }
                        result = 3;
                    }
                }
            } catch (Exception e) {
                AnalyticsLogger.logException(activity, "SettingsFragment", e);
                result = 3;
            }
        }
        return result;
    }

    @Override
    public void onTaskUpdate(Object obj) {
    }

    @Override
    public void onTaskStart() {
        // Assumes the menu item exists, since the task only calls this after the user selects it.
        checkUpdateItem.setActionView(R.layout.menu_item_refresh);
    }

    @Override
    public void onTaskComplete(int result) {
        // A stored changelog takes precedence. The result codes only produce a snackbar when no
        // changelog was stored.
        if (changelogTask.hasResult()) {
            ChangelogDialog.newInstance((Changelog) changelogTask.getResults().get(0)).show(getFragmentManager(), changelogDialogTag);
            changelogTask.clearResult();
        } else if (result == 1) {
            Snackbar.make(((SettingsActivity) getActivity()).getCoordinatorLayout(), R.string.changelog_snackbar_text_no_new_updates_avaliable,
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        } else if (result == 3 | result == 2) {
            Snackbar.make(((SettingsActivity) getActivity()).getCoordinatorLayout(), R.string.utils_unable_to_connect,
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
        // Restores the default icon whatever the outcome.
        checkUpdateItem.setActionView(null);
    }
}
