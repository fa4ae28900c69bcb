package com.evratia.mac;

import com.evratia.util.Platform;

/**
 * Installs the program's ApplicationHandler on a Mac, through com.apple.eawt where the runtime
 * has it and through MRJ otherwise. Elsewhere it does nothing.
 */
public final class MacApplication {

    private MacApplication() {
    }

    public static void setHandler(ApplicationHandler handler) {
        if (!Platform.isMac()) {
            return;
        }
        try {
            new MacApplicationInstaller().install(handler);
        } catch (Throwable eawtMissing) {
            try {
                new MrjHandlerInstaller().install(handler);
                new OpenPrefsHandlerInstaller().install(handler);
            } catch (Throwable mrjMissing) {
                // Without either API the Mac application menu keeps its defaults.
            }
        }
    }
}
