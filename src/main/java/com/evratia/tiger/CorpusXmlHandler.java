/*
 * Reads the top level of a corpus XML document with SAX, dispatching on element names. For most
 * recognised start tags it swaps the reader's content handler for a sub-handler, which consumes
 * that element's contents. The sub-handlers shown here hand control back to this handler when
 * their element closes, so only one handler receives events at a time. Parsed data flows into the
 * CorpusDocument sink. The corpus element is handled inline: it records the target, tries to open
 * the named corpus and, if that fails and asking is enabled, lets the user pick one in a dialog.
 */
package com.evratia.tiger;

import com.evratia.gui.Dialogs;
import com.evratia.corpus.FrameXmlHandler;
import com.evratia.util.StringTools;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class CorpusXmlHandler extends DefaultHandler {

    private XMLReader  reader;
    private CorpusDocument   sink;
    private File       corpusFile;
    /**
     * Together with idMap, passed as the same instances to every BodyHandler created below, so all
     * of them share this list and map.
     */
    List pendingFrames;
    Component parentComponent;
    /**
     * When true, a corpus that cannot be opened makes startElement show a chooser dialog; when
     * false, parsing simply continues without one.
     */
    boolean askForCorpus;
    Map idMap;

    public CorpusXmlHandler(XMLReader reader, 
                            CorpusDocument sink, 
                            File corpusFile, 
                            List pendingFrames, 
                            Component parentComponent, 
                            boolean askForCorpus, 
                            Map idMap) throws SAXException {
        this.parentComponent = parentComponent;
        this.pendingFrames = pendingFrames;
        this.reader = reader;
        this.sink = sink;
        this.corpusFile = corpusFile;
        this.askForCorpus = askForCorpus;
        this.idMap = idMap;

        // Namespace processing must be on so that startElement receives the namespace URIs
        // compared in the frames and root checks; a reader that rejects the feature makes
        // setFeature throw a SAXException, and the constructor with it.
        reader.setFeature("http://xml.org/sax/features/namespaces", true);
    }
    
    
    @Override
    public final void startElement(String uri, String local, String qName, Attributes attr) throws SAXException { 
        if(qName.equals("corpus")) { 
            String corpusTarget;
            if((corpusTarget = attr.getValue("target")) != null) {
                this.sink.setTarget(corpusTarget);
            }
            
            // try to find corpus
            String corpusId;
            // The corpusname attribute is preferred; id is used when corpusname is absent or empty
            // as StringTools.isEmpty judges it.
            if(StringTools.isEmpty(corpusId = attr.getValue("corpusname"))) {
                corpusId = attr.getValue("id");
            }
            
            boolean opened = false;
            if(!StringTools.isEmpty(corpusId)) {
                String corpusName = null;

                try {
                    // fall back to the path of the corpus file
                    if(StringTools.isEmpty(corpusName) && (this.corpusFile != null)) {
                        corpusName = this.corpusFile.getPath();
                    }

                    // opened stays true only when openCorpus returns true; a false return resets
                    // it, and an exception is caught and clears it.
                    if(!StringTools.isEmpty(corpusName)) {
                        opened = true;
                        if(!this.sink.openCorpus(corpusName, corpusId)) {
                            opened= false;
                        }
                    }
                } catch(Exception ex) {
                    opened = false;
                }
            }
                
            // Reached when no corpus name could be formed or opening failed or threw.
            if(!opened && this.askForCorpus) {
                try {

                    // corpus not found -> let user select manually
                    CorpusChooser chooser;
                    chooser = new CorpusChooser(this.corpusFile);
                    // An empty chooser throws, so the outer catch shows the error saying that pre
                    // and post context annotation will be disabled.
                    if(chooser.getCorpusCount() ==0) {
                        throw new Exception("No corpora installed.");
                    }

                    // The dialog shows the explanation text above the chooser component, passed
                    // together as a two-element message array.
                    Object message[] = new Object[2];
                    message[0]
                        = ((StringTools.isEmpty(corpusId)?"The corpus manager for this corpus could not be loaded.":("The corpus \"" + corpusId + "\" could not be found.")) + " Please select the corpus manually or click \"Cancel\" to continue " +
                           "without pre and post context annotation.");
                    message[1] = chooser;

                    // Only OK opens the chooser's selection; Cancel or closing the dialog falls to
                    // default and parsing continues without a corpus.
                    switch(Dialogs.showOptionDialog(this.parentComponent, 
                                                      message, "Select corpus", 
                                                      JOptionPane.OK_CANCEL_OPTION,
                                                      JOptionPane.PLAIN_MESSAGE)) {
                    case JOptionPane.OK_OPTION:
                        try {
                            // Uses the corpus file's path with the corpus picked in the chooser;
                            // any failure here is shown as an error and does not stop parsing.
                            this.sink.openCorpus(this.corpusFile.getPath(), chooser.getSelectedCorpus());
                        } catch(Exception ex) {
                            String message2[] = new String[2];
                            message2[0] = ("The corpus " + chooser.getSelectedCorpus() + " could not be loaded.");
                            message2[1] = ex.toString();
                            Dialogs.showError(this.parentComponent, message2);
                        }
                        break;
                    default:
                        break;
                    }
                } catch(Exception ex) {
                    String message2[] = new String[2];
                    message2[0] = (StringTools.isEmpty(corpusId)?"The corpus manager for this corpus could not be loaded.":("The corpus \"" + corpusId + "\" could not be found. ")) + "Pre and post context annotation will be disabled.";
                    message2[1] = ex.toString();
                    Dialogs.showError(this.parentComponent, message2);
                }
            }
        } else if(qName.equals("meta")) {
            // Collects metadata: each closing child tag stores the buffered text, and the closing
            // meta tag restores the outer handler.
            DefaultHandler p = new DefaultHandler() {
                    StringBuilder text = new StringBuilder();
                    
                    @Override
                    public final void startElement(String uri, String local, String qName, Attributes attr) { 
                        if(qName.equals("history")) {
                            // A history element is parsed by HistoryParser, which is given the
                            // reader, this meta handler and the sink.
                            CorpusXmlHandler.this.reader.setContentHandler(new HistoryParser(CorpusXmlHandler.this.reader, this, sink));
                        } else {
                            // Each start tag clears the buffer, so a closing tag stores only the
                            // text read since the most recent start tag.
                            this.text = new StringBuilder();
                        }
                    }
                    
                    @Override
                    public final void endElement(String uri, String local, String qName) {
                        // corpus_id becomes the document id; any other closing tag inside meta is
                        // stored as metadata under its tag name.
                        if(qName.equals("meta")) 
                            CorpusXmlHandler.this.reader.setContentHandler(CorpusXmlHandler.this);
                        else if(qName.equals("corpus_id")) 
                            CorpusXmlHandler.this.sink.setId(this.getText());
                        else 
                            CorpusXmlHandler.this.sink.addMetaData(qName, this.getText());
                    }             
                    
                    @Override
                    public final void characters(char[] ch, int start, int length) {
                        this.text.append(ch, start, length);
                    }
                    
                    private String getText() {
                        return this.text.toString();
                    }
                };
            this.reader.setContentHandler(p);
        } else if(qName.equals("annotation")) {
            // Annotation declarations and the body are parsed by their own handlers, each given
            // the sink, the reader and this handler.
            this.reader.setContentHandler(new AnnotationHandler(this.sink, this.reader, this));
        } else if(qName.equals("body")) {
            this.reader.setContentHandler(new BodyHandler(this.sink, this.reader, this, this.pendingFrames, this.idMap));
        } else if(qName.equals("s")) {
            // A sentence met outside a body element gets a fresh BodyHandler, and the s start
            // event is replayed to it, because the reader will not deliver this event again and
            // the sentence's attributes would otherwise be lost.
            BodyHandler h = new BodyHandler(this.sink, this.reader, this, this.pendingFrames, this.idMap);
            this.reader.setContentHandler(h);
            h.startElement(uri, local, qName, attr);
        } else if(qName.equals("frames") && uri.equals("http://www.clt-st.de/framenet/frame-database")) {
            this.reader.setContentHandler(new FrameXmlHandler(this.sink, this.reader, this, qName, false));
        } else if(qName.equals("root") && uri.equals("http://www.icsi.berkeley.edu/framenet/data/dtds/frames.dtd")) {
            this.reader.setContentHandler(new FrameXmlHandler(this.sink, this.reader, this, qName, true));

        } else if(qName.equals("wordsenses")) {
            // Every wordsense text goes into a single word tag named wordsenses, which is added to
            // the sink only when the wordsenses element closes.
            final WordTag wordtag = new WordTag("wordsenses");
            this.reader.setContentHandler(new DefaultHandler() {
                    StringBuilder text = new StringBuilder();
                    
                    @Override
                    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts){
                        if(qName.equals("wordsense")) {
                            this.text = new StringBuilder();
                        }
                    }
                    
                    @Override
                    public final void endElement(String uri, String local, String name) {
                        if(name.equals("wordsense")) {
                            wordtag.addValue(this.getText());
                        } else if(name.equals("wordsenses")) {
                            CorpusXmlHandler.this.reader.setContentHandler(CorpusXmlHandler.this);
                            CorpusXmlHandler.this.sink.addWordTag(wordtag);
                        }
                    }

                    @Override
                    public final void characters(char[] ch, int start, int length) {
                        this.text.append(ch, start, length);
                    }

                    private String getText() {
                        return this.text.toString();
                    }
                }
                                               );
        } else if(qName.equals("flags")) {
            // Each flag becomes a NamedSet registered with the sink as soon as it starts, chosen
            // by its for attribute: frame, fe or target; any other for value builds the set but
            // registers it nowhere.
            this.reader.setContentHandler(new DefaultHandler() {
                    StringBuilder text = new StringBuilder();
                    NamedSet flag = null;
                    
                    @Override
                    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts){
                        if(qName.equals("flag")) {
                            this.flag = new NamedSet(atts.getValue("name"));
                            String forWhat = atts.getValue("for");
                            if(forWhat.equals("frame")) {
                                CorpusXmlHandler.this.sink.addFrameFlag(this.flag);
                            } else if(forWhat.equals("fe")) {
                                CorpusXmlHandler.this.sink.addFeFlag(this.flag);
                            } else if(forWhat.equals("target")) {
                                CorpusXmlHandler.this.sink.addTargetFlag(this.flag);
                            }
                        } else if(qName.equals("value")) {
                            this.text = new StringBuilder();
                        }
                    }
                    
                    @Override
                    public final void endElement(String uri, String local, String name) {
                        if(name.equals("value")) {
                            this.flag.addValue(this.getText());
                        } else if(name.equals("flag")) {
                            // A flag whose only value is true, in any letter case, is left with no
                            // values; a flag holding just TRUE ends up value-less.
                            if((this.flag.getValues().size() == 1) &&
                               this.flag.getValues().iterator().next().toString().equalsIgnoreCase("true")) {
                                this.flag.clearValues();
                            }
                            this.flag = null;
                        } else if(name.equals("flags")) {
                            CorpusXmlHandler.this.reader.setContentHandler(CorpusXmlHandler.this);
                        }
                    }

                    @Override
                    public final void characters(char[] ch, int start, int length) {
                        this.text.append(ch, start, length);
                    }

                    private String getText() {
                        return this.text.toString();
                    }
            
                }
                                               );
        } else if(qName.equals("wordtag")) {
            // Works like wordsenses, but the tag is named by the name attribute and gathers the
            // texts of value elements.
            final WordTag wordtag = new WordTag(attr.getValue("name"));
            this.reader.setContentHandler(new DefaultHandler() {
                    StringBuilder text = new StringBuilder();
                    
                    @Override
                    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts){
                        if(qName.equals("value")) {
                            this.text = new StringBuilder();
                        }
                    }
                    
                    @Override
                    public final void endElement(String uri, String local, String name) {
                        if(name.equals("value")) 
                            wordtag.addValue(this.getText());
                        else if(name.equals("wordtag")) {
                            CorpusXmlHandler.this.reader.setContentHandler(CorpusXmlHandler.this);
                            CorpusXmlHandler.this.sink.addWordTag(wordtag);
                        }
                    }

                    @Override
                    public final void characters(char[] ch, int start, int length) {
                        this.text.append(ch, start, length);
                    }

                    private String getText() {
                        return this.text.toString();
                    }
            
                }
                                               );
        }
                
    }

    /**
     * Closing tags that reach this handler need no action, since each sub-handler above restores
     * this handler when its own element closes; unrecognised start tags are ignored too, so their
     * children are still dispatched here.
     */
    @Override
    public final void endElement(String uri, String local, String name) {
    }

}
