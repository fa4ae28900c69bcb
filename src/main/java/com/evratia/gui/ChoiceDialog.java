/*
 * Shows a modal list dialog and returns the picked item. OK stays disabled until a row is
 * selected; OK or a double-click stores the selected value in choice and disposes the dialog,
 * while Cancel or closing the window disposes it and leaves choice null. select blocks until the
 * dialog is disposed, because it is application modal, and then returns choice.
 */
package com.evratia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog that lets the user pick one item of a list.
 */
public final class ChoiceDialog extends JDialog {

    private final JList   list;
    private Object        choice = null;

    public ChoiceDialog(Component owner, String title, String message, Collection items) {
        // The items appear in the collection's iteration order.
        this(owner, title, message, items.toArray());
    }

    public ChoiceDialog(Component owner, String title, String message, Object[] items) {
        // The owner is the window that contains owner, or null; application modality is what makes
        // select wait for the answer.
        super(TableScroller.getParentWindow(owner), title, Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        list = new JList(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Visible rows are clamped to 4..12: 2 items give 4 rows, 7 give 7, and 20 give 12 with a
        // scroll bar.
        list.setVisibleRowCount(Math.min(Math.max(items.length, 4), 12));

        final JButton okButton = new JButton(TableScroller.getString("OK"));
        JButton cancelButton = new JButton(TableScroller.getString("Cancel"));
        // Enabled only while a row is selected, so OK never stores a null choice.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // choice is set before dispose, so it is ready when setVisible returns in select.
                choice = list.getSelectedValue();
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                okButton.setEnabled(list.getSelectedIndex() >= 0);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e) {
                // A double-click goes through the OK button, so it takes the same path as clicking
                // OK.
                if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) {
                    okButton.doClick();
                }
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout(6, 6));
        getContentPane().add(new JLabel(message), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter clicks OK and Escape clicks Cancel.
        TableScroller.setDefaultButtons(this, okButton, cancelButton);
        TableScroller.setupContentPane(getContentPane());
        pack();
        WindowUtil.positionWindow(this, getOwner());
    }

    /**
     * Shows the dialog and returns the chosen item, or null when the user canceled.
     */
    public Object select() {
        // Returns only after OK, Cancel or closing has disposed the dialog.
        setVisible(true);
        return choice;
    }
}
