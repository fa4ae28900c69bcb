/*
 * Lays out one annotated sentence as absolutely placed Swing components and paints the lines,
 * curves, labels and flag texts that join them. refresh discards every child component and every
 * position map, and then layoutSentence builds them again. The order inside layoutSentence
 * matters: words go first, then syntax nodes, then frames and element labels, because each later
 * step reads the bounds of views placed earlier. paintComponent and the hit tests elementAt and
 * nodeViewAt read the maps that the last layout or paint filled. The selection and drag fields are
 * shared with the mouse handlers registered here. Menu commands arrive as numbers through
 * isCommandEnabled, getMenuLabel and performAction.
 */
package com.evratia.tiger;

import com.evratia.corpus.SentenceBrowser;
import com.evratia.corpus.Settings;
import com.evratia.gui.ActionHandler;
import com.evratia.gui.Dialogs;
import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdCheckBoxMenuItem;
import com.evratia.gui.menus.CmdMenu;
import com.evratia.gui.menus.MenuCommander;
import com.evratia.llx.event.IndexListener;
import com.evratia.util.UserCanceledException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.StringSelection;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * The view of the current sentence. Frames are boxes at the top with their elements below them,
 * the syntax nodes stand above their children and the words in a row at the bottom, followed by
 * the parts of split words and the word tags. The view keeps the selection and the drag state
 * that its mouse handlers share, and carries out the sentence commands of the annotation panel.
 */
public final class SentenceView extends JComponent implements MenuCommander, ActionHandler, PropertyChangeListener {
    /**
     * Used as the left and top offset of the layout, the top row of frames, and the padding added
     * to the right and bottom of the preferred size.
     */
    private static final int MARGIN = 20;

    final CorpusDocument document;
    private final AnnotationPanel panel;
    final EditSession editSession;
    /**
     * Set only by setStatusPanel and null until then; command 1108 and findDifference call it
     * without a null check.
     */
    SentenceBrowser listener;

    /**
     * While null, refresh skips layout and gives a preferred size of 0 by 0, and paintComponent
     * only fills the background.
     */
    private AnnotatedUnit sentence = null;
    private boolean edgeLabelsVisible = true;
    private boolean wordTagsVisible = false;
    private boolean unassignedVisible = true;
    /**
     * The gap in pixels between columns, rows and labels; commands 1114 and 1115 change it in
     * steps of 4 and never take it below 2.
     */
    private int spacing = 10;
    /**
     * The frame that findDifference last highlighted, so the next search can switch it off before
     * marking another frame.
     */
    private FrameNode highlighted = null;
    private final Vector indexListeners = new Vector();

    // state shared with the mouse handlers
    final Collection selection = new Vector();
    /**
     * Reset to null by refresh, because it may refer to a view that refresh has just removed.
     */
    NodeView editingNode;
    /**
     * Emptied and filled again on every paint by paintFlags, so it holds only hosts whose flag
     * text is not empty, as they were last painted.
     */
    final Map nodeShapes = new HashMap();    // of FlagHolder -> Shape of its flags
    /**
     * Filled by layoutSentence and moveTo; painting, curveOf and elementAt only see labels that
     * have an entry here.
     */
    final Map elementShapes = new HashMap(); // of FrameElement -> Shape of its label
    /**
     * The fields from here on are written and read by the mouse handlers during a press, drag and
     * release; refresh clears pendingEdge and editingNode.
     */
    FrameElement draggedElement;
    Object pressed;
    boolean dragging;
    Point dragPoint;
    GraphNode dropTarget;
    DragCommand dragCommand;
    GraphNode current;
    PendingEdge pendingEdge;
    MouseInputListener dragHandler;

    /**
     * Rebuilt by every refresh; a node that has no entry is not shown, and boundsOf then returns
     * null for it.
     */
    private final Map views = new HashMap();       // of GraphNode -> NodeView
    private final Map widgets = new HashMap();     // of FrameElement -> ElementWidget
    /**
     * The Point objects stored here are changed in place when labels are pushed apart, and moveTo
     * replaces them.
     */
    private final Map labelPoints = new HashMap(); // of FrameElement -> Point, the label centre

    /**
     * The canvas handler is registered through TableScroller and also kept as dragHandler. The
     * container listener deals with the child views that each refresh adds later.
     */
    public SentenceView(CorpusDocument document, AnnotationPanel panel, EditSession editSession) {
        this.document = document;
        this.panel = panel;
        this.editSession = editSession;
        // With no layout manager, the setLocation calls in layoutSentence decide where children
        // sit; a layout manager would move them on revalidate.
        this.setLayout(null);
        this.setOpaque(true);
        this.setBackground(Color.white);
        CanvasMouseHandler handler = new CanvasMouseHandler(this, editSession);
        TableScroller.addMouseInputListener(this, handler);
        this.dragHandler = handler;
        this.addContainerListener(new ChildMouseListener(this, editSession));
    }

    /**
     * The widget of a frame element that is attached to no node. A double click makes it wait for
     * the node that the next click attaches it to.
     */
    final class ElementWidget extends NodeView implements Selectable {
        /**
         * The model element that the widget stands for; refresh uses it to find the new widget of
         * a selected old one, and selectedNodes uses it to turn the widget into its element.
         */
        final FrameElement element;

        ElementWidget(FrameElement element) {
            // The label falls back to "Target" for an unnamed element, as labelOf does for painted
            // labels, and the widget is read-only when the document is.
            super(element.getFrame(), element.getName() == null ? "Target" : element.getName(),
                  Settings.getNodeColor("frame"), document.isReadOnly());
            this.element = element;
        }

        public final void showSelected(boolean selected) {
            // Selection is shown only by the background colour of the inner label: blue when
            // selected, otherwise the widget's own background.
            this.label.setBackground(selected ? Color.blue : this.getBackground());
        }

        @Override
        public final void setHighlighted(boolean highlighted) {
            // The view has only one pendingEdge, so highlighting a widget replaces any pending
            // edge, and switching off the highlight of any widget sets the field to null.
            super.setHighlighted(highlighted);
            pendingEdge = highlighted ? new PendingEdge(this) : null;
        }
    }

    /**
     * The element of a double-clicked widget while it waits for its node.
     */
    final class PendingEdge {
        private final ElementWidget widget;

        PendingEdge(ElementWidget widget) {
            this.widget = widget;
        }

        FrameElement getSource() {
            return this.widget.element;
        }

        /**
         * Goes through the widget's setHighlighted, so setActive(false) also clears the view's
         * pendingEdge, and setActive(true) installs a new PendingEdge for the same widget.
         */
        void setActive(boolean active) {
            this.widget.setHighlighted(active);
        }
    }

