/*
 * Models one frame instance in an annotation graph and keeps its parts consistent while editing,
 * saving and copying. Deleting the frame and removing underspecification go through an EditSession
 * as undoable commands, grouped into compound edits. writeFrame serialises the frame, its target,
 * its non-empty elements and its flag values as XML. copyFrame rebuilds the frame in another unit
 * through a shared map from old objects to their copies, deferring links that may not exist yet.
 */
package com.evratia.tiger;

import com.evratia.corpus.FrameType;
import com.evratia.xml.XMLWriter;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Graph node for one frame instance: a frame type, one target element, the frame elements (kept in
 * elements and also grouped by type in elementsByType), and flag assignments keyed by NamedSet.
 * removeUnderspecification expects the underspecifiedParent links to form a cycle back to the
 * starting node.
 */
public class FrameNode extends GraphNode implements ContentHolder, FlagHolder {
    /**
     * Never null after construction; the constructor rejects a null type.
     */
    private FrameType frameType;

    /**
     * Element with a null element type that holds the frame's target nodes; created in the
     * constructor.
     */
    private FrameElement target;

    private List elements = new Vector(); // of FrameElement
    /**
     * A type's bucket is created on first add and remains, possibly empty, after its elements are
     * removed.
     */
    private Map elementsByType = new HashMap(); // of frame element type -> Collection

    /**
     * Keys are flag definitions, values their assignments; writeFrame writes one flag element per
     * value.
     */
    private Map fieldAssignments = new HashMap(); // of NamedSet -> FlagValues

    private Point position = null;

    /**
     * Read through getContent; writeFrame marks the frame with usp when it is set.
     */
    private FrameNode underspecifiedParent = null;


    public FrameNode(String name, FrameType frameType, AnnotatedUnit unit) {
        this(name, frameType, null, unit);
    }

    public FrameNode(String name, FrameType frameType, GraphNode targetElement, AnnotatedUnit unit) {
        super(null, name, unit);

        if(frameType == null) throw new IllegalArgumentException();
        this.frameType = frameType;

        // The target element exists before any target node is added to it.
        this.target = new FrameElement(null, this);
        if(targetElement != null) {
            this.addTargetElement(targetElement);
        }

        
        // names have to be unique
        Set namesUsed = new HashSet();
        // Collects the names of the frames already attached to the unit returned by getElement.
        for(Iterator i = this.getElement().frameIterator();
            i.hasNext(); 
            ) {
            namesUsed.add(((FrameNode)i.next()).getName());
        }

        // On a clash the frame is renamed to the unit id plus _f and the lowest free number: with
        // unit id s3 and names s3_f1 and s3_f2 taken, a new frame named s3_f1 becomes s3_f3.
        if(namesUsed.contains(this.getName())) {
            String prefix = this.getElement().getId() + "_f";

            int count = 1;
            while(namesUsed.contains(prefix + count)) 
                count++;

            this.setName(prefix + count);
        }
    }
    

    /**
     * Accepts this frame and each of its frame elements, all within one edit.
     */
    public final void acceptWithElements(EditSession e) {
        e.startCompoundEdit("Accept Frame");

        this.accept(e);
        for(Iterator fe = this.edgeIterator(); fe.hasNext(); ) {
            ((FrameElement)fe.next()).accept(e);
        }

        e.endCompoundEdit();
    }
    

    /**
     * Adds an element with false as its third argument for each core type of the frame type that
     * has no bucket yet; a type whose elements were all removed keeps an empty bucket and is
     * skipped.
     */
    public final void addMissingElements() {
        for(Iterator i = this.getFrameType().coreElements(); i.hasNext(); ) {
            com.evratia.corpus.FrameElement fe = (com.evratia.corpus.FrameElement)i.next();
            if(this.getElementsFor(fe) == null) {
                this.addFrameElement(new FrameElement(fe, this, false));
            }
        }
    }


    /**
     * Returns the live bucket for the type, or null when no element of that type was ever added.
     */
    public final Collection getElementsFor(com.evratia.corpus.FrameElement element) {
        return (Collection)this.elementsByType.get(element);
    }


