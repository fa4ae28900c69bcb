package com.evratia.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PropertyEditorTest {

    @Test
    public void editedValuesReachTheirProperties() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SimpleStringProperty name = new SimpleStringProperty("name", "Name", "The name", "old");
                JTextField field = (JTextField) name.createEditor(false);
                field.setText("new");
                field.postActionEvent();
                assertEquals("new", name.getValue());

                SimpleBooleanProperty flag = new SimpleBooleanProperty("flag", "Flag", "A flag", false);
                JCheckBox box = (JCheckBox) flag.createEditor(false);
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
}
