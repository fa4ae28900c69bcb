/*
 * An in-memory model of an annotated corpus file. It holds frame types, word tags, three groups of
 * flags, annotation features, edge labels, metadata, a history log, the sentences in order with a
 * lookup by id, and optionally an opened query corpus. writeXml serialises all of this into one
 * corpus element, with a head (meta, frames, wordtags, flags, annotation) and a body of sentences.
 * save writes through a temporary file, then replaces the target and clears the modified flag.
 * searchDifference walks the sentences in order to find the next node of nonzero kind after a
 * given start point.
 */
package com.evratia.tiger;

import com.evratia.gui.Dialogs;
import com.evratia.corpus.FrameType;
import com.evratia.corpus.Settings;
import com.evratia.util.Document;
import com.evratia.util.UserCanceledException;
import com.evratia.xml.XMLWriter;

import ims.tiger.query.api.CorpusQueryManager;
import ims.tiger.query.api.CorpusQueryManagerException;
import ims.tiger.query.api.CorpusQueryManagerLocal;
import ims.tiger.query.api.QueryIndexException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.undo.StateEditable;

public final class CorpusDocument extends Document {
    /**
     * A new document starts as modified because the constructor sets this flag. Only a completed
     * save clears it.
     */
    boolean modified = false;
    boolean readOnly = false;

    /**
     * A TreeSet that also supports StateEditable snapshots, so frame changes can be undone.
     */
    private UndoableSortedSet frames;
    private List wordTags;
    private Map annotations, edgeLabels, secEdgeLabels;
    /**
     * sentences and sentencesById are filled together by addSentence and addSentenceAt. The list
     * fixes the order, and the map gives lookup by id.
     */
    private List sentences;
    private Map sentencesById;
    private String corpusId, corpusPath;
    private Map metaData;
    private String target;
    private CorpusQueryManager corpusManager;

    /**
     * These are TreeSets, so added NamedSet flags must be mutually comparable, and writeXml emits
     * them in sorted order.
     */
    private Collection frameFlags, feFlags, targetFlags;

    /**
     * If this stays null, writeXml generates a new random id on each write without storing it, so
     * repeated writes produce different ids.
     */
    private String id = null;
    private String parentId = null;
    private String step = null;
    /**
     * History entries are kept and written in the order they were added.
     */
    private LinkedList history = new LinkedList();

    public CorpusDocument() {
        this.frames = new UndoableSortedSet();
        this.annotations = new HashMap();
        this.edgeLabels = new HashMap();
        this.secEdgeLabels = new HashMap();
        this.sentences = new Vector();
        this.sentencesById = new HashMap();
        this.metaData = new LinkedHashMap();
        this.wordTags = new Vector();
        this.corpusManager = null;
        this.corpusId = "";
        this.corpusPath = "";
        this.target = "";
        this.frameFlags = new TreeSet();
        this.feFlags = new TreeSet();
        this.targetFlags = new TreeSet();

        // The metadata map keeps insertion order, so this entry is always written first.
        this.addMetaData("format", "NeGra format, version 3");

        this.setModified(true);
    }

    /**
     * openCorpus(null, null) closes any open query corpus. The collections are then nulled, so the
     * document cannot be used afterwards. Exceptions are swallowed.
     */
    public final void dispose() {
        try {
            this.openCorpus(null, null);
            this.frameFlags = null;
            this.feFlags = null;
            this.targetFlags = null;
            this.sentencesById = null;
            this.sentences = null;
            this.frames = null;
        } catch (Exception e) {
        }
    }

    /**
     * storeState copies the elements into a HashSet. restoreState clears the set and re-adds them,
     * so the TreeSet re-establishes its ordering.
     */
    private static final class UndoableSortedSet extends TreeSet implements StateEditable {
        UndoableSortedSet() {
            super();
        }

        public final void storeState(Hashtable state) {
            state.put("values", new HashSet(this));
        }

        public final void restoreState(Hashtable state) {
            this.clear();
            this.addAll((Collection)state.get("values"));
        }
    }

    public final void setFrames(Collection frames) {
        // The current frames are copied before clearing so that listeners receive the previous
        // contents as the old value.
        TreeSet oldFrames = new TreeSet(this.frames);
        this.frames.clear();
        this.frames.addAll(frames);
        firePropertyChange("frames", oldFrames, frames);
    }

