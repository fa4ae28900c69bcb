/*
 * Registers handlers through MRJApplicationUtils from com.apple.mrj. Quit requests go through a
 * QuitRequestHandler, which works with QuitHandlerThread through the static quitLock and quitting
 * flag so that only one quit is pending at a time. The about handler is registered only when
 * showAbout is set, and the open and print document handlers have empty bodies.
 */
package com.evratia.mac;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrintDocumentHandler;

import java.io.File;

/**
 * Installer for handlers using com.apple.mrj.
 * Installs the quit handler, the about handler (if shown) and empty open and print document handlers.
 */
class MrjHandlerInstaller implements HandlerInstaller {

	static Object quitLock = new Object();
	static boolean quitting = false;
	/**
	 * True when the os.name system property contains an upper-case "X"; it is evaluated once, when
	 * the class loads.
	 */
	static final boolean isMacOsX = System.getProperty("os.name").indexOf("X") >= 0;

	@Override
	public final void install(final ApplicationHandler handler) {
		MRJApplicationUtils.registerQuitHandler(new QuitRequestHandler(handler));

		if (handler.showAbout) {
			MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {
				@Override
				public final void handleAbout() {
					handler.handleAbout();
				}
			});
		}

		MRJApplicationUtils.registerOpenDocumentHandler(new MRJOpenDocumentHandler() {
			public final void handleOpenFile(File file) {
			}
		});

		MRJApplicationUtils.registerPrintDocumentHandler(new MRJPrintDocumentHandler() {
			public final void handlePrintFile(File file) {
			}
		});
	}
}
