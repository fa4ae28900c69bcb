/*
 * Rebuilds annotated sentences from SAX events. startElement creates nodes, matches, frames, frame
 * elements and flags in file order, keeping the current sentence, graph, node, frame and element
 * in fields. endElement finishes what needs later parts: it resolves edges once the whole graph is
 * read, stores flag and word-tag text gathered by characters, and closes frames and sentences.
 * References go through idMap, so a node, frame or element must appear before anything that names
 * it. The caller's pendingFrames list receives frame types created while reading.
 */
package com.evratia.tiger;

import com.evratia.corpus.FrameType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the body of a corpus file, as AnnotatedUnit.writeXml writes it. It adds one
 * AnnotatedUnit per s element to the document and hands the reader back to the parent handler at
 * the end of the body. Each node, frame and frame element is put into idMap under its id. A frame
 * type that the document does not define is created once and collected in pendingFrames.
 */
public final class BodyHandler extends DefaultHandler {
    private CorpusDocument sink;
    private XMLReader reader;
    private DefaultHandler parent;
    private List pendingFrames;
    private Map idMap;

    private AnnotatedUnit unit;
    /**
     * Root attribute of the current graph; when it is absent, the roots are only the nodes without
     * a parent.
     */
    private String rootId;
    private List graphNodes = new Vector(); // of GraphNode, of the current graph
    private List edges = new Vector();      // of Object[] {source, label, idref, secondary}
    /**
     * Last t or nt read; each edge or secedge takes it as source, so edges must follow their
     * source node.
     */
    private GraphNode node;
    private Match match;
    private FrameNode frame;
    private FrameElement element;           // the target or frame element being read
    /**
     * Copied with AttributesImpl because SAX may reuse the Attributes object after startElement
     * returns, and endElement still reads them.
     */
    private Attributes flagAttributes;
    private List uspGroup;
    /**
     * Non-null only inside flag or wordtag, so characters ignores all other text.
     */
    private StringBuilder text = null;

