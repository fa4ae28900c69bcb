package com.sydarex.net.ethernet;

/**
 * Thrown for bytes that do not form an ethernet address.
 */
public class BadAddressException extends IllegalArgumentException {

    public BadAddressException(String message) {
        super(message);
    }
}
