/*
 * Routes mouse events from node views and element widgets of an outer sentence view reached
 * through owner.outer: a press completes a pending edge, updates the shared selection, or hands
 * the whole gesture to the drag handler. The delegate and viewport fields carry state from press
 * through drag to release. A press sets delegate for an Alt gesture or viewport for a plain left
 * click, mouseDragged forwards to the delegate or else autoscrolls the viewport, and mouseReleased
 * clears both.
 */
package com.evratia.tiger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import com.evratia.corpus.Settings;
import com.evratia.gui.TableScroller;

/**
 * Handles mouse input for the sentence view: finishing pending edges, updating the selection,
 * passing Alt-drags to the drag handler and autoscrolling plain drags.
 */
final class SelectionMouseHandler extends MouseInputAdapter 
{
    /**
     * Set on a plain left press and cleared on release; while it is non-null and no delegate is
     * set, drags autoscroll it.
     */
    JViewport viewport;
    /**
     * Receives the drags and the release of an Alt-press gesture; reset to null at every press and
     * release.
     */
    MouseInputListener delegate;
    final ChildMouseListener owner;
    private final EditSession editor;

    SelectionMouseHandler(ChildMouseListener owner, EditSession editor) {
        this.viewport = null;
        this.delegate = null;
        this.owner = owner;
        this.editor = editor;
    }

    /**
     * While an edge is pending, the node under the pointer is marked through its selected property
     * to show it as a candidate target; mouseExited removes the mark.
     */
    @Override
    public final void mouseEntered(MouseEvent ev) {
        Component c = ev.getComponent();
        if (this.owner.outer.pendingEdge != null && isSelectable(c)) {
            ((NodeView)c).getNode().showSelected(true);
            this.owner.outer.repaint();

        }

    }

    @Override
    public final void mouseExited(MouseEvent ev) {
        Component c = ev.getComponent();
        if (this.owner.outer.pendingEdge != null && isSelectable(c)) {
            ((NodeView)c).getNode().showSelected(false);
            this.owner.outer.repaint();
        }

    }

    /**
     * Frame views count only when settings allow semantic children; any other NodeView counts, and
     * components that are not NodeViews never do.
     */
    private static boolean isSelectable(Component comp) {
        return comp instanceof NodeView && (!(comp instanceof FrameView) || Settings.isAllowSemanticChildren());
    }

