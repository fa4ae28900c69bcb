/*
 * Single-column table model that shows the names of a list of named-set flags and changes that
 * list in place. Adding or removing rows changes the list and then fires a full data change, so
 * the whole table is redrawn. A cell edit renames the flag object directly. Every cell is editable
 * exactly when the model was built as editable.
 */
package com.evratia.tiger;

import com.evratia.util.ListTools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

final class FlagTableModel extends AbstractTableModel {

  List flags;
  boolean editable;

  public FlagTableModel(List flags, boolean editable) {
    this.flags = flags;
    this.editable = editable;
  }

  public final void addFlag(NamedSet flag) {
    this.flags.add(flag);
    this.fireTableDataChanged();
  }


  public final void removeFlags(int[] sel) {
    // The indices are the table's selected rows, and their removal is left to ListTools.
    ListTools.removeIndices(this.flags, sel);
    this.fireTableDataChanged();
  }


  public final int getRowCount() {
    return this.flags.size();
  }


  public final int getColumnCount() {
    return 1;
  }


  public final String getColumnName(int column) {
    switch (column) {
      case 0:
        return "Flag";
      default:
        return " ";
    }
  }


  public final Class getColumnClass(int column) {
    switch (column) {
      case 0:
      default:
        return String.class;
    }
  }


  public final boolean isCellEditable(int row, int column) {
    return this.editable;
  }


  public final Object getValueAt(int row, int column) {
    NamedSet flag = (NamedSet) this.flags.get(row);
    switch (column) {
      case 0:
        return flag.getName();
      default:
        return " ";
    }
  }


  public final void setValueAt(Object value, int row, int column) {
    NamedSet flag = (NamedSet) this.flags.get(row);
    switch (column) {
      case 0:
        // The cast holds because the column class is String, so the table's default editor returns
        // strings.
        flag.setName((String) value);
        break;
      default:
        break;
    }
  }

}
