/*
 * Edits or views the corpus flags, split into three lists: frame, frame element and target flags.
 * editFlags copies each list into a new Vector, keyed by a tab title, and builds this panel with
 * one tab and one table per key over those copies. Tab changes track the current table, and the
 * add and delete buttons act only on that table. When the dialog is confirmed with OK, the
 * schema's lists are refilled from the copies and the schema is marked modified; on cancel the
 * copies are dropped.
 */
package com.evratia.tiger;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public final class FlagEditorPanel extends JPanel implements ActionHandler {

  /* Buttons */

  CommandButton addButton;
  CommandButton deleteButton;
  /* Current Table */

  JTable currentTable = null;

  private FlagEditorPanel(Map m, boolean editable) {
    super();

    this.setLayout(new BorderLayout());

    /* Buttons */

    JPanel buttons = new JPanel(new GridBagLayout());
    // The command ids 206 and 101 are the ones handled in handleAction.
    deleteButton = new CommandButton(this, 206, "Delete Flags");
    addButton = new CommandButton(this, 101, "Add Flag...");
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(6, 6, 6, 6);

    c.gridy = 0;
    c.gridx = 0;
    buttons.add(addButton, c);
    c.gridy++;
    buttons.add(deleteButton, c);
    c.gridy++;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    buttons.add(Box.createVerticalGlue(), c);
    // In view mode the buttons are never shown, so flags cannot be added or deleted.
    if (editable) {
      this.add(buttons, BorderLayout.EAST);
    }

    /* Tabbed Pane */

    final JTabbedPane tabs = new JTabbedPane();
    // Maps each tab title to its table, so the change listener can look up the selected table from
    // the title of the selected tab.
    final Map tables = new HashMap();
    tabs.addChangeListener(new javax.swing.event.ChangeListener() {
      public final void stateChanged(javax.swing.event.ChangeEvent event) {
        int index = tabs.getSelectedIndex();
        // The selected index is -1 when no tab is selected, and then both buttons become disabled.
        if (index >= 0) {
          currentTable = (JTable) tables.get(tabs.getTitleAt(index));
        } else {
          currentTable = null;
        }
        updateButtons();
      }
    });

    // The keys come from a TreeMap, so the tabs appear in alphabetical order of their titles.
    for (Iterator i = m.keySet().iterator(); i.hasNext();) {
      String key = (String) i.next();
      // The model wraps the copied list itself, so adding, deleting and renaming change the copy
      // and not the schema.
      JTable table = new JTable(new FlagTableModel((List) m.get(key), editable));
      table.getTableHeader().setReorderingAllowed(false);
      table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
      table.getSelectionModel().addListSelectionListener(
          new javax.swing.event.ListSelectionListener() {
        public final void valueChanged(
            javax.swing.event.ListSelectionEvent event) {
          // Intermediate events during a drag are skipped; the buttons are updated once the
          // selection settles.
          if (!event.getValueIsAdjusting()) {
            updateButtons();
          }
        }
      });

      // The table is registered before its tab is added, because adding the first tab selects it
      // and fires the change listener, which must find the table.
      tables.put(key, table);
      tabs.add(key, com.evratia.gui.TableScroller.createScrollPane(table));
    }

    this.add(tabs, BorderLayout.CENTER);

    /* Finally Update Buttons */

    this.updateButtons();
  }


  /**
   * Add needs a current table; delete also needs at least one selected row in it.
   */
  public final void updateButtons() {
    if (currentTable == null) {
      this.addButton.setEnabled(false);
      this.deleteButton.setEnabled(false);
    } else {
      this.addButton.setEnabled(true);
      int[] selection = currentTable.getSelectedRows();
      deleteButton.setEnabled(selection != null && selection.length > 0);
    }
  }


  /**
   * Unknown ids return false so that other handlers can take them. The buttons are refreshed in
   * every case.
   */
  public final boolean handleAction(int id) {
    boolean handled = true;
    switch (id) {
      /* Buttons */

      // I. Add

      case 101: {
        String name = Dialogs.showInputDialog(this, "Enter the flag name",
                                      "Add Flag", JOptionPane.QUESTION_MESSAGE);
        // A null name means the input dialog was cancelled, and then nothing is added.
        if (name != null) {
          NamedSet flag = new NamedSet(name);
          ((FlagTableModel) currentTable.getModel()).addFlag(flag);
        }
        break;
      }


      // II. Delete

      case 206: {
        // The selection is read before it is cleared, because clearSelection empties it.
        int[] selection = this.currentTable.getSelectedRows();

        // The selection is cleared before rows are removed, so no selection is left pointing at
        // rows that disappear.
        this.currentTable.clearSelection();
        ((FlagTableModel) this.currentTable.getModel()).removeFlags(selection);

        break;
      }

      default: {
        handled = false;
        break;
      }
    }

    /* Update Buttons and return */

    this.updateButtons();
    return handled;
  }


  /**
   * Editing works on copies, and the schema only changes when the user confirms with OK.
   */
  public static void editFlags(Component parent, CorpusDocument schema, boolean editable) {
    Map oFlags = new HashMap();
    Map nFlags = new TreeMap();

    // Store Old Flags
    oFlags.put("Frame", schema.getFrameFlags());
    // These keys become the tab titles and also link each copy back to its original list.
    oFlags.put("Frame Element", schema.getFeFlags());
    oFlags.put("Target (FEE)", schema.getTargetFlags());

    // Make a copy of old flags

    for (Iterator i = oFlags.keySet().iterator(); i.hasNext();) {
      String key = (String) i.next();
      // A new Vector per list means that a cancelled dialog leaves the schema's lists untouched.
      nFlags.put(key, new Vector((Collection) oFlags.get(key)));
    }

    FlagEditorPanel panel = new FlagEditorPanel(nFlags, editable);
    if (editable) {
      if (Dialogs.showOptionDialog(parent, panel, "Edit Flags",
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
        for (Iterator i = oFlags.keySet().iterator(); i.hasNext();) {
          String key = (String) i.next();
          Collection c = (Collection) oFlags.get(key);
          // Clearing and refilling keeps the schema's own list objects and only replaces their
          // contents, so code that holds those lists sees the new flags.
          c.clear();
          c.addAll((Collection) nFlags.get(key));
        }
        schema.setModified(true);
      }
    } else {
      // In view mode the tables are not editable and there are no buttons, so this dialog only
      // shows the flags.
      Dialogs.showMessageDialog(parent, panel, "View Flags", JOptionPane.PLAIN_MESSAGE);
    }
  }
}
