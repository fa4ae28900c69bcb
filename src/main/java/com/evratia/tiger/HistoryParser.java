/*
 * Reads a history block during a SAX parse by standing in for the parent handler. Each action
 * element starts a HistoryAction. Each child element inside it collects its attributes and text
 * until its end tag, when they become one entry of that action. The closing action tag adds the
 * action to the document. The closing history tag gives the reader back to the parent handler, so
 * the parent must install this handler and must pass its own handler to the constructor.
 */
package com.evratia.tiger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that takes over inside a history element, turns each action and its children into
 * HistoryAction entries, and returns control to the parent handler.
 */
public final class HistoryParser extends DefaultHandler {
   private DefaultHandler parentHandler;
   private XMLReader reader;
   private transient HistoryAction currentAction;
   private CorpusDocument document;
   private transient Attributes attributes = null;
   private transient StringBuilder text = null;

   public HistoryParser(XMLReader r, DefaultHandler parent, CorpusDocument document) {
      this.parentHandler = parent;
      this.reader = r;
      this.document = document;
   }

   /**
    * Any element other than action is accepted only while an action is open, and otherwise fails
    * the parse.
    */
   public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (qName.equals("action")) {
         this.currentAction = new HistoryAction(attributes.getValue("date"), attributes.getValue("time"), attributes.getValue("user"), attributes.getValue("type"));
      } else {
         if (this.currentAction == null) {
            throw new SAXException("Unexpected tag <" + qName + "> in history.");
         }

         // The attributes are copied because a SAX parser may reuse the Attributes object after
         // this callback returns.
         this.attributes = new AttributesImpl(attributes);
         this.text = new StringBuilder();
      }

   }

   public final void endElement(String uri, String localName, String qName) throws SAXException {
      if (qName.equals("history")) {
         // From here the parent handler receives the rest of the document.
         this.reader.setContentHandler(this.parentHandler);
      } else if (qName.equals("action")) {
         this.document.addHistoryEntry(this.currentAction);
         this.currentAction = null;
      } else {
         if (this.currentAction == null) {
            throw new SAXException("Unexpected tag <" + qName + "> in history.");
         }

         // The attributes are split into two parallel arrays, so k[i] and v[i] form a single
         // name–value pair.
         String[] k = new String[this.attributes.getLength()];
         String[] v = new String[k.length];

         for(int i = 0; i < k.length; ++i) {
            k[i] = this.attributes.getQName(i);
            v[i] = this.attributes.getValue(i);
         }

         this.currentAction.addEntry(qName, k, v, this.text.toString());
         // Clearing the buffer stops characters() from collecting text until the next child
         // element starts.
         this.text = null;
         this.attributes = null;
      }

   }

   public final void characters(char[] ch, int start, int length) {
      // Text is kept only between a child element's start and end tags, so text directly inside
      // action or history is dropped.
      if (this.text != null) {
         this.text.append(ch, start, length);
      }

   }
}