    @Override
    public final void mousePressed(MouseEvent ev) {
        Component     comp;
        FrameElement  source;
        SentenceView.PendingEdge pending;
        Selectable    n;

        // Kept in a local because the field is cleared just below, before the plain-click branch
        // needs the pending edge to attach it.
        pending = this.owner.outer.pendingEdge;
        if (this.owner.outer.pendingEdge != null) 
		{
            this.owner.outer.pendingEdge.setActive(false);
            this.owner.outer.pendingEdge = null;
            this.owner.outer.setCursor(Cursor.getDefaultCursor());
            // The node under the pointer is no longer a possible target, whatever the press does.
            if (isSelectable(ev.getComponent())) ((NodeView)ev.getComponent()).getNode().showSelected(false);
        }
        comp = ev.getComponent();

        this.delegate = null;

        // A popup trigger changes the selection like a click but never attaches a pending edge,
        // starts a drag or enables autoscroll.
        if (TableScroller.isPopupTrigger(ev)) 
		{
            // A frame view is a selection target only when not dimmed; apart from frame views,
            // only element widgets are targets.
            if (comp instanceof FrameView ? !((FrameView)comp).isDimmed() : comp instanceof SentenceView.ElementWidget) 
			{
                n = comp instanceof FrameView ? (Selectable)((FrameView)comp).getNode() : (Selectable)comp;
                // Shift toggles the item; a plain press on an unselected item replaces the
                // selection, while a plain press on an already selected item leaves a multiple
                // selection intact.
                if (ev.isShiftDown()) {
                    if (this.owner.outer.selection.contains(n)) this.owner.outer.selection.remove(n);
                    else this.owner.outer.selection.add(n);
                } else if (!this.owner.outer.selection.contains(n)) {
                    this.owner.outer.selection.clear();
                    this.owner.outer.selection.add(n);
                }
            } else {
                // A press on a non-target NodeView, such as a dimmed frame, clears the selection;
                // on any other component the method returns without repainting.
                if (!(ev.getComponent() instanceof NodeView)) 
					return;
				this.owner.outer.selection.clear();
            }
        } else if (ev.isAltDown()) 
		{
            this.delegate = this.owner.outer.dragHandler;
            this.delegate.mousePressed(ev);
            return;
        } else 
		{
			// only a plain left click, optionally with shift
			if ((ev.getModifiers() & ~InputEvent.SHIFT_MASK) != InputEvent.BUTTON1_MASK) 
				return;

            // Setting the viewport here is what lets mouseDragged autoscroll during this gesture.
            this.viewport = this.owner.outer.getViewport();

			// A press on a selectable node ends the pending edge whether or not canAttach allows
			// it, and returns before the selection is touched.
			if (pending != null && isSelectable(comp)) 
			{
				GraphNode dstNode;

				dstNode = ((NodeView)comp).getNode();
				dstNode.showSelected(false);

				source = pending.getSource();

				// Only an allowed attachment adds the edge through the edit session, hands the
				// target's graph to the listener and refreshes the view.
				if (this.owner.outer.canAttach(source.getFrame(), dstNode)) {
					source.addEdge(dstNode, this.editor);
					this.owner.outer.listener.addSentence(dstNode.getElement());
					this.owner.outer.refresh();
				}
				return;
			}

			if (comp instanceof FrameView ? !((FrameView)comp).isDimmed() : comp instanceof SentenceView.ElementWidget) 
			{
				n = comp instanceof FrameView ? (Selectable)((FrameView)comp).getNode() : (Selectable)comp;
				if (ev.isShiftDown()) {
					if (this.owner.outer.selection.contains(n)) this.owner.outer.selection.remove(n);
					else this.owner.outer.selection.add(n);
				} else if (!this.owner.outer.selection.contains(n)) {
					this.owner.outer.selection.clear();
					this.owner.outer.selection.add(n);
				}
			} else {
				if (!(ev.getComponent() instanceof NodeView)) return;
				this.owner.outer.selection.clear();
			}
        }

        this.owner.outer.repaint();
        this.owner.outer.refreshSelection();
    }

    @Override
    public final void mouseDragged(MouseEvent ev) {
        if (this.delegate != null) {
            this.delegate.mouseDragged(ev);
        } 
		else if (this.viewport != null) 
		{
            Rectangle     extent;
            Point     dragPoint;
            Point     viewPos;
            Dimension     viewSize;
            int xScroll, yScroll;

            // The component's bounds in viewport coordinates turn the event point into a point
            // relative to the visible area.
            extent = TableScroller.convertBounds(ev.getComponent(), this.viewport);

            dragPoint = new Point(ev.getX(), ev.getY());
            dragPoint.translate(extent.x, extent.y);

            viewSize = this.viewport.getExtentSize();
            xScroll = yScroll = 0;
            // Example: with a 400-pixel-wide extent, x = 430 scrolls right by 30 and x = -12
            // scrolls left by 12; a point inside the extent leaves that axis unscrolled.
            if (dragPoint.x < 0) xScroll = dragPoint.x;
            else if (dragPoint.x > viewSize.width) xScroll = dragPoint.x - viewSize.width;
            if (dragPoint.y < 0) yScroll = dragPoint.y;
            else if (dragPoint.y > viewSize.height) yScroll = dragPoint.y - viewSize.height;
            if (xScroll != 0 || yScroll != 0) {
                viewPos = this.viewport.getViewPosition();
                viewPos.translate(xScroll, yScroll);
                // Keeps the position between 0 and the view size minus the extent; when the view
                // is smaller than the extent the outer max makes it 0.
                viewPos.x = Math.max(0, Math.min(viewPos.x, this.owner.outer.getWidth() - viewSize.width));
                viewPos.y = Math.max(0, Math.min(viewPos.y, this.owner.outer.getHeight() - viewSize.height));
                this.viewport.setViewPosition(viewPos);
            }
        }
    }

    @Override
    public final void mouseReleased(MouseEvent ev) {
        // The release is forwarded before the reset so the drag handler sees the end of its
        // gesture.
        if (this.delegate != null) this.delegate.mouseReleased(ev);
        this.delegate = null;
        this.viewport = null;
    }
}
