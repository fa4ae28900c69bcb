package com.evratia.util;

/**
 * Base of the program's documents: a document tells its listeners about changed properties.
 */
public abstract class Document extends PropertyChangeSource {
}
