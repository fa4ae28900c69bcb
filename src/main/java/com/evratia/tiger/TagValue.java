package com.evratia.tiger;

/**
 * The value of one word tag on one terminal. A value never changes: setting a word tag puts a new
 * object in place, so an edit can tell by identity whether the value changed.
 */
public final class TagValue {
    private final String value;

    public TagValue(String value) {
        this.value = value;
    }

    /**
     * The value as it is shown and written to the corpus file.
     */
    public final String toDisplayString() {
        return this.value;
    }
}
