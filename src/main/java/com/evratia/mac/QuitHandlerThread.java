/*
 * Runs the handler's quit handling away from the requesting thread, then clears the shared
 * quitting flag under quitLock so later quit requests are accepted again.
 */
package com.evratia.mac;

final class QuitHandlerThread extends Thread {

    private final ApplicationHandler handler;

    QuitHandlerThread(final String name, ApplicationHandler handler) {
        super(name);
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.handleQuit();

        synchronized (MrjHandlerInstaller.quitLock) {
            MrjHandlerInstaller.quitting = false;
        }
    }
}
