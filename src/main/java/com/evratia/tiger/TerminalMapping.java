package com.evratia.tiger;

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
public final class TerminalMapping extends GraphNode {
    private Map features = new LinkedHashMap();
    private Map wordTags = new HashMap(); // of word tag name -> TagValue

    public TerminalMapping(GraphNode parent, String id, AnnotatedUnit unit) {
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
     * Writes the t element: the id and the features as attributes, and the secondary edges.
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

        if (!this.secondaryEdgeIterator().hasNext()) {
            writer.printElement("t", names, values);
        } else {
            writer.openElement("t", names, values);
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
        TerminalMapping copy = new TerminalMapping((GraphNode)map.get(this.getParent()), this.getName(), (AnnotatedUnit)map.get(this.getElement()));
        copy.features.putAll(this.features);
        copy.wordTags.putAll(this.wordTags);
        copy.setSelected(this.isSelected());
        copy.setLabel(this.getVariableName());
        copy.setLevel(level);
        map.put(this, copy);
        map.put(this.getName(), copy);
        return copy;
    }
}
