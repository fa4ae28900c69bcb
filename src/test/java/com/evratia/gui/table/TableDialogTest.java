/*
 * Tests the table dialog and row dragging against a one-column model whose rows are the strings of
 * a caller's list, so each change made through the table shows in that list at once. The first
 * test works the modal dialog from a DialogDriver while setVisible blocks. The second sends mouse
 * events straight to a table with RowDragHandler installed.
 */
package com.evratia.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.evratia.gui.DialogDriver;

public class TableDialogTest {

    /**
     * One column of names, kept in the caller's list.
     */
    private static final class NameModel extends ListTableModel {
        /**
         * Kept here as well as passed to the superclass, so setCellValue can replace an entry by
         * position.
         */
        private final List rows;

        NameModel(List rows) {
            super(rows);
            this.rows = rows;
        }

        @Override
        protected Object createRow(Component parent) {
            // Every New row is the string "new", which the first test expects at the end of the
            // list.
            return "new";
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public String getColumnName(int col) {
            return "Name";
        }

        @Override
        public Class getColumnClass(int col) {
            return String.class;
        }

        @Override
        protected Object getCellValue(Object row, int col) {
            return row;
        }

        @Override
        protected void setCellValue(Object row, int col, Object value) {
            // indexOf finds the first equal string, so when two names are equal the first of them
            // is replaced.
            rows.set(rows.indexOf(row), value);
        }
    }

    @Test
    public void rowsAddedEditedAndDeletedReachTheListOnOk() throws Exception {
        final List names = new ArrayList(Arrays.asList("alpha", "beta"));
        // The model edits names directly; the asserts inside the steps see New and Delete take
        // effect before OK.
        final TableDialog dialog = new TableDialog(null, new NameModel(names), "Names", "The names to use.", true);

        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog shown) {
                JTable table = (JTable) DialogDriver.find(shown, JTable.class);
                DialogDriver.click(shown, "New");
                assertEquals(Arrays.asList("alpha", "beta", "new"), names);

                // Selecting row 0, alpha, chooses the row that Delete removes.
                table.setRowSelectionInterval(0, 0);
                DialogDriver.click(shown, "Delete");
                assertEquals(Arrays.asList("beta", "new"), names);

                // OK commits the edit still open in the table.
                table.editCellAt(1, 0);
                ((JTextField) table.getEditorComponent()).setText("gamma");
                // After OK, the edit still open in row 1, from "new" to "gamma", is in the list
                // and the dialog is disposed.
                DialogDriver.click(shown, "OK");
            }
        });
        // setVisible blocks on the modal dialog until the driver's OK closes it.
        dialog.setVisible(true);
        driver.check();

        assertEquals(Arrays.asList("beta", "gamma"), names);
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void aRowDraggedBelowTheLastRowMovesToTheEnd() {
        final List names = new ArrayList(Arrays.asList("alpha", "beta"));
        JTable table = new JTable(new NameModel(names));
        // Taller than its rows, as when the table fills its scroll pane.
        table.setBounds(0, 0, 200, 400);
        RowDragHandler.install(table, -1);
        // The press at (10,5) falls in row 0, alpha; the drag to y 300 lies below both rows, so
        // alpha moves after beta.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 5, 1, false));
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, 0, 0, 10, 300, 1, false));
        assertEquals(Arrays.asList("beta", "alpha"), names);
    }
}
