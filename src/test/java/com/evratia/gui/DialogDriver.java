/*
 * Runs a test's steps against the first modal dialog that shows, without blocking the test thread
 * that opened it. start launches a daemon thread that polls Window.getWindows every 50 ms for up
 * to 400 tries, about 20 seconds. It runs the steps on the event thread through invokeAndWait, and
 * in a finally block disposes every JDialog still showing, so the test thread's modal call returns
 * even when a step fails. Failures stay in the volatile failure field until check, which the test
 * calls once its modal call has returned, rethrows them.
 */
package com.evratia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Works a modal dialog for a test: waits on a thread of its own until a dialog shows, runs the
 * steps on the event thread and then closes every dialog still showing, so none is left waiting.
 */
public final class DialogDriver extends Thread {

    /**
     * Steps run on the event thread with the dialog that was found; anything they throw is kept
     * and rethrown by check.
     */
    public interface Steps {
        void run(JDialog dialog) throws Exception;
    }

    private final Steps steps;
    private volatile Throwable failure;

    private DialogDriver(Steps steps) {
        this.steps = steps;
        // As a daemon, a driver still polling cannot keep the JVM alive.
        setDaemon(true);
    }

    public static DialogDriver start(Steps steps) {
        DialogDriver driver = new DialogDriver(steps);
        driver.start();
        return driver;
    }

    @Override
    public void run() {
        try {
            // Takes the first showing JDialog of any title, so start a driver only when the dialog
            // under test is the one that will show.
            final JDialog dialog = waitForDialog();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        steps.run(dialog);
                    } catch (Throwable t) {
                        failure = t;
                    }
                }
            });
        } catch (Throwable t) {
            // Catches a timeout from waitForDialog, an interrupt, or a failure of invokeAndWait
            // itself.
            failure = t;
        } finally {
            try {
                // Runs whether the steps passed or failed. Disposing every showing dialog ends its
                // modal loop, so the test thread returns to call check instead of hanging.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Window[] windows = Window.getWindows();
                        for (int i = 0; i < windows.length; i++) {
                            if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                                windows[i].dispose();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Keeps the first failure, so an error from closing dialogs does not hide the
                // error from a step.
                if (failure == null) {
                    failure = e;
                }
            }
        }
    }

    /**
     * Waits for the driver and rethrows what went wrong in its steps.
     */
    public void check() throws Exception {
        // Waits at most 20 seconds; a thread still alive after that means no dialog was found and
        // closed in time.
        join(20000);
        if (isAlive()) {
            throw new AssertionError("no dialog showed");
        }
        // Rethrows Exceptions and Errors unwrapped, so the test reports the original assertion.
        if (failure instanceof Exception) {
            throw (Exception) failure;
        }
        if (failure != null) {
            throw (Error) failure;
        }
    }

    private static JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof JDialog && windows[j].isShowing()) {
                    return (JDialog) windows[j];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog showed");
    }

    /**
     * Returns the first component of type in container, searching depth first.
     */
    public static Component find(Container container, Class type) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            // A match is taken before descending, so a container that is itself of the type wins
            // over its children.
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button labelled text in container, or the one whose tooltip is text.
     */
    public static void click(Container container, String text) {
        AbstractButton button = button(container, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        // doClick fires the button's listeners at once on the calling thread; steps call it on the
        // event thread.
        button.doClick();
    }

    private static AbstractButton button(Container container, String text) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            // Matching on the tooltip as well as the text finds buttons whose text differs from
            // the label sought.
            if (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText())
                                                || text.equals(((AbstractButton) c).getToolTipText()))) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