    /**
     * Frame names must be unique, which a linear scan checks. On a name clash the method returns
     * false with no change and no event.
     */
    public final boolean addFrame(FrameType f) {
        for (Iterator i = this.frames.iterator(); i.hasNext(); ) {
            if (((FrameType)i.next()).getName().equals(f.getName())) {
                return false;
            }
        }
        TreeSet oldFrames = new TreeSet(this.frames);
        this.frames.add(f);
        firePropertyChange("frames", oldFrames, this.frames);
        return true;
    }

    /**
     * Returns the live set. Changes made through it fire no property events.
     */
    public final Collection getFrames() {
        return this.frames;
    }

    public final Collection getFrameFlags() {
        return this.frameFlags;
    }

    public final Collection getFeFlags() {
        return this.feFlags;
    }

    public final Collection getTargetFlags() {
        return this.targetFlags;
    }

    public final void addFrameFlag(NamedSet flag) {
        this.frameFlags.add(flag);
    }

    public final void addFeFlag(NamedSet flag) {
        this.feFlags.add(flag);
    }

    public final void addTargetFlag(NamedSet flag) {
        this.targetFlags.add(flag);
    }

    public final void setTarget(String t) {
        this.target = t;
    }

    public final String getTarget() {
        return this.target;
    }

    public final String getCorpusId() {
        return this.corpusId;
    }

    public final void setCorpusId(String id) {
        this.corpusId = id;
    }

    public final String getCorpusPath() {
        return this.corpusPath;
    }

    public final void setCorpusPath(String path) {
        this.corpusPath = path;
    }

    /**
     * putAll replaces any existing entry with the same key.
     */
    public final void addAnnotations(Map map) {
        this.annotations.putAll(map);
    }

    public final Map getAnnotations() {
        return this.annotations;
    }

    public final void addEdgeLabels(Map map) {
        this.edgeLabels.putAll(map);
    }

    public final Map getEdgeLabels() {
        return this.edgeLabels;
    }

    public final void addSecEdgeLabels(Map map) {
        this.secEdgeLabels.putAll(map);
    }

    public final Map getSecEdgeLabels() {
        return this.secEdgeLabels;
    }

