/*
 * Ties one internal frame's activation, deactivation and closing to window state shared through
 * the handler's owner: the current view, the frame's item in frameMenuItems, the window menu and
 * the menu refresh. On close it also deletes the handler's lock, if there is one, and passes
 * activation on to the first frame still on the desktop.
 */
package com.evratia.corpus;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import com.evratia.tiger.FrameWindow;

/**
 * Keeps the active frame and its window menu item in sync with the state of an
 * internal frame.
 */
final class FrameActivationListener extends InternalFrameAdapter {
   final OpenCorpusFrameTask    outer;

    private final FrameWindow frame;

    FrameActivationListener( OpenCorpusFrameTask handler, FrameWindow frame ) {
        this.outer = handler;
        this.frame = frame;
    }

    @Override
    public final void internalFrameActivated( InternalFrameEvent event ) {
        outer.owner.currentView = this.frame;
        this.frame.requestFocus();
        ( (JMenuItem) outer.owner.frameMenuItems.get(this.frame) ).setSelected(true);
        outer.owner.refreshMenus();
    }

    @Override
    public final void internalFrameDeactivated( InternalFrameEvent event ) {
        ( (JMenuItem) outer.owner.frameMenuItems.get(this.frame) ).setSelected(false);
        outer.owner.refreshMenus();
    }

    @Override
    public final void internalFrameClosed( InternalFrameEvent event ) {
        if ( this.outer.lock != null ) {
            outer.lock.delete();
        }

        outer.owner.currentView = null;

        if ( outer.owner.windowMenu != null ) {
            // The item is taken off the window menu before its map entry is removed below, because
            // this removal looks the item up in that map.
            outer.owner.windowMenu.remove((JMenuItem) outer.owner.frameMenuItems.get(this.frame));
        }

        outer.owner.frameMenuItems.remove(this.frame);
        JInternalFrame[] frames = outer.owner.desktop.getAllFrames();
        // reselect the first remaining frame so that it gets activated
        if ( frames.length > 0 ) {
            try {
                // Deselecting first makes the next call a real change, so activation fires even if
                // that frame was still selected; a vetoed selection is ignored.
                frames[0].setSelected(false);
                frames[0].setSelected(true);
            } catch ( Exception ex ) {}
        }
        outer.owner.refreshMenus();
    }
}
