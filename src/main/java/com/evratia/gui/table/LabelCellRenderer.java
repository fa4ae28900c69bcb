/*
 * Draws table and list cells with a single reused label. Both renderer entry points call
 * prepareComponent, which resets colours, font, border and text from the parent component. They
 * then apply the parent's selection colours only when the cell is selected, and the same label is
 * returned for every cell.
 */
package com.evratia.gui.table;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for cells that are just labels.
 */
public class LabelCellRenderer extends JLabel implements TableCellRenderer, ListCellRenderer {

    /**
     * Shared padding of one pixel top and bottom and two pixels left and right, used when the cell
     * lacks focus.
     */
    private static Border emptyBorder = new EmptyBorder(1, 2, 1, 2);

    public LabelCellRenderer () {
        super();
        // Opaque so the background set for each cell is painted; a label is transparent by
        // default.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        JComponent c = prepareComponent(table, value, hasFocus);

        if (isSelected) {
            c.setForeground(table.getSelectionForeground());
            c.setBackground(table.getSelectionBackground());
        }

        return c;
    }


    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

        JComponent c = prepareComponent(list, value, cellHasFocus);

        if (isSelected) {
            c.setForeground(list.getSelectionForeground());
            c.setBackground(list.getSelectionBackground());
        }

        return c;
    }


    protected final JComponent prepareComponent(JComponent parent, Object value, boolean hasFocus) {
        // Colours are reset from the parent on every call so a selected cell's colours do not
        // carry over to the next cell.
        setForeground(parent.getForeground());
        setBackground(parent.getBackground());
        setFont(parent.getFont());

        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : emptyBorder);

        // A null value gives empty text instead of calling toString.
        setText((value == null) ? "" : value.toString());

        return this;
    }
}