    @Override
    public final void delete(EditSession e) {
        e.startCompoundEdit("Delete Frame");
        // deleting stays set for the whole deletion and is passed to each source's removeEdge,
        // then cleared before the compound edit ends.
        this.deleting = true;

        // unassign content
        this.removeUnderspecification(e);
        
        // first delete outgoing edges
        this.removeEdges(e);
        
        // then delete dependent edges
        for(Iterator i = this.dependentIterator(true); i.hasNext(); ) {
            // Edges of other nodes that point at this frame are removed through the node that owns
            // each of them.
            Edge edge = (Edge)i.next();
            edge.getSource().removeEdge(edge, 
                                        this.deleting,
                                        e);
        }

        // and finally remove from table
        this.getElement().removeFrame(this, e);

        this.deleting = false;
        e.endCompoundEdit();
    }


    /**
     * Collects each node on the cycle reached through getContent from this node, with its current
     * parent, then records one command that clears all those links and restores them on undo; a
     * frame without a parent records nothing.
     */
    public final void removeUnderspecification(EditSession e) {


        // unassign content
        if(this.getContent() != null) {
            final Map parents = new HashMap();
            FrameNode node = this;
            do {
                parents.put(node, node.getContent());
            } while((node = node.getContent()) != this);

                
            e.addEdit(new UndoableCommand("Remove Underspecification") {
                    @Override
                    public final void run() {
                        FrameNode node = FrameNode.this;
                        // The next node is read before clearing, since clearing the link loses the
                        // way to it.
                        do {
                            FrameNode next = node.getContent();
                            node.setUnderspecifiedParent(null);
                            node = next;
                        } while(node != FrameNode.this);
                    }
                                        
                    @Override
                    public final void unexecute() {
                        // Restoring from the saved map works because run left every parent null,
                        // and setUnderspecifiedParent accepts a non-null parent only on a node
                        // that has none.
                        for(Iterator i = parents.keySet().iterator(); 
                            i.hasNext(); ) {
                            FrameNode node = (FrameNode)i.next();
                            node.setUnderspecifiedParent((FrameNode)parents.get(node));
                        }
                    }
                });
        }
        
    }




    public final FrameType getFrameType() {
        return this.frameType;
    }

    public final String getFrameName() { 
        return this.frameType.getName();
    }

    public final String getLabel() {
        return "Frame \"" + this.getFrameName() + "\"";
    }

    @Override
    public String toString() {
        return this.getLabel();
    }


    public final FrameElement getTarget() {
        return this.target;
    }


    /**
     * Set on the frame of a difference that the search found, to mark it in the view.
     */
    public final boolean isHighlighted() {
        return this.getBooleanProperty("highlighted");
    }

    public final void setHighlighted(boolean highlighted) {
        this.setProperty("highlighted", Boolean.valueOf(highlighted));
    }


    public final Iterator iterateTargetElements() {
        return this.target.targetIterator();
    }


    public final void addTargetElement(GraphNode target) {
        this.target.addEdge(target);
    }


    /**
     * A null assignment removes the flag instead of storing null, so getFlags lists only flags
     * that have an assignment.
     */
    public final void setEntry(NamedSet feName, FlagValues assignment) {
        if(assignment == null) {
            this.fieldAssignments.remove(feName);
        } else {
            this.fieldAssignments.put(feName, assignment);
        }
    }


    public final FlagValues getEntry(NamedSet feName) { 
        return (FlagValues)this.fieldAssignments.get(feName);
    }


    public final boolean hasFieldAssignments() {
        return (this.fieldAssignments.size() > 0);
    }


    public final void clearEntries() {
        this.fieldAssignments.clear();
    }


    /**
     * Returns the map's live key set, not a copy.
     */
    public final Collection getFlags() {
        return this.fieldAssignments.keySet();
    }


    /**
     * A non-null parent can only be set on a node that has none, otherwise IllegalStateException
     * is thrown; changing a parent means clearing it with null first, which is always allowed.
     */
    public final void setUnderspecifiedParent(FrameNode parent) {
        if(parent != null) {
            if(this.underspecifiedParent != null) throw new IllegalStateException();
        }
        this.underspecifiedParent = parent;
    }

    public final FrameNode getContent() 
    { return this.underspecifiedParent; }

    /**
     * Casts its argument, so anything other than a FrameNode or null throws ClassCastException.
     */
    public final void setContent(Object o) 
    { this.setUnderspecifiedParent((FrameNode)o); }

