/*
 * Shows a property's value text in a read-only field beside a button whose choice dialog sets the
 * property. While the panel is displayed it listens to the property, so any change, including the
 * dialog's own, refreshes the text and the enabled state.
 */
package com.evratia.properties.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.evratia.properties.Property;

/**
 * Shows a property's value as read-only text, with a button that picks another of its choices.
 */
public final class CustomPropertyEditor extends JPanel {

    final Property   property;

    private final JTextField valueField = new JTextField(20);
    private final JButton    chooseButton = new JButton("...");

    /**
     * Registered only between addNotify and removeNotify, so an editor that is not displayed keeps
     * no listener on the property.
     */
    ChangeListener   changeListener = new ChangeListener() {
        public final void stateChanged(ChangeEvent e) {
            update();
        }
    };

    public CustomPropertyEditor(Property property) {
        super(new BorderLayout(3, 0));
        this.property = property;
        valueField.setEditable(false);
        add(valueField, BorderLayout.CENTER);
        add(chooseButton, BorderLayout.EAST);
        chooseButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                choose();
            }
        });
        update();
    }

    void choose() {
        Object value = JOptionPane.showInputDialog(this, property.getLabel(), property.getLabel(),
                JOptionPane.PLAIN_MESSAGE, null, property.getChoices(), property.getValue());
        // A cancelled dialog returns null and leaves the property as it was.
        if (value != null) {
            property.setValue(value);
        }
    }

    void update() {
        String text = property.getValueText();
        // A null value text shows as an empty field.
        valueField.setText(text != null ? text : "");
        setEnabled(property.isEnabled());
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Passed on to both children, since a panel's own enabled state does not reach its
        // components.
        super.setEnabled(enabled);
        valueField.setEnabled(enabled);
        chooseButton.setEnabled(enabled);
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        property.addChangeListener(changeListener);
        // Refreshes here, since the property may have changed while no listener was registered.
        update();
    }

    @Override
    public final void removeNotify() {
        property.removeChangeListener(changeListener);
        super.removeNotify();
    }
}