    /**
     * A null id closes the current corpus and returns true. Otherwise the path and id are recorded
     * first, even if the id turns out invalid. A new manager loads the corpus, and the old manager
     * is closed only after loading succeeds, so a false result or an exception leaves the previous
     * corpus open.
     */
    public final boolean openCorpus(String basePath, String id) throws CorpusQueryManagerException, QueryIndexException {
        if (id == null) {
            if (this.corpusManager != null) {
                try {
                    this.corpusManager.closeCurrentCorpus();
                } catch (Exception e) {
                    /* ignore */
                }
            }
            this.corpusManager = null;
            return true;
        } else {
            this.corpusPath = basePath;
            this.corpusId = id;

            CorpusQueryManager c = new CorpusQueryManagerLocal(basePath);
            if (c.isValidCorpusID(id)) {
                c.loadCorpus(id);
                // This recursive call closes the previous manager before the new one replaces it.
                this.openCorpus(null, null);
                this.corpusManager = c;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Word tag names must be unique. A duplicate throws IllegalArgumentException and leaves the
     * list unchanged.
     */
    public final void addWordTag(WordTag tag) {
        for (Iterator iter = this.getWordTags().iterator(); iter.hasNext(); ) {
            WordTag t = (WordTag)iter.next();
            if (t.getName().equals(tag.getName())) {
                throw new IllegalArgumentException("Duplicate definition of word tag \"" + tag.getName() + "\".");
            }
        }
        this.wordTags.add(tag);
    }

    public final List getWordTags() {
        return this.wordTags;
    }

    /**
     * Unlike getAnnotation, a missing name throws NoSuchElementException instead of returning
     * null.
     */
    public final WordTag getWordTag(String name) {
        for (Iterator iter = this.wordTags.iterator(); iter.hasNext(); ) {
            WordTag wt = (WordTag)iter.next();
            if (wt.getName().equals(name)) return wt;
        }
        throw new NoSuchElementException();
    }

    /**
     * The list is cleared first and then rebuilt one tag at a time. For input [A, B, A], A and B
     * are added before the second A throws, leaving the list partly filled.
     */
    public final void setWordTags(Collection tags) {
        this.wordTags.clear();
        for (Iterator iter = tags.iterator(); iter.hasNext(); ) {
            this.addWordTag((WordTag)iter.next());
        }
    }

    public final CorpusQueryManager getCorpusManager() {
        return this.corpusManager;
    }

    public final void addMetaData(String key, String value) {
        this.metaData.put(key, value);
    }

    public final Map getMetaData() {
        return this.metaData;
    }

    public final void addAnnotation(AnnotationFeature feature) {
        // Keyed by feature name, so a later feature with the same name replaces the earlier one.
        this.annotations.put(feature.getName(), feature);
    }

    public final AnnotationFeature getAnnotation(String name) {
        return (AnnotationFeature)this.annotations.get(name);
    }

    public final void addEdgeLabel(String id, String description) {
        this.edgeLabels.put(id, description);
    }

    public final void addSecEdgeLabel(String id, String description) {
        this.secEdgeLabels.put(id, description);
    }

    /**
     * A repeated id overwrites the map entry, but the list keeps both sentences.
     */
    public final void addSentence(AnnotatedUnit s) {
        this.sentences.add(s);
        this.sentencesById.put(s.getId(), s);
    }

    /**
     * List.add throws IndexOutOfBoundsException when the index is negative or greater than the
     * current size.
     */
    public final void addSentenceAt(int index, AnnotatedUnit s) {
        this.sentences.add(index, s);
        this.sentencesById.put(s.getId(), s);
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setParentId(String id) {
        this.parentId = id;
    }

    public final void setStep(String step) {
        this.step = step;
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only "distribute" entries change the step, using their "step" value. The most recent such
     * entry wins.
     */
    public final void addHistoryEntry(HistoryAction log) {
        this.history.add(log);
        if ("distribute".equals(log.getType())) {
            this.setStep(log.getValue("step"));
        }
    }

    public final String getStep() {
        return this.step;
    }

    /**
     * The writer is flushed and closed at the end, so each call needs its own XMLWriter.
     */
    public final void writeXml(XMLWriter out) {
        out.openElementWithAttributes("corpus", new String[]{"corpusname", "target"},
            new String[]{this.getCorpusId(), this.target});

        out.openElement("head");
        out.openElement("meta");

        String id = this.getId();
        if (id == null) id = randomId();
        // The parent attribute is written only when a parent id has been set.
        if (this.parentId == null) {
            out.printElement("corpus_id", id);
        } else {
            out.printElementWithAttributes("corpus_id", new String[]{"parent"}, new String[]{this.parentId}, id);
        }

        if (!this.history.isEmpty()) {
            out.openElement("history");
            for (Iterator iter = this.history.iterator(); iter.hasNext(); ) {
                ((HistoryAction)iter.next()).writeTo(out);
            }
            out.closeElement("history");
        }

        // Metadata is written in insertion order, one element per key.
        for (Iterator iter = this.metaData.keySet().iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            out.printElement(key, this.metaData.get(key));
        }
        out.closeElement("meta");

        out.openElementWithAttributes("frames", new String[]{"xmlns"}, new String[]{"http://www.clt-st.de/framenet/frame-database"});
        for (Iterator iter = this.frames.iterator(); iter.hasNext(); ) {
            ((FrameType)iter.next()).writeXml(out);
        }
        out.closeElement("frames");

        out.openElementWithAttributes("wordtags", new String[]{"xmlns"}, new String[]{"http://www.annotation-tools.example/salsa/wordtags"});
        for (Iterator iter = this.getWordTags().iterator(); iter.hasNext(); ) {
            WordTag wt = (WordTag)iter.next();
            if (wt.getValues().size() == 0) {
                out.printEmptyElement("wordtag", new String[]{"name"}, new String[]{wt.getName()});
            } else {
                out.openElementWithAttributes("wordtag", new String[]{"name"}, new String[]{wt.getName()});
                for (Iterator vi = wt.getValues().iterator(); vi.hasNext(); ) {
                    out.printElement("value", vi.next());
                }
                out.closeElement("wordtag");
            }
        }
        out.closeElement("wordtags");

        out.openElement("flags");
        // The three flag loops share one shape and differ only in the "for" attribute: frame, fe
        // or target.
        for (Iterator iter = this.getFrameFlags().iterator(); iter.hasNext(); ) {
            NamedSet flag = (NamedSet)iter.next();
            Collection values = flag.getValues();
            out.openElementWithAttributes("flag", new String[]{"for", "name"}, new String[]{"frame", flag.getName()});
            for (Iterator i = values.iterator(); i.hasNext(); ) {
                out.printElement("value", (String)i.next());
            }
            out.closeElement("flag");
        }
        for (Iterator iter = this.getFeFlags().iterator(); iter.hasNext(); ) {
            NamedSet flag = (NamedSet)iter.next();
            Collection values = flag.getValues();
            out.openElementWithAttributes("flag", new String[]{"for", "name"}, new String[]{"fe", flag.getName()});
            for (Iterator i = values.iterator(); i.hasNext(); ) {
                out.printElement("value", (String)i.next());
            }
            out.closeElement("flag");
        }
        for (Iterator iter = this.getTargetFlags().iterator(); iter.hasNext(); ) {
            NamedSet flag = (NamedSet)iter.next();
            Collection values = flag.getValues();
            out.openElementWithAttributes("flag", new String[]{"for", "name"}, new String[]{"target", flag.getName()});
            for (Iterator i = values.iterator(); i.hasNext(); ) {
                out.printElement("value", (String)i.next());
            }
            out.closeElement("flag");
        }
        out.closeElement("flags");

        out.openElement("annotation");

        Iterator iter;
        // Sorted copies of the keys give annotations and both label maps a stable output order,
        // whatever the HashMap iteration order.
        for (iter = new TreeSet(this.annotations.keySet()).iterator(); iter.hasNext(); ) {
            ((AnnotationFeature)this.annotations.get(iter.next())).writeXml(out);
        }

        out.openElement("edgelabel");
        for (iter = new TreeSet(this.edgeLabels.keySet()).iterator(); iter.hasNext(); ) {
            String id2 = (String)iter.next();
            out.printElementWithAttributes("value", new String[]{"name"}, new String[]{id2}, this.edgeLabels.get(id2));
        }
        out.closeElement("edgelabel");

        out.openElement("secedgelabel");
        for (iter = new TreeSet(this.secEdgeLabels.keySet()).iterator(); iter.hasNext(); ) {
            String id2 = (String)iter.next();
            out.printElementWithAttributes("value", new String[]{"name"}, new String[]{id2}, this.secEdgeLabels.get(id2));
        }
        out.closeElement("secedgelabel");

        out.closeElement("annotation");
        out.closeElement("head");

        out.openElement("body");
        // Sentences are written in list order, which includes any positions chosen through
        // addSentenceAt.
        for (int i = 0; i < this.sentences.size(); i++) {
            AnnotatedUnit s = (AnnotatedUnit)this.sentences.get(i);
            s.writeXml(out);
        }
        out.closeElement("body");

        out.closeElement("corpus");
        out.flush();
        out.close();
    }

    /**
     * The temporary file is created in the target's directory. Its name is "tmp", a generated
     * part, and then the target's name.
     */
    public final void save(File file) throws IOException {
        // write to a temporary file first so the old file survives a failed write
        File tmp = File.createTempFile("tmp", file.getName(), file.getParentFile());
        try {
            this.writeXml(new XMLWriter(tmp));
        } catch (IOException e) {
            // An IOException from writing deletes the temporary file and rethrows, leaving the old
            // file as it was.
            tmp.delete();
            throw e;
        }
        // The old file must be removed before the rename. If removal or rename fails, the
        // temporary file is kept and its name is reported in the exception.
        if (!file.exists() || file.delete()) {
            if (!tmp.renameTo(file)) {
                throw new IOException("Your file has been saved as \"" + tmp.getName() + "\", but renaming it to \"" + file.getName() + "\" failed.");
            }
        } else {
            throw new IOException("Overwriting the file \"" + file.getName() + "\" failed because the old file could not be removed. " + "Your file has been saved as \"" + tmp.getName() + "\" instead.");
        }
        // The file now holds every change.
        this.setModified(false);
    }

    /**
     * A read-only document never needs saving, even when it is marked modified.
     */
    public final boolean isSaveNeeded() {
        return !this.readOnly && this.modified;
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
    }

    public final boolean isReadOnly() {
        return this.readOnly;
    }

    public final void setReadOnly(boolean ro) {
        this.readOnly = ro;
    }

    public final AnnotatedUnit getSentence(int index) {
        return (AnnotatedUnit)this.sentences.get(index);
    }

    public final AnnotatedUnit getSentenceById(String id) {
        return (AnnotatedUnit)this.sentencesById.get(id);
    }

    /**
     * Uses equals on the sentence list and returns -1 when the sentence is absent.
     */
    public final int indexOfSentence(AnnotatedUnit s) {
        return this.sentences.indexOf(s);
    }

    public final List getSentences() {
        return this.sentences;
    }

    public final int getSentenceCount() {
        return this.sentences.size();
    }

    /**
     * Settings decides whether the user is asked before the search moves past the starting
     * sentence.
     */
    public final NodeLike findNextDifference(Component parent, AnnotatedUnit s, NodeLike d) throws UserCanceledException {
        return this.searchDifference(parent, s, d, Settings.isVerifySentenceSwitchOnFind());
    }

    /**
     * s limits the start to one sentence and d is a start node; passing both is rejected. In a
     * matching sentence, nodes are skipped up to and including d, and the first later node of
     * nonzero kind is returned. If the starting sentence has none, s and d are cleared so every
     * following sentence is searched from its first node. Returns null at the end of the document,
     * without wrapping around.
     */
    private NodeLike searchDifference(Component parent, AnnotatedUnit s, NodeLike d, boolean ask) throws UserCanceledException {
        if (s != null && d != null) throw new IllegalArgumentException();
        for (int idx = 0; idx < this.getSentenceCount(); idx++) {
            AnnotatedUnit sentence = this.getSentence(idx);
            // Once s and d are both null, this condition is true for every remaining sentence.
            if ((s == null || s == sentence) && (d == null || d.getElement() == sentence)) {
                final NodeLike start = d;
                // collects the nodes with a difference that come after the start node
                class DifferenceCollector {
                    LinkedList found = new LinkedList();
                    /**
                     * For nodes a, b, c with kinds 1, 0, 2 and start node b: a is skipped while b
                     * is pending, b clears pending without being collected, and c is collected and
                     * returned.
                     */
                    NodeLike pending = start;

                    public final boolean accept(NodeLike n) {
                        if (this.pending != null) {
                            if (this.pending.equals(n)) {
                                this.pending = null;
                            }
                        } else if (n.getKind() != 0) {
                            this.found.add(n);
                            return true;
                        }
                        return false;
                    }

                    public final boolean acceptAll(Collection nodes) {
                        boolean added = false;
                        for (Iterator i = nodes.iterator(); i.hasNext(); ) {
                            if (this.accept((NodeLike)i.next())) added = true;
                        }
                        return added;
                    }

                    public final NodeLike first() {
                        // getFirst throws on an empty list, so callers check size first.
                        return (NodeLike)this.found.getFirst();
                    }

                    public final int size() {
                        return this.found.size();
                    }
                }
                DifferenceCollector dc = new DifferenceCollector();
                // The order from collectNodes decides which node counts as the next one.
                dc.acceptAll(this.getSentence(idx).collectNodes());
                if (dc.size() > 0) {
                    return dc.first();
                } else if (d != null || s != null) {
                    s = null;
                    if (ask) {
                        int answer = Dialogs.showConfirmDialog(parent,
                            "There are no further differences in this sentence. Do you want to continue your search to the next sentences?",
                            "Continue search?", JOptionPane.OK_CANCEL_OPTION);
                        if (answer != JOptionPane.OK_OPTION) {
                            // Cancelling throws instead of returning null, so the caller can tell
                            // it apart from the case where nothing was found.
                            throw new UserCanceledException();
                        }
                    }
                    d = null;
                }
            }
        }
        return null;
    }
}
