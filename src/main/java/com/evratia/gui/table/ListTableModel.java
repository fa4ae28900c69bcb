package com.evratia.gui.table;

import com.evratia.util.ListTools;

import java.awt.Component;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * <code>TableModel</code> implementation wrapping a <code>List</code> of values.
 *
 * <p>
 * <code>ListTableModel</code> supports row addition, removal and reordering.
 *
 * @see TablePanel
 * @see TableDialog
 */
public abstract class ListTableModel extends AbstractTableModel implements TypedTableModel {

    /**
     * Only getRowCount tolerates a null list; the other row operations require a non-null list.
     */
    private List rows = null;


    /**
     * Construct new model.
     * @param rows the list of rows to be managed by this model.
     */
    public ListTableModel(List rows) {
        super();
        // The caller's list itself is kept, so row changes made through this model show up in it.
        this.rows = rows;
    }


    //------------------------------------
    // Row addition/removal
    //------------------------------------

    /**
     * Get the size of the list of row objects.
     */
    public final int getRowCount () {
        return (rows != null) ? rows.size() : 0;
    }


    /**
     * Append <var>row</var> to list of rows.
     */
    public final void addRow(Object row) {
        rows.add(row);
        // The appended row has the last index. For example, size 3 after the add means row 2 was
        // inserted.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }


    /**
     * Remove a set of rows from list.
     */
    public final void removeRows (int[] rowNumbers) {
        ListTools.removeIndices(rows, rowNumbers);
        // A full data change is fired because the removed indices need not be contiguous.
        fireTableDataChanged();
    }


    /**
     * Create and populate a new row instance. Implemented by subclasses to support
     * row addition.
     *
     * @param parent
     *            owner to be used for the <code>Frame</code> if populating the row
     *            requires a dialog.
     * @return new row object or <code>null</code> if the operation was cancelled or is
     *         not supported.
     */
    protected abstract Object createRow (Component parent);


    /**
     * Edit row <var>row</var>. The row is looked up but not modified.
     *
     * @param parent
     *            owner to be used for the <code>Frame</code> if updating
     *            the row requires a dialog.
     * @param row
     *            0-based index of the row to be edited.
     */
    protected final void editRow (Component parent, int row) {
        final Object r = rows.get(row);
    }


    /**
     * Return whether the operation to commit all table changes currently being edited is
     * acceptable at this time. Always returns true.
     */
    protected static boolean canCommit () {
        return true;
    }


    /**
     * Return whether the operation to delete rows is acceptable at this time. Always
     * returns true.
     */
    protected static boolean canDelete () {
        return true;
    }


    //------------------------------------
    // Column access
    //------------------------------------

    /**
     * Get the number of columns supported by this model.
     */
    public abstract int getColumnCount ();


    /**
     * Get a column header name for column <var>col</var>.
     */
    public abstract String getColumnName (int col);


    /**
     * Get the class of which the data of column <var>col</var> consists.
     */
    public abstract Class getColumnClass (int col);


    /**
     * Get a preferred column width for column <var>column</var> or -1 if no
     * preferred width is defined for this column. The values returned by this method
     * are used by <code>TablePanel</code> when instantiating the real table. The default
     * implementation always returns -1; subclasses may override this method.
     *
     * @see TablePanel
     */
    public int getPreferredColumnWidth (int column) {
        // TablePanel fixes columns whose width is in [0, Integer.MAX_VALUE) and leaves -1
        // flexible.
        return -1;
    }


    /**
     * Get a <code>TableCellRenderer</code> for this table model's columns. Always
     * returns null, indicating that the table's default renderer should be used.
     *
     * @see #getColumnEditor
     */
    public static TableCellRenderer getColumnRenderer () {
        return null;
    }


    /**
     * Get a <code>TableCellEditor</code> for this table model's columns. Always
     * returns null, indicating that the table's default editor should be used.
     *
     * @see #getColumnRenderer
     */
    public static TableCellEditor getColumnEditor () {
        return null;
    }


    /**
     * Tells whether the cell at (<var>row</var>, <var>col</var>) can be edited by the
     * user. The default implementation always returns true.
     */
    public boolean isCellEditable (int row, int col) {
        return true;
    }



    //------------------------------------
    // Row re-ordering
    //------------------------------------

    /**
     * Get whether row dragging is installed for this model's table. Always returns
     * <code>false</code>.
     *
     * @see #moveRow
     */
    public static boolean isRowReorderable () {
        return false;
    }


    /**
     * Get whether rows may be moved. Always returns true.
     */
    public final boolean isRowMovable () {
        return true;
    }


    /**
     * Get the value at (<var>row</var>, <var>col</var>) by looking up the row object
     * and delegating to <code>getCellValue</code>.
     */
    public final Object getValueAt (int row, int col) {
        // row must be in 0..getRowCount()-1, otherwise the list lookup throws.
        return getCellValue(rows.get(row), col);
    }


    /**
     * Get value for column <var>col</var> of a particular row object. This value is
     * returned by <code>getValueAt(int row, int col)</code> after row lookup.
     */
    protected abstract Object getCellValue (Object row, int col);


    public final void setValueAt (Object value, int row, int col) {
        setCellValue(rows.get(row), col, value);
        fireTableCellUpdated(row, col);
    }


    /**
     * Store a cell value.
     *
     * @see #getValueAt
     */
    protected abstract void setCellValue (Object row, int col, Object value);


    /**
     * Move the row at <var>from</var> to position <var>to</var>, shifting the rows in
     * between. Returns false if nothing was moved.
     */
    public final boolean moveRow (int from, int to) {
        // Returns false for an unchanged position, so RowDragHandler keeps its current drag row.
        if (from == to) return false;

        Object moving = rows.get(from);

        if (from < to) {
            // Rows between shift up by one. For example, [A,B,C,D] with moveRow(0, 2) gives
            // [B,C,A,D].
            for (int i = from; i < to; i++) rows.set(i, rows.get(i + 1));
        }
        else {
            // Rows between shift down by one. For example, [A,B,C,D] with moveRow(3, 1) gives
            // [A,D,B,C].
            for (int i = from; i > to; i--) rows.set(i, rows.get(i - 1));
        }
        rows.set(to, moving);
        // Several rows changed position, so the whole data change is fired.
        fireTableDataChanged();

        return true;
    }
}
