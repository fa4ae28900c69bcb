package com.evratia.gui;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Static message, question and input dialogs. They may be opened from any thread: off the event
 * thread the caller waits while the dialog shows on it. Strings and arrays of strings and
 * components are shown as JOptionPane shows them, long lines wrapped. Results follow JOptionPane:
 * 0 for OK, Yes or the first option, -1 when the dialog was closed.
 */
public final class Dialogs {

    /**
     * An option type of its own: Save, Don't Save and Cancel, answered as 0, 1 and 2.
     */
    private static final int SAVE_DISCARD_CANCEL_OPTION = 99;

    private Dialogs() {
    }

    // ------------------------------------
    // Messages
    // ------------------------------------

    public static void showError(Component parent, Object message) {
        showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the message of t, or t itself when it has none.
     */
    public static void showError(Component parent, Throwable t) {
        showError(parent, t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString());
    }

    public static void showErrorDialog(Component parent, Object message) {
        showError(parent, message);
    }

    public static void showErrorMessages(Component parent, Object message) {
        showError(parent, message);
    }

    /**
     * Reports an unexpected exception: prints its stack trace and shows it.
     */
    public static void showException(Component parent, Throwable t) {
        t.printStackTrace();
        showError(parent, new String[] { "An unexpected error occurred.", t.toString() });
    }

    public static void showWarning(Component parent, Object message) {
        showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarningDialog(Component parent, Object message) {
        showWarning(parent, message);
    }

    public static void showMessage(Component parent, Object message) {
        showMessageDialog(parent, message, "Message", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType);
    }

    // ------------------------------------
    // Questions
    // ------------------------------------

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
        return showOptionDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
        return showOptionDialog(parent, message, title, optionType, messageType);
    }

    public static int showQuestionDialog(Component parent, Object message, String title, int optionType) {
        return showOptionDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    public static int showDialog(Component parent, Object message, String title, int optionType, int messageType) {
        return showOptionDialog(parent, message, title, optionType, messageType);
    }

    /**
     * A plain dialog with one OK button; type is both the option and the message type.
     */
    public static int showDialog(Component parent, Object message, String title, int type) {
        return showOptionDialog(parent, message, title, type, type);
    }

    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType) {
        if (optionType == SAVE_DISCARD_CANCEL_OPTION) {
            return showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null,
                    new Object[] { "Save", "Don't Save", "Cancel" }, "Save");
        }
        return showOptionDialog(parent, message, title, optionType, messageType, null, null, null);
    }

    /**
     * Returns the index of the chosen option, or the JOptionPane answer when options is null.
     */
    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue) {
        JOptionPane pane = createPane(message, messageType, optionType, icon, options, initialValue);
        show(parent, pane, title);
        Object value = pane.getValue();
        if (value == null) {
            return JOptionPane.CLOSED_OPTION;
        }
        if (options == null) {
            return value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    // ------------------------------------
    // Input
    // ------------------------------------

    /**
     * Returns the text entered, or null when the dialog was canceled.
     */
    public static String showInputDialog(Component parent, Object message) {
        return showInputDialog(parent, message, "Input", JOptionPane.QUESTION_MESSAGE);
    }

    public static String showInputDialog(Component parent, Object message, String title, int messageType) {
        return input(parent, message, title, messageType, null);
    }

    /**
     * Like showInputDialog, with initialValue in the text field.
     */
    public static String promptString(Component parent, Object message, String title, String initialValue) {
        return input(parent, message, title, JOptionPane.QUESTION_MESSAGE, initialValue);
    }

    private static String input(Component parent, Object message, String title, int messageType, String initialValue) {
        JOptionPane pane = createPane(message, messageType, JOptionPane.OK_CANCEL_OPTION, null, null, null);
        pane.setWantsInput(true);
        pane.setInitialSelectionValue(initialValue);
        show(parent, pane, title);
        Object value = pane.getInputValue();
        return value == JOptionPane.UNINITIALIZED_VALUE ? null : (String) value;
    }

    // ------------------------------------
    // Showing
    // ------------------------------------

    private static JOptionPane createPane(Object message, int messageType, int optionType, Icon icon, Object[] options,
            Object initialValue) {
        return new JOptionPane(message, messageType, optionType, icon, options, initialValue) {
            @Override
            public final int getMaxCharactersPerLineCount() {
                return 80;
            }
        };
    }

    /**
     * Shows pane in a modal dialog on the event thread and waits until it is closed.
     */
    private static void show(final Component parent, final JOptionPane pane, final String title) {
        Runnable showDialog = new Runnable() {
            public final void run() {
                JDialog dialog = pane.createDialog(parent, title);
                pane.selectInitialValue();
                dialog.setVisible(true);
                dialog.dispose();
            }
        };
        if (EventQueue.isDispatchThread()) {
            showDialog.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(showDialog);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw (Error) cause;
        }
    }
}
