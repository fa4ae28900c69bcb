package com.evratia.tiger;

import com.evratia.corpus.FrameType;
import com.evratia.gui.Dialogs;
import com.evratia.xml.XMLWriter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A terminal of the graph: a word with its features (word, lemma, pos, ...) in corpus order, and
 * the values of the word tags set on it.
 */
public final class TerminalNode extends GraphNode {
    private Map features = new LinkedHashMap();
    private Map wordTags = new HashMap(); // of word tag name -> TagValue

    public TerminalNode(GraphNode parent, String id, AnnotatedUnit unit) {
        super(parent, id, unit);
    }

    public final void setFeature(String name, String value) {
        this.features.put(name, value);
    }

    public final String getFeature(String name) {
        return (String)this.features.get(name);
    }

    public final Set getFeatureNames() {
        return this.features.keySet();
    }

    public final String getLabel() {
        return "Word \"" + this.getFeature("word") + "\"";
    }

    /**
     * The names of the word tags that have a value on this terminal.
     */
    public final Set getWordTagNames() {
        return this.wordTags.keySet();
    }

    /**
     * Returns null when the tag has no value on this terminal.
     */
    public final TagValue getValue(String tag) {
        return (TagValue)this.wordTags.get(tag);
    }

    /**
     * A null value removes the tag.
     */
    public final void setValue(String tag, TagValue value) {
        if (value == null) {
            this.wordTags.remove(tag);
        } else {
            this.wordTags.put(tag, value);
        }
    }

    public final void setWordTag(String tag, String value) {
        this.setValue(tag, new TagValue(value));
    }

    /**
     * Asks for a value of the tag. An empty answer removes the tag, Cancel leaves it as it is.
     */
    public final void editValue(Component parent, String tag) {
        TagValue old = this.getValue(tag);
        String value = Dialogs.promptString(parent, "Please enter the value of the word tag \"" + tag + "\":",
                                            "Set " + tag, old == null ? "" : old.toDisplayString());
        if (value != null) {
            this.setValue(tag, value.length() == 0 ? null : new TagValue(value));
        }
    }

    /**
     * Evokes a frame of the given type with this word as its target, as an undoable edit. The
     * frame gets the sentence's first free frame id.
     */
    public final void invokeFrame(FrameType type, EditSession session) {
        final FrameNode frame = new FrameNode(this.getElement().getId() + "_f1", type, this, this.getElement());
        frame.addMissingElements();
        session.addEdit(new UndoableCommand("Invoke Frame") {
            @Override
            public final void run() {
                frame.getElement().addFrame(frame);
            }

            @Override
            public final void unexecute() {
                frame.getElement().removeFrame(frame, new EditSession());
            }
        });
    }

    /**
     * Asks for the parts of the word, separated by blanks, and adds each part as a terminal below
     * this one, as an undoable edit. An answer with fewer than two parts changes nothing.
     */
    public final void split(Component parent, EditSession session) {
        String answer = Dialogs.promptString(parent, "Please separate the parts of the word with blanks:",
                                             "Split", this.getFeature("word"));
        final String[] words = (answer == null) ? new String[0] : answer.trim().split("\\s+");
        if (words.length < 2) return;

        final TerminalNode[] parts = new TerminalNode[words.length];
        final Edge[] edges = new Edge[words.length];
        for (int k = 0; k < words.length; k++) {
            parts[k] = new TerminalNode(this, this.getName() + "_" + (k + 1), this.getElement());
            parts[k].setFeature("word", words[k]);
            edges[k] = new Edge(null, this, null);
        }
        session.addEdit(new UndoableCommand("Split Word") {
            @Override
            public final void run() {
                for (int k = 0; k < parts.length; k++) {
                    TerminalNode.this.getElement().addNode(parts[k]);
                    edges[k].setTarget(parts[k]);
                    TerminalNode.this.addEdge(edges[k]);
                }
            }

            @Override
            public final void unexecute() {
                for (int k = 0; k < parts.length; k++) {
                    TerminalNode.this.removeEdge(edges[k], false, new EditSession());
                    TerminalNode.this.getElement().removeNode(parts[k], new EditSession());
                }
            }
        });
    }

    /**
     * Writes the t element: the id and the features as attributes, the edges to the parts of a
     * split word and the secondary edges.
     */
    final void writeXml(XMLWriter writer) {
        String[] names = new String[this.features.size() + 1];
        String[] values = new String[names.length];
        names[0] = "id";
        values[0] = this.getName();
        int k = 1;
        for (Iterator i = this.features.keySet().iterator(); i.hasNext(); k++) {
            names[k] = (String)i.next();
            values[k] = this.getFeature(names[k]);
        }

        if (!this.edgeIterator().hasNext() && !this.secondaryEdgeIterator().hasNext()) {
            writer.printElement("t", names, values);
        } else {
            writer.openElement("t", names, values);
            for (Iterator i = this.edgeIterator(); i.hasNext(); ) {
                Edge edge = (Edge)i.next();
                writer.printElement("edge", new String[]{"label", "idref"}, new String[]{edge.getName(), edge.getTarget().getName()});
            }
            for (Iterator i = this.secondaryEdgeIterator(); i.hasNext(); ) {
                Edge edge = (Edge)i.next();
                writer.printElement("secedge", new String[]{"label", "idref"}, new String[]{edge.getName(), edge.getTarget().getName()});
            }
            writer.closeElement("t");
        }
    }

    /**
     * Writes one wordtag element per tag set on this terminal, sorted by tag name.
     */
    final void writeWordTags(XMLWriter writer) {
        for (Iterator i = new TreeSet(this.wordTags.keySet()).iterator(); i.hasNext(); ) {
            String tag = (String)i.next();
            writer.printElement("wordtag", new String[]{"name", "idref"}, new String[]{tag, this.getName()},
                                this.getValue(tag).toDisplayString());
        }
    }

    final boolean hasWordTags() {
        return !this.wordTags.isEmpty();
    }

    @Override
    public final GraphNode copyWith(int level, Map map) {
        TerminalNode copy = new TerminalNode((GraphNode)map.get(this.getParent()), this.getName(), (AnnotatedUnit)map.get(this.getElement()));
        copy.features.putAll(this.features);
        copy.wordTags.putAll(this.wordTags);
        copy.setSelected(this.isSelected());
        copy.setVariableName(this.getVariableName());
        copy.setLevel(level);
        map.put(this, copy);
        map.put(this.getName(), copy);
        return copy;
    }
}
