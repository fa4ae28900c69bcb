/*
 * Holds one changed key with its new value and an ordered map of attribute names to values, and
 * writes itself as a single XML element named by the key with the value as its text.
 */
package com.evratia.tiger;

import com.evratia.xml.XMLWriter;

import java.util.Iterator;
import java.util.Map;

final class HistoryActionEntry 
{
    String name, value;
    private Map params;

    public HistoryActionEntry(String name, String value, Map params) {
        this.name = name;
        this.value = value;
        this.params = params;
    }

    public final void writeTo(XMLWriter xml) 
    {
    	// An empty map gives the plain element form; otherwise the map is split into parallel name
    	// and value arrays, filled in the map's iteration order, so each name sits at the same
    	// index as its value.
    	if(params.isEmpty()) {
        	xml.printElement(this.name, this.value);
    	}
		else
		{
			String paramKeys[];
			paramKeys = new String[this.params.size()];
			String[] paramValues = new String[paramKeys.length];
        	int i = 0;
        	for (Iterator e = this.params.keySet().iterator(); e.hasNext(); i++) {
        		paramKeys[i] = (String) e.next();
        		paramValues[i] = (String) this.params.get(paramKeys[i]);
    		}
        	xml.printElement(this.name, paramKeys, paramValues, this.value);
    	}
	}
}
