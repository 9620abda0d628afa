/*
 * Collects Changelog entries from SAX events. startElement opens an entry, characters appends text
 * while one is open, and endElement trims the entry and stores it, filling the caller's list in
 * place.
 */
package com.solsavia.appshare.settings.changelog;

import android.app.Activity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the update file: each Changelog element (attributes version, date and link, its
 * text the changes), as in res/raw/changelog, is added to the list in document order.
 */
public class ChangelogParser extends DefaultHandler {

    private final ArrayList<Changelog> changelogs;
    private Changelog current;

    public ChangelogParser(Activity activity, ArrayList<Changelog> changelogs) {
        this.changelogs = changelogs;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("Changelog")) {
            current = new Changelog();
            // A missing version stays empty, which the update check reads as "no version".
            if (attributes.getValue("version") != null) {
                current.version = attributes.getValue("version");
            }
            current.date = attributes.getValue("date");
            current.link = attributes.getValue("link");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (current != null) {
            // SAX may split one run of text across several calls, so the chunks are appended. Text
            // inside any nested element is appended here too.
            current.text += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("Changelog")) {
            // Trimming drops the indentation and line breaks around the text.
            current.text = current.text.trim();
            changelogs.add(current);
            // Cleared so that text between entries is ignored.
            current = null;
        }
    }
}
