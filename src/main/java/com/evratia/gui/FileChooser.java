package com.evratia.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;

import com.evratia.util.Platform;

/**
 * Lets the user choose a file or a directory, with the platform's own dialog when
 * useNativeChooser is set.
 */
public final class FileChooser {

    /**
     * Set from the preference "useNativeFileChooser".
     */
    public static boolean useNativeChooser = false;

    private File directory;

    /**
     * Starts in the working directory.
     */
    public FileChooser() {
        this(new File(System.getProperty("user.dir")));
    }

    public FileChooser(File directory) {
        this.directory = directory;
    }

    /**
     * Returns the chosen directory, or null when the user canceled.
     */
    public File chooseDirectory(Component parent) {
        return chooseDirectory(parent, null);
    }

    public File chooseDirectory(Component parent, String title) {
        return choose(parent, title, true);
    }

    /**
     * Returns the chosen file, or null when the user canceled.
     */
    public File chooseFile(Component parent) {
        return choose(parent, null, false);
    }

    private File choose(Component parent, String title, boolean directories) {
        // The platform dialog can choose directories only on the Mac.
        if (useNativeChooser && (!directories || Platform.isMac())) {
            return chooseNative(parent, title, directories);
        }
        JFileChooser chooser = new JFileChooser(directory);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        chooser.setFileSelectionMode(directories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    private File chooseNative(Component parent, String title, boolean directories) {
        Window owner = TableScroller.getParentWindow(parent);
        FileDialog dialog = owner instanceof Dialog
                ? new FileDialog((Dialog) owner, title, FileDialog.LOAD)
                : new FileDialog(TableScroller.getFrame(parent), title, FileDialog.LOAD);
        if (directory != null) {
            dialog.setDirectory(directory.getPath());
        }
        System.setProperty("apple.awt.fileDialogForDirectories", String.valueOf(directories));
        try {
            dialog.setVisible(true);
        } finally {
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
        }
        if (dialog.getFile() == null) {
            return null;
        }
        return new File(dialog.getDirectory(), dialog.getFile());
    }
}
