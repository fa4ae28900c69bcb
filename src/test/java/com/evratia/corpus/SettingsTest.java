/*
 * Drives the preferences and setup dialogs of Settings directly, with no program window, and
 * checks which values OK and Cancel leave behind. Before the tests, the class finds the setup file
 * through the private getSetupFile by reflection, saves its bytes, points user.home at a fresh
 * temporary folder and reinitializes Settings. After the tests it restores user.home,
 * reinitializes again, writes the saved bytes back or deletes the file if none existed, and
 * removes the temporary home. Each dialog helper starts a DialogDriver with its steps before
 * showing the dialog and checks the driver afterwards.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evratia.gui.DialogDriver;
import com.evratia.gui.FileChooser;

/**
 * The preferences go to a temporary home; the setup file, which Settings keeps in the working
 * directory, is put back as it was after the tests.
 */
public class SettingsTest {

    /**
     * The original user.home, put back after all tests.
     */
    private static String home;
    private static File tempHome;
    private static File setupFile;
    /**
     * Null when no setup file existed, so the cleanup deletes the file instead of rewriting it.
     */
    private static byte[] savedSetup;

    @BeforeClass
    public static void useTemporaryHome() throws Exception {
        // The setup file of this platform, as Settings names it.
        Method setupFileOf = Settings.class.getDeclaredMethod("getSetupFile", boolean.class);
        setupFileOf.setAccessible(true);
        setupFile = (File) setupFileOf.invoke(null, Boolean.FALSE);
        savedSetup = setupFile.exists() ? Files.readAllBytes(setupFile.toPath()) : null;
        home = System.getProperty("user.home");
        tempHome = Files.createTempDirectory("home").toFile();
        // Settings is reinitialized after the switch so it reads from the empty temporary home.
        System.setProperty("user.home", tempHome.getPath());
        Settings.init();
    }

    @AfterClass
    public static void restoreFiles() throws Exception {
        System.setProperty("user.home", home);
        // Later tests find the settings as a fresh start leaves them.
        Settings.init();
        if (savedSetup != null) {
            // Writes back exactly the bytes saved before the tests.
            Files.write(setupFile.toPath(), savedSetup);
        } else {
            setupFile.delete();
        }
        File[] files = tempHome.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        tempHome.delete();
    }

    private static void toggleRoundNodesAndNativeChooserAndClick(final String button) throws Exception {
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                ((JCheckBox) DialogDriver.find(dialog, JCheckBox.class)).doClick();
                // The first checkbox is found by type and the native-chooser one by its text; both
                // are toggled before the given button closes the dialog.
                DialogDriver.click(dialog, "Use native file chooser");
                DialogDriver.click(dialog, button);
            }
        });
        Settings.showPreferencesDialog(null);
        driver.check();
    }

    private static void setFrameNetUrlAndClick(final String url, final String button) throws Exception {
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                List fields = new ArrayList();
                // Every text field is gathered, and the one whose text equals the current FrameNet
                // template is replaced, so the helper finds the field by its value rather than its
                // position.
                collectFields(dialog, fields);
                for (int i = 0; i < fields.size(); i++) {
                    JTextField field = (JTextField) fields.get(i);
                    if (field.getText().equals(Settings.getFrameNetUrlTemplate())) {
                        field.setText(url);
                    }
                }
                DialogDriver.click(dialog, button);
            }
        });
        Settings.showSetupDialog(null);
        driver.check();
    }

    private static void collectFields(Container container, List fields) {
        // A depth-first walk; because a JTextField is itself a Container, it is tested first, so
        // it is added and not descended into.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof JTextField) {
                fields.add(c);
            } else if (c instanceof Container) {
                collectFields((Container) c, fields);
            }
        }
    }

    @Test
    public void preferencesOkStoresAndCancelKeeps() throws Exception {
        boolean round = Settings.isRoundSyntaxNodes();
        boolean nativeChooser = FileChooser.useNativeChooser;
        // OK must store both toggles, and FileChooser's static flag changes at once.
        toggleRoundNodesAndNativeChooserAndClick("OK");
        assertEquals(!round, Settings.isRoundSyntaxNodes());
        // the file chooser hears of its change at once
        assertEquals(!nativeChooser, FileChooser.useNativeChooser);
        // Cancel toggles both again, yet the values stay as OK left them.
        toggleRoundNodesAndNativeChooserAndClick("Cancel");
        assertEquals(!round, Settings.isRoundSyntaxNodes());
        assertEquals(!nativeChooser, FileChooser.useNativeChooser);
    }

    @Test
    public void contextSentencesThatAreNoNumberCountAsNone() throws Exception {
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("two");
                DialogDriver.click(dialog, "OK");
            }
        });
        Settings.showPreferencesDialog(null);
        driver.check();
        assertEquals(0, Settings.getNumContextSentences());
    }

    @Test
    public void setupOkStoresAndCancelKeeps() throws Exception {
        setFrameNetUrlAndClick("http://localhost/frames?name=???", "OK");
        assertEquals("http://localhost/frames?name=???", Settings.getFrameNetUrlTemplate());
        setFrameNetUrlAndClick("http://localhost/other", "Cancel");
        assertEquals("http://localhost/frames?name=???", Settings.getFrameNetUrlTemplate());
    }

    @Test
    public void savedSettingsAreReadBack() {
        // 31 and "saved-repository" are saved into the temporary home, then overwritten in memory
        // with 5 and "changed"; loadAll brings back 31 and "saved-repository".
        Settings.setFontSize(31);
        Settings.setRepository("saved-repository");
        Settings.saveSettings(null, true);
        assertTrue(tempHome.list().length > 0);

        Settings.setFontSize(5);
        Settings.setRepository("changed");
        Settings.loadAll(null);
        assertEquals(31, Settings.getFontSize());
        assertEquals("saved-repository", Settings.getRepository());
    }
}