    public final void addFrameElement(FrameElement element) {
        // The list is copied before the change so listeners get distinct before and after values
        // for edges.
        Vector oldEdges = new Vector(this.elements);

        this.elements.add(element);
        
        Collection fes;
        // The element goes into both the ordered list and its type's bucket, which is created on
        // first use.
        if((fes = this.getElementsFor(element.getElementType())) == null) {
            fes = new Vector();
            this.elementsByType.put(element.getElementType(), fes);
        }

        fes.add(element);

        this.fireChange("edges", oldEdges, this.elements);
    }
    
    public final void removeFrameElement(FrameElement element) {
        Vector oldEdges = new Vector(this.elements);

        this.elements.remove(element);
        // An element of this type must have been added before, so that its bucket exists.
        this.getElementsFor(element.getElementType()).remove(element);

        this.fireChange("edges", oldEdges, this.elements);
    }


    @Override
    protected final void removeEdges(EditSession e) {
        // Iterates over a copy, so the loop is unaffected if the list changes while elements are
        // removed.
        for(Iterator i = new ArrayList(this.elements).iterator(); i.hasNext(); ) {
            ((FrameElement)i.next()).delete(e);
        }
    }

    
    /**
     * Frame elements are attached with addFrameElement instead.
     */
    @Override
    public final void addEdge(Edge edge) {
        throw new UnsupportedOperationException("FrameNode.addEdge(Edge)");
    }
    
    
    @Override
    public final void removeEdge(Edge edge, 
                                 final boolean deleting,
                                 EditSession e) {
        // Records a command that detaches the edge from its target and reattaches the old target
        // on undo; an edge with no target records nothing.
        final GraphNode oldTarget = edge.getTarget();
        if(oldTarget != null) {
            e.addEdit(new UndoableCommand("Delete Edge") {
                    @Override
                    public final void run() {
                        edge.setTarget(null);
                    }
                    
                    @Override
                    public final void unexecute() {
                        edge.setTarget(oldTarget);
                    }
                });
        }
    }
    

    @Override
    public final Iterator edgeIterator() {
        return this.iterateElements(false);
    }

    /**
     * With ordered true the iterator runs over a snapshot, unaffected by later changes to elements;
     * with false it iterates the live list.
     */
    public final Iterator iterateElements(boolean ordered) {
        // a copy when requested, the live list otherwise
        return (ordered? new ArrayList(this.elements) : this.elements).iterator();
    }

    
    /**
     * Writes one fenode element that refers to the node by its name.
     */
    static private void writeFeNode(XMLWriter writer, GraphNode node) {
        // A terminal node whose parent is also a terminal node is written with
        // is_split="yes".
        boolean is_split = ((node instanceof TerminalNode) && 
                            (node.getParent() instanceof TerminalNode));

        Vector keys = new Vector(), values = new Vector();
        keys.add("idref");
        values.add(node.getName());

        if(is_split) {
            keys.add("is_split");
            values.add("yes");
        }

        writer.printElement("fenode", 
                    (String[])keys.toArray(new String[keys.size()]),
                    values.toArray(new Object[values.size()]));
    }


