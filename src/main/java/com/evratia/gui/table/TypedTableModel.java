package com.evratia.gui.table;

import javax.swing.table.TableModel;

/**
 * Marker interface for table models.
 */


public interface TypedTableModel extends TableModel {

}
