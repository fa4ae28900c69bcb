/*
 * Checks that showConfirmDialog with option type 99 offers a Don't Save button and returns 1 when
 * it is chosen; DialogDriver clicks the button.
 */
package com.evratia.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;

import org.junit.Test;

public class DialogsTest {

    @Test
    public void optionType99AsksSaveDontSaveOrCancel() throws Exception {
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                DialogDriver.click(dialog, "Don't Save");
            }
        });
        // Called off the event thread, as tasks do.
        int answer = Dialogs.showConfirmDialog(null, "Save changes before closing?", "Save before closing", 99);
        // Fails here if no dialog showed or the button was missing.
        driver.check();
        assertEquals(1, answer);
    }
}
