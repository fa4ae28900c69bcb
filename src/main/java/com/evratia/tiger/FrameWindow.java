/*
 * Wraps an AnnotationPanel in an internal frame and forwards file, read-only, menu, focus and
 * corpus-processing calls to it. Closing goes through closeIfAllowed so the panel can refuse, and
 * dispose also clears the panel's state.
 */
package com.evratia.tiger;

import com.evratia.gui.menus.MenuCommander;
import com.evratia.corpus.ExternalTool;

import java.awt.Component;
import java.io.File;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame showing an annotation panel.
 */
public final class FrameWindow extends JInternalFrame implements MenuCommander {
    private AnnotationPanel panel;

    public FrameWindow(AnnotationPanel panel) {
        // Arguments: no title yet, resizable, closable, maximizable, not iconifiable.
        super(null, true, true, true, false);
        this.panel = panel;

        String title = panel.getCorpusName();
        if(panel.getCorpus().isReadOnly())
            title += " (read only)";
        this.setTitle(title);

        this.setContentPane(panel);
        // The window does not close by itself; the closing event is routed to closeIfAllowed,
        // which disposes only after the panel confirms.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public final void internalFrameClosing(InternalFrameEvent e) {
                    FrameWindow.this.closeIfAllowed();
                }
            });

        this.pack();
    }


    @Override
    public final void dispose() {
        this.setVisible(false);
        this.getContentPane().removeAll();
        super.dispose();        
        this.panel.clearState();


        // Removing the UI is queued to run on the event thread after pending events, and any
        // exception it throws is ignored.
        SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    try { 
                        FrameWindow.this.setUI(null); 
                    } catch(Exception ex) {}
                }
            });
    }



    @Override
    public final void requestFocus() { 
        this.panel.requestFocus(); 
    }



    /**
     * Returns the <CODE>File</CODE> associated with this document.
     *
     * @return   This frame's whole filename
     */
    public final File getFile() {
        return this.panel.getFile();
    }

    public final boolean isReadOnly() {
        return this.panel.isReadOnly();
    }


    public final void showResult(Component parent, ExternalTool query) {
        this.panel.processCorpus(parent, query);
    }


    public final boolean performAction(int key) {
        return this.panel.performAction(key);
    }

    public final boolean isCommandEnabled(int key) {
        return this.panel.isCommandEnabled(key);
    }
	

    /**
     * Returns the panel's name for the i-th setting.
     */
    public final String getMenuLabel(int i, String key) {
        return this.panel.getMenuLabel(i, key);
    }
    


    public final boolean closeIfAllowed() {
        // Returns true when the window was closed, false when the panel declined.
        if(this.panel.confirmClose()) {
            this.dispose();
            return true;
        } else {
            return false;
        }
    }


}