    /**
     * A widget being dragged; finishing the drag puts it back where it was.
     */
    static final class DragCommand {
        private final NodeView widget;
        private final Point origin;

        DragCommand(NodeView widget) {
            this.widget = widget;
            // AWT getLocation returns a new Point, so later moves of the widget do not change the
            // remembered origin.
            this.origin = widget.getLocation();
        }

        void finish() {
            this.widget.setLocation(this.origin);
        }
    }

    //
    // The sentence
    //

    public final AnnotatedUnit getSentence() {
        return this.sentence;
    }

    /**
     * Shows the sentence s, or nothing for null, with nothing selected.
     */
    public final void setSentence(AnnotatedUnit s) {
        // The old value is kept for the "sentence" property event that is fired after the views
        // have been rebuilt.
        AnnotatedUnit old = this.sentence;
        this.sentence = s;
        // Clearing before refresh means refresh finds no stale widgets to map over, and the old
        // sentence's nodes do not stay selected.
        this.selection.clear();
        this.current = null;
        this.refresh();
        this.firePropertyChange("sentence", old, s);
        // The panel's sentence commands depend on the sentence shown.
        this.panel.fireChanged();
    }

    public final void setStatusPanel(SentenceBrowser browser) {
        this.listener = browser;
    }

    public final EditSession getEditSession() {
        return this.editSession;
    }

    public final void addIndexListener(IndexListener l) {
        this.indexListeners.add(l);
    }

    public final void removeIndexListener(IndexListener l) {
        this.indexListeners.remove(l);
    }

    public final boolean isEdgeLabelsVisible() {
        return this.edgeLabelsVisible;
    }

    public final void setEdgeLabelsVisible(boolean visible) {
        // Edge labels are built as child components during layout, so turning them on or off needs
        // a full refresh, not just a repaint.
        this.edgeLabelsVisible = visible;
        this.refresh();
    }

    public final boolean isWordTagsVisible() {
        return this.wordTagsVisible;
    }

    public final void setWordTagsVisible(boolean visible) {
        // Tag labels are child components and change the height of each column, so the layout has
        // to be rebuilt.
        this.wordTagsVisible = visible;
        this.refresh();
    }

    final JViewport getViewport() {
        // Returns null when the view is not inside a JViewport.
        return (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, this);
    }

    //
    // Layout
    //

    /**
     * Builds the views of the sentence anew, for example after an edit.
     */
    public final void refresh() {
        // Each NodeView is detached before removeAll, so that no removed view keeps listening to
        // its model node.
        Component[] old = this.getComponents();
        for (int i = 0; i < old.length; i++) {
            if (old[i] instanceof NodeView) ((NodeView)old[i]).detach();
        }
        this.removeAll();
        this.views.clear();
        this.widgets.clear();
        this.labelPoints.clear();
        this.elementShapes.clear();
        this.nodeShapes.clear();
        // Both fields may point at views or widgets that are discarded above, so they are reset
        // instead of being carried into the new layout.
        this.editingNode = null;
        this.pendingEdge = null;

        // The font is built from the name of the default font and the size in Settings each time,
        // so commands 1116 and 1117 only need a refresh to take effect.
        Font font = new Font(TableScroller.getDefaultFont().getName(), Font.PLAIN, Settings.getFontSize());
        this.setFont(font);
        int width = 0, height = 0;
        if (this.sentence != null) {
            Dimension d = this.layoutSentence(this.getFontMetrics(font));
            width = d.width;
            height = d.height;
        }

        // Selected widgets of elements that are shown again are replaced by their new widgets.
        for (Iterator i = new Vector(this.selection).iterator(); i.hasNext(); ) {
            // The loop walks a copy, so changing selection inside it is allowed. A widget whose
            // element is now attached to a node, or is hidden because unassigned edges are not
            // shown, simply drops out of the selection.
            Object item = i.next();
            if (item instanceof ElementWidget) {
                this.selection.remove(item);
                Object widget = this.widgets.get(((ElementWidget)item).element);
                if (widget != null) this.selection.add(widget);
            }
        }
        // Called before the preferred size is set, so that the new frame views and widgets already
        // show the selection when they are first painted.
        this.showSelection();

        // Gives a scroll pane the extent of the layout; revalidate and repaint make the change
        // visible.
        this.setPreferredSize(new Dimension(width, height));
        this.revalidate();
        this.repaint();
    }

