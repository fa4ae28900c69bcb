/*
 * Checks that QuitRequestHandler runs one quit at a time. While the wrapped handleQuit blocks on a
 * latch, a second request adds no call, and after the first has ended a new request runs again.
 * The test learns that a quit has ended by polling MrjHandlerInstaller's static quitting flag
 * under quitLock.
 */
package com.evratia.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class QuitRequestHandlerTest {

    @Test
    public void aSecondQuitRequestIsIgnoredWhileTheFirstRuns() throws Exception {
        // The quit thread is used on Mac OS X only, which the installer reads from os.name once.
        String os = System.getProperty("os.name");
        // os.name is changed only while Class.forName initialises the installer, and the finally
        // block restores it. If the class was already loaded, it is not initialised again, and the
        // assertTrue below fails.
        System.setProperty("os.name", "Mac OS X");
        try {
            Class.forName(MrjHandlerInstaller.class.getName());
        } finally {
            System.setProperty("os.name", os);
        }
        assertTrue(MrjHandlerInstaller.isMacOsX);

        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger quits = new AtomicInteger();
        ApplicationHandler handler = new ApplicationHandler(true, false) {
            @Override
            public boolean handleQuit() {
                quits.incrementAndGet();
                try {
                    // Blocks the quit until release is counted down, so the second request arrives
                    // while the first is still running.
                    release.await();
                } catch (InterruptedException e) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean handleAbout() {
                return false;
            }
        };
        QuitRequestHandler quitHandler = new QuitRequestHandler(handler);

        // handleQuit has to return without waiting for the blocked handler, or the test would
        // never reach countDown.
        quitHandler.handleQuit();
        quitHandler.handleQuit();
        release.countDown();
        waitForQuitEnd();
        assertEquals(1, quits.get());

        quitHandler.handleQuit();
        waitForQuitEnd();
        assertEquals(2, quits.get());
    }

    private static void waitForQuitEnd() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s in all, and returns silently on timeout, which
        // leaves the count assertion to fail.
        for (int i = 0; i < 500; i++) {
            synchronized (MrjHandlerInstaller.quitLock) {
                if (!MrjHandlerInstaller.quitting) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }
}
