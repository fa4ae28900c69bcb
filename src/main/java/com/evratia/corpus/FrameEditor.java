/*
 * Builds a panel for editing a frame type's name and elements, shown as a modal OK/Cancel dialog
 * by showFrameEditor. The editor works on a sorted Vector of ElementEntry copies, not on the
 * frame: the table model, the add and delete actions and sortAndSelect change only that vector.
 * Only when the dialog returns OK are the changes written back. Elements missing from the vector
 * are removed from the frame, new entries become FrameElements, and existing ones get their name
 * and optional flag. When sentences are given, the annotated units using the frame are then
 * brought into line with it.
 */
package com.evratia.corpus;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;
import com.evratia.gui.TableScroller;
import com.evratia.gui.border.GroupBorder;
import com.evratia.gui.table.BooleanCellRenderer;
import com.evratia.gui.table.LabelCellRenderer;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.EditSession;
import com.evratia.util.StringTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public final class FrameEditor extends JPanel implements ActionHandler
{
    /**
     * Read back into the frame only after the dialog returns OK.
     */
    JTextField nameField;
    AbstractTableModel tableModel;
    /**
     * ElementEntry objects kept sorted by name, so a table row index is always the index into this
     * vector.
     */
    Vector        elements;

    /**
     * Re-sorts after an add or rename, tells the table every row may have moved, then selects the
     * row where e ended up; indexOf finds e by identity because ElementEntry does not override
     * equals. Example: renaming "Agent" to "Theme" in [Agent, Goal] moves the entry to row 1,
     * which becomes the selection.
     */
    final void sortAndSelect(ElementEntry e)
    {
        Collections.sort(FrameEditor.this.elements);
        tableModel.fireTableDataChanged();
        int index = elements.indexOf(e);
        table.getSelectionModel().setSelectionInterval(index, index);
    }


    JTable        table;

    FrameType     frame;
    /**
     * May be null; the dialog is then titled "Create Frame" and annotation usage is not updated on
     * OK.
     */
    Collection sentences;

    CommandButton   addButton;
    CommandButton   deleteButton;

    private FrameEditor(FrameType frame, Collection sentences)
    {
        this.frame          = frame;
        this.sentences      = sentences;

        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.fill   = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.gridx = c.gridy = 0;

        add(new JLabel("Name:"), c);
        c.gridx++;
        nameField = new JTextField();

        nameField.setText(frame.getName());
        add(nameField, c);

        // Table
        JPanel tablePanel = new JPanel();

        tablePanel.setBorder(new GroupBorder("Elements"));

        // Copies each existing element with its current optional flag; the frame itself stays
        // untouched until OK.
        elements = new Vector();
        for (Iterator iterator = frame.iterator(); iterator.hasNext(); ) {
            FrameElement element = (FrameElement) iterator.next();
            elements.add(new ElementEntry(element, element.isOptional()));
        }

        Collections.sort(elements);

        // Column 0 shows the entry name and column 1 its optional flag; both are editable in
        // place.
        tableModel = new AbstractTableModel()
            {
                public final int getRowCount()    { return elements.size(); }
                public final int getColumnCount() { return 2; }

                public final String getColumnName(int column)
                {
                    switch (column) {
                        case 0: return "Element";
                        case 1: return "Optional";
                        default: return "";
                    }
                }

                public final Class getColumnClass(int column)
                {
                    switch (column) {
                        case 0:  return String.class;
                        case 1:  return Boolean.class;
                        default: return Object.class;
                    }
                }

                public final boolean isCellEditable(int row, int column)
                {
                    return true;
                }

                public final Object getValueAt(int row, int column)
                {
                    ElementEntry e = (ElementEntry) elements.get(row);

                    switch (column) {
                        case 0:  return e.name;
                        case 1:  return (e.optional ? Boolean.TRUE : Boolean.FALSE);
                        default: return "";
                    }
                }

                // Rejects an empty name with a beep and a name held by another entry with an error
                // dialog. An unchanged value returns early without re-sorting; any real change
                // ends in sortAndSelect, because a rename can move the row.
                public final void setValueAt(Object val, int row, int column)
                {
                    ElementEntry e = (ElementEntry) elements.get(row);

                    switch (column) {
                        case 0:
                            String s = (String) val;
                            if (StringTools.isEmpty(s))  {
                                getToolkit().beep();
                                return;
                            }
                            // A name another element has is refused as in the add path.
                            for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
                                ElementEntry other = (ElementEntry) iterator.next();
                                // Comparing against other != e lets an entry keep its own name.
                                if (other != e && other.name.equals(s)) {
                                    Dialogs.showErrorDialog(FrameEditor.this, "An element named \"" + s + "\" already exists.");
                                    return;
                                }
                            }
                            if (!e.name.equals(s)) {
                                e.name = s;
                            } else {
                                return;
                            }
                            break;

                        case 1:
                            if (e.optional != ((Boolean) val).booleanValue()) {
                                e.optional = (Boolean) val;
                            } else {
                                return;
                            }
                            break;

                        default:
                            return;
                    }

                    sortAndSelect(e);
                }
            };
        table = new JTable(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Waits until the selection has settled so the delete button is not toggled on every
        // intermediate step of a drag.
        table.getSelectionModel().addListSelectionListener
            (new ListSelectionListener() {
                    public final void valueChanged(ListSelectionEvent e)
                    {
                        if (!e.getValueIsAdjusting()) {
                            updateDeleteButton();
                        }
                    }
                });

        table.getColumnModel().getColumn(0).setCellRenderer(new LabelCellRenderer());

        // The optional column is fixed at 60 pixels; only the name column takes extra width.
        TableColumn col = table.getColumnModel().getColumn(1);

        col.setResizable(false);
        col.setPreferredWidth(60);
        col.setMinWidth(col.getPreferredWidth());
        col.setMaxWidth(col.getPreferredWidth());

        col.setCellRenderer(new BooleanCellRenderer());

        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(TableScroller.createScrollPane(table, new Dimension(300, 200)), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new GridBagLayout());

        // These action codes are the ones handleAction switches on: 206 deletes and 101 adds.
        deleteButton = new CommandButton(this, 206, "Delete Elements");
        addButton    = new CommandButton(this, 101, "Add Element...");

        GridBagConstraints bc = new GridBagConstraints();
        bc.fill = GridBagConstraints.HORIZONTAL;
        bc.insets = new Insets(6, 6, 6, 6);
        bc.gridy = bc.gridx = 0;

        buttonPanel.add(addButton,    bc);
        bc.gridy++;
        buttonPanel.add(deleteButton, bc);
        bc.gridy++;
        bc.weighty = 1;
        bc.fill    = GridBagConstraints.BOTH;
        buttonPanel.add(Box.createVerticalGlue(), bc);

        tablePanel.add(buttonPanel, BorderLayout.EAST);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        add(tablePanel, c);

        // No row is selected yet, so this starts the delete button disabled.
        updateDeleteButton();
    }


    private void updateDeleteButton()
    {
        int[] ss = table.getSelectedRows();
        deleteButton.setEnabled(ss != null && ss.length > 0);
    }

    /**
     * Returns false for codes other than 101 and 206. The delete button is refreshed after every
     * action, because both add and delete change the selection.
     */
    public final boolean handleAction(int action)
    {
        boolean handled = true;
        switch (action) {
            case 101: { // add element
                    // A null result means the input dialog was cancelled, so nothing happens.
                    String name = Dialogs.showInputDialog(FrameEditor.this, "Element name");

                    if (name != null) {
                        if (StringTools.isEmpty(name)) {
                            getToolkit().beep();
                        } else {
                            boolean found = false;
                            for (Iterator iterator = elements.iterator(); iterator.hasNext() && !found; ) {
                                ElementEntry e = (ElementEntry) iterator.next();
                                if (e.name.equals(name)) {
                                    found = true;
                                }
                            }

                            if (found) {
                                Dialogs.showErrorDialog(FrameEditor.this, "An element named \"" + name + "\" already exists.");
                            } else {
                                // The new entry has no FrameElement and starts as required; a
                                // FrameElement is only created for it on OK.
                                ElementEntry e = new ElementEntry(name, false);
                                elements.add(e);
                                sortAndSelect(e);
                            }
                        }
                    }
                }
                break;

            case 206: { // delete selected elements
                    int[] ss = table.getSelectedRows();
                    Arrays.sort(ss);

                    // Clearing first keeps selection indices from pointing at rows about to be
                    // removed.
                    table.clearSelection();

                    // We have to remove the rows from the end because deleting
                    // a lower row changes the indices of the upper rows
                    Vector problems = new Vector();
                    for (int i = ss.length - 1; i >= 0; i--) {
                        ElementEntry e = (ElementEntry) elements.get(ss[i]);
                        // Entries added in this dialog have no FrameElement and can always be
                        // removed; existing ones are kept if any sentence annotates them.
                        if (e.element == null || !isElementInUse(frame, e.element, sentences)) {
                            elements.removeElementAt(ss[i]);
                        } else {
                            // We cannot remove this element: it is in use.
                            problems.add(e);
                        }
                    }
                    tableModel.fireTableDataChanged();

                    if (problems.size() > 0) {
                        // Calculate the (changed) indices of the elements that
                        // could not be deleted and select them.
                        for (int i = problems.size() - 1, j = 0; i >= 0; i--) {
                            // Problems were collected from the highest row down, so walking the
                            // list from its end visits them in ascending row order and j only
                            // moves forward. Example: rows 1 and 3 are selected, row 3 is in use
                            // and row 1 is removed. The kept entry is now at row 2; j scans 0, 1
                            // and 2 and selects row 2.
                            while (problems.get(i) != elements.get(j)) { j++; }
                            table.addRowSelectionInterval(j, j);
                        }

                        Dialogs.showWarningDialog(this,
                            "Some elements could not be deleted because " +
                            "they are already used in the corpus.");
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        updateDeleteButton();

        return handled;
    }

    /**
     * Returns true on OK after applying the edits to frame, and false on Cancel, leaving the frame
     * unchanged.
     */
    public static boolean showFrameEditor(Component parent, FrameType frame, Collection sentences)
    {
        FrameEditor editor = new FrameEditor(frame, sentences);

        if (Dialogs.showOptionDialog(parent, editor,
                sentences == null ? "Create Frame" : "Edit Frame",  //Only display "edit" if exist
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            // The name is taken as typed; it is not checked for being empty.
            frame.setName(editor.nameField.getText());

            // Collects the FrameElements still listed; new entries contribute null, which matches
            // no element of the frame.
            Set newElements = new HashSet();
            for (Iterator iterator = editor.elements.iterator(); iterator.hasNext(); ) {
                ElementEntry e = (ElementEntry) iterator.next();
                newElements.add(e.element);
            }

            // Remove elements that are no longer needed
            for (Iterator iterator = frame.iterator(); iterator.hasNext(); ) {
                if (!newElements.contains(iterator.next())) {
                    iterator.remove();
                }
            }

            // Add new elements and change names / optionality of existing
            // elements
            for (Iterator iterator = editor.elements.iterator(); iterator.hasNext(); ) {
                ElementEntry e = (ElementEntry) iterator.next();
                // An entry with no FrameElement was added in the dialog and becomes a new element
                // of the frame.
                if (e.element == null) {
                    frame.addElement(new FrameElement(e.name, e.optional));
                } else {
                    // The frame's name index follows the rename.
                    frame.elementsByName.remove(e.element.getName(), e.element);
                    // setName must come after the remove, since the old name is the key that has
                    // to leave the index.
                    e.element.setName(e.name);
                    frame.elementsByName.put(e.name, e.element);
                    e.element.setOptional(e.optional);
                }
            }

            if (sentences != null) {
                updateElementUsage(frame, sentences);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as any frame node of this frame type, in any sentence, holds an
     * instance of the element with at least one edge. Instances without edges do not count as use.
     */
    private static boolean isElementInUse(FrameType frame, FrameElement element, Collection sentences)
    {
        for (Iterator iterator = sentences.iterator(); iterator.hasNext(); ) {
            AnnotatedUnit s = (AnnotatedUnit) iterator.next();

            for (Iterator nodes = s.frameIterator(); nodes.hasNext(); ) {
                com.evratia.tiger.FrameNode n = (com.evratia.tiger.FrameNode) nodes.next();

                if (n.getFrameType() == frame) {
                    Collection elements = n.getElementsFor(element);
                    if (elements != null) {
                        for (Iterator iterator1 = elements.iterator(); iterator1.hasNext(); ) {
                            com.evratia.tiger.FrameElement e = (com.evratia.tiger.FrameElement) iterator1.next();
                            if (e.edgeCount() > 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * For each node of the edited frame, deletes element instances whose name no longer resolves
     * in the frame, and instances with no edges whose element is now optional. Each node is then
     * asked to add the elements it lacks.
     */
    private static void updateElementUsage(FrameType frame, Collection sentences)
    {
        for (Iterator iterator = sentences.iterator(); iterator.hasNext(); ) {
            AnnotatedUnit s = (AnnotatedUnit) iterator.next();

            for (Iterator nodes = s.frameIterator(); nodes.hasNext(); ) {
                com.evratia.tiger.FrameNode n = (com.evratia.tiger.FrameNode) nodes.next();

                if (n.getFrameType() == frame) {
                    for (Iterator iterator1 = n.iterateElements(true); iterator1.hasNext(); ) {
                        com.evratia.tiger.FrameElement e = (com.evratia.tiger.FrameElement) iterator1.next();

                        FrameElement e1 = frame.getElement(e.getName());
                        if (e1 == null) {
                            // The element in the frame has been deleted. Make
                            // sure nobody uses it any longer.
                            e.delete(new EditSession());
                        } else if (e.edgeCount() == 0 && e1.isOptional()) {
                            // The element is now optional. Make sure it is not
                            // included in the corpus unless it is actually
                            // annotated.
                            e.delete(new EditSession());
                        }
                    }
                }

                n.addMissingElements();   // in case we have added something
            }
        }
    }
}
