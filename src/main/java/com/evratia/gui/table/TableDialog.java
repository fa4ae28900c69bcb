/*
 * Shows a table model in a modal dialog built around a TablePanel whose button row carries a
 * single OK button. Both OK and the window close box call handleAction(0). That call disposes the
 * dialog only when the panel reports that pending cell edits were committed; otherwise the dialog
 * stays open.
 */
package com.evratia.gui.table;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.TableScroller;
import com.evratia.gui.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

public final class TableDialog extends JDialog implements ActionHandler {
    private TablePanel panel = null;
    
    public TableDialog(Component     parent,
                       ListTableModel model,
                       String        title,
                       String        label,
                       boolean       editable) {
        
        // The owner frame is found from the parent component, and the final true makes the dialog
        // modal.
        super(TableScroller.getParentFrame(parent), title, true); 
        // The window close box goes through handleAction(0), like OK, so the dialog closes only
        // when pending edits commit.
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        
        final Container c = getContentPane();
        c.setLayout(new BorderLayout());
        
        // Command 0 must match the OK case in handleAction.
        JButton okButton = new CommandButton(this,             0, TableScroller.getString("OK"));
        
        addWindowListener(new WindowAdapter() {
                public final void windowClosing (WindowEvent e) {
                    handleAction(0);
                }
            });
        
        panel = new TablePanel(model, label, editable, (new JButton[] { okButton }));
        c.add(panel, BorderLayout.CENTER);
        
        TableScroller.setDefaultButtons(this, okButton, null);
        TableScroller.setupContentPane(getContentPane());
        // Packed before positioning so the window already has its preferred size when it is
        // placed.
        pack();
        WindowUtil.positionWindow(this, TableScroller.getParentWindow(parent));
    }
    
    
    /**
     * Extra standard button event handling.
     */
    public final boolean handleAction (int command) {
        switch (command) {
            case 0: { // OK
                // A failed commit leaves the dialog open, but the command still counts as handled.
                if (panel.commitEdits()) dispose();
                break;
            }
            
            // Unknown commands return false to report them as unhandled.
            default: return false;
        }
        return true;
    }
}
