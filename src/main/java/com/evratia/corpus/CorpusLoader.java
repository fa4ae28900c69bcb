package com.evratia.corpus;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.CorpusXmlHandler;
import com.evratia.tiger.NamedSet;
import com.evratia.tiger.WordTag;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads corpus files into documents, and merges two annotated copies of one corpus.
 */
public final class CorpusLoader {

    /**
     * The TIGERSearch corpora folder in which the corpus named by a corpus file is looked up.
     */
    private static File corpusDirectory = null;

    private CorpusLoader() {
    }

    public static void setCorpusDirectory(File directory) {
        corpusDirectory = directory;
    }

    /**
     * Loads a corpus file; the document comes back unmodified. With askForCorpus set, as for a
     * writable open, the user is asked for the TIGERSearch corpus when the one the file names
     * cannot be opened, and every sentence is verified against that corpus: a sentence that does
     * not match it throws WrongCorpusException.
     */
    public static CorpusDocument load(File file, Component parent, RangeListener listener, boolean askForCorpus)
            throws IOException, SAXException, ParserConfigurationException {
        CorpusDocument doc = load(new BufferedInputStream(new FileInputStream(file)), file.getName(),
                                  (int) file.length(), parent, listener, askForCorpus);
        doc.setModified(false);
        return doc;
    }

    /**
     * Loads a corpus from a stream, for instance the output of a tool; the document stays
     * modified, as new content that is not saved yet. The stream is closed.
     */
    public static CorpusDocument load(InputStream in, String label, Component parent, RangeListener listener,
            boolean askForCorpus) throws IOException, SAXException, ParserConfigurationException {
        return load(in, label, in.available(), parent, listener, askForCorpus);
    }

