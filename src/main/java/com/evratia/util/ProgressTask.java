package com.evratia.util;

import com.evratia.event.RangeListener;

/**
 * A BackgroundTask whose work a subclass gives in run, execute or handle: each hands on to the
 * next.
 */
public abstract class ProgressTask extends BackgroundTask {

    @Override
    protected void run(RangeListener listener) throws Exception {
        execute(listener);
    }

    protected void execute(RangeListener listener) throws Exception {
        handle(listener);
    }

    public void handle(RangeListener listener) throws Exception {
    }
}
