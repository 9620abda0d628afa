/*
 * Carries a Changelog in its arguments and builds a plain dialog from it through
 * DialogBuilderFactory. The text becomes the message, and the version and date are formatted into
 * the title. The dialog is itself the positive button's listener, so the download tap opens the
 * link in a viewer app.
 */
package com.solsavia.appshare.settings.changelog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

/**
 * Shows the changes of the version in the update file; its download button opens the link.
 */
public class ChangelogDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Changelog changelog;

    public static ChangelogDialog newInstance(Changelog changelog) {
        ChangelogDialog dialog = new ChangelogDialog();
        Bundle args = new Bundle();
        args.putSerializable("changelog", changelog);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read back from the arguments each time the dialog is built, so it survives recreation.
        // onClick relies on this field having been set here.
        changelog = (Changelog) getArguments().getSerializable("changelog");
        return DialogBuilderFactory.newBuilder(getActivity(), changelog.text,
                        getString(R.string.settings_pref_changelog_title, changelog.version, changelog.date))
                .setPositiveButton(R.string.settings_pref_changelog_download, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reaches here, because Cancel has a null listener. When no app
        // can handle the link, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(changelog.link)));
    }
}