    private static CorpusDocument load(InputStream in, String label, int total, Component parent,
            RangeListener listener, boolean askForCorpus) throws IOException, SAXException, ParserConfigurationException {
        CorpusDocument doc = new CorpusDocument();
        List pendingFrames = new Vector();
        Map idMap = new HashMap();

        // The progress task reports how much of the stream is read until the stream is closed.
        Thread progress = null;
        if (listener != null) {
            progress = new Thread(new LoadProgressTask(doc, label, total, in, listener));
            progress.start();
        }
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(new CorpusXmlHandler(reader, doc, corpusDirectory, pendingFrames, parent,
                                                          askForCorpus, idMap));
            reader.parse(new InputSource(in));
        } finally {
            in.close();
            if (progress != null) {
                progress.interrupt();
                try {
                    progress.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        for (Iterator i = pendingFrames.iterator(); i.hasNext(); ) {
            doc.addFrame((FrameType) i.next());
        }

        if (askForCorpus && doc.getCorpusManager() != null) {
            verify(doc, idMap);
        } else if (doc.getCorpusManager() != null) {
            // Unverified sentences still get their corpus numbers, which context sentences need.
            for (Iterator i = doc.getSentences().iterator(); i.hasNext(); ) {
                AnnotatedUnit sentence = (AnnotatedUnit) i.next();
                sentence.setNumber(doc.getCorpusManager().getSentenceNumber(sentence.getId()));
            }
        }
        return doc;
    }

    /**
     * Checks every sentence against the TIGERSearch corpus before any repair is made. idMap maps
     * the ids of the corpus file to its nodes.
     */
    private static void verify(CorpusDocument doc, Map idMap) throws SAXException {
        SentenceRepairStep checker = new NodeMatchChecker();
        List repairs = new Vector();
        try {
            for (Iterator i = doc.getSentences().iterator(); i.hasNext(); ) {
                checker.collectRepairs(doc, (AnnotatedUnit) i.next(), idMap, repairs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
        for (Iterator i = repairs.iterator(); i.hasNext(); ) {
            ((Runnable) i.next()).run();
        }
    }

    /**
     * Builds a new corpus for adjudication from two annotated copies of one corpus: the head and
     * graphs of the first, the frames of the first with source 1 and those of the second with
     * source 2. Word-tag values come from the first copy; sentence flags from both. Returns null
     * when the copies come from different sources, that is another TIGERSearch corpus or other
     * sentences.
     */
    public static CorpusDocument merge(CorpusDocument doc1, CorpusDocument doc2, RangeListener rl) {
        if (!doc1.getCorpusId().equals(doc2.getCorpusId()) || doc1.getSentenceCount() != doc2.getSentenceCount()) {
            return null;
        }
        for (int i = 0; i < doc1.getSentenceCount(); i++) {
            if (!doc1.getSentence(i).getId().equals(doc2.getSentence(i).getId())) {
                return null;
            }
        }

        CorpusDocument doc = new CorpusDocument();
        doc.setCorpusId(doc1.getCorpusId());
        doc.setCorpusPath(doc1.getCorpusPath());
        doc.setTarget(doc1.getTarget());
        for (Iterator i = doc1.getMetaData().keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            doc.addMetaData(key, (String) doc1.getMetaData().get(key));
        }
        doc.addAnnotations(doc1.getAnnotations());
        doc.addEdgeLabels(doc1.getEdgeLabels());
        doc.addSecEdgeLabels(doc1.getSecEdgeLabels());

        // The definitions of both copies are mapped onto those of the new corpus by name.
        Map map = new HashMap();
        CorpusDocument[] docs = new CorpusDocument[] { doc1, doc2 };
        for (int d = 0; d < docs.length; d++) {
            mergeFrames(docs[d].getFrames(), doc, map);
            mergeFlags(docs[d].getFrameFlags(), doc.getFrameFlags(), map);
            mergeFlags(docs[d].getFeFlags(), doc.getFeFlags(), map);
            mergeFlags(docs[d].getTargetFlags(), doc.getTargetFlags(), map);
            for (Iterator i = docs[d].getWordTags().iterator(); i.hasNext(); ) {
                WordTag tag = (WordTag) i.next();
                boolean known = false;
                for (Iterator j = doc.getWordTags().iterator(); j.hasNext(); ) {
                    if (((WordTag) j.next()).getName().equals(tag.getName())) known = true;
                }
                if (!known) doc.addWordTag(tag);
            }
        }

        RangeEvent re = new RangeEvent(doc, "Merging corpora", 0, doc1.getSentenceCount(), 0);
        for (int i = 0; i < doc1.getSentenceCount(); i++) {
            Map unitMap = new HashMap(map);
            AnnotatedUnit unit = doc1.getSentence(i).copy(unitMap);
            unit.copyFrames(doc1.getSentence(i), 1, unitMap);
            unit.copyFrames(doc2.getSentence(i), 2, unitMap);
            doc.addSentence(unit);
            re.setValue(i + 1);
            if (rl != null) rl.handle(re);
        }
        return doc;
    }

    /**
     * A frame of the same name as one of doc is mapped to it, and so are its elements; an
     * element that frame lacks is added to it. Other frames are copied into doc.
     */
    private static void mergeFrames(Collection frames, CorpusDocument doc, Map map) {
        for (Iterator i = frames.iterator(); i.hasNext(); ) {
            FrameType frame = (FrameType) i.next();
            FrameType known = null;
            for (Iterator j = doc.getFrames().iterator(); j.hasNext(); ) {
                FrameType f = (FrameType) j.next();
                if (f.getName().equals(frame.getName())) known = f;
            }
            if (known == null) {
                doc.addFrame(frame.copy(map));
            } else {
                map.put(frame, known);
                for (Iterator j = frame.iterator(); j.hasNext(); ) {
                    FrameElement e = (FrameElement) j.next();
                    if (known.hasElement(e.getName())) map.put(e, known.getElement(e.getName()));
                    else known.addElement(e.copy(map));
                }
            }
        }
    }

    private static void mergeFlags(Collection flags, Collection target, Map map) {
        for (Iterator i = flags.iterator(); i.hasNext(); ) {
            NamedSet flag = (NamedSet) i.next();
            NamedSet known = null;
            for (Iterator j = target.iterator(); j.hasNext(); ) {
                NamedSet f = (NamedSet) j.next();
                if (f.getName().equals(flag.getName())) known = f;
            }
            if (known == null) target.add(flag.copy(map));
            else map.put(flag, known);
        }
    }
}
