package com.evratia.tiger;

import com.evratia.util.PropertyContainer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The abstract base class for the nodes in the graphs.
 */
  
  
public abstract class GraphNode extends PropertyContainer implements Selectable, NodeLike 
{
    /**
     * While this is true, fireChange sends no property events, so a deletion does not notify
     * listeners step by step.
     */
    transient boolean deleting = false;

    private String name;
    private AnnotatedUnit graph;
    private String variableName;
    private Vector dependents;

    	
    private Vector edges;
    private Vector secondaryEdges;

    private GraphNode parent;
    private boolean selected;
    private int level;


    /**
     * Constructor for GraphNode objects
     * 
     * @param parent Parent Node of the new Node.
     * @param name Name of the new node.
     * @param element The graph the new node belongs to.
     */
    public GraphNode(GraphNode parent, String name, AnnotatedUnit element) 
    {
        this.setParent(parent);
        this.graph = element;
        this.name = name;
        this.level = 0;
        this.selected = false;
        this.variableName = null;
        this.edges = new Vector();
        this.secondaryEdges = new Vector();
        this.dependents = new Vector();
    }

    public final void setParent(GraphNode parent) {
        this.parent = parent;
    }

    public final GraphNode getParent() {
        return this.parent;
    }

    /**
     * Get the name of this node
     * 
     * @return The name of this node.
     */
    public final String getName() {
        return this.name;
    }
    
   /**
     * Set the name of this node
     * 
     * @param name The new name of the Node
     */
    
    protected final void setName(String name) 
    {
    	this.name = name;
    }

    /**
     * Returns the graph in which this node is contained.
     * 
     * @return The graph in which this node is contained.
     */
    public final AnnotatedUnit getElement() {
        return this.graph;
    }

