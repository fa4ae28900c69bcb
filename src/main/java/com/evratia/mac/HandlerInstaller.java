package com.evratia.mac;

/**
 * An installer for application handlers.
 * Each implementation of this interface installs an ApplicationHandler using one of Apple's
 * application APIs.
 */
interface HandlerInstaller {
    /**
     * Registers the handler's callbacks through the API that this installer uses.
     */
    void install(ApplicationHandler handler);
}
