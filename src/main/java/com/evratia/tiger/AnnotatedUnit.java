package com.evratia.tiger;

import com.evratia.xml.XMLWriter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * One sentence of a corpus: its syntax graph, the query matches in it, the frames annotated on it
 * and its sentence flags. The roots are the nodes without a parent; the root added last is the
 * main root of the graph.
 */
public class AnnotatedUnit {
    private String id;
    private int number = -1;
    private List nodes = new Vector();   // of GraphNode
    private List roots = new Vector();   // of GraphNode
    private List frames = new Vector();  // of FrameNode
    private List matches = new Vector(); // of Match
    private List flags = new Vector();   // of SentenceFlag

    public AnnotatedUnit(String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * The number of the sentence in its TIGERSearch corpus, -1 when it is not known.
     */
    public final int getNumber() {
        return this.number;
    }

    public final void setNumber(int number) {
        this.number = number;
    }

    public final GraphNode getRoot() {
        return this.roots.isEmpty() ? null : (GraphNode)this.roots.get(this.roots.size() - 1);
    }

    /**
     * Makes node the main root.
     */
    public final void setRoot(GraphNode node) {
        this.roots.remove(node);
        this.roots.add(node);
    }

    /**
     * A node already added is not added again.
     */
    public final void addRoot(GraphNode node) {
        if (!this.roots.contains(node)) this.roots.add(node);
    }

    public final void removeRoot(GraphNode node) {
        this.roots.remove(node);
    }

    /**
     * A node already added is not added again.
     */
    public final void addNode(GraphNode node) {
        if (!this.nodes.contains(node)) this.nodes.add(node);
    }

    /**
     * Records the removal of the node, and of its place among the roots, as an undoable command.
     */
    public final void removeNode(final GraphNode node, EditSession session) {
        final int index = this.nodes.indexOf(node);
        final int rootIndex = this.roots.indexOf(node);
        session.addEdit(new UndoableCommand("Remove Node") {
            @Override
            public final void run() {
                AnnotatedUnit.this.nodes.remove(node);
                AnnotatedUnit.this.roots.remove(node);
            }

            @Override
            public final void unexecute() {
                AnnotatedUnit.this.nodes.add(index, node);
                if (rootIndex >= 0) AnnotatedUnit.this.roots.add(rootIndex, node);
            }
        });
    }

    public final Iterator frameIterator() {
        return this.frames.iterator();
    }

    public final void addFrame(FrameNode frame) {
        this.frames.add(frame);
    }

    public final void removeFrame(final FrameNode frame, EditSession session) {
        final int index = this.frames.indexOf(frame);
        session.addEdit(new UndoableCommand("Remove Frame") {
            @Override
            public final void run() {
                AnnotatedUnit.this.frames.remove(frame);
            }

            @Override
            public final void unexecute() {
                AnnotatedUnit.this.frames.add(index, frame);
            }
        });
    }

    public final void addMatch(Match match) {
        this.matches.add(match);
    }

    public final void addSentenceFlag(SentenceFlag flag) {
        this.flags.add(flag);
    }

    /**
     * Iterates over the sentence flags.
     */
    public final Iterator sentenceFlagIterator() {
        return this.flags.iterator();
    }

    /**
     * Every node, edge, frame and frame element of the sentence in a fixed order: each node with
     * its edges and secondary edges, then each frame with its elements and their edges.
     */
    public final List collectNodes() {
        List result = new Vector();
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            GraphNode node = (GraphNode)i.next();
            result.add(node);
            for (Iterator j = node.edgeIterator(); j.hasNext(); ) result.add(j.next());
            for (Iterator j = node.secondaryEdgeIterator(); j.hasNext(); ) result.add(j.next());
        }
        for (Iterator i = this.frames.iterator(); i.hasNext(); ) {
            FrameNode frame = (FrameNode)i.next();
            result.add(frame);
            for (Iterator j = frame.edgeIterator(); j.hasNext(); ) {
                FrameElement element = (FrameElement)j.next();
                result.add(element);
                for (Iterator k = element.edgeIterator(); k.hasNext(); ) result.add(k.next());
            }
        }
        return result;
    }

