/*
 * Gives AboutFragment the translators raw resource and one shared icon for its rows, opens a row's
 * link when tapped, and adds a menu entry that shows a help-translate dialog answered by
 * HelpEmailListener or NoThanksListener. Each action logs a "click" event tagged
 * "TranslatorFragment" after the action runs, so an action that throws logs nothing.
 */
package com.solsavia.appshare.about;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

/**
 * Lists translators from a raw resource. Every item uses the website icon and opens its link in a
 * viewer app.
 */
public class TranslatorFragment extends AboutFragment {

    public static TranslatorFragment newInstance() {
        return new TranslatorFragment();
    }

    @Override
    public int getRawResId() {
        return R.raw.translators;
    }

    @Override
    public int getItemIcon(AboutItem item) {
        return R.drawable.ic_ui_website;
    }

    @Override
    public void onItemClick(View view, AboutItem aboutItem) {
        // Uri.parse does not validate the link; if no app handles ACTION_VIEW for it,
        // startActivity throws ActivityNotFoundException and the click goes unlogged.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aboutItem.link)));
        Bundle bundle = new Bundle();
        bundle.putString("item", "translate_item");
        // The translator's own title is logged, unlike the fixed titles used for dialog and menu
        // events.
        bundle.putString("title", aboutItem.title);
        AnalyticsLogger.logEvent(getActivity(), "click", bundle, "TranslatorFragment");
    }

    /**
     * Dismissing with back or an outside tap reaches neither listener, so no event is logged for
     * it.
     */
    public void showHelpDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_dialog_title_help_translate);
        builder.setMessage(R.string.settings_dialog_messege_help_translate);

        builder.setPositiveButton(R.string.utils_email, new HelpEmailListener(this));
        builder.setNegativeButton(R.string.no_thanks, new NoThanksListener(this));

        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu here and the help entry never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.translator_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.menu_item_help_translate:
                showHelpDialog();
                Bundle bundle = new Bundle();
                bundle.putString("item", "menu_item");
                bundle.putString("title", "help_translate");
                AnalyticsLogger.logEvent(getActivity(), "click", bundle, "TranslatorFragment");
                consumed = true;
                break;
            default:
                // Other items go to the superclass, which decides whether they are consumed.
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

}
