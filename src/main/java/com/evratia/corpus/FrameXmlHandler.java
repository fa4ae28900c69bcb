/*
 * Parses a frame section of a SAX stream once installed as the reader's content handler,
 * collecting frames into a set ordered by name. Start tags reset the text buffer and create frame
 * or element objects. End tags attach them and add finished frames to the results. When endTag
 * closes, the handler reinstalls previousHandler and, if a document was given, passes it the
 * results, so getResults is complete only after that.
 */
package com.evratia.corpus;

import com.evratia.tiger.CorpusDocument;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

/**
 * SAX handler that takes over from previousHandler for a frame section and hands control back when
 * endTag closes. In semanticMode it builds SemanticFrame objects with FrameElementInfo entries.
 * Otherwise it builds FrameType objects with FrameElement entries.
 */
public final class FrameXmlHandler implements ContentHandler {
  private FrameType currentFrame;

  private SemanticFrame currentSemFrame;

  /**
   * Ordered by FrameType.compareTo. A later frame with an existing name is not added.
   */
  private Collection results = new TreeSet();

  private FrameElement currentElement;

  private FrameElementInfo currentFeInfo;

  /**
   * Elements met outside any frame; each frame that ends later in non-semantic mode receives
   * copies of all of them collected so far.
   */
  private List elementList = new Vector();

  private XMLReader reader;

  private ContentHandler previousHandler;

  /**
   * inFrame separates element tags inside a frame from free ones; inFe sends a definition to the
   * current fe instead of the frame.
   */
  private boolean inFrame, inFe, semanticMode;

  private String endTag;

  private CorpusDocument document;

  /**
   * Holds the character data since the latest start tag, because startElement replaces the buffer;
   * at an end tag it holds only text after the last opening tag.
   */
  private StringBuffer text = new StringBuffer();

  public FrameXmlHandler(CorpusDocument document, XMLReader reader,
      ContentHandler previous, String endTag, boolean semanticMode) {
    this.reader = reader;
    this.document = document;
    this.previousHandler = previous;
    this.endTag = endTag;
    this.inFrame = false;
    this.inFe = false;
    this.semanticMode = semanticMode;
  }

  public final Collection getResults() {
    return results;
  }

  public final void characters(char[] ch, int start, int length) {
    text.append(ch, start, length);
  }

  public final void endDocument() {}

  public final void endElement(String nsUri, String localName, String extName) {
    if (extName.equals("frame")) {
      if (semanticMode) {
        results.add(currentSemFrame);
      } else {
        inFrame = false;
        // Free elements are added when the frame closes, so they follow the frame's own elements
        // in its list.
        currentFrame.addElements(elementList);
        results.add(currentFrame);
      }
    } else if (extName.equals("fe")) {
      currentSemFrame.addElement(currentFeInfo);
      // An fe without a definition must not take the next frame's definition.
      inFe = false;
    } else if (extName.equals("definition")) {
      if (inFe) {
        currentFeInfo.setDefinition(text.toString());
        inFe = false;
      } else {
        currentSemFrame.setDefinition(text.toString());
      }
    } else if (extName.equals(endTag)) {
      reader.setContentHandler(previousHandler);
      if (document != null) {
        document.setFrames(results);
      }
    }
  }

  public final void endPrefixMapping(String prefix) {}

  public final void ignorableWhitespace(char[] ch, int start, int length) {}

  public final void processingInstruction(String target, String data) {}

  public final void setDocumentLocator(Locator locator) {}

  public final void skippedEntity(String name) {}

  public final void startDocument() {}

  public final void startElement(String nsUri, String localName,
      String extName, Attributes attr) {
    text = new StringBuffer();
    if (extName.equals("element")) {
      if (inFrame) {
        String optionalString = attr.getValue("optional");
        // Only the exact value "true" makes an element optional; a missing or other value means
        // core, while elements outside a frame are always optional.
        boolean optional = optionalString == null ? false
            : optionalString.equals("true");
        currentElement = new FrameElement(attr.getValue("name"), optional);
        currentFrame.addElement(currentElement);
      } else {
        currentElement = new FrameElement(attr.getValue("name"), true);
        elementList.add(currentElement);
      }
    } else if (extName.equals("fe")) {
      // Core defaults to true; a core attribute sets it from "true", and a coreType attribute,
      // when present, decides last, e.g. core="false" with coreType="Core" gives core.
      boolean core = true;
      if (attr.getValue("core") != null) {
        core = attr.getValue("core").equals("true");
      }
      if (attr.getValue("coreType") != null) {
        core = attr.getValue("coreType").equals("Core");
      }
      currentFeInfo = new FrameElementInfo(attr.getValue("ID"), attr
          .getValue("name"), attr.getValue("abbrev"), attr.getValue("cBy"),
          attr.getValue("cDate"), core, attr.getValue("semanticRoleRank"),
          attr.getValue("fgColorS"), attr.getValue("bgColorS"), attr
              .getValue("fgColorP"), attr.getValue("bgColorP"));
      inFe = true;
    } else if (extName.equals("frame")) {
      if (semanticMode) {
        currentSemFrame = new SemanticFrame(attr.getValue("ID"), attr
            .getValue("name"), attr.getValue("semanticType"), attr
            .getValue("cBy"), attr.getValue("cDate"));
      } else {
        inFrame = true;
        currentFrame = new FrameType(attr.getValue("name"));
      }
    }
  }

  public final void startPrefixMapping(String prefix, String uri) {}

}
