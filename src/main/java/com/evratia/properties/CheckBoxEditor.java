/*
 * A check box bound to a BooleanProperty. While the box is displayable, it listens to the property
 * and copies the property's value and enabled state into its own selection and enabled flag.
 */
package com.evratia.properties;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CheckBoxEditor extends JCheckBox {

    final BooleanProperty      property;

    ChangeListener changeListener = new ChangeListener() {
                                      public final void stateChanged(ChangeEvent e) {
                                          setSelected(property.getCurrentBoolean());
                                          setEnabled(property.isEnabled());
                                      }
                                  };

    CheckBoxEditor(BooleanProperty property, String text) {
        super(text);
        this.property = property;
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        this.property.addChangeListener(changeListener);
        // Syncs once right away, because no change event arrives until the property next changes.
        changeListener.stateChanged(new ChangeEvent(this.property));
    }

    @Override
    public final void removeNotify() {
        // Unregistering keeps the property from holding and updating a detached box.
        this.property.removeChangeListener(changeListener);
        super.removeNotify();
    }
}
