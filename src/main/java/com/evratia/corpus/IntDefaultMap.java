/*
 * Maps string keys to int values, giving a fixed default for any key never put; values are stored
 * boxed as Integer in a raw HashMap.
 */
package com.evratia.corpus;

import java.util.HashMap;
import java.util.Map;

final class IntDefaultMap {

    Map values;
    int defaultValue;

    public IntDefaultMap(int defaultValue) {
        this.values = new HashMap();
        this.defaultValue = defaultValue;
    }

    public final void put(String key, int value) {
        this.values.put(key, new Integer(value));
    }

    public final int get(String key) {
        Integer i = (Integer) values.get(key);
        return ((i != null) ? i.intValue() : defaultValue);
    }

    public final int getDefault() {
        return this.defaultValue;
    }
}
