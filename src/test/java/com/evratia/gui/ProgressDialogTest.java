/*
 * Exercises ProgressDialog with a null parent and 0L in two ways. A task that fails must have its
 * exception come back wrapped. A task that blocks must be released when Cancel is pressed in the
 * dialog. The second task waits on a latch that only cancel counts down, so run can return only if
 * Cancel reaches the task.
 */
package com.evratia.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.util.BackgroundTask;
import com.evratia.util.ProgressTask;

import org.junit.Test;

public class ProgressDialogTest {

    @Test
    public void aFailingTaskReachesItsCallerAsInvocationTargetException() {
        final IOException failure = new IOException("disk full");
        try {
            // execute must rethrow the task's exception as the target of an
            // InvocationTargetException; assertSame requires the same IOException instance, not a
            // copy.
            new ProgressDialog(null, 0L).execute(new ProgressTask() {
                @Override
                public String getDescription() {
                    return "Save corpus";
                }

                @Override
                public void handle(RangeListener listener) throws IOException {
                    // A progress event is sent before the throw, so the failure comes after the
                    // listener has been used.
                    listener.handle(new RangeEvent(this, "Writing corpus..."));
                    throw failure;
                }
            });
            fail("the failure was not reported");
        } catch (InvocationTargetException e) {
            assertSame(failure, e.getTargetException());
        }
    }

    @Test
    public void cancelCancelsTheRunningTask() throws Exception {
        final CountDownLatch canceled = new CountDownLatch(1);
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                assertTrue(dialog instanceof ProgressDialog);
                DialogDriver.click(dialog, "Cancel");
            }
        });
        // run blocks until the task ends, which here happens only after the driver's Cancel click
        // calls cancel.
        new ProgressDialog(null, 0L).run(new BackgroundTask() {
            @Override
            public String getDescription() {
                return "Run tool";
            }

            @Override
            protected void run(RangeListener listener) throws InterruptedException {
                assertNotNull(listener);
                // Waits with no timeout, so only cancel lets the task finish.
                canceled.await();
            }

            @Override
            public void cancel() {
                canceled.countDown();
            }
        }, null);
        driver.check();
    }
}
