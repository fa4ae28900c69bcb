/*
 * Builds the login screen: a branded header and side images around a form with an Administrator
 * check box, a login name field, and Log in and Clear buttons. Log in passes the field text and
 * the check box state to Main.login; Clear empties the form. The Log in button is enabled only
 * when the box is checked or the trimmed name is non-empty, and an empty field is refilled with
 * the system user name.
 */
package com.evratia.corpus;

import com.evratia.gui.Branding;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public final class LoginPanel extends JPanel implements ActionListener
{
    Main       main;
    JCheckBox  adminBox;
    JTextField loginField;
    JButton    loginButton, clearButton;

    public LoginPanel(Main main)
    {
        JPanel content = new JPanel(new GridBagLayout());

        this.main = main;

        adminBox = new JCheckBox("Administrator");
        adminBox.setOpaque(false);

        JLabel loginLabel = new JLabel("Login");
        loginField = new JTextField();
        loginField.setColumns(10);
        loginButton = new JButton("Log in");
        clearButton = new JButton("Clear");

        loginButton.addActionListener(this);
        clearButton.addActionListener(this);
        adminBox.addActionListener(this);

        // Pressing Enter in the field clicks Log in, so it goes through the same actionPerformed
        // path as the button.
        loginField.addActionListener
            (new ActionListener() {
                    public final void actionPerformed(ActionEvent evt)
                    {
                        loginButton.doClick();
                    }
                });
        // Rechecks on every edit or caret move, so the button state follows typing without waiting
        // for an action.
        loginField.addCaretListener
            (new CaretListener() {
                    public final void caretUpdate(CaretEvent evt)
                    {
                        loginButton.setEnabled(adminBox.isSelected() || loginField.getText().trim().length() > 0);
                    }
                });

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0; c.gridy = 0; c.gridheight = 1; c.gridwidth  = 2;
        content.add(adminBox, c);
        c.gridwidth  = 1;

        c.gridx = 0; c.gridy = 1;
        content.add(loginLabel, c);
        c.gridx = 1; c.gridy = 1;
        content.add(loginField, c);

        // Row 2 is left empty, and GridBagLayout gives an empty row no height, so the buttons sit
        // directly below the field.
        c.gridx = 0; c.gridy = 3;

        c.gridwidth  = 1;
        content.add(loginButton, c);

        c.gridx = 1; c.gridy = 3;
        content.add(clearButton, c);

        JComponent header = Branding.createHeader("Salto", "3.0.2");

        // A strut as tall as the header goes below the buttons to balance the form's vertical
        // position.
        c.gridy++;
        Dimension size = header.getPreferredSize();
        content.add(Box.createVerticalStrut(size.height), c);

        updateLoginState();

        setLayout(new BorderLayout());
        add(header,                   BorderLayout.NORTH);
        add(Branding.createSideImage("left"),  BorderLayout.WEST);
        add(Branding.createSideImage("right"), BorderLayout.EAST);
        content.setOpaque(false);
        add(content,                  BorderLayout.CENTER);
        setBackground(Branding.getBackgroundColor());
    }


    /**
     * Refills the field with the system user name and selects it, so typing replaces it at once.
     */
    public final void reset()
    {
        loginField.setText(System.getProperty("user.name"));
        loginField.selectAll();
        loginField.requestFocus();
        updateLoginState();
    }

    /**
     * Also refills an empty field, so after Clear the call in actionPerformed puts the system user
     * name back at once.
     */
    private void updateLoginState()
    {
        loginButton.setEnabled(adminBox.isSelected() || loginField.getText().trim().length() > 0);
        loginField.setEnabled(true);
        if (loginField.getText().length() == 0) {
            loginField.setText(System.getProperty("user.name"));
        }
    }

    /**
     * A click on the admin box matches neither branch and only refreshes the button state below.
     */
    public final void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == loginButton) {
            if (adminBox.isSelected()) {
                main.login(loginField.getText(), true);
            } else {
                main.login(loginField.getText(), false);
            }
        } else if (evt.getSource() == clearButton) {
            adminBox.setSelected(false);
            loginField.setText("");
            loginField.requestFocus();
        }
        updateLoginState();
    }
}