    /**
     * Sorts the sentence's nodes into words, parts of split words, syntax nodes and frames,
     * creates a view for each, and then places them top to bottom. The fixed order matters: syntax
     * nodes are centred over children placed earlier, frames and labels are centred on targets
     * placed earlier, and edge labels need both ends. Returns the width and height the layout
     * needs.
     */
    private Dimension layoutSentence(FontMetrics fm) {
        boolean readOnly = this.document.isReadOnly();
        List words = new Vector(), parts = new Vector(), categories = new Vector(), frames = new Vector();
        for (Iterator i = this.sentence.collectNodes().iterator(); i.hasNext(); ) {
            Object n = i.next();
            if (n instanceof TerminalNode) {
                ((((TerminalNode)n).getParent() instanceof TerminalNode) ? parts : words).add(n);
            } else if (n instanceof CategoryNode) {
                categories.add(n);
            } else if (n instanceof FrameNode) {
                frames.add(n);
            }
        }
        for (Iterator i = words.iterator(); i.hasNext(); ) {
            TerminalNode t = (TerminalNode)i.next();
            // The second argument is true when the terminal has no child edges.
            this.addView(t, new WordView(t, t.getEdgeCount() == 0, this.document, this.editSession));
        }
        for (Iterator i = parts.iterator(); i.hasNext(); ) {
            TerminalNode t = (TerminalNode)i.next();
            this.addView(t, new WordView(t, t.getEdgeCount() == 0, this.document, this.editSession));
        }
        for (Iterator i = categories.iterator(); i.hasNext(); ) {
            CategoryNode c = (CategoryNode)i.next();
            this.addView(c, new CircleBorderComponent(c, this.document));
        }
        // With a font height of 16, a row is 22 pixels high.
        int rowHeight = fm.getHeight() + 6;
        int gap = this.spacing;
        // With word tags hidden, the list is empty, so no tag labels are built and the tag rows
        // add no height.
        List tags = this.wordTagsVisible ? this.document.getWordTags() : new Vector();

        // The frames, each followed by the widgets of its unassigned elements, in a row at the top.
        int bottom = MARGIN;
        // Kept in the same order as frames, so automatic frame placement moves from left to right
        // in the node order of the sentence.
        List frameViews = new Vector();
        for (Iterator i = frames.iterator(); i.hasNext(); ) {
            FrameNode frame = (FrameNode)i.next();
            FrameView fv = new FrameView(this.editSession, frame, this.document, this, readOnly);
            this.addView(frame, fv);
            frameViews.add(fv);
            // bottom ends up as the lower edge of the tallest frame or widget in the top row, and
            // at least MARGIN.
            bottom = Math.max(bottom, MARGIN + fv.getHeight());
            // When unassigned elements are hidden, the condition stops the loop before the first
            // element, so no widgets are built at all.
            for (Iterator e = frame.edgeIterator(); e.hasNext() && this.unassignedVisible; ) {
                FrameElement element = (FrameElement)e.next();
                // An element with no edges points at no node, so it is shown as a widget beside
                // its frame instead of as a label above the tree.
                if (element.edgeCount() == 0) {
                    ElementWidget widget = new ElementWidget(element);
                    // The drag handler comes first, so that its press clears the selection before
                    // the selection handler selects the widget.
                    TableScroller.addMouseInputListener(widget, new ElementDragHandler(this, element, widget));
                    this.add(widget);
                    this.widgets.put(element, widget);
                    // Shown once the frame is placed.
                    widget.setVisible(false);
                    // The frame view takes the widget into its own components; the existing
                    // comment says placing the frame is what makes the widgets visible.
                    fv.addComponent(widget);
                    bottom = Math.max(bottom, MARGIN + widget.getHeight());
                }
            }
        }
        // For example, with bottom 60, a gap of 10 and a row height of 22, the label row is
        // centred at 60 + 20 + 11 = 91, and the tree begins at 91 + 11 + 30 = 132.
        int labelY = bottom + 2 * gap + rowHeight / 2;
        int treeTop = labelY + rowHeight / 2 + 3 * gap;

        // The words in a row, each column as wide as the word, its parts and its tags.
        int depth = 0;
        // Filled by levelOf for every syntax node, so the placement loop below can read the level
        // of any category without a null check.
        Map levels = new HashMap();
        for (Iterator i = categories.iterator(); i.hasNext(); ) {
            depth = Math.max(depth, this.levelOf((GraphNode)i.next(), levels));
        }
        // One level is two rows plus a gap: 2 * 22 + 10 = 54. With a depth of 2 and treeTop at
        // 132, the words sit at 132 + 108 = 240, so the topmost level lands exactly on treeTop.
        int levelHeight = 2 * rowHeight + gap;
        int wordY = treeTop + depth * levelHeight;
        int partY = wordY + rowHeight + gap;
        // Following the example, parts go at 240 + 22 + 10 = 272, and tags start at 240 + 26 = 266
        // when there are no parts, or at 272 + 26 = 298 when there are.
        int tagY = parts.isEmpty() ? wordY + rowHeight + 4 : partY + rowHeight + 4;
        int x = MARGIN, right = MARGIN;
        for (Iterator i = words.iterator(); i.hasNext(); ) {
            TerminalNode t = (TerminalNode)i.next();
            NodeView view = (NodeView)this.views.get(t);
            List column = new Vector();
            // Starting at -4 cancels the gap after the last part. Parts 30 and 40 wide give -4 +
            // 34 + 44 = 74, which is their widths plus one 4 pixel gap. With no parts the value
            // stays at -4, and the word's own width wins below.
            int partsWidth = -4;
            for (int k = 0; k < t.getEdgeCount(); k++) {
                NodeView part = (NodeView)this.views.get(t.getChildNode(k));
                // A child with no view adds nothing here, and it is skipped the same way when the
                // parts are placed, so the two widths agree.
                if (part != null) partsWidth += part.getWidth() + 4;
            }
            int width = Math.max(view.getWidth(), partsWidth);
            for (int k = 0; k < tags.size(); k++) {
                String tag = ((WordTag)tags.get(k)).getName();
                TagValue value = t.getValue(tag);
                // A tag with no value still gets a label holding one space, so each row of tags
                // lines up across all columns.
                JLabel label = new JLabel(value == null ? " " : value.toDisplayString(), JLabel.CENTER);
                label.setFont(this.getFont());
                label.setToolTipText(tag);
                label.setBorder(javax.swing.BorderFactory.createLineBorder(Color.lightGray));
                // Each tag label is its text width plus 4, but at least 20, and 4 pixels shorter
                // than a row.
                label.setSize(Math.max(label.getPreferredSize().width + 4, 20), rowHeight - 4);
                label.addMouseListener(new WordTagMouseHandler(this, tag, label, t, (WordView)view, value));
                this.add(label);
                column.add(label);
                width = Math.max(width, label.getWidth());
            }
            // The word, its parts and its tags are centred in a column as wide as the widest.
            view.setLocation(x + (width - view.getWidth()) / 2, wordY);
            int partX = x + (width - partsWidth) / 2;
            for (int k = 0; k < t.getEdgeCount(); k++) {
                NodeView part = (NodeView)this.views.get(t.getChildNode(k));
                if (part == null) continue;
                part.setLocation(partX, partY);
                partX += part.getWidth() + 4;
            }
            for (int k = 0; k < column.size(); k++) {
                JLabel label = (JLabel)column.get(k);
                // Tag k goes k rows below tagY, in the order of the document's word tags.
                label.setLocation(x + (width - label.getWidth()) / 2, tagY + k * rowHeight);
            }
            // The next column starts one gap to the right of this one's widest item.
            x += width + gap;
        }
        right = Math.max(right, x);
        // This replaces the frame-row value of bottom: the last row of tags, or the word or part
        // row when there are none, is the lowest content.
        bottom = tagY + tags.size() * rowHeight;

        // The syntax nodes stand above the middle of their children.
        for (int level = 1; level <= depth; level++) {
            for (Iterator i = categories.iterator(); i.hasNext(); ) {
                CategoryNode c = (CategoryNode)i.next();
                if (((Integer)levels.get(c)).intValue() != level) continue;
                // max starts at MARGIN instead of a minimum value, so a node whose children all
                // lie left of MARGIN, or that has no shown child, ends up centred on MARGIN.
                int min = Integer.MAX_VALUE, max = MARGIN;
                for (int k = 0; k < c.getEdgeCount(); k++) {
                    NodeView child = (NodeView)this.views.get(c.getChildNode(k));
                    if (child == null) continue;
                    min = Math.min(min, child.getX() + child.getWidth() / 2);
                    max = Math.max(max, child.getX() + child.getWidth() / 2);
                }
                if (min == Integer.MAX_VALUE) min = max;
                NodeView view = (NodeView)this.views.get(c);
                // Level 1 sits one levelHeight above the words (240 - 54 = 186 in the example),
                // and the deepest level sits at treeTop.
                view.setLocation((min + max) / 2 - view.getWidth() / 2, wordY - level * levelHeight);
            }
        }

        // Frames without a position of their own stand above their targets, left to right.
        int frameRight = MARGIN;
        for (Iterator i = frameViews.iterator(); i.hasNext(); ) {
            FrameView fv = (FrameView)i.next();
            FrameNode frame = (FrameNode)fv.getNode();
            Point p = frame.getPosition();
            Point centre = this.centreOf(frame.getTarget());
            // A stored position is used as it is. Otherwise the frame is centred over its target,
            // but pushed right past frameRight, and sits at the top margin. Only the x of centreOf
            // is used, because its y is always 0.
            if (p == null) p = new Point(Math.max(frameRight, centre == null ? frameRight : centre.x - fv.getWidth() / 2), MARGIN);
            // Widgets start 4 pixels after the frame and its flag text. flagsWidth adds 6 to the
            // text width, and paintFlags draws the text 4 pixels after the host, so the flags end
            // before the next widget begins.
            int widgetX = p.x + fv.getWidth() + this.flagsWidth(frame, fm) + 4;
            for (Iterator e = frame.edgeIterator(); e.hasNext(); ) {
                // No widget exists for an element that points at a node, or when unassigned
                // elements are hidden; those elements take no room in the frame row.
                ElementWidget widget = (ElementWidget)this.widgets.get(e.next());
                if (widget == null) continue;
                widget.setLocation(widgetX, p.y);
                widgetX += widget.getWidth() + this.flagsWidth(widget.element, fm) + 4;
            }
            // Placing the frame also shows the widgets.
            fv.setLocation(p);
            int end = widgetX;
            // Only frames placed automatically move frameRight, so a frame with a stored position
            // does not push later frames aside.
            if (frame.getPosition() == null) frameRight = end + 2 * gap;
            right = Math.max(right, end + MARGIN);
        }

        // The labels of the assigned elements, in a row above the tree, each above its nodes.
        int labelRight = MARGIN;
        List labelled = new Vector();
        for (Iterator i = frames.iterator(); i.hasNext(); ) {
            FrameNode frame = (FrameNode)i.next();
            List elements = new Vector();
            // The target comes first, so on a tie in x its label sorts before the labels of the
            // frame's other elements.
            elements.add(frame.getTarget());
            for (Iterator e = frame.edgeIterator(); e.hasNext(); ) elements.add(e.next());
            for (Iterator e = elements.iterator(); e.hasNext(); ) {
                FrameElement element = (FrameElement)e.next();
                Point centre = this.centreOf(element);
                // An element none of whose nodes is shown gets no label and no elementShapes
                // entry, so it is neither painted nor found by elementAt.
                if (centre == null) continue;
                int k = 0;
                while (k < labelled.size() && ((Point)this.labelPoints.get(labelled.get(k))).x <= centre.x) k++;
                labelled.add(k, element);
                this.labelPoints.put(element, new Point(centre.x, labelY));
            }
        }
        for (Iterator i = labelled.iterator(); i.hasNext(); ) {
            FrameElement element = (FrameElement)i.next();
            Point p = (Point)this.labelPoints.get(element);
            // A left-to-right pass that pushes each label right until it clears the one before.
            // For example, a label 40 wide centred at 50 stays there and sets labelRight to 70 + 0
            // + 10 = 80. The next one, 30 wide and wanting 60, moves to 95.
            int w = fm.stringWidth(labelOf(element)) + 4;
            p.x = Math.max(p.x, labelRight + w / 2);
            labelRight = p.x + w / 2 + this.flagsWidth(element, fm) + gap;
            // The label's rectangle is built from the pushed centre, which also changed p in place
            // inside labelPoints.
            this.elementShapes.put(element, this.labelBounds(element, p, fm));
        }
        right = Math.max(right, labelRight + MARGIN);

        // The label of a syntax edge sits on the edge, nearer to the child than to the parent.
        for (Iterator i = categories.iterator(); i.hasNext() && this.edgeLabelsVisible; ) {
            CategoryNode c = (CategoryNode)i.next();
            for (Iterator e = c.edgeIterator(); e.hasNext(); ) {
                Edge edge = (Edge)e.next();
                Rectangle from = this.boundsOf(c), to = this.boundsOf(edge.getTarget());
                // An edge with no name, or one whose child has no view, gets no label.
                if (to == null || edge.getName() == null) continue;
                NodeLabel label = new NodeLabel(edge, this.document.getEdgeLabels());
                // The label is centred on the point that lies 70 percent of the way from the
                // parent's bottom centre to the child's top centre. From (100, 150) to (200, 250)
                // this gives (170, 220).
                label.setLocation((3 * (from.x + from.width / 2) + 7 * (to.x + to.width / 2)) / 10 - label.getWidth() / 2,
                                  (3 * (from.y + from.height) + 7 * to.y) / 10 - label.getHeight() / 2);
                this.add(label);
            }
        }
        // right already includes MARGIN where it was raised; the bottom margin is added here.
        return new Dimension(right, bottom + MARGIN);
    }

