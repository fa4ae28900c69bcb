package com.evratia.gui.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A MouseListener that allows rows of <code>javax.swing.JTable</code>s to be dragged
 * up and down.<br>
 * Row reordering is triggered by a mouse press followed by a drag gesture. While
 * dragging, the dragged row is moved to the row under the cursor.
 *
 * <p>
 * For table models that are subclasses of the <code>ListTableModel</code> class,
 * row-drag can be enabled using the model's <code>isRowMovable()</code> method.
 *
 * @see ListTableModel
 */
public final class RowDragHandler extends MouseInputAdapter {

    private JTable table       = null;
    /**
     * -1 lets a press in any column start a drag.
     */
    private int    column      = -1;
    private int    pressRow    = -1;
    /**
     * -1 means no drag is in progress.
     */
    private int    dragRow     = -1;
    private int    pressColumn = -1;



    private RowDragHandler(JTable table, int column) {
        this.table = table;
        this.column = column;
    }


    /**
     * Set up row dragging for a particular JTable.
     *
     * @param table  the <code>JTable</code> to install the drag handler to.
     * @param column the column to use for dragging or -1 if any column should start drag
     * gesture.
     */
    public static void install (JTable table, int column) {
        RowDragHandler handler = new RowDragHandler(table, column);
        // Both listeners are needed: the press is delivered as a mouse event, drags as motion
        // events.
        table.addMouseListener(handler);
        table.addMouseMotionListener(handler);
    }


    /**
     * Remember press location.
     */
    public final void mousePressed (MouseEvent e) {
        TableModel m = table.getModel();

        final int c = table.columnAtPoint(e.getPoint());
        final int r = table.rowAtPoint(e.getPoint());

        // start only on desired column and only if the model supports it.
        if (((column == -1) || (c == column)) &&
            ((!(m instanceof ListTableModel) || ((ListTableModel) m).isRowMovable()))) {
            // A press below the last row gives r = -1, so no drag starts.
            pressRow    = r;
            dragRow     = r;
            pressColumn = c;
        }
    }


    /**
     * Move dragged row to row under cursor.
     */
    public final void mouseDragged (MouseEvent e) {
        if (dragRow != -1) {
            // x = 0 so only the vertical position decides the target row.
            int     target = table.rowAtPoint(new Point(0, e.getY()));

            // A cursor above the table clamps to the first row, and below the last row to the last
            // row.
            if (target == -1) {
                if (e.getY() < 0) {
                    target = 0;
                }
                else {
                    target = table.getRowCount() - 1;
                }
            }

            if (target != dragRow) {
                // Any pending edit is finished before rows move. If the editor refuses, this drag
                // step is skipped.
                if (table.isEditing()) {
                    if (!table.getCellEditor().stopCellEditing()) return;
                }

                boolean move = true;

                TableModel m = table.getModel();
                if (m instanceof DefaultTableModel) {
                    ((DefaultTableModel) m).moveRow(dragRow, dragRow, target);
                }
                else if (m instanceof ListTableModel) {
                    move = ((ListTableModel) m).moveRow(dragRow, target);
                }
                else {
                    // Other models swap the two rows cell by cell instead of shifting the rows in
                    // between.
                    for (int i = table.getColumnCount() - 1; i >= 0; i--) {
                        final Object n = table.getValueAt(target, i);
                        table.setValueAt(table.getValueAt(dragRow, i), target, i);
                        table.setValueAt(n, dragRow, i);
                    }
                }

                // The drag row only follows the move when something actually moved.
                if (move) {
                    dragRow = target;
                    // The selection follows the moved row so it stays highlighted.
                    table.setRowSelectionInterval(dragRow, dragRow);
                }
            }
        }
    }


    /**
     * End row dragging.
     */
    public final void mouseReleased (MouseEvent e) {
        // Release ends the drag; a new press is needed to start another.
        dragRow = -1;
    }
}