    /**
     * Copies the graph, the matches and the sentence flags; the nodes keep their word-tag values
     * and get level 0. map must already translate what the nodes refer to outside the sentence;
     * it receives this unit and each node, under the node and under its id, so that another copy
     * of the sentence can be mapped onto the copy by id.
     */
    public final AnnotatedUnit copy(Map map) {
        AnnotatedUnit copy = new AnnotatedUnit(this.id);
        copy.number = this.number;
        map.put(this, copy);
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            copy.addNode(((GraphNode)i.next()).copyWith(0, map));
        }
        // Parents are set once every node is copied, since a parent may come after its child.
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            GraphNode node = (GraphNode)i.next();
            GraphNode nodeCopy = (GraphNode)map.get(node);
            nodeCopy.setParent((GraphNode)map.get(node.getParent()));
            for (Iterator j = node.edgeIterator(); j.hasNext(); ) {
                Edge e = (Edge)j.next();
                nodeCopy.addEdge(new Edge(e.getName(), nodeCopy, (GraphNode)map.get(e.getTarget())));
            }
            for (Iterator j = node.secondaryEdgeIterator(); j.hasNext(); ) {
                Edge e = (Edge)j.next();
                nodeCopy.addSecondaryEdge(new Edge(e.getName(), nodeCopy, (GraphNode)map.get(e.getTarget())));
            }
        }
        for (Iterator i = this.roots.iterator(); i.hasNext(); ) {
            copy.addRoot((GraphNode)map.get(i.next()));
        }
        for (Iterator i = this.matches.iterator(); i.hasNext(); ) {
            copy.addMatch(((Match)i.next()).remap(map));
        }
        for (Iterator i = this.flags.iterator(); i.hasNext(); ) {
            SentenceFlag flag = (SentenceFlag)i.next();
            copy.addSentenceFlag(flag.copyWithSentenceIndex(flag.getSentenceIndex()));
        }
        return copy;
    }

    /**
     * Adds copies of the frames of unit, which is this sentence or another copy of it, with their
     * level set to split. The nodes of unit are mapped to the nodes of this unit by id. Sentence
     * flags of unit that this unit lacks are added as well.
     */
    public final void copyFrames(AnnotatedUnit unit, int split, Map map) {
        map.put(unit, this);
        for (Iterator i = unit.nodes.iterator(); i.hasNext(); ) {
            GraphNode node = (GraphNode)i.next();
            map.put(node, map.get(node.getName()));
        }
        List deferred = new Vector();
        for (Iterator i = unit.frames.iterator(); i.hasNext(); ) {
            this.addFrame(((FrameNode)i.next()).copyFrame(split, map, deferred));
        }
        for (Iterator i = deferred.iterator(); i.hasNext(); ) {
            ((Runnable)i.next()).run();
        }
        for (Iterator i = unit.flags.iterator(); i.hasNext(); ) {
            SentenceFlag flag = (SentenceFlag)i.next();
            if (!this.flags.contains(flag)) this.addSentenceFlag(flag.copyWithSentenceIndex(flag.getSentenceIndex()));
        }
    }

    /**
     * Writes the s element: the graph, the matches, and the frames, underspecification, word-tag
     * values and sentence flags, which BodyHandler reads back.
     */
    public final void writeXml(XMLWriter out) {
        out.openElement("s", new String[]{"id"}, new String[]{this.id});
        GraphNode root = this.getRoot();
        out.openElement("graph", new String[]{"root"}, new String[]{root == null ? null : root.getName()});
        out.openElement("terminals");
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            Object node = i.next();
            if (node instanceof TerminalNode) ((TerminalNode)node).writeXml(out);
        }
        out.closeElement("terminals");
        out.openElement("nonterminals");
        // A category node writes the category nodes below it first, so only the topmost ones
        // are written from here: those without a parent, or whose parent was deleted.
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            GraphNode node = (GraphNode)i.next();
            if (node instanceof CategoryNode && !this.nodes.contains(node.getParent())) ((CategoryNode)node).writeXml(out);
        }
        out.closeElement("nonterminals");
        out.closeElement("graph");

        out.openElement("matches");
        for (Iterator i = this.matches.iterator(); i.hasNext(); ) {
            ((Match)i.next()).writeXml(out);
        }
        out.closeElement("matches");

        out.openElement("sem");
        out.openElement("frames");
        Map ids = new HashMap(); // of FrameElement -> id
        for (Iterator i = this.frames.iterator(); i.hasNext(); ) {
            ids.putAll(((FrameNode)i.next()).writeFrame(out));
        }
        out.closeElement("frames");

        // Underspecified frames, and underspecified frame elements, form cycles; each cycle is
        // written as one group of ids.
        List groups = new Vector();
        Set seen = new HashSet();
        for (Iterator i = this.frames.iterator(); i.hasNext(); ) {
            FrameNode frame = (FrameNode)i.next();
            if (frame.getContent() != null && seen.add(frame)) {
                List group = new Vector();
                FrameNode f = frame;
                do {
                    seen.add(f);
                    group.add(f.getName());
                } while ((f = f.getContent()) != frame);
                groups.add(group);
            }
            for (Iterator j = frame.edgeIterator(); j.hasNext(); ) {
                FrameElement element = (FrameElement)j.next();
                if (element.getContent() != null && seen.add(element)) {
                    List group = new Vector();
                    FrameElement e = element;
                    do {
                        seen.add(e);
                        // An element without content is not written, so it has no id.
                        if (ids.containsKey(e)) group.add(ids.get(e));
                    } while ((e = e.getContent()) != element);
                    groups.add(group);
                }
            }
        }
        if (!groups.isEmpty()) {
            out.openElement("usp");
            for (Iterator i = groups.iterator(); i.hasNext(); ) {
                out.openElement("uspgroup");
                for (Iterator j = ((List)i.next()).iterator(); j.hasNext(); ) {
                    out.printElement("uspitem", new String[]{"idref"}, new String[]{(String)j.next()});
                }
                out.closeElement("uspgroup");
            }
            out.closeElement("usp");
        }

        boolean tagged = false;
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            Object node = i.next();
            if (node instanceof TerminalNode && ((TerminalNode)node).hasWordTags()) tagged = true;
        }
        if (tagged) {
            out.openElement("wordtags");
            for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
                Object node = i.next();
                if (node instanceof TerminalNode) ((TerminalNode)node).writeWordTags(out);
            }
            out.closeElement("wordtags");
        }

        if (!this.flags.isEmpty()) {
            out.openElement("sentenceflags");
            for (Iterator i = this.flags.iterator(); i.hasNext(); ) {
                SentenceFlag flag = (SentenceFlag)i.next();
                out.printElement("sentenceflag", new String[]{"type", "comment", "note"},
                                 new String[]{flag.getType(), flag.getComment(), flag.getNote()});
            }
            out.closeElement("sentenceflags");
        }
        out.closeElement("sem");
        out.closeElement("s");
    }

    /**
     * The words of the sentence, separated by blanks; the parts of a split word are left out.
     */
    @Override
    public String toString() {
        StringBuffer text = new StringBuffer();
        for (Iterator i = this.nodes.iterator(); i.hasNext(); ) {
            Object node = i.next();
            if (node instanceof TerminalNode && !(((GraphNode)node).getParent() instanceof TerminalNode)) {
                if (text.length() > 0) text.append(' ');
                text.append(((TerminalNode)node).getFeature("word"));
            }
        }
        return text.toString();
    }
}
