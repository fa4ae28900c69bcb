package com.evratia.util;

import com.evratia.event.RangeListener;

/**
 * A task that runs off the event thread, reports its progress to a RangeListener and may be
 * canceled. ProgressDialog runs it.
 * Subclasses keep their state private: the anonymous subclasses call methods of their
 * enclosing classes without qualification.
 */
public abstract class BackgroundTask {

    /**
     * The text the progress dialog shows for this task.
     */
    public abstract String getDescription();

    /**
     * Does the work, reporting progress to listener.
     */
    protected void run(RangeListener listener) throws Exception {
    }

    /**
     * Asks the running task to stop; by default nothing happens.
     */
    public void cancel() {
    }

    /**
     * Runs the task; this is how a progress dialog starts it.
     */
    public final void start(RangeListener listener) throws Exception {
        run(listener);
    }
}
