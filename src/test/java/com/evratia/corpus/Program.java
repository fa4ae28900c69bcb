package com.evratia.corpus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.llx.tigersearch.Subcorpus;
import com.evratia.tiger.FrameWindow;

/**
 * The program as main() starts it, run in a temporary folder: the preferences go to a temporary
 * home, the setup file is read from and written to the folder, and its setup names the folder's
 * repository and tools file, the sample treebank as corpora folder and a local frame page.
 */
final class Program {

    interface Step {
        void run() throws Exception;
    }

    final File dir;
    final File repository;
    final Main main;
    private final String home;

    /**
     * Builds the main window; login chooses login mode, as main() does without a corpus file.
     */
    Program(final boolean login) throws Exception {
        dir = Files.createTempDirectory("program").toFile();
        repository = new File(dir, "repository");
        repository.mkdirs();
        File homeDir = new File(dir, "home");
        homeDir.mkdirs();
        home = System.getProperty("user.home");
        System.setProperty("user.home", homeDir.getPath());

        Properties setup = new Properties();
        setup.setProperty("repository", repository.getPath());
        setup.setProperty("corpora", Subcorpus.CORPORA.getAbsolutePath());
        setup.setProperty("tools", new File(dir, "tools.xml").getPath());
        setup.setProperty("framenetUrlTemplate", new File(dir, "???.html").toURI().toString());
        OutputStream out = new FileOutputStream(setupFile());
        setup.store(out, null);
        out.close();

        final Main[] made = new Main[1];
        onEdt(new Step() {
            public void run() {
                made[0] = new Main(login);
            }
        });
        main = made[0];
        // Settings keeps the setup file in the working directory; the program's own setup file
        // is this folder's.
        Field setupField = Settings.class.getDeclaredField("setup");
        setupField.setAccessible(true);
        Object settings = setupField.get(null);
        Field primary = Settings.class.getDeclaredField("primaryFile");
        primary.setAccessible(true);
        primary.set(settings, setupFile());
        Field fallback = Settings.class.getDeclaredField("fallbackFile");
        fallback.setAccessible(true);
        fallback.set(settings, null);
    }

    File setupFile() {
        return new File(dir, "setup.properties");
    }

    /**
     * Shows the login panel or opens the corpus file, as main() does next.
     */
    boolean loadCorpus(final File file) throws Exception {
        final boolean[] loaded = new boolean[1];
        onEdt(new Step() {
            public void run() {
                loaded[0] = main.loadCorpus(file);
            }
        });
        return loaded[0];
    }

    /**
     * Logs in from the login panel.
     */
    CorpusPanel login(final String name, final boolean admin) throws Exception {
        onEdt(new Step() {
            public void run() {
                LoginPanel panel = (LoginPanel) DialogDriver.find(main.getContentPane(), LoginPanel.class);
                if (panel.adminBox.isSelected() != admin) {
                    panel.adminBox.doClick();
                }
                panel.loginField.setText(name);
                panel.loginButton.doClick();
            }
        });
        return session();
    }

    CorpusPanel session() {
        return (CorpusPanel) DialogDriver.find(main.getContentPane(), CorpusPanel.class);
    }

    /**
     * The browser's trees in their order: Master, Admin (administrators only), User.
     */
    static List trees(CorpusPanel session) {
        List trees = new ArrayList();
        collect(session, FileTree.class, trees);
        return trees;
    }

    private static void collect(Container container, Class type, List found) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (type.isInstance(c)) {
                found.add(c);
            } else if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /**
     * Selects the entry reached by names from the root of tree, as the browser shows them.
     */
    static void select(final FileTree tree, final String[] names) throws Exception {
        onEdt(new Step() {
            public void run() {
                TreeNode node = tree.getRoot();
                TreePath path = new TreePath(node);
                for (int i = 0; i < names.length; i++) {
                    TreeNode child = null;
                    for (int j = 0; j < node.getChildCount(); j++) {
                        if (node.getChildAt(j).toString().equals(names[i])) {
                            child = node.getChildAt(j);
                        }
                    }
                    if (child == null) {
                        throw new AssertionError("no entry " + names[i] + " in " + node);
                    }
                    node = child;
                    path = path.pathByAddingChild(node);
                    // A folder is read again when it is expanded.
                    if (i < names.length - 1) {
                        tree.expandPath(path);
                    }
                }
                tree.addSelectionPath(path);
            }
        });
    }

    /**
     * Runs command as the menus do.
     */
    boolean perform(final int command) throws Exception {
        final boolean[] done = new boolean[1];
        onEdt(new Step() {
            public void run() {
                done[0] = main.performAction(command);
            }
        });
        return done[0];
    }

    /**
     * Clicks button on the event thread.
     */
    static void press(final AbstractButton button) throws Exception {
        onEdt(new Step() {
            public void run() {
                button.doClick();
            }
        });
    }

    FrameWindow[] frames() {
        Component[] frames = main.desktop.getAllFrames();
        FrameWindow[] windows = new FrameWindow[frames.length];
        System.arraycopy(frames, 0, windows, 0, frames.length);
        return windows;
    }

    /**
     * A corpus made from the sentences of the sample treebank that match query.
     */
    static File corpus(File file, String query) throws Exception {
        file.getParentFile().mkdirs();
        return Subcorpus.export(file, query);
    }

    /**
     * Closes every window the program opened and removes the folder.
     */
    void close() throws Exception {
        onEdt(new Step() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
        System.setProperty("user.home", home);
        // Later tests find the settings as a fresh start leaves them.
        Settings.init();
        delete(dir);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    static void onEdt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        step.run();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof Error) {
                throw (Error) e.getTargetException();
            }
            throw e;
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static DialogAnswer answer(String title, DialogDriver.Steps steps) {
        return DialogAnswer.start(title, steps);
    }

    /**
     * Answers the next dialog titled title with the button labelled button.
     */
    static DialogAnswer click(String title, final String button) {
        return DialogAnswer.start(title, new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                DialogDriver.click(dialog, button);
            }
        });
    }
}
