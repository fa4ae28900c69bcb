package com.evratia.gui;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers one modal dialog, found by its title, for a test: waits on a thread of its own until the
 * dialog shows and runs the steps on the event thread; steps that fail close the dialog. Unlike
 * DialogDriver it leaves every other dialog alone, so it also answers a dialog that opens from
 * another dialog, or one that follows a progress dialog, and several answers can be lined up for
 * one command.
 */
public final class DialogAnswer extends Thread {

    private final String title;
    private final DialogDriver.Steps steps;
    private volatile Throwable failure;

    private DialogAnswer(String title, DialogDriver.Steps steps) {
        this.title = title;
        this.steps = steps;
        setDaemon(true);
    }

    public static DialogAnswer start(String title, DialogDriver.Steps steps) {
        DialogAnswer answer = new DialogAnswer(title, steps);
        answer.start();
        return answer;
    }

    @Override
    public void run() {
        try {
            final JDialog dialog = waitForDialog();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        steps.run(dialog);
                    } catch (Throwable t) {
                        failure = t;
                        dialog.dispose();
                    }
                }
            });
        } catch (Throwable t) {
            if (failure == null) {
                failure = t;
            }
        }
    }

    /**
     * Waits for the answer and rethrows what went wrong in its steps.
     */
    public void check() throws Exception {
        join(20000);
        if (isAlive()) {
            throw new AssertionError("no dialog \"" + title + "\" closed");
        }
        if (failure instanceof Exception) {
            throw (Exception) failure;
        }
        if (failure != null) {
            throw (Error) failure;
        }
    }

    private JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof JDialog && windows[j].isShowing()
                    && title.equals(((JDialog) windows[j]).getTitle())) {
                    return (JDialog) windows[j];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog \"" + title + "\" showed");
    }

    /**
     * The message of the option pane in dialog.
     */
    public static Object message(JDialog dialog) {
        return ((JOptionPane) DialogDriver.find(dialog, JOptionPane.class)).getMessage();
    }
}
