/*
 * Takes over SAX parsing for an annotation section. It turns each feature element and its named
 * values into an AnnotationFeature, and stores edge-label and secondary-edge-label descriptions in
 * the CorpusDocument. When the closing "annotation" element arrives, it hands the XMLReader back
 * to the delegate handler. Three flags record which container element is open, and valueText is
 * non-null only inside a value element, so endElement knows where each collected value belongs.
 * The caller must install this handler on the reader for these events to reach it.
 */
package com.evratia.tiger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class AnnotationHandler implements ContentHandler {
    private CorpusDocument corpus;
    /**
     * endElement checks these flags in a fixed order (feature, then edgelabel, then secedgelabel),
     * so a value goes to the first open container.
     */
    private boolean inFeature, inEdgeLabel, inSecEdgeLabel;
    private XMLReader reader;
    private DefaultHandler delegate;
    private AnnotationFeature feature;
    private String valueName;
    /**
     * Non-null only between a value's start and end tags, so characters() drops text that appears
     * anywhere else.
     */
    private StringBuilder valueText;

    public AnnotationHandler(CorpusDocument corpus, XMLReader reader, DefaultHandler delegate) {
        this.corpus = corpus;
        this.reader = reader;
        this.delegate = delegate;
        this.inFeature = false;
        this.inEdgeLabel = false;
        this.inSecEdgeLabel = false;
    }

    public final void setDocumentLocator(Locator locator) {
    }

    public final void startDocument() {
    }

    public final void endDocument() {
    }

    public final void startPrefixMapping(String prefix, String uri) {
    }

    public final void endPrefixMapping(String prefix) {
    }

    /**
     * Elements are matched by qualified name only. Names not listed here, including "annotation"
     * itself, are ignored on start.
     */
    public final void startElement(String uri, String lName, String qName, Attributes attributes) {
        if (qName.equals("value")) {
            // A fresh builder for each value, because SAX may split one value's text across
            // several characters() calls.
            this.valueText = new StringBuilder();
            this.valueName = attributes.getValue("name");
        } else if (qName.equals("feature")) {
            this.inFeature = true;
            // The feature is created at its start tag so that nested values can be put into it. It
            // is handed to the corpus only at its end tag.
            this.feature = new AnnotationFeature(attributes.getValue("name"), attributes.getValue("domain"));
        } else if (qName.equals("edgelabel")) {
            this.inEdgeLabel = true;
        } else if (qName.equals("secedgelabel")) {
            this.inSecEdgeLabel = true;
        }
    }

    public final void endElement(String uri, String lName, String qName) {
        if (qName.equals("value")) {
            if (this.inFeature) {
                // A value outside all three containers is discarded. valueText is still reset
                // below.
                this.feature.putValue(this.valueName, this.valueText.toString());
            } else if (this.inEdgeLabel) {
                this.corpus.addEdgeLabel(this.valueName, this.valueText.toString());
            } else if (this.inSecEdgeLabel) {
                this.corpus.addSecEdgeLabel(this.valueName, this.valueText.toString());
            }
            this.valueText = null;
        } else if (qName.equals("feature")) {
            this.inFeature = false;
            this.corpus.addAnnotation(this.feature);
        } else if (qName.equals("edgelabel")) {
            this.inEdgeLabel = false;
        } else if (qName.equals("secedgelabel")) {
            this.inSecEdgeLabel = false;
        } else if (qName.equals("annotation")) {
            // Once control returns to the delegate, every later parse event goes there and this
            // handler sees no more input.
            this.reader.setContentHandler(this.delegate);
        }
    }

    public final void characters(char[] text, int start, int length) {
        if (this.valueText != null) {
            this.valueText.append(text, start, length);
        }
    }

    public final void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public final void processingInstruction(String target, String data) {
    }

    public final void skippedEntity(String name) {
    }
}
