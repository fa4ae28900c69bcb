/*
 * Runs a task on a worker thread while a modal dialog shows its progress. run resets the per-run
 * state, lays out the dialog, starts the worker, waits up to delay, and shows the dialog only if
 * the task is still running. The worker converts range events into percentages on the event thread
 * and, when the task ends, records any failure and posts a step that sets done and disposes the
 * dialog. run then joins the worker and rethrows the failure wrapped in InvocationTargetException.
 */
package com.evratia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.util.BackgroundTask;

/**
 * A modal dialog that runs a task on a thread of its own and shows its progress. run and execute
 * return when the task has ended; a task that failed is reported as InvocationTargetException.
 * They may be called on the event thread or on any other.
 */
public final class ProgressDialog extends JDialog {

    /**
     * With 0 the dialog shows as soon as the worker has started, if it is still running.
     */
    private final long    delay;

    private final JLabel       status   = new JLabel(" ");
    private final JProgressBar bar      = new JProgressBar();
    private final JButton      cancelButton = new JButton("Cancel");
    private final JPanel       content  = new JPanel(new BorderLayout(6, 6));

    /**
     * These four fields hold the state of the current run; run resets them at its start.
     */
    private BackgroundTask     task;
    private JComponent         details;
    /**
     * Written on the event thread and read by the closer timer.
     */
    private volatile boolean   done;
    /**
     * Written by the worker and read by run after join, which makes the write visible.
     */
    private Throwable          failure;

    public ProgressDialog(Component parent) {
        this(parent, 0L);
    }

    /**
     * @param delay milliseconds to wait for the task before the dialog shows
     */
    public ProgressDialog(Component parent, long delay) {
        super(TableScroller.getParentWindow(parent), Dialog.ModalityType.APPLICATION_MODAL);
        this.delay = delay;
        // Closing the window does not stop the task; only the task's end disposes the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Fixes the status width at 320 so that changing labels do not resize the dialog.
        status.setPreferredSize(new Dimension(320, status.getPreferredSize().height));

        JPanel north = new JPanel(new BorderLayout(6, 6));
        north.add(status, BorderLayout.NORTH);
        north.add(bar, BorderLayout.CENTER);
        content.add(north, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(cancelButton);
        content.add(buttons, BorderLayout.SOUTH);
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setContentPane(content);

        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancelButton.setEnabled(false);
                // Captures the task of the current run before the thread starts.
                final BackgroundTask running = task;
                // A task's cancel may wait for the task, so it runs off the event thread.
                new Thread("Cancel " + running.getDescription()) {
                    @Override
                    public final void run() {
                        running.cancel();
                    }
                }.start();
            }
        });
    }

    public void run(BackgroundTask task) throws InvocationTargetException {
        run(task, null);
    }

    public void execute(BackgroundTask task) throws InvocationTargetException {
        run(task, null);
    }

    /**
     * Runs task, showing details (for example the task's output) under the progress bar.
     */
    public void run(final BackgroundTask task, JComponent details) throws InvocationTargetException {
        this.task = task;
        this.done = false;
        this.failure = null;
        setTitle(task.getDescription());
        status.setText(task.getDescription());
        bar.setIndeterminate(true);
        cancelButton.setEnabled(true);
        // Hidden when the task class does not override cancel.
        cancelButton.setVisible(canCancel(task));
        // Removes the previous run's details before adding the new ones.
        if (this.details != null) {
            content.remove(this.details);
        }
        this.details = details;
        if (details != null) {
            content.add(details, BorderLayout.CENTER);
        }
        pack();
        setLocationRelativeTo(getOwner());

        final RangeListener listener = new RangeListener() {
            public final void handle(RangeEvent event) {
                final String label = event.getLabel();
                final long min = event.getMinimum();
                final long max = event.getMaximum();
                final long value = event.getValue();
                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        status.setText(label);
                        // When max <= min, the bar stays indeterminate.
                        bar.setIndeterminate(max <= min);
                        if (max > min) {
                            // Percent of the range done: min 0, max 200 and value 50 give 25.
                            bar.setValue((int) ((value - min) * 100 / (max - min)));
                        }
                    }
                });
            }
        };
        Thread worker = new Thread(task.getDescription()) {
            @Override
            public final void run() {
                try {
                    task.start(listener);
                } catch (Throwable t) {
                    // Any Throwable, errors included, is kept for run to rethrow.
                    failure = t;
                } finally {
                    // Runs whether the task succeeded or failed, so the dialog is always closed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public final void run() {
                            done = true;
                            dispose();
                        }
                    });
                }
            }
        };
        worker.start();
        if (delay > 0) {
            try {
                // Lets short tasks finish without the dialog ever appearing.
                worker.join(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (worker.isAlive()) {
            // The task may end while the dialog is being shown, so a timer closes it then too.
            Timer closer = new Timer(100, new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    if (done) {
                        dispose();
                    }
                }
            });
            closer.start();
            setVisible(true);
            closer.stop();
        }
        try {
            // Waits for the worker itself, since the dialog may close before the thread has ended.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure != null) {
            throw new InvocationTargetException(failure);
        }
    }

    /**
     * Cancel is offered only for tasks that can be canceled.
     */
    private static boolean canCancel(BackgroundTask task) {
        try {
            // getMethod finds only public methods; cancel counts as supported only when a subclass
            // declares it.
            return task.getClass().getMethod("cancel").getDeclaringClass() != BackgroundTask.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
