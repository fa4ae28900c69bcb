/*
 * Shows a corpus's frames in a one-column table, with buttons to add frames from the frame
 * database, create, edit and delete them. The constructors are private; chooseFrames builds the
 * panel, shows it in a dialog and returns its frame vector. The buttons and a double-click send
 * action ids to handleAction, which changes the frames vector and then calls the model's
 * fireTableDataChanged; that override re-sorts the vector before notifying the table. When the
 * sentences collection is set, it blocks deleting any frame an annotated unit still uses, and it
 * is passed on to the frame editor.
 */
package com.evratia.corpus;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;
import com.evratia.gui.TableScroller;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.FrameNode;
import com.evratia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public final class FramePanel extends JPanel implements ActionHandler {
  /**
   * Backs the table: row i shows element i. Each change goes through fireTableDataChanged, which
   * keeps the vector sorted.
   */
  private Vector frames = new Vector();

  /**
   * The annotated units checked before deleting; null turns the check off.
   */
  private Collection sentences;

  private AbstractTableModel tableModel;

  private JTable table;

  private CommandButton addButton;

  private CommandButton createButton;

  private CommandButton deleteButton;

  private CommandButton editButton;

  private FramePanel(boolean showButtons) {
    super();
    this.setPreferredSize(new Dimension(400, 250));
    this.tableModel = new AbstractTableModel() {

      public final int getRowCount() {
        return FramePanel.this.frames.size();
      }

      public final int getColumnCount() {
        return 1;
      }

      public final String getColumnName(int columnIndex) {
        switch (columnIndex) {
          case 0:
            return "Frame";
          default:
            return "";
        }
      }

      public final Class getColumnClass(int columnIndex) {
        return FrameType.class;
      }

      public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }

      public final Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
          case 0:
            return FramePanel.this.frames.get(rowIndex);
          default:
            return null;
        }
      }

      public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        switch (columnIndex) {
          case 1:
            FramePanel.this.frames.set(rowIndex, (FrameType) aValue);
            break;
          default:
            break;
        }
      }

      // Sorts the vector before notifying, so any row index read before this call may point to a
      // different frame afterwards.
      public final void fireTableDataChanged() {
        Collections.sort(FramePanel.this.frames);
        super.fireTableDataChanged();
      }
    };
    this.table = new JTable(this.tableModel);
    this.table.getTableHeader().setReorderingAllowed(false);
    this.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    this.table.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public final void valueChanged(ListSelectionEvent e) {
          // Waits until the selection settles so the buttons are updated once.
          if (!e.getValueIsAdjusting()) FramePanel.this.updateButtons();
        }
      });

    this.table.addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // Selects the clicked row so that action 1001 edits that frame.
          final int i = FramePanel.this.table.rowAtPoint(e.getPoint());
          FramePanel.this.table.getSelectionModel().setSelectionInterval(i, i);
          // edit the double-clicked frame
          FramePanel.this
            .handleAction(1001);
        }
      }
    });

    this.setLayout(new BorderLayout());

    this.add(TableScroller.createScrollPane(this.table), BorderLayout.CENTER);
    JPanel panel = new JPanel(new GridBagLayout());

    // These ids are the same cases handleAction switches on: 1002 add, 101 create, 1001 edit, 206
    // delete.
    this.addButton = new CommandButton(this,
      1002, "Add Frames...");
    this.createButton = new CommandButton(this,
      101, "Create New Frame...");
    this.editButton = new CommandButton(this,
      1001, "Edit Frame...");
    this.deleteButton = new CommandButton(this,
      206, "Delete Frames");

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(6, 6, 6, 6);

    c.gridy = 0;
    c.gridx = 0;

    panel.add(this.addButton, c);
    c.gridy++;

    panel.add(this.createButton, c);
    c.gridy++;

    panel.add(this.editButton, c);
    c.gridy++;

    panel.add(this.deleteButton, c);
    c.gridy++;

    // The glue takes the spare height, keeping the buttons at the top.
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    panel.add(Box.createVerticalGlue(), c);

    // The buttons are created even when hidden, because updateButtons always uses them.
    if (showButtons) this.add(panel, BorderLayout.EAST);

    this.updateButtons();
  }

  private FramePanel(Collection aFrames, boolean showButtons,
    Collection sentences) {
    this(showButtons);
    this.setFrames(aFrames, sentences);
  }

  private void updateButtons() {
    // Delete needs at least one selected row; edit needs exactly one.
    this.deleteButton.setEnabled(this.table.getSelectedRowCount() >= 1);
    this.editButton.setEnabled(this.table.getSelectedRowCount() == 1);
  }

  /**
   * Gives false for unknown ids so a caller such as a menu item can tell the action was not taken.
   * The button states are refreshed after every id.
   */
  public final boolean handleAction(int actionID) {
    boolean handled = true;
    switch (actionID) {
      // create a new frame
      case 101: {
        // The new frame is added only if the editor is confirmed and its name differs, by exact
        // case-sensitive match, from the names of all existing frames.
        FrameType frame = new FrameType("Unknown");
        if (FrameEditor.showFrameEditor(this, frame, null)) {
          boolean nameUsed = false;
          Iterator iter = this.frames.iterator();
          while (iter.hasNext() && !nameUsed) {
            FrameType other = (FrameType) iter.next();
            if (other.getName().equals(frame.getName()))
              nameUsed = true;
          }
          if (nameUsed) {
            Dialogs
              .showError(this,
                new String[]{
                  "The frame could not be created, because another frame named \""
                    + frame.getName() + "\" already exists.",
                  "Please choose unique names for the frames within a corpus."});

          } else {
            this.frames.add(frame);
            this.tableModel.fireTableDataChanged();
          }
        }
        break;
      }

      // delete the selected frames
      case 206: {
        // Rows are sorted ascending and then removed from the highest index down, so each removal
        // leaves the lower indexes valid. Example: rows {1, 3} removes row 3 and then row 1.
        int rows[] = this.table.getSelectedRows();
        Arrays.sort(rows);
        this.table.clearSelection();
        Vector notDeleted = new Vector();
        for (int i = rows.length - 1; i >= 0; i--) {
          FrameType frame = (FrameType) this.tableModel
            .getValueAt(rows[i], 0);
          // Without sentences, every selected frame can be deleted.
          if (this.sentences == null
            || !isFrameUsed(frame, this.sentences)) {
            this.frames.removeElementAt(rows[i]);
          } else {
            notDeleted.add(frame);
          }
        }
        this.tableModel.fireTableDataChanged();

        if (notDeleted.size() > 0) {
          // notDeleted holds the kept frames from the highest row to the lowest. Reading it
          // backward while selectedRow only moves forward re-selects each one by identity. This
          // relies on the kept frames staying in the same relative order after the re-sort.
          int selectedRow = 0;
          for (int i = notDeleted.size() - 1; i >= 0; i--) {
            while (notDeleted.get(i) != this.tableModel.getValueAt(
              selectedRow, 0)) {
              selectedRow++;
            }
            this.table.addRowSelectionInterval(selectedRow, selectedRow);
          }
          Dialogs
            .showWarning(this, "Some frames could not be deleted because they are already used in the corpus.");
        }
        break;
      }

      // edit the selected frame
      case 1001: {
        // Reads the single selected row. The edit button is only enabled with exactly one row
        // selected, and a double-click selects its row first.
        FrameType frame = (FrameType) this.tableModel.getValueAt(
          this.table.getSelectedRow(), 0);
        if (FrameEditor.showFrameEditor(this, frame,
          this.sentences)) {
          this.tableModel.fireTableDataChanged();
        }

        break;
      }

      // add frames from the frame database
      case 1002: {
        try {
          // A null result means nothing was chosen. Any Throwable from the chooser becomes an
          // error dialog, and the frames are left unchanged.
          List selectedFrames = FrameChooser.selectFrames(this, this.frames);
          if (selectedFrames != null) {
            this.frames.addAll(selectedFrames);
            this.tableModel.fireTableDataChanged();
          }
        } catch (Throwable t) {
          Dialogs.showError(this,
            new String[]{
              "New frames could not be added from the frame database.",
              t.toString()});
        }
        break;
      }

      default:
        handled = false;
    }
    this.updateButtons();

    return handled;
  }

  /**
   * Replaces the contents and sorts them by compareByName. fireTableDataChanged then sorts them
   * again by natural order.
   */
  private void setFrames(Collection theFrames, Collection sentences) {
    this.sentences = sentences;
    this.frames.clear();
    this.frames.addAll(theFrames);
    (new Sorter(new Comparator() {
      private static int compareFrames(FrameType s1, FrameType s2) {
        return s1.compareByName(s2);
      }

      public final int compare(Object o1, Object o2) {
        return compareFrames((FrameType) o1, (FrameType) o2);
      }
    })).sort(this.frames);
    this.tableModel.fireTableDataChanged();
  }

  /**
   * Gives the new frame if the editor is confirmed, otherwise null. Unlike action 101, it does not
   * check that the name is unique.
   */
  public static FrameType promptFrame(Component parent) {
    FrameType f = new FrameType("Unknown");
    if (FrameEditor.showFrameEditor(parent, f, null)) return f;
    else return null;
  }

  /**
   * Compares by identity, so a different FrameType object with the same name does not count as
   * used.
   */
  private static boolean isFrameUsed(FrameType frame,
    Collection annotations) {
    Iterator iter = annotations.iterator();
    while (iter.hasNext()) {
      AnnotatedUnit annotation = (AnnotatedUnit) iter.next();
      Iterator iter2 = annotation.frameIterator();
      while (iter2.hasNext()) {
        FrameNode frameNode = (FrameNode) iter2.next();
        if (frameNode.getFrameType() == frame) return true;
      }
    }
    return false;
  }

  /** Shows the frames contained in collection and lets the user edit them. */
  public static Collection chooseFrames(Component parent, Collection frames,
    Collection sentences) {
    // Only reads the caller's collection. The vector holds the same frame instances.
    Vector theFrames = new Vector(frames);
    FramePanel panel = new FramePanel(theFrames, true, sentences);
    Dialogs.showDialog(parent, panel, "Corpus Frames", -1);
    // Returns the panel's own vector, not a copy.
    return panel.frames;
  }
}