    private void addView(GraphNode node, NodeView view) {
        // Recording the view in views is what lets boundsOf, nodeViewAt and painting find the
        // node.
        this.views.put(node, view);
        this.add(view);
    }

    /**
     * The level of a syntax node: one above its highest child, words being at level 0.
     */
    private int levelOf(GraphNode node, Map levels) {
        // Anything that is not a syntax node, words included, is level 0. A syntax node with no
        // shown children still gets level 1, because level starts there.
        if (!(node instanceof CategoryNode)) return 0;
        // Memoised in levels, so a node shared by several parents is worked out once. An NP over
        // two words gets 1, and an S over that NP and a word gets 2.
        Integer known = (Integer)levels.get(node);
        if (known != null) return known.intValue();
        int level = 1;
        for (int k = 0; k < node.getEdgeCount(); k++) {
            if (node.getChildNode(k) != null) level = Math.max(level, this.levelOf(node.getChildNode(k), levels) + 1);
        }
        levels.put(node, Integer.valueOf(level));
        return level;
    }

    private Rectangle boundsOf(GraphNode node) {
        NodeView view = (NodeView)this.views.get(node);
        // Null means the node has no view; the callers use this to skip edges and targets that are
        // not shown.
        return view == null ? null : view.getBounds();
    }

    /**
     * The middle of the nodes an element points at, or null when it points at none shown.
     */
    private Point centreOf(FrameElement element) {
        // Averages the horizontal centres of the shown targets with integer division; targets 40
        // and 60 wide at x 0 and 100 give (20 + 130) / 2 = 75.
        int sum = 0, count = 0;
        for (Iterator i = element.targetIterator(); i.hasNext(); ) {
            Rectangle r = this.boundsOf((GraphNode)i.next());
            if (r == null) continue;
            sum += r.x + r.width / 2;
            count++;
        }
        return count == 0 ? null : new Point(sum / count, 0);
    }

