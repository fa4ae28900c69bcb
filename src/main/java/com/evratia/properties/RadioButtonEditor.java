/*
 * A panel of radio buttons kept in sync with a Property's value in both directions. rebuildButtons
 * creates one button per choice plus a hidden null button, a ButtonGroup keeps the selection
 * exclusive, and the buttons map finds a button by its choice. The change listener selects the
 * button for the property's current value and copies the enabled state. Each button's action
 * listener pushes its choice back through setValue. The shared updating flag stops each direction
 * from re-triggering the other.
 */
package com.evratia.properties;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RadioButtonEditor extends JPanel {

    final Property                       property;
    private final boolean                horizontal;

    private Object[]                     choices;
    private ButtonGroup                  buttonGroup;
    private Map                          buttons;
    ChangeListener                       changeListener;

    /**
     * True while either listener is applying a change, so the setValue, fireChanged and
     * stateChanged round trip does not re-enter.
     */
    boolean                              updating       = false;

    RadioButtonEditor(Property p, boolean horizontal) {
        super();
        this.property = p;
        this.horizontal = horizontal;
        this.choices = p.getChoices();
        this.buttonGroup = new ButtonGroup();
        this.buttons = new HashMap();

        // Keeps the buttons in sync with the property's value and enabled state.
        this.changeListener = new ChangeListener() {
            // The choices are compared by reference, so a new array with the same contents still
            // triggers a rebuild, while an array changed in place does not.
            public final void stateChanged(ChangeEvent e) {

                // Rebuild the buttons if the property's choices differ from the ones shown
                if (property.getChoices() != choices)
                    rebuildButtons();
                // Only the selection sync is skipped during an update; a rebuild above still
                // happens.
                if (updating)
                    return;
                updating = true;
                // Select the button which matches the current value of the property, or none if
                // the value is not one of the choices.
                AbstractButton button = (AbstractButton) buttons.get(property.getValue());
                // A null value finds the hidden null button when null was not among the choices,
                // so selecting it deselects every visible button. Values missing from the map
                // clear the group instead.
                if (button != null)
                    button.setSelected(true);
                else
                    buttonGroup.clearSelection();
                for (Iterator i = buttons.values().iterator(); i.hasNext();) {
                    ((AbstractButton) i.next()).setEnabled(property.isEnabled());
                }
                updating = false;
            }
        };
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The enabled state reaches each visible button; the hidden null button is not a child of
        // the panel.
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(enabled);
        }
    }

    @Override
    public final void addNotify() {
        // The panel is rebuilt from the current choices and value on every attach, because it
        // receives no change events while detached.
        rebuildButtons();
        super.addNotify();
        property.addChangeListener(changeListener);
    }

    @Override
    public final void removeNotify() {
        property.removeChangeListener(changeListener);
        super.removeNotify();
    }

    private void rebuildButtons() {
        choices = property.getChoices();
        this.removeAll();

        // The buttons are copied out first, because removing them from the group while enumerating
        // its elements could skip buttons.
        Collection<AbstractButton> current = new ArrayList<AbstractButton>(buttonGroup.getButtonCount());

        for (Enumeration elements = buttonGroup.getElements(); elements.hasMoreElements();) {
            current.add((AbstractButton) elements.nextElement());
        }
        for (AbstractButton button : current) {
            buttonGroup.remove(button);
        }

        buttons.clear();
        // GridLayout(1, 0) gives one row with a column per button, and GridLayout(0, 1) gives one
        // column. Both use 6-pixel gaps.
        if (horizontal) {
            this.setLayout(new GridLayout(1, 0, 6, 6));
        } else {
            this.setLayout(new GridLayout(0, 1, 6, 6));
        }

        if (choices != null) {

            // Example: choices {A, B} become options {A, B, null}, making three buttons of which
            // only A and B are shown. Choices {A, null} stay as they are, and the null button is
            // shown with no text.
            boolean nullOptionAvailable = false;
            for (int i = 0; i < choices.length; i++) {
                if (choices[i] == null) {
                    // The choices already contain a null option
                    nullOptionAvailable = true;
                    break;
                }
            }

            Collection<Object> options;
            options = new ArrayList<Object>(choices.length + 1);
            options.addAll((Collection) Arrays.asList(choices));
            if (!nullOptionAvailable) {
                options.add(null);
            }
            Object currentValue = property.getValue();

            for (final Object choice : options) {
                final JRadioButton radioButton = new JRadioButton(choice == null ? null : choice.toString());
                // The null button starts selected exactly when the current value is null.
                radioButton.setSelected((choice == null) ? (currentValue == null) : choice.equals(currentValue));
                radioButton.addActionListener(new ActionListener() {

                    public final void actionPerformed(ActionEvent e) {
                        // The listener acts only when its button ends up selected and no update is
                        // running. updating stays true during setValue, so the resulting change
                        // event does not reselect buttons.
                        if(radioButton.isSelected()&&!updating){
                        updating = true;
                        property.setValue(choice);
                        updating = false;
                        }
                    }
                });
                // The added null option gets a button that is not shown in the panel
                if ((choice == null) && !nullOptionAvailable) {
                    // This button is not added to the panel, but it still joins the group and the
                    // map, so selecting it for a null value leaves all visible buttons unselected.
                    radioButton.addNotify();
                } else {
                    this.add(radioButton);
                }
                buttonGroup.add(radioButton);
                buttons.put(choice, radioButton);
            }
        }
        // Lays out and paints the new buttons when the panel is already shown.
        revalidate();
        repaint();
    }
}
