/*
 * Builds a namespace-aware JVM SAX reader, wraps it in a filter that splits character data at line
 * breaks, and forwards every event to the caller's handler. The input stream is decoded in the
 * encoding the caller passes.
 */
package com.solsavia.appshare.testing;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Test-only Robolectric shadow of android.util.Xml: Robolectric lacks the native Expat parser behind
 * Xml.parse, so this parses with the JVM's SAX parser (namespace aware, so localName is set). Like
 * Expat, it reports each line break of the text as a chunk of its own.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLFilterImpl lines = new XMLFilterImpl(factory.newSAXParser().getXMLReader()) {
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // Each newline becomes a one-char chunk and every other run ends just before the
                // next newline or at the end: "ab\ncd" gives "ab", "\n", "cd".
                for (int i = start, end = start + length, next; i < end; i = next) {
                    next = i + 1;
                    if (ch[i] != '\n')
                        while (next < end && ch[next] != '\n') next++;
                    super.characters(ch, i, next - i);
                }
            }
        };
        // The filter places itself as the reader's handler when parsing and passes each event on
        // to this handler.
        lines.setContentHandler(handler);
        InputSource source = new InputSource(in);
        // Xml.Encoding constants use underscores, so UTF_8 becomes UTF-8 and ISO_8859_1 becomes
        // ISO-8859-1.
        source.setEncoding(encoding.name().replace('_', '-'));
        lines.parse(source);
    }
}
