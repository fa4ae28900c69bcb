/*
 * Registers an ApplicationHandler with the com.apple.eawt Application object. The handler's
 * showAbout and showPreferences flags decide which menu items are added. One anonymous
 * ApplicationListener then forwards every application event to the handler and passes the
 * handler's boolean result to setHandled, so each event reports whether it was dealt with.
 */
package com.evratia.mac;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.io.File;

/**
 * Installs an ApplicationListener using com.apple.eawt.
 */
class MacApplicationInstaller implements HandlerInstaller {
	
	@Override
	public final void install(ApplicationHandler appHandler) {
		Application application = Application.getApplication();
		if (appHandler.showAbout) {
			application.addAboutMenuItem();
		}
		
		// The preferences item is both added and enabled, and only when showPreferences is set.
		if (appHandler.showPreferences) { 
			application.addPreferencesMenuItem();
			application.setEnabledPreferencesMenu(true);
		}
		
		// About and quit go to the captured handler instance, while open, reopen, preferences,
		// open-file and print-file go to static methods of ApplicationHandler.
		application.addApplicationListener(new ApplicationListener() {
			/**
			 * The application handler to install
			 */ 
			ApplicationHandler handler = appHandler;
			
			@Override
			public void handleAbout(ApplicationEvent e) {
				e.setHandled(handler.handleAbout());
			}

			@Override
			public void handleOpenApplication(ApplicationEvent e) {
				e.setHandled(ApplicationHandler.handleOpenApplication());
			}

			@Override
			public void handleReOpenApplication(ApplicationEvent e) {
				e.setHandled(ApplicationHandler.handleReopenApplication());
			}

			@Override
			public void handlePreferences(ApplicationEvent e) {
				e.setHandled(ApplicationHandler.handlePreferences());
			}

			@Override
			public void handleQuit(ApplicationEvent e) {
				e.setHandled(handler.handleQuit());
			}

			@Override
			public void handleOpenFile(ApplicationEvent e) {
				e.setHandled(ApplicationHandler.handleOpenFile(getFile(e)));
			}

			@Override
			public void handlePrintFile(ApplicationEvent e) {
				e.setHandled(ApplicationHandler.handlePrintFile(getFile(e)));
			}
			
			// Shared by the open-file and print-file callbacks to turn the event's filename into a
			// File.
			private File getFile(ApplicationEvent e) {
				return new File(e.getFilename());
			}
		});
	}

}
