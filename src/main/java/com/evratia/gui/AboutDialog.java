package com.evratia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog that tells about the program: its name and version, the organisation, a notice
 * and the credits. Texts break into lines at "\n"; a credits line that starts with "<b>" is a
 * heading.
 */
public final class AboutDialog extends JDialog {

    public AboutDialog(String product, String version, String organisation, String notice, String credits) {
        super((Frame) null, product, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        Box text = Box.createVerticalBox();
        JLabel title = new JLabel(product + " " + version);
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() * 1.5f));
        text.add(title);
        text.add(Box.createVerticalStrut(12));
        addLines(text, organisation);
        text.add(Box.createVerticalStrut(12));
        addLines(text, notice);
        text.add(Box.createVerticalStrut(12));
        addLines(text, credits);

        JButton okButton = new JButton(TableScroller.getString("OK"));
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(okButton, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout(12, 12));
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        TableScroller.setDefaultButtons(this, okButton, okButton);
        TableScroller.setupContentPane(getContentPane());
        pack();
    }

    private static void addLines(Box box, String text) {
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            JLabel label;
            if (lines[i].startsWith("<b>")) {
                label = new JLabel(lines[i].substring(3));
                label.setFont(label.getFont().deriveFont(Font.BOLD));
            } else {
                // An empty label would have no height.
                label = new JLabel(lines[i].length() > 0 ? lines[i] : " ");
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
            }
            box.add(label);
        }
    }

    /**
     * Shows the dialog centred over owner and returns when it is closed.
     */
    public void showDialog(Component owner) {
        setLocationRelativeTo(owner);
        setVisible(true);
    }
}
