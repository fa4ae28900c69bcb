/*
 * Edits a collection of word tags in a two-column table: the tag name, which is fixed, and its
 * values as a comma-separated list, which can be edited. The tags are copied into a working vector
 * sorted by name. Adding a tag inserts it at its sorted position, or reports a duplicate and
 * selects the existing tag. Value edits replace the tag at that row with a new tag object. getTags
 * returns this working vector, which the caller reads after editing.
 */
package com.evratia.tiger;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;
import com.evratia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class TagEditorPanel extends JPanel implements ActionHandler {

  private AbstractTableModel tableModel;
  private JTable table;
  private Vector tags;

  private CommandButton addButton;
  private CommandButton deleteButton;


  /**
   * Ordering is by case-sensitive String.compareTo on names, the same comparison that the
   * insertion search in handleAction uses, so the vector stays sorted.
   */
  private static int compareTags(WordTag tag1, WordTag tag2) {
    return tag1.getName().compareTo(tag2.getName());
  }


  public TagEditorPanel(Collection tags, Dimension size) {
    super();

    if (size != null) {
      setPreferredSize(size);
    }
    // Edits replace or remove elements of this vector and never change a tag object, so the
    // caller's collection and its tags stay as they were.
    this.tags = new Vector();
    if (tags != null) {
      this.tags.addAll(tags);
    }


    (new Sorter(new Comparator() {
      public final int compare(Object a, Object b) {
        return compareTags((WordTag) a, (WordTag) b);
      }
    })).sort(this.tags);

    this.tableModel = new AbstractTableModel() {
      public final int getRowCount() {
        return TagEditorPanel.this.tags.size();
      }

      public final int getColumnCount() {
        return 2;
      }

      public final String getColumnName(int column) {
        switch (column) {
          case 0:  return "Tag";
          case 1:  return "Values";
          default: return null;
        }
      }

      public final Class getColumnClass(int column) {
        return String.class;
      }

      // Only the values column can be edited; names stay fixed, which keeps the sort order valid.
      public final boolean isCellEditable(int row, int column) {
        if (column == 1) return true;
        else return false;
      }

      public final Object getValueAt(int row, int column) {
        WordTag tag = (WordTag) TagEditorPanel.this.tags.get(row);
        switch (column) {
          case 0: return tag.getName();
          case 1: {
            // Joins the values with a comma and a space: the values a and b give "a, b", and no
            // values give an empty string.
            StringBuffer s = new StringBuffer();
            Iterator e = tag.getValues().iterator();
            while (e.hasNext()) {
              s.append(e.next());
              if (e.hasNext()) {
                s.append(", ");
              }
            }
            return s.toString();
          }
          default: return null;
        }
      }

      public final void setValueAt(Object _value, int row, int column) {
        WordTag tag = (WordTag) TagEditorPanel.this.tags.get(row);
        switch (column) {
          case 1: {
            String value = ((String) _value);
            // Builds a new tag from the edited text. Tokens are trimmed and empty ones dropped, so
            // "x, ,y," yields the values x and y.
            WordTag newTag = new WordTag(tag.getName());
            StringTokenizer st = new StringTokenizer(value, ",", false);
            while (st.hasMoreTokens()) {
              String token = st.nextToken().trim();
              if (token.length() > 0) newTag.addValue(token);
            }
            TagEditorPanel.this.tags.setElementAt(newTag, row);
          } break;
        }
      }
    };
    this.table = new JTable(tableModel);
    this.table.getTableHeader().setReorderingAllowed(false);
    this.table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);

    this.table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public final void valueChanged(javax.swing.event.ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
          updateButtons();
        }
      }
    });

    setLayout(new BorderLayout());
    add(new com.evratia.gui.MultiLineLabel("Possible values for a tag can be given as a comma separated list."),
        BorderLayout.NORTH);
    add(com.evratia.gui.TableScroller.createScrollPane(this.table), BorderLayout.CENTER);

    JPanel buttons = new JPanel(new GridBagLayout());
    this.deleteButton = new CommandButton(this, 206, "Delete Tags");
    this.addButton = new CommandButton(this, 101, "Add Tag...");

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(6,6,6,6);

    c.gridy = 0;
    c.gridx = 0;
    buttons.add(this.addButton, c);
    c.gridy++;
    buttons.add(this.deleteButton, c);
    c.gridy++;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    buttons.add(Box.createVerticalGlue(), c);

    add(buttons, BorderLayout.EAST);

    this.updateButtons();
  }


  public final Collection getTags() {
    return this.tags;
  }


  /**
   * Only delete depends on the selection; the add button is never disabled.
   */
  private void updateButtons() {
    int[] selection = table.getSelectedRows();
    if (selection == null || selection.length <= 0) {
      deleteButton.setEnabled(false);
    } else {
      deleteButton.setEnabled(true);
    }
  }


  /**
   * Unknown ids return false. The delete button is refreshed after every action.
   */
  public final boolean handleAction(int id) {
    boolean handled = true;
    switch (id) {
      case 101: {
        String name = Dialogs.showInputDialog(this, "Please enter a name for the new tag:",
                                      "Add word tag", JOptionPane.QUESTION_MESSAGE);
        if (name != null) {
          // Clearing first means that only the new tag or the existing duplicate ends up selected.
          table.clearSelection();
          // find the sorted insert position, or stop on a duplicate name
          int i = 0;
          // Linear search for the insert position. With tags "a" and "c", adding "b" moves past
          // "a" and stops at "c", so i is 1. A name that sorts after every tag ends with i at
          // size() and is appended. A duplicate sets i to -1, which ends the loop and skips the
          // insert.
          while (i != -1 && i < this.tags.size()) {
            int d = name.compareTo(((WordTag) this.tags.get(i)).getName());
            if (d == 0) {
              Dialogs.showErrorDialog(this, "Another word tag named \"" + name + "\" already exists.");
              table.setRowSelectionInterval(i, i);
              i = -1;
            } else if (d < 0) {
              break;
            } else {
              i++;
            }
          }
          if (i >= 0) {
            this.tags.add(i, new WordTag(name));
            // The table is told about the new row before it is selected, so the selection refers
            // to a row the table already knows.
            tableModel.fireTableRowsInserted(i, i);
            table.setRowSelectionInterval(i, i);
          }
        }
      } break;

      case 206: {
        int[] selection = table.getSelectedRows();
        // The selection is read before it is cleared, because clearSelection empties it.
        table.clearSelection();
        com.evratia.util.ListTools.removeIndices(this.tags, selection);
        // A full data change is fired because the removed rows need not be next to each other.
        tableModel.fireTableDataChanged();
      } break;

      default: {
        handled = false;
      } break;
    }
    this.updateButtons();
    return handled;
  }

}
