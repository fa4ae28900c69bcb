/*
 * Shows sentence flags in a three-column table and, when editable, lets the user add flags through
 * a dialog and delete selected rows. The flags vector is the one store behind everything: the
 * table model reads and writes it, handleAction changes it and fires a full table refresh, and
 * getFlags returns that same vector. Flags are sorted by type, then parameter, only when loaded;
 * flags added later are appended at the end. The command ids 101 and 206 given to the buttons are
 * the values handleAction switches on.
 */
package com.evratia.tiger;

import com.evratia.corpus.Settings;
import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;
import com.evratia.gui.TableScroller;
import com.evratia.gui.table.ComboBoxCellEditor;
import com.evratia.gui.table.LabelCellRenderer;
import com.evratia.util.ListTools;
import com.evratia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public final class SentenceFlagEditorPanel extends JPanel implements ActionHandler 
{
    private JTable table;
    private AbstractTableModel model;
    private Vector flags;

    private CommandButton addButton;
    private CommandButton deleteButton;

    /**
     * Delete is enabled only while at least one row is selected; the add button is never disabled
     * here.
     */
    private void updateButtons() {
        int[] sel;

        sel = this.table.getSelectedRows();
        this.deleteButton.setEnabled(sel != null && sel.length > 0);
    }

    /**
     * The editable flag decides both whether parameter and comment cells can be edited and whether
     * the button column is added to the panel at all.
     */
    private SentenceFlagEditorPanel(boolean editable) 
	{
        this.flags = new Vector();

        this.setPreferredSize(new Dimension(500, 250));

        this.model = new AbstractTableModel() 
		{
            public final int getRowCount() {
                return SentenceFlagEditorPanel.this.flags.size();
            }

            public final int getColumnCount() {
                return 3;
            }

            @Override
            public final String getColumnName(int column) {
                switch (column) {
                    case 0: return "Type";
                    case 1: return "Parameter";
                    case 2: return "Comment";
                    default: return "";
                }
            }


            @Override
            public final Class getColumnClass(int column) {
                return String.class;
            }


            @Override
            public final boolean isCellEditable(int row, int column) {
                // Only parameter and comment cells are editable, and only in an editable panel.
                return column != 0 && editable;
            }


            public final Object getValueAt(int row, int column) {
                SentenceFlag    f;
                f = (SentenceFlag)SentenceFlagEditorPanel.this.flags.get(row);
                switch (column) {
                    case 0: return f.getType();
                    // The Parameter column is backed by the flag's comment and the Comment column
                    // by its note; setValueAt uses the same mapping.
                    case 1: return f.getComment();
                    case 2: return f.getNote();
                    default: return "";
                }
            }


            @Override
            public final void setValueAt(Object value, int row, int column) {
                SentenceFlag    f;
                f = (SentenceFlag)SentenceFlagEditorPanel.this.flags.get(row);
                // Column 0 has no case, so an edit to the type column changes nothing in the flag.
                switch (column) {
                    case 1: f.setComment((String)value); break;
                    case 2: f.setNote((String)value);
                }
            }
        };

        this.table = new JTable(this.model);
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Only final selection events refresh the buttons, so a drag across rows updates them once
        // when it settles.
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e){
                if (!e.getValueIsAdjusting()) SentenceFlagEditorPanel.this.updateButtons();
            }
        });
        
        
        // Every column gets the same renderer, which colours a row by its flag's sentence index;
        // index 0 leaves the default foreground.
        for (int i = 0; i < this.table.getColumnCount(); i++) {
            TableColumn  col;
            col = this.table.getColumnModel().getColumn(i);
            col.setCellRenderer(new LabelCellRenderer() {
                @Override
                public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    Component    comp;
                    SentenceFlag        f;
                    comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    f = (SentenceFlag)SentenceFlagEditorPanel.this.flags.get(row);
                    if (f.getSentenceIndex() != 0) {
                        comp.setForeground(Settings.getColorSource(f.getSentenceIndex()));
                    }
                    return comp;
                }
            });
        }

        this.table.getColumnModel().getColumn(0).setCellEditor(new ComboBoxCellEditor(SentenceFlag.TYPES));

        this.setLayout(new BorderLayout());
        this.add(TableScroller.createScrollPane(this.table), BorderLayout.CENTER);

        JPanel side = new JPanel(new GridBagLayout());
        // Buttons are built even for a read-only panel, so updateButtons and handleAction can run
        // in either mode.
        this.deleteButton = new CommandButton(this, 206, "Delete Flags");
        this.addButton = new CommandButton(this, 101, "Add Flag...");
        GridBagConstraints constr;
        constr = new GridBagConstraints();
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.insets = new Insets(6,6,6,6);
        constr.gridy = 0;
        constr.gridx = 0;
        side.add(this.addButton, constr);
        constr.gridy++;
        side.add(this.deleteButton, constr);
        constr.gridy++;
        // The glue takes all spare height, keeping both buttons at the top of the side panel.
        constr.weighty = 1;
        constr.fill = GridBagConstraints.BOTH;
        side.add(Box.createVerticalGlue(), constr);
        // Without the side panel a read-only view offers no add or delete buttons.
        if (editable) this.add(side, BorderLayout.EAST);
        this.updateButtons();
    }

    public SentenceFlagEditorPanel(Iterator flags, boolean editable) {
        this(editable);
        this.setFlags(flags);
    }

    /**
     * Returns true for 101 and 206 and false for any other id; the buttons are refreshed after
     * every command.
     */
    public final boolean handleAction(int command) {
        boolean ret;
        ret = false;
        switch (command) {
            case 101: {
                SentenceFlag flag;
                // A cancelled dialog yields null, and then nothing is added.
                flag = editFlag(this);
                if (flag != null) {
                    this.flags.add(flag);
                    this.model.fireTableDataChanged();
                }
                ret = true;
                break;
            }
            case 206: {
                int[]    sel;
                // The selected rows are read before the selection is cleared; with no row sorter,
                // each row index is the same as the index into flags.
                sel = this.table.getSelectedRows();
                this.table.clearSelection();
                ListTools.removeIndices(this.flags, sel);
                this.model.fireTableDataChanged();
                ret = true;
                break;
            }
        }
        this.updateButtons();
        return ret;
    }

    /**
     * Replaces the contents with the iterator's flags and sorts them; for example ("A", "x"),
     * ("A", "y") and ("B", "a") sort in that order, as equal types fall back to comparing the
     * comment.
     */
    private void setFlags(Iterator flags) {
        this.flags.clear();
        while (flags.hasNext()) this.flags.add((SentenceFlag)flags.next());

        (new Sorter (
        	new Comparator()
        	{
            private final int compare(SentenceFlag flag0, SentenceFlag flag1) 
				{
                if (flag0.getType().equals(flag1.getType())) 
					return flag0.getComment().compareTo(flag1.getComment());
				else
					return flag0.getType().compareTo(flag1.getType());
            }

            public final int compare(Object a, Object b) {
                return compare((SentenceFlag)a, (SentenceFlag)b);
            }
        	}
        	)
       ).sort(this.flags);
        this.model.fireTableDataChanged();
    }

    public final Collection getFlags() {
        return this.flags;
    }

    /**
     * Opens the dialog with the first flag type preselected.
     */
    public static SentenceFlag editFlag(Component parent) {
        return showFlagDialog(parent, null);
    }

    /**
     * Returns a new flag when the user presses OK and null otherwise; a non-null type is
     * preselected in the combo box.
     */
    public static SentenceFlag showFlagDialog(Component parent, String type) {
        SentenceFlag    ret;

        // Records the combo index on each action event; its starting value 0 matches the combo's
        // first entry, which is selected before any event arrives.
        final class TypeListener implements ActionListener {
			private int selectedIndex = 0;

            public final void actionPerformed(ActionEvent e) {
                this.selectedIndex = ((JComboBox)e.getSource()).getSelectedIndex();
            }

            public final int getSelectedIndex() {
                return this.selectedIndex;
            }
        }

        ret = null;
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints constr;
        constr = new GridBagConstraints();

        constr.anchor = (GridBagConstraints.WEST);
        constr.insets = new Insets(3,3,3,3);
        constr.gridy = 0;
        constr.gridx = 0;
        p.add(new JLabel("Type:"), constr);
        constr.gridx++;
        JComboBox    box;
        box = new JComboBox();
        box.setModel(new DefaultComboBoxModel(SentenceFlag.TYPES));
        // The listener is attached before the preselection below, so the index of a type passed in
        // is recorded.
        TypeListener listener = new TypeListener();
        box.addActionListener(listener);
        if (type == null) box.setSelectedIndex(0);
        else box.setSelectedItem(type);
        p.add(box, constr);
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridy++;
        constr.gridx = 0;

        p.add(new JLabel("Parameter:"), constr);
        constr.gridx++;
        JTextField tf;
        tf = new JTextField(20);
        p.add(tf, constr);
        constr.gridy++;
        constr.gridx = 0;

        p.add(new JLabel("Comment:"), constr);
        constr.gridx++;
        JTextField commentField;
        commentField = new JTextField(20);
        p.add(commentField, constr);

        // Only OK builds a flag: its type is looked up in TYPES by the recorded index, and either
        // text may be empty.
        if (Dialogs.showDialog(parent, p, "Add Sentence Flag", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) 
		{
            ret = new SentenceFlag(SentenceFlag.TYPES[listener.getSelectedIndex()], tf.getText(), commentField.getText());
        }

        return ret;
    }
}
