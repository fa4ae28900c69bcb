/*
 * Watches an input stream that is being read elsewhere and reports load progress to a listener
 * every quarter second. Progress is the given total minus the bytes still available.
 */
package com.evratia.corpus;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.tiger.CorpusDocument;

import java.io.InputStream;

final class LoadProgressTask implements Runnable {
	private final CorpusDocument document;
	private final String label;
	private final int total;
	private final InputStream stream;
	private final RangeListener listener;

    LoadProgressTask(CorpusDocument document, String label, int total, InputStream stream,
			RangeListener listener) {
		this.document = document;
		this.label = label;
		this.total = total;
		this.stream = stream;
		this.listener = listener;
	}

    public final void run() {
        int available;

        RangeEvent evt = new RangeEvent(this.document, "Loading " + this.label + "...", 0, this.total, 0);
        try {
            // The loop ends only through an exception, such as available() failing on a closed
            // stream or the sleep being interrupted. With total 1000 and 400 bytes available, it
            // reports 600.
            while ((available = this.stream.available()) >= 0) {
                if (available < this.total) {
                    evt.setValue(this.total - available);
                    this.listener.handle(evt);
                }
                Thread.sleep(250);
            }
        } catch (Exception e) {
        }
        // However the loop ends, a final event at the full total is sent.
        evt.setValue(this.total);
        this.listener.handle(evt);
    }
}