    public final Map writeFrame(XMLWriter writer) {
        // Maps each written frame element to the id it was given.
        Map frameIds = new HashMap();
        Vector keys = new Vector(), values = new Vector();

        keys.add("name");
        values.add(this.getFrameName());

        keys.add("id");
        values.add(this.getName());

        // usp marks a frame with an underspecified parent and source records a non-zero kind; both
        // attributes are left out otherwise.
        if(this.underspecifiedParent != null) {
            keys.add("usp");
            values.add("yes");
        }

        if(this.getKind() != 0) {
            keys.add("source");
            values.add(String.valueOf(this.getKind()));
        }

        writer.openElement("frame", 
                       (String[])keys.toArray(new String[keys.size()]),
                       values.toArray(new Object[values.size()]));
        

        writer.openElement("target");

        for(Iterator i = this.iterateTargetElements(); i.hasNext(); ) {
            writeFeNode(writer, (GraphNode)i.next());
        }
            
        this.target.writeFlags(writer);

        writer.closeElement("target");


        // The counter advances for every element, written or not, so ids follow list position: for
        // frame s1_f1 whose second of three elements is empty, the ids are s1_f1_e1 and s1_f1_e3.
        int feIdCounter = 1;
        for(Iterator i = this.edgeIterator();
            i.hasNext(); ) {
            FrameElement edge = (FrameElement)i.next();

            // only frame elements with content are written
            if((edge.edgeCount() > 0) || edge.hasValues()) {

                String id = this.getName() + "_e" + feIdCounter;

                keys = new Vector();
                values = new Vector();
            
                keys.add("name");
                values.add(edge.getName());
                keys.add("id");
                values.add(id);

                if(edge.getContent() != null) {
                    keys.add("usp");
                    values.add("yes");
                }
            
                if(edge.getKind() != 0) {
                    keys.add("source");
                    values.add(String.valueOf(edge.getKind()));
                }
            
                writer.openElement("fe", 
                               (String[])keys.toArray(new String[keys.size()]),
                               values.toArray(new Object[values.size()]));
            
                frameIds.put(edge, id);




                for(Iterator j = edge.targetIterator(); j.hasNext(); ) 
                    writeFeNode(writer, (GraphNode)j.next());
            
                edge.writeFlags(writer);
            
                writer.closeElement("fe");
            }

            feIdCounter++;
        }


        // Each value of each flag becomes its own flag element; a source attribute appears only
        // for a non-zero source, and a Boolean TRUE value is passed with null text instead of its
        // string.
        for(Iterator i = this.fieldAssignments.keySet().iterator(); i.hasNext(); ) {
            NamedSet tag = (NamedSet)i.next();
            FlagValues fe = this.getEntry(tag);
            for(Iterator j = fe.getValues().iterator(); j.hasNext(); ) {
                SourcedValue s = (SourcedValue)j.next();

                String attNames[], attVals[];
                if(s.source == 0) {
                    attNames = new String[]{"name"};
                    attVals = new String[]{ tag.getName()};
                } else {
                    attNames = new String[]{"name", "source"};
                    attVals = new String[]{ tag.getName(),
                                            String.valueOf(s.source)};
                }

                if(s.value.equals(Boolean.TRUE)) {
                    writer.printElement("flag", attNames, attVals, null);
                } else {
                    writer.printElement("flag", 
                                   attNames, attVals,
                                   s.value.toString());
                }
            }
        }


        writer.closeElement("frame");

        return frameIds;
    }


    public final Point getPosition() {
        return this.position;
    }
    
    public final void setPosition(Point p) {
        this.position = p;
    }


    /**
     * unitMap must already map the frame type, the unit, each target node and each flag to their
     * copies; the constructor may still rename the copy if its name is taken in the new unit.
     */
    public final FrameNode copyFrame(final int split,
                                     final Map unitMap,
                                     List deferred) {

        final FrameNode copy = new FrameNode(this.getName(), 
                                             (FrameType)unitMap.get(this.getFrameType()),
                                             (AnnotatedUnit)unitMap.get(this.getElement()));
        copy.setLevel(split);
        Point p = this.getPosition();
        if(p != null) {
            // A new Point keeps the copy and the original from sharing one mutable position.
            copy.setPosition(new Point(p));
        }
        // The copy is registered under both this frame and its name so later lookups by either
        // find it.
        unitMap.put(this, copy);
        unitMap.put(this.getName(), copy);
        
        for(Iterator i = this.iterateTargetElements(); i.hasNext(); ) {
            copy.addTargetElement((GraphNode)unitMap.get(i.next()));
        }

        for(Iterator i = this.edgeIterator(); i.hasNext(); ) {
            copy.addFrameElement(((FrameElement)i.next()).copy(split,
                                                               unitMap,
                                                               deferred));
        }

        for(Iterator i = this.fieldAssignments.keySet().iterator(); i.hasNext(); ) {
            NamedSet name = (NamedSet)i.next();
            copy.setEntry((NamedSet)unitMap.get(name),
                          this.getEntry(name).copy(copy,
                                                         (NamedSet)unitMap.get(name),
                                                         split));
        }

        // The underspecified parent may not be copied yet, so the link is set in a Runnable added
        // to deferred, which the caller has to run once unitMap holds the parent's copy.
        deferred.add(new Runnable() { 
                public final void run() {
                    if(FrameNode.this.getContent() != null) {
                        copy.setUnderspecifiedParent((FrameNode)unitMap.get(FrameNode.this.getContent()));
                    } 
                }
            });

            

        return copy;
    }


    /**
     * Frames are copied with copyFrame, which also needs the deferred list.
     */
    @Override
    public final GraphNode copyWith(int split, Map unitMap) {
        throw new UnsupportedOperationException("FrameNode.copy(int, Map)");
    }

}
