/*
 * Shows a modal table of a FlagHolder's flag values, one row per sourced value, with the flag name
 * in the first column and the value in the second. Rows come from the union of the initial flags
 * and the holder's current flags, and reloadRows rebuilds them after the dialog opens and after
 * every Delete or Accept. Selection changes update which buttons are enabled. Add is handled by
 * AddFlagAction, which receives this dialog, the initial flags and the holder.
 */
package com.evratia.tiger;

import com.evratia.gui.CommandButton;
import com.evratia.gui.TableScroller;
import com.evratia.corpus.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public final class FlagsDialog extends JDialog {

    JButton addButton;
    JButton deleteButton;
    JButton acceptButton;
    JTable flagTable;

    /**
     * The holder whose entries supply the table rows.
     */
    FlagHolder flagSet;
    /**
     * One FlagEntry per sourced value. The model reads it directly, and selected row indices are
     * used as indices into it.
     */
    Vector rows = new Vector();

    /**
     * These flags are always looked up, even when the holder does not list them, but each one
     * yields rows only if getEntry returns values for it.
     */
    Collection initialFlags;



    /**
     * Owned by the frame that contains parent, and disposed on close. Add, Delete and Accept are
     * shown only when isEditable is true.
     */
    public FlagsDialog(Component parent, final Collection initialFlags, FlagHolder flagSet, boolean isEditable) {
        // Modal, and owned by the frame that TableScroller finds for parent.
        super(TableScroller.getFrame(parent), "Flags for " + flagSet.toString(), true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.flagSet = flagSet;
        this.initialFlags = initialFlags;

        // isCellEditable is not overridden, so AbstractTableModel keeps every cell read-only.
        AbstractTableModel tableModel = new AbstractTableModel() {

            public final int getRowCount() {
                return rows.size();
            }


            public final int getColumnCount() {
                return 2;
            }


            @Override
            public final Class getColumnClass(int column) {
                // Declaring SourcedValue as the second column's class makes the table use the
                // renderer below for it.
                return (column == 0) ? String.class : SourcedValue.class;
            }


            @Override
            public final String getColumnName(int column) {
                return (column == 0) ? "Flag" : "Value";
            }


            public final Object getValueAt(int row, int column) {
                FlagEntry entry = (FlagEntry) rows.get(row);
                return (column == 0) ? entry.getFlag().getName() : entry.getValue();
            }

        };

        this.flagTable = new JTable(tableModel);
        flagTable.setDefaultRenderer(SourcedValue.class,
                                     new DefaultTableCellRenderer() {
                                         @Override
                                         public final Component getTableCellRendererComponent(JTable table,
                                                                                              Object value,
                                                                                              boolean isSelected,
                                                                                              boolean hasFocus,
                                                                                              int row,
                                                                                              int column) {
                                             SourcedValue sv = (SourcedValue) value;
                                             // The renderer is handed the value's toString text
                                             // rather than the SourcedValue itself.
                                             Component comp = super.getTableCellRendererComponent(table, sv.value.toString(), isSelected, hasFocus, row, column);
                                             // Values with source 0 are drawn black. Other
                                             // values use the colour Settings returns for their
                                             // source.
                                             comp.setForeground((sv.source != 0) ? Settings.getColorSource(sv.source) : Color.black);
                                             return comp;
                                         }
                                     });

        JPanel content = new JPanel(new BorderLayout());
        content.add(TableScroller.createScrollPane(flagTable), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        addButton = new CommandButton(new AddFlagAction(this, initialFlags, flagSet), "Add");
        deleteButton = new CommandButton(new Runnable() {
            public final void run() {
                // All selected indices are read before any value changes, and rows is not altered
                // inside the loop, so each index still matches its entry. The table is reloaded
                // once at the end.
                int[] sel = flagTable.getSelectedRows();
                if (sel != null) {
                    for(int i = 0; i < sel.length; i++) {
                        FlagEntry entry = (FlagEntry) rows.get(sel[i]);
                        entry.removeFlag();
                    }
                }
                reloadRows();
            }

        }, "Delete");
        acceptButton = new CommandButton(new Runnable() {
            public final void run() {
                int[] sel = flagTable.getSelectedRows();
                if (sel != null) {
                    for(int i = 0; i < sel.length; i++) {
                        FlagEntry entry = (FlagEntry) rows.get(sel[i]);
                        entry.acceptFlag();
                    }
                }
                reloadRows();
            }

        }, "Accept");
        JButton closeButton = new CommandButton(new Runnable() {
            public final void run() {
                dispose();
            }

        }, "Close");

        // A read-only dialog shows only Close.
        if (isEditable) {
            buttons.add(addButton);
            buttons.add(deleteButton);
            buttons.add(acceptButton);
            buttons.add(Box.createHorizontalStrut(24));
        }
        buttons.add(closeButton);
        
        flagTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection change updates the buttons, not the
                // intermediate ones.
                if(!e.getValueIsAdjusting()) updateButtons();
            }
            
        });
                

        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Rows are loaded before pack, so the dialog is sized around the filled table.
        reloadRows();
        pack();
    }
    
    /**
     * Delete needs any selection. Accept is enabled only if at least one selected value has a
     * non-zero source. This runs even when the buttons are not shown.
     */
    public final void updateButtons() {
        deleteButton.setEnabled(flagTable.getSelectedRowCount() > 0);
        acceptButton.setEnabled(false);
        if(flagTable.getSelectedRowCount() > 0) {
            int selection[] = flagTable.getSelectedRows();
            for (int i = 0; i < selection.length; i++) {
                FlagEntry flagentry = (FlagEntry) rows.get(selection[i]);
                if(flagentry.getValue().source != 0) {
                    acceptButton.setEnabled(true);
                    return;
                }
            }            
        }        
    }


    final void reloadRows() {
        // The HashSet drops flags that are in both collections, and rows follow its iteration
        // order. Example: initial {A, B} and holder {B, C} give A, B and C once each, and A adds
        // no rows if getEntry(A) returns null.
        rows.clear();
        Collection flags = new HashSet();
        flags.addAll(initialFlags);
        flags.addAll(flagSet.getFlags());
        for (Iterator iterator = flags.iterator(); iterator.hasNext();) {
            NamedSet f = (NamedSet) iterator.next();
            FlagValues values = flagSet.getEntry(f);
            if (values != null) {
                for (Iterator iterator1 = values.getValues().iterator(); iterator1.hasNext();) {
                    SourcedValue v = (SourcedValue) iterator1.next();
                    rows.add(new FlagEntry(f, v));
                }
            }
        }
        // The event signals that all rows changed. updateButtons then recomputes the buttons for
        // the new rows.
        flagTable.tableChanged(new TableModelEvent(flagTable.getModel()));
        updateButtons();
    }

}
