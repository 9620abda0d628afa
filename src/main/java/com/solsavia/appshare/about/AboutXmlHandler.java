/*
 * Turns SAX events from an about XML resource into AboutHeader objects, each holding the AboutItem
 * entries built from the Library, Changelog, Faq and Translator elements nested inside it.
 * startElement creates the current header or item from attributes, and characters adds changelog
 * text lines. endElement attaches the finished item to the current header, or the finished header
 * to the list passed in by the caller.
 */
package com.solsavia.appshare.about;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AboutXmlHandler extends DefaultHandler {  
	
	private Context context;
	private boolean inChangelog;
	private boolean inItem;
	private boolean inHeader;
	
	private AboutItem currentItem;
	private AboutHeader currentHeader;
	private ArrayList headers;
	
	public AboutXmlHandler(Context context, ArrayList headers) {
		this.headers = headers;
		this.context = context;
	}
	
	/**
	 * Text is only used inside a Changelog element. Each non-blank trimmed chunk becomes a line
	 * starting with a dash, and lines are joined by newlines: starting from an empty subtitle,
	 * chunks "Fixed crash" and "New icon" give "- Fixed crash\n- New icon". Whitespace between
	 * elements trims to empty and is skipped.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		String string = new String(ch, start, length).trim();
		if(inChangelog && string.length() > 0) {
			currentItem.subtitle += (currentItem.subtitle.isEmpty() ? "" : "\n") + "- "+string;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("Header")) {
			headers.add(currentHeader);
			currentHeader = null;
			inHeader = false;
		}
		else if(localName.equals("Library") || localName.equals("Changelog") ||
				localName.equals("Faq") || localName.equals("Translator")) {
			// Closing any of the four item elements adds the current item to the current header,
			// so items must sit inside a Header element; otherwise currentHeader is null here.
			if(localName.equals("Changelog"))
				inChangelog = false;
			
			currentHeader.items.add(currentItem);
			currentItem = null;
			inItem = false;
		}		
	}
	
	@Override
	public void startDocument() {
		// The caller's list is emptied at the start, so parsing into the same list again replaces
		// its contents rather than appending to them.
		headers.clear();
		inChangelog = false;
		inItem = false;
		inHeader = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if(localName.equals("Header")) {
			inHeader = true;
			currentHeader = new AboutHeader();
			currentHeader.title = attributes.getValue("title");
		}		
		else if(localName.equals("Changelog")) {
			inItem = true;
			inChangelog = true; 
			currentItem = new AboutItem();
			// The version and date attributes become a two-line title.
			currentItem.title = attributes.getValue("version") + "\n" + attributes.getValue("date");
			currentItem.link = attributes.getValue("link");
		}
		else if(localName.equals("Translator")) {
			inItem = true;
			currentItem = new AboutItem();
			currentItem.title = attributes.getValue("language");
			currentItem.link = attributes.getValue("link");
			currentItem.subtitle = attributes.getValue("author");
		}
		else if(localName.equals("Faq")) {
			inItem = true;
			currentItem = new AboutItem();
			currentItem.title = attributes.getValue("question");
			currentItem.subtitle = attributes.getValue("answer");
		}
		else if(localName.equals("Library")) {
			inItem = true;
			currentItem = new AboutItem();
			currentItem.title = attributes.getValue("title");
			currentItem.subtitle = attributes.getValue("author");
			// Only Library items fill extras. LibrariesFragment reads them back by these three
			// keys to build its license notice, and checks whether extras is empty to decide on
			// the link icon.
			currentItem.extras.put("link", attributes.getValue("link"));
			currentItem.extras.put("copyright", attributes.getValue("copyright"));
			currentItem.extras.put("license", attributes.getValue("license"));
		}
	}
}
