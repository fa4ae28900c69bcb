/*
 * Tests that the help dialog shows Hilfe/index.html under the working directory, and that a
 * missing page is reported in a message dialog while the help dialog is being built.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import org.junit.Test;

import com.evratia.gui.DialogDriver;

public class HelpDialogTest {

    @Test
    public void showsTheHelpPageOfTheWorkingDirectory() throws Exception {
        HelpDialog help = new HelpDialog();
        try {
            JEditorPane editor = (JEditorPane) DialogDriver.find(help.getContentPane(), JEditorPane.class);
            // The page URL is set at once and points at /Hilfe/index.html.
            assertTrue(editor.getPage().toString().endsWith("/Hilfe/index.html"));
            // The page loads in the background.
            for (int i = 0; i < 100 && editor.getDocument().getLength() == 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(editor.getDocument().getText(0, editor.getDocument().getLength()).contains("Hilfe"));
        } finally {
            help.dispose();
        }
    }

    @Test
    public void aMissingPageIsReported() throws Exception {
        String dir = System.getProperty("user.dir");
        final String[] message = new String[1];
        // The driver waits for the message dialog that the HelpDialog constructor shows, keeps its
        // text and clicks OK.
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                message[0] = (String) ((JOptionPane) DialogDriver.find(dialog, JOptionPane.class)).getMessage();
                DialogDriver.click(dialog, "OK");
            }
        });
        File empty = Files.createTempDirectory("nohelp").toFile();
        // The working directory is pointed at an empty folder so the page cannot be found; finally
        // restores it for the other tests.
        System.setProperty("user.dir", empty.getPath());
        try {
            new HelpDialog().dispose();
        } finally {
            System.setProperty("user.dir", dir);
            empty.delete();
        }
        driver.check();
        assertTrue(message[0], message[0].startsWith("Die Datei \"/Hilfe/index.html\""));
    }
}
