package com.evratia.properties;

import com.evratia.properties.ui.CustomPropertyEditor;
import com.evratia.properties.ui.EditorPanel;
import com.evratia.properties.ui.PropertyComboBox;
import com.evratia.properties.ui.PropertyList;
import com.evratia.properties.ui.PropertyTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Property wraps a value of some sort. In addition to the actual value, a Property has a name (simple
 * string) and an optional user visible text (typically used to label the UI component of a property). A
 * Property provides methods to set and get the value, converting it to and from its String
 * representation and to display it in the UI. A UI component is provided via the
 * <code>createEditor(boolean)</code> method.
 */
public abstract class Property {

    /** The name of the property */
    private String                name;

    /**
     * A flag that indicates if the property can currently be changed, i.e. enabled. Correct handling of
     * this flag must be done by the property editors of a property.
     */
    private boolean               enabled = true;

    /**
     * A list of listeners registered to be informed of property changes. All operations on this list must
     * be synchronised.
     */
    private Collection            listeners;

    /** The type of this property */
    private int                   type;

    /**
     * Create a new property
     * 
     * @param name The name of the property
     * @param type The basic editor type of the property
     */
    public Property(String name, int type) {
        // listeners is created once and never replaced, so it can serve as its own lock in the
        // listener methods.
        super();
        this.name = name;
        this.type = type;
        this.listeners = new ArrayList();
    }

    /**
     * Get the name of the property
     * 
     * @return The name
     */
    public final String getName() {
        return name;
    }

    /**
     * Get the human-readable label of this property.
     * 
     * @return The label (defaults to the name if not set)
     */
    public String getLabel() {
        // Subclasses that keep a separate label override this.
        return getName();
    }

    /**
     * Get the human-readable tooltip that is set as the tooltip when the property is shown in the UI.
     * 
     * @return The tooltip
     */
    public abstract String getTooltip();

    /**
     * Parses the given string and changes this property accordingly.
     * 
     * @param value the textual representation of the new value
     */
    public abstract void setFromString(String value) throws ParseException;

    /**
     * Get the textual representation of the settings current value without any further information. Once
     * again, anything else than the value itself must not be added.
     * 
     * @return Just the textual representation of the current value.
     */
    public abstract String getValueText();

    /**
     * Set the current value of the property.
     * 
     * @param newValue The new value
     */
    public abstract void setValue(Object newValue);

    /**
     * Get the current value of the property.
     * 
     * @return the current value
     */
    public abstract Object getValue();
    
    /**
     * Get the possible values of this property.
     * 
     * @return The possible values, or null if there are none
     */
    public abstract Object[] getChoices();

    /**
     * @return if this settting can be changed by the user at the moment.
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Add a ChangeListener to this Property. Upon changes to the settings value or about state, the
     * listeners will be notified with a ChangeEvent.
     * 
     * @param listener ChangeListener to be added.
     * @see javax.swing.event.ChangeEvent
     */
    public final void addChangeListener(ChangeListener listener) {
        // Locks the list itself, so adding cannot interleave with removal or with fireChanged.
        synchronized (listeners) {
            listeners.add(listener);

        }
    }