    private static String labelOf(FrameElement element) {
        return element.getName() == null ? "Target" : element.getName();
    }

    private Rectangle2D labelBounds(FrameElement element, Point centre, FontMetrics fm) {
        // The width matches the w used when laying out labels, so the painted rectangle is the
        // same size as the room kept for it.
        int w = fm.stringWidth(labelOf(element)) + 4, h = fm.getHeight();
        return new Rectangle2D.Double(centre.x - w / 2, centre.y - h / 2, w, h);
    }

    /**
     * The curve from the label of an element to one of its nodes, or null when the node is not
     * shown.
     */
    private CurvedEdgeShape curveOf(FrameElement element, Edge edge) {
        Rectangle2D label = (Rectangle2D)this.elementShapes.get(element);
        Rectangle to = this.boundsOf(edge.getTarget());
        if (label == null || to == null) return null;
        // The curve starts at the bottom middle of the label. It ends at the top of a node that
        // lies below the label, or at the bottom of one that does not, so the curve never crosses
        // the node.
        Point2D start = new Point2D.Double(label.getCenterX(), label.getMaxY());
        Point2D end = (to.y >= label.getMaxY()) ? new Point2D.Double(to.x + to.width / 2, to.y)
                      : new Point2D.Double(to.x + to.width / 2, to.y + to.height);
        // The curve leaves the label downwards and bends towards the node.
        Point2D through = new Point2D.Double((start.getX() + 3 * end.getX()) / 4, (3 * start.getY() + end.getY()) / 4);
        return new CurvedEdgeShape(start, through, end);
    }

    //
    // Painting
    //