    public BodyHandler(CorpusDocument sink, XMLReader reader, DefaultHandler parent, List pendingFrames, Map idMap) {
        this.sink = sink;
        this.reader = reader;
        this.parent = parent;
        this.pendingFrames = pendingFrames;
        this.idMap = idMap;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attr) {
        if (qName.equals("s")) {
            this.unit = new AnnotatedUnit(attr.getValue("id"));
        } else if (qName.equals("graph")) {
            this.rootId = attr.getValue("root");
            // Cleared for each graph, so edge resolution and root detection see only this graph's
            // nodes and edges.
            this.graphNodes.clear();
            this.edges.clear();
        } else if (qName.equals("t")) {
            TerminalNode t = new TerminalNode(null, attr.getValue("id"), this.unit);
            // Every attribute except id becomes a feature, e.g. word="Haus" pos="NN" gives two
            // features.
            for (int i = 0; i < attr.getLength(); i++) {
                if (!attr.getQName(i).equals("id")) t.setFeature(attr.getQName(i), attr.getValue(i));
            }
            this.addNode(t);
        } else if (qName.equals("nt")) {
            this.addNode(new CategoryNode(null, attr.getValue("id"), this.unit, attr.getValue("cat")));
        } else if (qName.equals("edge") || qName.equals("secedge")) {
            // Resolved at the end of the graph, when every node it may point to exists.
            this.edges.add(new Object[]{this.node, attr.getValue("label"), attr.getValue("idref"), Boolean.valueOf(qName.equals("secedge"))});
        } else if (qName.equals("match")) {
            // The nodes of a matched subgraph are shown in the match colours.
            this.getNode(attr.getValue("subgraph")).setSelected(true);
            this.match = new Match(this.getNode(attr.getValue("subgraph")));
            this.unit.addMatch(this.match);
        } else if (qName.equals("variable")) {
            // A variable marks a node of the current match, so it needs a preceding match in the
            // same sentence.
            GraphNode n = this.getNode(attr.getValue("idref"));
            n.setVariableName(attr.getValue("name"));
            this.match.add(n);
        } else if (qName.equals("frame")) {
            this.frame = new FrameNode(attr.getValue("id"), this.getFrameType(attr.getValue("name")), this.unit);
            // A missing source attribute gives level 0.
            this.frame.setLevel(getSource(attr));
            this.unit.addFrame(this.frame);
            this.idMap.put(attr.getValue("id"), this.frame);
        } else if (qName.equals("target")) {
            // The target is not created here; the frame's own target is reused.
            this.element = this.frame.getTarget();
        } else if (qName.equals("fe")) {
            FrameType type = this.frame.getFrameType();
            com.evratia.corpus.FrameElement elementType = type.getElement(attr.getValue("name"));
            // An element name unknown to the frame type is added to that type, so later frames of
            // the same type find it.
            if (elementType == null) {
                elementType = new com.evratia.corpus.FrameElement(attr.getValue("name"), true);
                type.addElement(elementType);
            }
            this.element = new FrameElement(elementType, this.frame);
            this.element.setAcceptState(getSource(attr));
            this.frame.addFrameElement(this.element);
            this.idMap.put(attr.getValue("id"), this.element);
        } else if (qName.equals("fenode")) {
            // The referenced node must already be in idMap, or null is added.
            this.element.addEdge(this.getNode(attr.getValue("idref")));
        } else if (qName.equals("flag") || qName.equals("wordtag")) {
            this.flagAttributes = new AttributesImpl(attr);
            this.text = new StringBuilder();
        } else if (qName.equals("uspgroup")) {
            this.uspGroup = new Vector();
        } else if (qName.equals("uspitem")) {
            // Members are looked up in idMap, so they may be nodes, frames or elements read
            // earlier; each must be a ContentHolder when the group closes.
            this.uspGroup.add(this.idMap.get(attr.getValue("idref")));
        } else if (qName.equals("sentenceflag")) {
            this.unit.addSentenceFlag(new SentenceFlag(attr.getValue("type"), attr.getValue("comment"), attr.getValue("note")));
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (qName.equals("graph")) {
            for (Iterator i = this.edges.iterator(); i.hasNext(); ) {
                Object[] e = (Object[])i.next();
                GraphNode source = (GraphNode)e[0];
                GraphNode target = this.getNode((String)e[2]);
                Edge edge = new Edge((String)e[1], source, target);
                // A secondary edge sets no parent; a primary edge from node 500 to node 1 makes
                // 500 the parent of 1.
                if (((Boolean)e[3]).booleanValue()) {
                    source.addSecondaryEdge(edge);
                } else {
                    source.addEdge(edge);
                    target.setParent(source);
                }
            }
            for (Iterator i = this.graphNodes.iterator(); i.hasNext(); ) {
                GraphNode n = (GraphNode)i.next();
                // Nodes without a primary incoming edge become roots of the unit.
                if (n.getParent() == null) this.unit.addRoot(n);
            }
            // An explicit root is set in addition to these parentless roots.
            if (this.rootId != null) this.unit.setRoot(this.getNode(this.rootId));
        } else if (qName.equals("target") || qName.equals("fe")) {
            // Cleared so that a flag after a target or fe closes attaches to the frame.
            this.element = null;
        } else if (qName.equals("frame")) {
            // Called after all fe elements of the frame are read.
            this.frame.addMissingElements();
            this.frame = null;
        } else if (qName.equals("flag")) {
            // Inside a target or fe the flag belongs to that element and is looked up among target
            // or fe flags; otherwise it belongs to the frame.
            FlagHolder host = (this.element != null) ? (FlagHolder)this.element : this.frame;
            NamedSet flag = this.getFlag(this.element == null ? "frame" : (this.element == this.frame.getTarget() ? "target" : "fe"),
                                         this.flagAttributes.getValue("name"));
            FlagValues values = host.getEntry(flag);
            // Each host keeps one FlagValues per flag, so repeated flags of the same name append
            // values to it.
            if (values == null) {
                values = new FlagValues(host, flag);
                host.setEntry(flag, values);
            }
            // An empty flag is a valueless one.
            values.addValue(this.text.length() == 0 ? (Object)Boolean.TRUE : this.text.toString(), getSource(this.flagAttributes));
            this.text = null;
        } else if (qName.equals("wordtag")) {
            ((TerminalNode)this.getNode(this.flagAttributes.getValue("idref"))).setValue(this.flagAttributes.getValue("name"), new TagValue(this.text.toString()));
            this.text = null;
        } else if (qName.equals("uspgroup")) {
            // The members are linked into a cycle, each to the next.
            for (int i = 0; i < this.uspGroup.size(); i++) {
                ((ContentHolder)this.uspGroup.get(i)).setContent(this.uspGroup.get((i + 1) % this.uspGroup.size()));
            }
        } else if (qName.equals("s")) {
            // Added only at the end of s, when the unit is complete.
            this.sink.addSentence(this.unit);
            this.unit = null;
        } else if (qName.equals("body")) {
            // Every later event goes to the parent handler.
            this.reader.setContentHandler(this.parent);
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        if (this.text != null) {
            // SAX may deliver one element's text in several calls, so the pieces are appended.
            this.text.append(ch, start, length);
        }
    }

    private void addNode(GraphNode n) {
        this.node = n;
        this.graphNodes.add(n);
        this.unit.addNode(n);
        // Keyed by the node's name, which is the id attribute given to its constructor.
        this.idMap.put(n.getName(), n);
    }

    private GraphNode getNode(String id) {
        // An unknown id gives null.
        return (GraphNode)this.idMap.get(id);
    }

    private static int getSource(Attributes attr) {
        String source = attr.getValue("source");
        // A non-numeric source throws NumberFormatException.
        return (source == null) ? 0 : Integer.parseInt(source);
    }

    private FrameType getFrameType(String name) {
        // Frames defined by the document are searched before frames created earlier while reading.
        Collection[] known = new Collection[]{this.sink.getFrames(), this.pendingFrames};
        for (int k = 0; k < known.length; k++) {
            for (Iterator i = known[k].iterator(); i.hasNext(); ) {
                FrameType f = (FrameType)i.next();
                if (f.getName().equals(name)) return f;
            }
        }
        // Kept in pendingFrames so that the next frame with this name reuses the same type.
        FrameType f = new FrameType(name);
        this.pendingFrames.add(f);
        return f;
    }

    /**
     * A flag that the document does not define is added to the document.
     */
    private NamedSet getFlag(String forWhat, String name) {
        // Any kind other than frame or fe selects the target flags.
        Collection flags = forWhat.equals("frame") ? this.sink.getFrameFlags()
                           : forWhat.equals("fe") ? this.sink.getFeFlags() : this.sink.getTargetFlags();
        for (Iterator i = flags.iterator(); i.hasNext(); ) {
            NamedSet flag = (NamedSet)i.next();
            if (flag.getName().equals(name)) return flag;
        }
        NamedSet flag = new NamedSet(name);
        flags.add(flag);
        return flag;
    }
}