    /**
     * Removes a ChangeListener of this Property. Upon changes to the settings value or about state, the
     * listeners will be notified with a ChangeEvent.
     * 
     * @param listener ChangeListener to be removed.
     * @see javax.swing.event.ChangeEvent
     */
    public final void removeChangeListener(ChangeListener listener) {
        // Same lock as addChangeListener and fireChanged.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifies the property of a change and fires an event to all listeners.
     */
    protected final void fireChanged() {
        synchronized (listeners) {
            // One event object, whose source is this property, is shared by all listeners of a
            // single change.
            ChangeEvent e = new ChangeEvent(this);
            // Iterates over a copy, so a listener may add or remove listeners while being notified
            // without a ConcurrentModificationException.
            Iterator iter = new ArrayList(listeners).iterator();
            while (iter.hasNext()) {
                ChangeListener listener = (ChangeListener) iter.next();
                // Listeners run while the lock is held. Another thread adding or removing a
                // listener waits until all of them have returned.
                listener.stateChanged(e);
            }
        }
    }

    /**
     * Get the basic type of editor this property provides.
     * 
     * @return The editor type
     */
    public final int getType() {
        return this.type;
    }

    /**
     * Create a UI component for editing the property. The returned component listens to changes to the
     * property (and updates itself accordingly) and makes sure that changes in the component are
     * propagated to the property, i.e. no additional changes are required.
     * 
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The created component.
     */
    public final JComponent createEditor(boolean horizontal) {
        // The default editor is the type given to the constructor. It still has to pass the mask
        // check below.
        return createEditor(this.getType(), horizontal);
    }

    /**
     * Create a UI component for editing the property. The returned component listens to changes to the
     * property (and updates itself accordingly) and makes sure that changes in the component are
     * propagated to the property, i.e. no additional changes are required.
     * 
     * @param type The type of editor to create.
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The created component.
     */
    public final JComponent createEditor(int type, boolean horizontal) {
        // Passes if any bit of type is in the mask. For example, a StringProperty (mask 128)
        // accepts 128 but rejects 2.
        if ((getAvailableTypes() & type) == 0) {
            throw new IllegalArgumentException("Unsupported type of editor");
        }

        JComponent editor = createComponent(type, horizontal);
        // Set on the returned component, which is the wrapping panel when horizontal is true.
        editor.setToolTipText(getTooltip());
        return editor;
    }

    /**
     * Get the a bit mask containing all types supported for this property.
     * 
     * @return The type bit mask
     * @see #getType()
     */
    protected final int getAvailableTypes() {
        int types = getSupportedTypes();

        // 0x21f = 512 + 16 + 8 + 4 + 2 + 1. That is custom, the three radio layouts, combo box and
        // list.
        if (getChoices() != null) {
            // choices allow list, combo box, radio button and custom editors
            types |= 0x21f;
        }

        return types;
    }

    /**
     * Get the a bit mask containing all types supported for this property.
     * 
     * @return The type bit mask
     * @see #getType()
     */
    protected abstract int getSupportedTypes();

    /**
     * Instantiate the UI components for the property. This method is called by createEditor(), assuming
     * that the requested type is actually supported. No further checks are performed.
     * 
     * @param type The type of editor to create.
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The created component.
     * @see #createEditor(int, boolean)
     */
    protected JComponent createComponent(int type, boolean horizontal) {
        // Expects a single bit: 1 list, 2 combo box, 4/8/16 radio buttons, 64 a right-aligned
        // 10-column field, 512 custom. Anything else, such as 128, gets a 20-column, left-aligned
        // field.
        switch (type) {
            case 1:
                // list
                return createListEditor(horizontal);
            case 2:
                // combo box
                return createComboEditor(horizontal);
            case 4:
            case 8:
            case 16:
                // radio buttons; type 16 puts them into a single row
                return createRadioPanel(type == 16, horizontal);
            case 64:
                return createTextField(10, JTextField.RIGHT, horizontal);
            case 512:
                // custom editor
                return createCustomEditor(horizontal);
            default:
                return createTextField(20, JTextField.LEFT, horizontal);
        }
    }

    /**
     * Create a panel with radio buttons showing all possible values. A separate button is created for
     * each possible value. Mutual exclusiveness of selection is garuanteed (as in the traditional radio
     * button group).
     * 
     * @param row A flag indicating if the buttons should be put into a single row layout.
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The new panel
     */
    protected final JComponent createRadioPanel(boolean row, boolean horizontal) {
        // RadioButtonEditor's second argument is its row flag, which lays all buttons out in one
        // row.
        RadioButtonEditor editor = new RadioButtonEditor(this, row);

        if (horizontal) {
            // Label in column 0 at its preferred width; the editor in column 1 takes all extra
            // width, 6 pixels to the right.
            JPanel p = new EditorPanel(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            // Anchored to the top because the button group can be several rows tall. weighty 1
            // gives the row the extra height.
            c.anchor = GridBagConstraints.NORTH;
            c.weightx = 0;
            c.weighty = 1;

            JLabel label = new JLabel(getLabel());
            label.setLabelFor(editor);
            p.add(label, c);

            // c is reused, so any field not reset here carries over from the label cell.
            c.gridx++;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.insets = new Insets(0, 6, 0, 0);
            p.add(editor, c);

            return p;
        } else {
            return editor;
        }
    }

    /**
     * Create a text field for editing the property.
     * 
     * @param columns The number of columns, used to compute the preferred size of the field.
     * @param alignment The type of alignment to use for the value, like <code>JTextField.LEFT</code>
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The new text field component.
     */
    protected final JComponent createTextField(int columns, int alignment, boolean horizontal) {
        JTextField textField = new PropertyTextField(this, columns);
        textField.setHorizontalAlignment(alignment);
        // Minimum is set to preferred, so GridBagLayout does not shrink the field below its column
        // width when space is short.
        textField.setMinimumSize(textField.getPreferredSize());

        if (horizontal) {
            JPanel p = new EditorPanel(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            // weightx 0 keeps the label cell at its preferred width.
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 0;
            c.weighty = 0;

            JLabel label = new JLabel(getLabel());
            label.setLabelFor(textField);
            p.add(label, c);

            c.gridx++;
            c.weightx = 1;
            c.insets = new Insets(0, 6, 0, 0);
            p.add(textField, c);

            return p;
        } else {
            return textField;
        }
    }

    /**
     * Create a list box for editing the property. Since the property is providing valid choices, the
     * component is usually filled with the possible choices.
     * 
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The new list component.
     */
    protected final JComponent createListEditor(boolean horizontal) {
        PropertyList list = new PropertyList(this);

        // The vertical scroll bar is always shown and the horizontal one never, so long items are
        // clipped rather than scrolled sideways.
        JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
            // JScrollPane.setEnabled does not reach its view. This forwards it, so disabling the
            // editor also disables the list.
            @Override
            public final void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                JViewport viewport = getViewport();
                // The viewport may have no view.
                if (viewport.getView() != null) {
                    viewport.getView().setEnabled(enabled);
                }
            }
        };

        if (horizontal) {
            JPanel p = new EditorPanel(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTH;
            c.weightx = 0;
            // weighty 1 gives the list the extra height. The label stays aligned with its top.
            c.weighty = 1;

            JLabel label = new JLabel(getLabel());
            label.setLabelFor(list);
            p.add(label, c);

            c.gridx++;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.insets = new Insets(0, 6, 0, 0);
            // The scroll pane goes into the panel, while the label is still linked to the list
            // itself.
            p.add(scrollPane, c);

            return p;
        } else {
            return scrollPane;
        }
    }

    /**
     * Create a combo box for editing the property. Since the property is providing valid choices, the
     * list component is usually filled with the possible choices.
     * 
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The new combo box component.
     */

    protected final JComponent createComboEditor(boolean horizontal) {
        PropertyComboBox comboBox = new PropertyComboBox(this);

        if (horizontal) {
            JPanel p = new EditorPanel(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 0;
            c.weighty = 0;

            JLabel label = new JLabel(getLabel());
            label.setLabelFor(comboBox);
            p.add(label, c);

            c.gridx++;
            c.weightx = 1;
            c.insets = new Insets(0, 6, 0, 0);
            p.add(comboBox, c);

            return p;
        } else {
            return comboBox;
        }
    }

    /**
     * Create a custom editor component for the property.
     * 
     * @param horizontal A flag indicating if the component should use a horizontal layout.
     * @return The new editor component.
     */
    protected final JComponent createCustomEditor(boolean horizontal) {
        CustomPropertyEditor comp = new CustomPropertyEditor(this);

        if (horizontal) {
            JPanel p = new EditorPanel(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 0;
            c.weighty = 0;

            JLabel label = new JLabel(getLabel());
            label.setLabelFor(comp);
            p.add(label, c);

            c.gridx++;
            c.weightx = 1;
            c.insets = new Insets(0, 6, 0, 0);
            p.add(comp, c);

            return p;
        } else {
            return comp;
        }
    }
}