    @Override
    protected final void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D)graphics;
        // The background is filled even with no sentence, because the component is opaque and must
        // cover its whole area.
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.sentence == null) return;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(this.getFont());
        FontMetrics fm = g.getFontMetrics();

        // syntax edges, the edges to the parts of split words and the secondary edges
        g.setColor(Color.darkGray);
        for (Iterator i = this.views.keySet().iterator(); i.hasNext(); ) {
            GraphNode node = (GraphNode)i.next();
            // Frames are skipped here; their links to the element labels are drawn from
            // elementShapes below.
            if (node instanceof FrameNode) continue;
            Rectangle from = this.boundsOf(node);
            for (Iterator e = node.edgeIterator(); e.hasNext(); ) {
                Rectangle to = this.boundsOf(((Edge)e.next()).getTarget());
                // Each primary edge is a straight line from the bottom middle of the parent to the
                // top middle of the child.
                if (to != null) g.drawLine(from.x + from.width / 2, from.y + from.height, to.x + to.width / 2, to.y);
            }
            for (Iterator e = node.secondaryEdgeIterator(); e.hasNext(); ) {
                Edge edge = (Edge)e.next();
                Rectangle to = this.boundsOf(edge.getTarget());
                if (to == null) continue;
                Point2D start = new Point2D.Double(from.x + from.width / 2, from.y);
                Point2D end = new Point2D.Double(to.x + to.width / 2, to.y);
                // Secondary edges arc through a point 20 pixels above the higher of their two
                // ends, so they stand apart from the straight tree edges.
                Point2D through = new Point2D.Double((start.getX() + end.getX()) / 2, Math.min(start.getY(), end.getY()) - 20);
                g.setColor(Color.gray);
                // draw returns a curve whose midpoint places the name of the edge.
                CurvedEdgeShape curve = new CurvedEdgeShape(start, through, end).draw(g);
                if (this.edgeLabelsVisible && edge.getName() != null) {
                    Point2D mid = curve.getMidpoint();
                    int w = fm.stringWidth(edge.getName());
                    new LabelPainter(this, edge.getName(), new Rectangle2D.Double(mid.getX() - w / 2, mid.getY() - fm.getHeight() / 2, w, fm.getHeight()), fm, Color.gray).paint(g);
                }
                // The colour is set back after each secondary edge, because the primary edges of
                // the next node are drawn in dark gray.
                g.setColor(Color.darkGray);
            }
        }

        // each frame is joined to the labels of its elements, and each label to its nodes
        for (Iterator i = this.elementShapes.keySet().iterator(); i.hasNext(); ) {
            FrameElement element = (FrameElement)i.next();
            Rectangle2D label = (Rectangle2D)this.elementShapes.get(element);
            // Only elements with a label are walked here, and the line runs from the bottom middle
            // of the frame to the top middle of the label.
            Rectangle frame = this.boundsOf(element.getFrame());
            g.setColor(Settings.getNodeColor("frame"));
            g.drawLine(frame.x + frame.width / 2, frame.y + frame.height, (int)label.getCenterX(), (int)label.getMinY());
            for (Iterator e = element.edgeIterator(); e.hasNext(); ) {
                Edge edge = (Edge)e.next();
                CurvedEdgeShape curve = this.curveOf(element, edge);
                if (curve == null) continue;
                boolean selected = this.selection.contains(edge);
                // A selected element edge is drawn 3 pixels wide in the highlight colour; all
                // others are 1 pixel wide in the colour for their kind.
                g.setStroke(new BasicStroke(selected ? 3 : 1));
                g.setColor(selected ? Settings.getHiliteColor() : Settings.getColorSource(edge.getKind()));
                curve.draw(g);
            }
            // The stroke is set back to 1 so the next frame line is not drawn with a selected
            // edge's width.
            g.setStroke(new BasicStroke(1));
        }
        // The labels are painted in a second pass, after all curves, so that no line crosses over
        // a label.
        for (Iterator i = this.elementShapes.keySet().iterator(); i.hasNext(); ) {
            FrameElement element = (FrameElement)i.next();
            Rectangle2D label = (Rectangle2D)this.elementShapes.get(element);
            new LabelPainter(this, labelOf(element), label, fm, Settings.getColorSource(element.getKind())).paint(g);
            // An element with content gets an outer box 3 pixels outside the label; a selected
            // element gets a 2 pixel box just inside that, so both can show at once.
            if (element.getContent() != null) {
                g.setColor(Settings.getUnderspecificationColor());
                g.draw(new Rectangle2D.Double(label.getX() - 3, label.getY() - 3, label.getWidth() + 5, label.getHeight() + 5));
            }
            if (this.selection.contains(element)) {
                g.setColor(Settings.getHiliteColor());
                g.setStroke(new BasicStroke(2));
                g.draw(new Rectangle2D.Double(label.getX() - 2, label.getY() - 2, label.getWidth() + 3, label.getHeight() + 3));
                g.setStroke(new BasicStroke(1));
            }
        }

        // the flags, to the right of the frame, label or widget they belong to
        this.nodeShapes.clear();
        for (Iterator i = this.views.values().iterator(); i.hasNext(); ) {
            Object view = i.next();
            // Flags appear beside frame views, beside element labels and beside unassigned
            // widgets, in that order.
            if (view instanceof FrameView) this.paintFlags(g, fm, (FlagHolder)((FrameView)view).getNode(), ((FrameView)view).getBounds());
        }
        for (Iterator i = this.elementShapes.keySet().iterator(); i.hasNext(); ) {
            FrameElement element = (FrameElement)i.next();
            this.paintFlags(g, fm, element, ((Rectangle2D)this.elementShapes.get(element)).getBounds());
        }
        for (Iterator i = this.widgets.values().iterator(); i.hasNext(); ) {
            ElementWidget widget = (ElementWidget)i.next();
            this.paintFlags(g, fm, widget.element, widget.getBounds());
        }
    }

    /**
     * The flags of the host as text, such as "uncertain, confidence=high".
     */
    private static String flagsOf(FlagHolder host) {
        // Each value of each flag adds one entry. A TRUE value shows only the flag's name, and any
        // other value shows as name=value; a flag with two values appears twice.
        StringBuffer text = new StringBuffer();
        for (Iterator i = host.getFlags().iterator(); i.hasNext(); ) {
            NamedSet flag = (NamedSet)i.next();
            for (Iterator v = host.getEntry(flag).getValues().iterator(); v.hasNext(); ) {
                SourcedValue value = (SourcedValue)v.next();
                text.append(text.length() == 0 ? "" : ", ").append(flag.getName());
                if (!Boolean.TRUE.equals(value.value)) text.append("=").append(value.value);
            }
        }
        return text.toString();
    }

    /**
     * The room the flags of the host take up to the right of it.
     */
    private int flagsWidth(FlagHolder host, FontMetrics fm) {
        String text = flagsOf(host);
        // The extra 6 pixels cover the 4 pixel gap that paintFlags leaves and 2 pixels of space
        // after the text.
        return text.length() == 0 ? 0 : fm.stringWidth(text) + 6;
    }

    private void paintFlags(Graphics2D g, FontMetrics fm, FlagHolder host, Rectangle next) {
        String text = flagsOf(host);
        if (text.length() == 0) return;
        // The flag text box starts 4 pixels right of the host and shares its top edge.
        Rectangle2D box = new Rectangle2D.Double(next.x + next.width + 4, next.y, fm.stringWidth(text), fm.getHeight());
        new LabelPainter(this, text, box, fm, Color.darkGray).paint(g);
        this.nodeShapes.put(host, box);
    }

    //
    // Selection and dragging
    //

    /**
     * The frame element label, or else the edge of an element, at the point; null for neither.
     */
    final Object elementAt(int x, int y) {
        // Labels are tested before curves, so a point on a label returns the element even when a
        // curve also passes there.
        for (Iterator i = this.elementShapes.keySet().iterator(); i.hasNext(); ) {
            Object element = i.next();
            if (((Rectangle2D)this.elementShapes.get(element)).contains(x, y)) return element;
        }
        for (Iterator i = this.elementShapes.keySet().iterator(); i.hasNext(); ) {
            FrameElement element = (FrameElement)i.next();
            for (Iterator e = element.edgeIterator(); e.hasNext(); ) {
                Edge edge = (Edge)e.next();
                CurvedEdgeShape curve = this.curveOf(element, edge);
                if (curve != null && curve.isNear(x, y)) return edge;
            }
        }
        return null;
    }

    final NodeView nodeViewAt(Point p) {
        // Walks a HashMap, so when views overlap, which one is returned has no fixed order.
        for (Iterator i = this.views.values().iterator(); i.hasNext(); ) {
            NodeView view = (NodeView)i.next();
            if (view.getBounds().contains(p)) return view;
        }
        return null;
    }

    /**
     * Shows the selection and tells the panel, whose commands depend on it.
     */
    final void refreshSelection() {
        // Repainting is needed as well, because selected element edges and labels are drawn by
        // paintComponent and have no component of their own.
        this.showSelection();
        this.repaint();
        this.panel.fireChanged();
    }

    private void showSelection() {
        // Only frame nodes and widgets show selection as component state; selected labels and
        // edges show it through paintComponent.
        for (Iterator i = this.views.values().iterator(); i.hasNext(); ) {
            NodeView view = (NodeView)i.next();
            if (view instanceof FrameView) {
                view.getNode().showSelected(this.selection.contains(view.getNode()));
                // A new view shows the property even when setting it changed nothing.
                view.updateSelection(new PropertyChangeEvent(view.getNode(), "selected", null, null));
            }
        }
        for (Iterator i = this.widgets.values().iterator(); i.hasNext(); ) {
            ElementWidget widget = (ElementWidget)i.next();
            widget.showSelected(this.selection.contains(widget));
        }
    }

    /**
     * Moves the label of a dragged element, or follows a dragged widget, to x, y.
     */
    final void moveTo(Object item, int x, int y) {
        if (item instanceof FrameElement) {
            Point p = new Point(x, y);
            // Both maps are updated, so paintComponent draws the label at the new place and
            // elementAt finds it there. The next refresh puts the label back at its layout
            // position.
            this.labelPoints.put(item, p);
            this.elementShapes.put(item, this.labelBounds((FrameElement)item, p, this.getFontMetrics(this.getFont())));
        } else {
            // For anything else, the view only scrolls so that a 20 by 20 square around the
            // pointer stays visible.
            this.scrollRectToVisible(new Rectangle(x - 10, y - 10, 20, 20));
        }
    }

    /**
     * An element of the frame may point at any other node of the frame's sentence.
     */
    final boolean canAttach(FrameNode frame, GraphNode node) {
        // The node must belong to the same sentence as the frame and must not be the frame itself.
        return node != frame && node.getElement() == frame.getElement();
    }

    final void beginDrag(NodeView widget) {
        this.pressed = widget;
        // The DragCommand records where the widget stood when the drag began.
        this.dragCommand = new DragCommand(widget);
    }

    final void selectNode(GraphNode node) {
        // current and the selection are set before refresh, so the rebuilt views show the node as
        // selected.
        this.current = node;
        this.selection.clear();
        this.selection.add(node);
        this.refresh();
        this.refreshSelection();
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        // Every property change repaints, without any check on which property changed.
        this.repaint();
    }

    //
    // Commands
    //

    /**
     * The selected items as model objects: a widget stands for its element.
     */
    private List selectedNodes() {
        List items = new Vector();
        for (Iterator i = this.selection.iterator(); i.hasNext(); ) {
            Object item = i.next();
            // Model objects, edges and labels stay as they are; only widgets are replaced, so
            // commands work on elements whether or not the element is attached.
            items.add(item instanceof ElementWidget ? ((ElementWidget)item).element : item);
        }
        return items;
    }

    private List differences() {
        List items = new Vector();
        for (Iterator i = this.selectedNodes().iterator(); i.hasNext(); ) {
            Object item = i.next();
            // Only node-like items whose kind is not 0 count; commands 1122 and 1123 act on
            // exactly these.
            if (item instanceof NodeLike && ((NodeLike)item).getKind() != 0) items.add(item);
        }
        return items;
    }

    private List selectedFrames() {
        List frames = new Vector();
        for (Iterator i = this.selectedNodes().iterator(); i.hasNext(); ) {
            Object item = i.next();
            // An element stands for its frame and an edge for its source, and each frame is listed
            // once however many of its parts are selected.
            if (item instanceof FrameElement) item = ((FrameElement)item).getFrame();
            if (item instanceof Edge) item = ((Edge)item).getSource();
            if (item instanceof FrameNode && !frames.contains(item)) frames.add(item);
        }
        return frames;
    }

    /**
     * The selected frames, or else the selected elements, that could be underspecified together.
     */
    private List underspecified() {
        List frames = new Vector(), elements = new Vector();
        for (Iterator i = this.selectedNodes().iterator(); i.hasNext(); ) {
            Object item = i.next();
            if (item instanceof FrameNode) frames.add(item);
            if (item instanceof FrameElement) elements.add(item);
        }
        // Frames win: as soon as one frame is selected, any selected elements are ignored.
        return frames.isEmpty() ? elements : frames;
    }

    private boolean canUnderspecify() {
        List items = this.underspecified();
        // One item can only have its underspecification removed, so that is allowed when it has
        // content.
        if (items.size() == 1) return ((ContentHolder)items.get(0)).getContent() != null;
        if (items.size() < 2) return false;
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Object item = i.next();
            // Two or more items may be linked only when none already has content. For elements,
            // unless the setting allows links across frames, every element must share the first
            // item's frame.
            if (((ContentHolder)item).getContent() != null) return false;
            if (item instanceof FrameElement && !Settings.isAllowCrossFrameUSP()
                && ((FrameElement)item).getFrame() != ((FrameElement)items.get(0)).getFrame()) return false;
        }
        return true;
    }

    public final boolean isCommandEnabled(int command) {
        boolean writable = !this.document.isReadOnly();
        switch (command) {
            // These commands are always enabled, whatever the selection or the read-only state.
            case -2:
            case 1108:
            case 1113:
            case 1114:
            case 1115:
            case 1116:
            case 1117:
            case 1120:
                return true;
            case 204: return !this.selection.isEmpty();
            case 206: return writable && !this.selection.isEmpty();
            case 1107: return writable && this.canUnderspecify();
            // Going to the next difference from here needs a current sentence, while 1120 does
            // not.
            case 1121: return this.sentence != null;
            case 1122:
            case 1123:
                return writable && !this.differences().isEmpty();
            case 1124: return writable && !this.selectedFrames().isEmpty();
            default: return false;
        }
    }

    public final String getMenuLabel(int command, String text) {
        switch (command) {
            case 1107:
                List items = this.underspecified();
                // This matches the one-item case of canUnderspecify, so the menu reads "Remove
                // Underspecification" exactly when the command would remove it.
                return (items.size() == 1 && ((ContentHolder)items.get(0)).getContent() != null) ? "Remove Underspecification" : text;
            // The label names the action that a toggle would take, which is the opposite of the
            // current state.
            case 1113: return this.unassignedVisible ? "Hide Unassigned Edges" : "Show Unassigned Edges";
            default: return text;
        }
    }

    public final boolean handleAction(int command) {
        return this.performAction(command);
    }

    public final boolean performAction(int command) {
        switch (command) {
            case 204: {
                // One line per selected item: the label of a node-like item, otherwise
                // String.valueOf of the item.
                StringBuffer text = new StringBuffer();
                for (Iterator i = this.selectedNodes().iterator(); i.hasNext(); ) {
                    Object item = i.next();
                    text.append(item instanceof NodeLike ? ((NodeLike)item).getLabel() : String.valueOf(item)).append('\n');
                }
                this.getToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
                return true;
            }
            case 206:
                this.removeAll(this.selectedNodes(), "Delete");
                return true;
            case 1107: {
                // Final so the anonymous edit below can keep the list for both run and unexecute.
                final List items = this.underspecified();
                if (items.size() == 1) {
                    ((ContentHolder)items.get(0)).removeUnderspecification(this.editSession);
                } else {
                    this.editSession.addEdit(new UndoableCommand("Make Underspecified") {
                        @Override
                        public final void run() {
                            // Links the items in a ring, each pointing at the next one: with A, B
                            // and C, A gets B, B gets C and C gets A.
                            for (int k = 0; k < items.size(); k++) ((ContentHolder)items.get(k)).setContent(items.get((k + 1) % items.size()));
                        }

                        @Override
                        public final void unexecute() {
                            // Undo sets every content back to null; canUnderspecify only allowed
                            // linking when all contents were null.
                            for (int k = 0; k < items.size(); k++) ((ContentHolder)items.get(k)).setContent(null);
                        }
                    });
                }
                this.refresh();
                return true;
            }
            case 1108: {
                // The prompt counts from 1, while the browser position counts from 0, so the
                // default is the current position plus 1.
                String number = Dialogs.promptString(this, "Please enter the number of the sentence:", "Go to Sentence",
                                                     String.valueOf(this.listener.getPosition() + 1));
                if (number != null) {
                    try {
                        // Turns 1-based input into a 0-based index. Text that is not a whole
                        // number beeps, and cancelling the prompt, which gives null, does nothing.
                        this.listener.goToIndex(Integer.parseInt(number.trim()) - 1);
                    } catch (NumberFormatException e) {
                        this.getToolkit().beep();
                    }
                }
                return true;
            }
            case 1113:
                this.unassignedVisible = !this.unassignedVisible;
                this.refresh();
                return true;
            case 1114:
            case 1115:
                // The spacing grows or shrinks by 4, so 10 becomes 14 or 6, and never goes below
                // 2.
                this.spacing = Math.max(2, this.spacing + (command == 1114 ? 4 : -4));
                this.refresh();
                return true;
            case 1116:
            case 1117:
                // The font size in Settings changes by 1 and never goes below 6, and refresh
                // rebuilds the font from it.
                Settings.setFontSize(Math.max(6, Settings.getFontSize() + (command == 1116 ? 1 : -1)));
                this.refresh();
                return true;
            case 1120:
            case 1121:
                // 1121 searches from the current sentence with no starting item; 1120 goes on from
                // the single selected item.
                this.findDifference(command == 1121);
                return true;
            case 1122:
                this.acceptAll(this.differences());
                return true;
            case 1123:
                this.removeAll(this.differences(), "Discard");
                return true;
            case 1124:
                // Each frame is accepted together with its elements through the edit session; then
                // the layout is rebuilt once.
                for (Iterator i = this.selectedFrames().iterator(); i.hasNext(); ) ((FrameNode)i.next()).acceptWithElements(this.editSession);
                this.refresh();
                return true;
            default:
                return false;
        }
    }

    /**
     * Deletes the items, more than one as a single edit with the given name.
     */
    private void removeAll(List items, String name) {
        // With more than one item, the deletes form one compound edit named after the command; a
        // single item's delete stays as its own edit.
        if (items.size() > 1) this.editSession.startCompoundEdit(name);
        for (Iterator i = items.iterator(); i.hasNext(); ) ((NodeLike)i.next()).delete(this.editSession);
        if (items.size() > 1) this.editSession.endCompoundEdit();
        // The selection is cleared because its items were just deleted; refreshSelection also
        // tells the panel, whose commands depend on the selection.
        this.selection.clear();
        this.refresh();
        this.refreshSelection();
    }

    private void acceptAll(List items) {
        // Grouping works as in removeAll; accepted items stay, so the selection is kept.
        if (items.size() > 1) this.editSession.startCompoundEdit("Accept");
        for (Iterator i = items.iterator(); i.hasNext(); ) ((NodeLike)i.next()).accept(this.editSession);
        if (items.size() > 1) this.editSession.endCompoundEdit();
        this.refresh();
    }

    /**
     * "Accept" from the popup of a frame.
     */
    final void accept(NodeLike node) {
        // Acts through the edit session, then rebuilds the views so they show the accepted state.
        node.accept(this.editSession);
        this.refresh();
    }

    /**
     * "Accept Complete Frame" from the popup of a frame: the frame with its elements.
     */
    final void acceptFrame(FrameNode frame) {
        // Accepts the frame and its elements in one call, then rebuilds the layout.
        frame.acceptWithElements(this.editSession);
        this.refresh();
    }

    /**
     * Shows the next difference after the one selected, or, from here, the first one in this
     * sentence or a later one. Finding none beeps.
     */
    private void findDifference(boolean fromHere) {
        List selected = this.selectedNodes();
        // Only a search that is not from here, with exactly one node-like item selected, starts
        // after that item; otherwise the start is null.
        NodeLike start = (!fromHere && selected.size() == 1 && selected.get(0) instanceof NodeLike) ? (NodeLike)selected.get(0) : null;
        NodeLike found;
        try {
            // From here, the search gets the current sentence; otherwise it gets null. Cancelling
            // the search returns without a beep or any change.
            found = this.document.findNextDifference(this, fromHere ? this.sentence : null, start);
        } catch (UserCanceledException e) {
            return;
        }
        if (found == null) {
            this.getToolkit().beep();
            return;
        }
        if (found.getElement() != this.sentence) {
            // Switching sentences refreshes the layout first, so the widget lookup below sees the
            // new sentence's widgets; the browser is then told which sentence is shown.
            this.setSentence(found.getElement());
            this.listener.selectSentence(found.getElement());
        }
        // The previous highlight is always switched off, even when highlighting of differences is
        // now turned off in Settings.
        if (this.highlighted != null) this.highlighted.setHighlighted(false);
        this.highlighted = null;
        if (Settings.isHiliteDifferences()) {
            // An element is traced to its frame and an edge to its source; only when that is a
            // frame does it get highlighted.
            Object frame = (found instanceof FrameElement) ? ((FrameElement)found).getFrame()
                           : (found instanceof Edge) ? ((Edge)found).getSource() : found;
            if (frame instanceof FrameNode) {
                this.highlighted = (FrameNode)frame;
                this.highlighted.setHighlighted(true);
            }
        }
        // An unassigned element is selected through its widget, because only the widget shows
        // selection for such an element.
        Object item = (found instanceof FrameElement && this.widgets.containsKey(found)) ? this.widgets.get(found) : found;
        this.selection.clear();
        this.selection.add(item);
        this.refreshSelection();
    }

    /**
     * Shows the flags of the current sentence in a dialog; for a writable corpus the dialog edits
     * them.
     */
    public final void showSentenceFlags() {
        boolean editable = !this.document.isReadOnly();
        // The editor changes the flags it gets, so it gets copies and only OK changes the sentence.
        List copies = new Vector();
        for (Iterator i = this.sentence.sentenceFlagIterator(); i.hasNext(); ) {
            SentenceFlag flag = (SentenceFlag)i.next();
            // Each copy keeps the original's sentence index.
            copies.add(flag.copyWithSentenceIndex(flag.getSentenceIndex()));
        }
        SentenceFlagEditorPanel editor = new SentenceFlagEditorPanel(copies.iterator(), editable);
        // A read-only corpus gets a dialog with a single button, and the && editable test makes
        // sure that even an OK result changes nothing then.
        if (Dialogs.showDialog(this, editor, "Sentence Flags", editable ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION,
                               JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && editable) {
            // All existing flags are removed through the iterator before the edited list is added,
            // so the OK button replaces the flags instead of merging them.
            for (Iterator i = this.sentence.sentenceFlagIterator(); i.hasNext(); ) {
                i.next();
                i.remove();
            }
            for (Iterator i = editor.getFlags().iterator(); i.hasNext(); ) this.sentence.addSentenceFlag((SentenceFlag)i.next());
            this.document.setModified(true);
        }
    }

    /**
     * Adds one check-box item per flag to menu; flags with values show as checked and do not
     * toggle. With no flags defined, the flags the host has are listed instead.
     */
    static void addFlagItems(EditSession editSession, CorpusDocument document, Component component, CmdMenu menu, List flags, FlagHolder host) {
        // The fallback is a new list of the host's current flags, so the menu lists exactly what
        // the host has.
        if (flags.isEmpty()) flags = new Vector(host.getFlags());
        FrameFlagMenuItems items = new FrameFlagMenuItems(flags, document, host, editSession, menu, component);
        for (int k = 0; k < flags.size(); k++) {
            // The position k is the command number each item passes to the shared
            // FrameFlagMenuItems, which picks the flag with it.
            menu.add(new CmdCheckBoxMenuItem(((NamedSet)flags.get(k)).getName(), k, null, items));
        }
    }
}