    public final void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    /**
     * Return the name of the query variable that this node matched.
     * 
     * @return The name of the query variable that this node matched, or null.
     */
    public final String getVariableName() {
        return this.variableName;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Returns the kind of this node.
     * 
     * @return 0 for normal nodes
     */
    public final int getKind() {
        // The kind is the level set through setLevel. Accept Node resets it to 0.
        return this.level;
    }

    /**
     * Sets the flag on this node and on every node reachable through primary edges. Secondary
     * edges are not followed.
     */
    public final void setSelected(boolean sel) {
        this.selected = sel;
        for (int k = 0; k < this.edges.size(); k++) {
            ((Edge)this.edges.get(k)).getTarget().setSelected(sel);
        }
    }

    /**
     * Returns the selection state of this node
     * 
     * @return true if this node is selected
     */
    public final boolean isSelected() {
        return this.selected;
    }
    
    protected void fireChange(String p, Object o, Object n) {
        if (!this.deleting) firePropertyChange(p, o, n);
    }

    public void addEdge(Edge e) {
        // The copy taken before the change is the event's old value, and the live vector is its
        // new value.
        Vector old = new Vector(this.edges);
        this.edges.add(e);
        this.fireChange("edges", old, this.edges);
    }

    public final void addSecondaryEdge(Edge e) {
        Vector old = new Vector(this.secondaryEdges);
        this.secondaryEdges.add(e);
        this.fireChange("sec_edges", old, this.secondaryEdges);
    }

    /**
     * Builds an undoable command for an edge in either the primary or the secondary list. Any
     * other edge throws IllegalArgumentException. Index and target are captured now, so undo puts
     * the edge back at its old position with its old target. With fast set, no events are fired.
     */
    public void removeEdge(final Edge edge, final boolean fast, EditSession editor) {
        final int index;
        final GraphNode target;

        target = edge.getTarget();

        if ((index = this.edges.indexOf(edge)) >= 0) {
            editor.addEdit(new UndoableCommand("Delete Edge") {
                @Override
                public final void run() {
                    Vector old = new Vector(GraphNode.this.edges);
                    GraphNode.this.edges.removeElementAt(index);
                    edge.setTarget(null);
                    if (!fast) {
                    	
                        GraphNode.this.fireChange("edges", old, GraphNode.this.edges);
                    }
                }


                @Override
                public final void unexecute() {
                    Vector old = new Vector(GraphNode.this.edges);
                    edge.setTarget(target);
                    GraphNode.this.edges.insertElementAt(edge, index);
                    if (!fast) {
                        GraphNode.this.fireChange("edges", old, GraphNode.this.edges);
                    }
                }

            });
        } else {
            final int secIndex;
            if ((secIndex = this.secondaryEdges.indexOf(edge)) >= 0) {
                editor.addEdit(new UndoableCommand("Delete Secondary Edge") {
                    @Override
                    public final void run() {
                        Vector old = new Vector(GraphNode.this.secondaryEdges);
                        GraphNode.this.secondaryEdges.removeElementAt(secIndex);
                        edge.setTarget(null);
                        if (!fast) {
                            GraphNode.this.fireChange("sec_edges", old, GraphNode.this.secondaryEdges);
                        }
                    }


                    @Override
                    public final void unexecute() {
                        Vector old = new Vector(GraphNode.this.secondaryEdges);
                        edge.setTarget(target);
                        GraphNode.this.secondaryEdges.insertElementAt(edge, secIndex);
                        if (!fast) GraphNode.this.fireChange("sec_edges", old, GraphNode.this.secondaryEdges);
                    }
                });
            } 
            else throw new IllegalArgumentException();
        }

    }

    protected void removeEdges(EditSession editor) {
        // Targets are saved before run() sets them to null, so that undo can restore them. Undo
        // re-adds the edges through addEdge, which fires events, in their old order.
        final Map edges = new LinkedHashMap();

        for (Iterator i = this.edges.iterator(); i.hasNext(); ) {
            Edge e = (Edge)i.next();
            edges.put(e, e.getTarget());
        }

        editor.addEdit(new UndoableCommand("Delete Edges") {

            @Override
            public final void run() {
                for (Iterator i = GraphNode.this.edges.iterator(); i.hasNext(); ) {
                    Edge e = (Edge)i.next();
                    e.setTarget(null);
                }
                GraphNode.this.edges.clear();
            }

            @Override
            public final void unexecute() {
                for (Iterator i = edges.keySet().iterator(); i.hasNext(); ) {
                    Edge e = (Edge)i.next();
                    e.setTarget((GraphNode) edges.get(e));
                    GraphNode.this.addEdge(e);
                }
            }

        });
    }

    protected final void removeSecondaryEdges(EditSession editor) {
        final Map edges = new LinkedHashMap();

        for (Iterator i = this.secondaryEdges.iterator(); i.hasNext(); ) 
		{
            Edge e = (Edge)i.next();
            edges.put(e, e.getTarget());
        }

        editor.addEdit(new UndoableCommand("Delete Edges") {

            @Override
            public final void run() {
                for (Iterator i = GraphNode.this.secondaryEdges.iterator(); i.hasNext(); ) {
                    Edge e = (Edge)i.next();
                    e.setTarget(null);
                }
                GraphNode.this.secondaryEdges.clear();
            }

            @Override
            public final void unexecute() {
                for (Iterator i = edges.keySet().iterator(); i.hasNext(); ) {
                    Edge e = (Edge)i.next();
                    e.setTarget((GraphNode) edges.get(e));
                    GraphNode.this.addSecondaryEdge(e);
                }
            }
        });
    }
    

    public Iterator edgeIterator() {
        return this.edges.iterator();
    }

    public final Iterator secondaryEdgeIterator() {
        return this.secondaryEdges.iterator();
    }

    /**
     * The reverse iterator walks a copy, so the dependents list may change during the loop. The
     * forward iterator is live.
     */
    public final Iterator dependentIterator(boolean reverse) {
        if (reverse) {
            List tmp = new Vector();
            for (int i = this.dependents.size() - 1; i >= 0; i--) tmp.add((Edge)this.dependents.get(i));
            return tmp.iterator();
        }
        
        return this.dependents.iterator();
    }

    public final void addDependent(Edge d) {
        this.dependents.add(d);
    }

    public final void removeDependent(Edge d) {
        this.dependents.remove(d);
    }

    /**
     * Get the number of outgoing edges of this node
     * 
     * @return The number of outgoing edges of this node
     */
    public final int getEdgeCount() {
        return this.edges.size();
    }

    /**
     * Get the node that is the nth daughter of this node
     * 
     * @param index The index of the nth daughter.
     * @return The node that is the nth daughter of this node
     */
    public final GraphNode getChildNode(int index) {
        // index must lie between 0 and getEdgeCount() minus one.
        return ((Edge)this.edges.get(index)).getTarget();
    }

    public final Edge getEdge(int index) {
        return (Edge)this.edges.get(index);
    }

    /**
     * Get a copy of this node.
     * 
     * @return A copy of this node.
     */
    public abstract GraphNode copyWith(int level, Map nodeMapping);

    public final boolean isSelectedProperty() 
	{
        return getBooleanProperty("selected");
    }
    
    /**
     * This sets the "selected" property, which is separate from the selected field used by
     * setSelected.
     */
    public void showSelected(boolean selected) 
    {
        setProperty("selected", selected ? Boolean.TRUE : Boolean.FALSE);
    }

    public final boolean isLatentSelected() {
        return getBooleanProperty("latentSelected");
    }

    /**
     * Applied recursively to all nodes reachable through primary edges.
     */
    public final void setLatentSelected(boolean selected) 
	{
        setProperty("latentSelected", selected ? Boolean.TRUE : Boolean.FALSE);
        for (Iterator i = this.edgeIterator(); i.hasNext(); ) 
		{
            ((Edge)i.next()).getTarget().setLatentSelected(selected);
        }
    }

    /**
     * The whole subtree is accepted in one compound edit, so a single undo restores every level.
     */
    public final void accept(EditSession editor)
	{
        editor.startCompoundEdit("Accept Node");
        this.acceptSubtree(editor);
        editor.endCompoundEdit();
    }

    

	private void acceptSubtree(EditSession editor) 
	{
    	// Each node saves its own level when the command is built, and undo restores exactly that
    	// level.
    	final int savedLevel = this.getKind();
    	
		editor.addEdit(new UndoableCommand("Accept Node") 
		{
    	@Override
    	public final void run() 
    	{
    		GraphNode.this.setLevel(0);
    	}

    	@Override
    	public final void unexecute() 
    	{
    		GraphNode.this.setLevel(savedLevel);
    	}
   		});
   
    
    for(int l=0; l<this.getEdgeCount(); l++) 
    	{
    		this.getChildNode(l).acceptSubtree(editor);
    	}
    }

    public void delete(EditSession editor) 
	{
    	editor.startCompoundEdit("Delete Node");

        // Passing deleting as the fast flag keeps the removal of incoming edges silent. The order
        // is outgoing edges, secondary edges, incoming edges from other nodes, then the node
        // itself, all undone as one step.
        this.deleting = true;
        this.removeEdges(editor);
        this.removeSecondaryEdges(editor);
        Iterator it = this.dependentIterator(true);
        while (it.hasNext()) 
		{
            Edge e = (Edge)it.next();
            e.getSource().removeEdge(e, this.deleting, editor);
        }
        this.getElement().removeNode(this, editor);
        this.deleting = false;
        editor.endCompoundEdit();
	    }

	}
