package com.evratia.mac;

import com.apple.mrj.MRJQuitHandler;

/**
 * Quit handler that, on Mac OS X, runs the application's quit handling in a separate thread and
 * ignores further quit requests while one is still pending.
 */
final class QuitRequestHandler implements MRJQuitHandler {

    private final ApplicationHandler  handler;

    QuitRequestHandler(final ApplicationHandler  handler) {
        this.handler = handler;
    }

    public final void handleQuit() {
        if (MrjHandlerInstaller.isMacOsX) {
            // The check and the set happen under one lock, so two quit requests cannot both start
            // a thread.
            synchronized (MrjHandlerInstaller.quitLock) {
                if (MrjHandlerInstaller.quitting) {
                    // A pending quit already has been signaled
                    return;
                }

                MrjHandlerInstaller.quitting = true;
            }
            // QuitHandlerThread clears quitting after handleQuit returns, so a later request is
            // accepted again.
            new QuitHandlerThread("com.evratia.mac.MRJHandler Quit Handler", handler).start();
        } else {
            // Otherwise the quit runs on the calling thread, with no guard against repeated
            // requests.
            handler.handleQuit();
        }
    }
}
