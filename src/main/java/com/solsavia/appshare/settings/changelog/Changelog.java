/*
 * Serializable, so it can travel in a Bundle as the argument of ChangelogDialog.
 */
package com.solsavia.appshare.settings.changelog;

import java.io.Serializable;

/**
 * One Changelog element of the update file: its version, date, download link and text of changes.
 */
public class Changelog implements Serializable {
    public String version = "";
    public String date;
    public String link;
    public String text = "";
}
