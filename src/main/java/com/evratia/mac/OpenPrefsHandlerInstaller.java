package com.evratia.mac;

import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJOpenApplicationHandler;
import com.apple.mrj.MRJPrefsHandler;

/**
 * Registers an empty open-application handler and, if the application shows preferences, an empty
 * preferences handler.
 */
class OpenPrefsHandlerInstaller implements HandlerInstaller {

    @Override
    public final void install(final ApplicationHandler handler) {
        // The open-application handler does nothing, so an open-application event causes no action
        // in this program.
        MRJApplicationUtils.registerOpenApplicationHandler(new MRJOpenApplicationHandler() {
            public final void handleOpenApplication() {
            }
        });
        
        if (handler.showPreferences) {
        	// Registered only when the handler asks for preferences. The body is empty, so a
        	// preferences event causes no action here.
        	MRJApplicationUtils.registerPrefsHandler(new MRJPrefsHandler() {
        		public final void handlePrefs() {
        		}
        	});
        }
    }
}
