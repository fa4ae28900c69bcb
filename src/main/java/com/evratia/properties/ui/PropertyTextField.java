package com.evratia.properties.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.evratia.properties.Property;

/**
 * A text field that shows a property's value as text. Enter or leaving the field sets the
 * property from the text; text the property refuses brings back its value.
 */
public final class PropertyTextField extends JTextField {

    final Property property;

    /**
     * Set while the field writes to the property, so the change event that echoes back does not
     * overwrite the text.
     */
    boolean        updating = false;

    ChangeListener changeListener = new ChangeListener() {
        public final void stateChanged(ChangeEvent e) {
            if (!updating) {
                setText(property.getValueText());
            }
            setEnabled(property.isEnabled());
        }
    };

    public PropertyTextField(Property property, int columns) {
        super(property.getValueText(), columns);
        this.property = property;
        addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                commit();
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public final void focusLost(FocusEvent e) {
                commit();
            }
        });
    }

    void commit() {
        String text = property.getValueText();
        if (getText().equals(text != null ? text : "")) {
            return;
        }
        updating = true;
        try {
            property.setFromString(getText());
        } catch (ParseException ex) {
            getToolkit().beep();
            setText(property.getValueText());
        } catch (IllegalArgumentException ex) {
            getToolkit().beep();
            setText(property.getValueText());
        } finally {
            updating = false;
        }
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        property.addChangeListener(changeListener);
        changeListener.stateChanged(new ChangeEvent(property));
    }

    @Override
    public final void removeNotify() {
        property.removeChangeListener(changeListener);
        super.removeNotify();
    }
}
