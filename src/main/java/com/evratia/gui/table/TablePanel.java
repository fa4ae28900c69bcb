/*
 * Builds an editing panel around a ListTableModel: a JTable over the model, an optional title, a
 * separator and a button row. The constructor takes each column's width, renderer, editor and drag
 * handling from the model. It then wires the New, Delete and Edit buttons to handleAction through
 * their command numbers. A selection listener keeps Delete and Edit enabled to match the
 * selection, and commitEdits lets a container finish an active cell edit before closing.
 */
package com.evratia.gui.table;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.TableScroller;
import com.evratia.gui.MultiLineLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * GUI for editing a table model in a panel using a table with buttons for adding,
 * editing, and deleting rows.
 *
 * @see ListTableModel
 */
public final class TablePanel extends javax.swing.JPanel implements ActionHandler {

    private ListTableModel model  = null;
    private JTable          table  = null;

    private JButton         deleteButton = null;
    private JButton         editButton   = null;


    /**
     * Create and setup the GUI.
     */
    public TablePanel (ListTableModel model, String title, boolean editable, JButton[] extraButtons) {
        super();
        setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();

        this.model = model;
        table      = new JTable(model);

        // Columns cannot be dragged, so view column i stays model column i as the setup loop below
        // assumes.
        table.getTableHeader().setReorderingAllowed(false);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        table.setDefaultRenderer(String.class, new LabelCellRenderer() {});
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public final void valueChanged(ListSelectionEvent e) {
                    // Intermediate events during a mouse drag are skipped, so the buttons update
                    // once when the selection settles.
                    if (!e.getValueIsAdjusting()) updateButtonStates();
                }
            });
        for (int i = 0; i < model.getColumnCount(); i++) {
            final int w = model.getPreferredColumnWidth(i);
            TableColumn col = table.getColumnModel().getColumn(i);

            // A width of zero or more fixes the column, because min, max and preferred all become
            // that width. Min and max are read back because setPreferredWidth clamps to the
            // current minimum, so with the default minimum of 15 a width of 5 ends as a fixed 15.
            // The default of -1 only sets a 60-pixel minimum.
            if ((w >= 0) && (w < Integer.MAX_VALUE)) {
                col.setPreferredWidth(w);
                col.setMinWidth(col.getPreferredWidth());
                col.setMaxWidth(col.getPreferredWidth());
            }
            else {
                col.setMinWidth(60);
            }

            TableCellRenderer renderer;
            // A null renderer or editor leaves the column on the table's default for its class.
            if ((renderer = ListTableModel.getColumnRenderer()) != null) {
                col.setCellRenderer(renderer);
            }

            TableCellEditor editor;
            if ((editor = ListTableModel.getColumnEditor()) != null) {
                col.setCellEditor(editor);
            }

            if (ListTableModel.isRowReorderable()) {
                // Each handler is bound to column i, so every column installed this way can start
                // a row drag.
                RowDragHandler.install(table, i);
            }
        }
        JScrollPane scrollPane = TableScroller.createScrollPane(table, 200);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        TableScroller.configureScrollBar(scrollPane.getVerticalScrollBar(), false);
        TableScroller.configureScrollBar(scrollPane.getHorizontalScrollBar(), false);

        constraints.gridy   = 0;
        constraints.gridx   = 0;
        constraints.fill    = GridBagConstraints.BOTH;
        // With a title, the title takes row 0 and the table moves down one row.
        if (title != null) {
            final MultiLineLabel l = new MultiLineLabel(title);
            l.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            add(l, constraints);
            constraints.gridy++;
        }
        // Only the scroll pane gets vertical weight, so extra height goes to the table; weightx
        // stays 1 for the rows below so they stretch horizontally.
        constraints.weightx = 1;
        constraints.weighty = 1;
        add(scrollPane, constraints);

        constraints.gridy++;
        constraints.weighty = 0;
        add(new JSeparator(), constraints);

        // These command numbers must match the cases in handleAction.
        JButton     newButton    = new CommandButton(this, 101, TableScroller.getString("New"));
        // Delete and Edit are kept in fields because updateButtonStates enables them from the
        // selection.
        deleteButton = new CommandButton(this, 206, TableScroller.getString("Delete"));
        editButton   = new CommandButton(this, 1001, TableScroller.getString("Edit"));

        constraints.gridy++;
        constraints.insets = new Insets(0, 0, 0, 0);

        JButton[] leftButtons;
        // Without editable, the Edit button is left out of the row but still exists, so
        // updateButtonStates can keep toggling it.
        if (editable) {
            leftButtons = new JButton[] {
                newButton,
                editButton,
                deleteButton
            };
        }
        else {
            leftButtons = new JButton[] {
                newButton,
                deleteButton
            };
        }
        add(createButtonPanel(leftButtons, extraButtons), constraints);

        updateButtonStates();
    }


    /**
     * Enable and disable buttons depending on the current selection.
     */
    private void updateButtonStates () {
        final int rows[] = table.getSelectedRows();
        // Delete needs at least one selected row and Edit exactly one, so selecting rows 2 and 5
        // enables Delete only.
        deleteButton.setEnabled((rows != null) && (rows.length > 0));
        if (editButton != null) {
            editButton.setEnabled((rows != null) && (rows.length == 1));
        }
    }


    /**
     * Stop editing if currently editing and allow model to validate the content.
     */
    public final boolean commitEdits () {
        if (table.isEditing()) {
            // A false result means the editor rejected its value; editing continues and the commit
            // is refused.
            if (!table.getCellEditor().stopCellEditing()) return false;
        }
        return ListTableModel.canCommit();
    }


    /**
     * Implement commands.
     */
    public final boolean handleAction (int command) {
        switch (command) {
        case 101: { // new
            if (table.isEditing()) {
                // An editor that rejects its value stops the command before a row is created.
                if (!table.getCellEditor().stopCellEditing()) break;
            }
            final Object row = model.createRow(this);
            // createRow returns null when cancelled or unsupported, which leaves the table
            // unchanged; a new row is appended last, so the last index is selected.
            if (row != null) {
            model.addRow(row);
            table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
            }
            break;
        }

        case 206: { // delete
            if (table.isEditing()) {
                if (!table.getCellEditor().stopCellEditing()) break;
            }
            if (ListTableModel.canDelete()) {
            model.removeRows(table.getSelectedRows());
            // The old indices no longer match the rows after removal, so the selection is cleared
            // and the buttons are refreshed.
            table.clearSelection();
            updateButtonStates();
            table.requestFocus();
            }
            break;
        }

        case 1001: { // edit
            // Gives the first selected index, or -1 when nothing is selected.
            final int row = table.getSelectedRow();
            model.editRow(this, row);
            break;
        }

        default:
            return false;
        }

        return true;
    }


    /**
     * Create a neat little button panel.
     * @param leftButtons array with buttons for the left side of the panel.
     * @param rightButtons array with buttons for the right side of the panel or
     * null if no right-hand-side buttons are desired.
     */
    private static JPanel createButtonPanel (JButton[] leftButtons, JButton[] rightButtons) {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints;

        constraints      = new GridBagConstraints();
        constraints.gridy  = 0;
        constraints.gridx  = 0;
        constraints.insets = new Insets(6, 12, 6, 0);
        constraints.fill   = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;

        final Dimension commonSize = new Dimension(0, 0);
        // The first pass places the buttons and records the largest preferred width and height.
        // The second pass gives every button that size, so widths of 60, 75 and 70 all become 75.
        for (int i = 0; i < leftButtons.length; i++) {
            buttonPanel.add(leftButtons[i], constraints);
            commonSize.width  = Math.max(commonSize.width,  leftButtons[i].getPreferredSize().width);
            commonSize.height = Math.max(commonSize.height, leftButtons[i].getPreferredSize().height);
            constraints.gridx++;
        }
        for (int i = 0; i < leftButtons.length; i++) {
            leftButtons[i].setPreferredSize(commonSize);
        }

        constraints.weightx = 1;
        constraints.insets    = new Insets(6, 0, 6, 12);
        // Horizontal glue with weight 1 takes the spare width and pushes the right-hand group to
        // the panel's right edge.
        buttonPanel.add(Box.createHorizontalGlue(), constraints);

        if (rightButtons != null) {
            constraints.gridx++;
            constraints.weightx = 0;
            final Dimension commonSize2 = new Dimension(0, 0);
            for (int i = 0; i < rightButtons.length; i++) {
                buttonPanel.add(rightButtons[i], constraints);
                commonSize2.width  = Math.max(commonSize2.width,  rightButtons[i].getPreferredSize().width);
                commonSize2.height = Math.max(commonSize2.height, rightButtons[i].getPreferredSize().height);
                constraints.gridx++;
            }
            for (int i = 0; i < rightButtons.length; i++) {
                rightButtons[i].setPreferredSize(commonSize2);
            }
        }
        return buttonPanel;
    }
}
