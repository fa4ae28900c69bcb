/*
 * Edits a table cell with a combo box holding the given values and also serves as that column's
 * renderer, so the cell is drawn either as a one-item combo box or as a plain label.
 */
package com.evratia.gui.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class ComboBoxCellEditor extends DefaultCellEditor implements TableCellRenderer {

    private static LabelCellRenderer sharedRenderer = null;

    private boolean readOnly = false;

    public ComboBoxCellEditor (Object[] values) {
        // DefaultCellEditor uses the combo box as its editing component and takes the selected
        // item as the edited value.
        super(new JComboBox(values));
    }

    public final Component getTableCellRendererComponent (JTable table,
                                                          Object value,
                                                          boolean isSelected,
                                                          boolean hasFocus,
                                                          int row,
                                                          int col) {

        if (readOnly) {
            JComboBox cb = new JComboBox(new Object[] { value });
            cb.setEditable(false);
            return cb;
        }
        else  {
            // Created on the first label render and then shared by every instance, since the field
            // is static.
            if (sharedRenderer == null) sharedRenderer = new LabelCellRenderer();
            return sharedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
    }
}
