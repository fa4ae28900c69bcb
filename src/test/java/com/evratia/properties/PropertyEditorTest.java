/*
 * Checks the Swing editors that properties create: a text field, a check box, a combo box and
 * radio buttons. Each editor writes user edits back to its property and follows changes made to
 * the property. The Swing work runs on the event thread through invokeAndWait, which rethrows a
 * failed assertion wrapped in InvocationTargetException and so fails the test. The radio-button
 * test splits its work over three invokeAndWait calls, so that anything setValue queues on the
 * event thread has run before the buttons are checked.
 */
package com.evratia.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

public class PropertyEditorTest {

    @Test
    public void editedValuesReachTheirProperties() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SimpleStringProperty name = new SimpleStringProperty("name", "Name", "The name", "old");
                JTextField field = (JTextField) name.createEditor(false);
                field.setText("new");
                // postActionEvent fires the field's action listeners, the path Enter takes, and
                // the value is checked after it.
                field.postActionEvent();
                assertEquals("new", name.getValue());
                // The same text in another string changes nothing.
                final int[] changes = { 0 };
                name.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        changes[0]++;
                    }
                });
                // new String gives an equal but distinct object. Zero change events shows that the
                // text is compared by equality, not by identity.
                name.setString(new String("new"));
                assertEquals(0, changes[0]);

                SimpleBooleanProperty flag = new SimpleBooleanProperty("flag", "Flag", "A flag", false);
                JCheckBox box = (JCheckBox) flag.createEditor(false);
                // The flag starts false, so one click must make it true.
                box.doClick();
                assertTrue(flag.getCurrentBoolean());

                // A property without a value shows no choice until the user makes one.
                ObjectChoiceProperty step = new ObjectChoiceProperty("step", "Step", "The step",
                        new Object[] { "first", "second" });
                JComboBox combo = (JComboBox) step.createEditor(false);
                assertEquals(-1, combo.getSelectedIndex());
                assertNull(step.getValue());
                combo.setSelectedIndex(1);
                assertEquals("second", step.getValue());
            }
        });
    }

    @Test
    public void radioButtonsFollowTheRequestedLayoutAndTheChoices() throws Exception {
        // The choices sit in a one-element array, so the anonymous property's getChoices sees the
        // arrays that later steps swap in.
        final Object[][] choices = { { "a", "b" } };
        final ChoiceProperty step = new ChoiceProperty("step") {
            // The property keeps its own value, starting at "a", which applyValue replaces.
            Object value = "a";
            public Object getCurrentValue() { return value; }
            protected void applyValue(Object newValue) { value = newValue; }
            public Object[] getChoices() { return choices[0]; }
            public String getTooltip() { return null; }
        };
        final JFrame frame = new JFrame();
        final JComponent editor = step.createEditor(16, false);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Type 16 asks for one row, although the property's own type is the combo box.
                    frame.add(editor);
                    frame.pack();
                    frame.setVisible(true);
                    // The frame is packed and shown first, so that the width check on a rebuilt
                    // button later refers to a laid-out panel.
                    assertEquals(1, ((GridLayout) editor.getLayout()).getRows());
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The choices are replaced before setValue, so the new value "c" has a button
                    // to select once the editor rebuilds.
                    choices[0] = new Object[] { "a", "c" };
                    step.setValue("c");
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Component 1 is the button for the second choice, which is now "c".
                    AbstractButton c = (AbstractButton) editor.getComponent(1);
                    assertEquals("c", c.getText());
                    assertTrue(c.isSelected());
                    // The new button is laid out in the shown panel.
                    assertTrue(c.getWidth() > 0);
                    // The value "c" is no longer a choice: no button shows it.
                    choices[0] = new Object[] { "d" };
                    // fireChanged tells the editor about the new choice list without changing the
                    // value. "c" stays the value but has no button, so the only button, "d", is
                    // not selected.
                    step.fireChanged();
                    assertFalse(((AbstractButton) editor.getComponent(0)).isSelected());
                }
            });
        } finally {
            // Disposed in finally, so a failed assertion does not leave the window open.
            frame.dispose();
        }
    }
}
