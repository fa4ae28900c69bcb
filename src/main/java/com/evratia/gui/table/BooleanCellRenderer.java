/*
 * Renders a table cell as one reused checkbox: each call sets the same component from the cell
 * value, the table's editability and its selection colours, then returns it.
 */
package com.evratia.gui.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for boolean values using a checkbox to show the value.
 */
public final class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {

    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {

        // Checked only for a Boolean true; null or any non-Boolean value shows unchecked.
        setSelected((value != null) && (value instanceof Boolean) && ((Boolean) value).booleanValue());
        setEnabled(table.isCellEditable(row, column));

        setHorizontalAlignment(SwingConstants.CENTER);

        // Both branches set colours because the one component would otherwise carry the last
        // cell's colours into the next call.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        return this;
    }
}
