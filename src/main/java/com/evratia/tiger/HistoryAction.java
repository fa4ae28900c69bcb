package com.evratia.tiger;

import com.evratia.xml.XMLWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An action that appears in a modification history.
 */

public final class HistoryAction {
    /**
     * Date and time are kept as the exact strings written to XML. The second constructor fills
     * them using the patterns below.
     */
    private String date, time;
    private String type;
    private String user;
    private List entries;

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Construct a new HistoryAction.
     * 
     * @param type  The type of the action.
     * @param user  The name of the user who performed the action.
     */
    public HistoryAction(String date, String time, String user, String type) {
        // Date and time are stored as given and are not parsed or checked against the formats.
        this.date = date;
        this.time = time;
        this.user = user;
        this.type = type;

        this.entries = new LinkedList();
    }
    
    public HistoryAction(String user, String type) 
    { 
    	// Stamps the action with the current local time, formatted as yyyy-MM-dd and HH:mm.
    	Date d = new Date(System.currentTimeMillis());
    	// The formats are shared and not thread-safe, so threads use them one at a time.
    	synchronized (DATE_FORMAT) {
    		this.date = DATE_FORMAT.format(d);
    		this.time = TIME_FORMAT.format(d);
    	}
    	this.user = user;
    	this.type = type;

    	this.entries = new LinkedList();    	    	
    }

     /**
     * Add an entry describing a change brought about by executing this
     * action.
     * 
     * @param key The key of the changed entry.
     * @param value The new value of the entry.
     */
    public final void addEntry(String key, String value) 
    {
        // Null attributes give an empty map, so the entry is written as a plain element.
        addEntry(key, null, null, value);
    }


 
    /**
     * Add an entry describing a change brought about by executing this
     * action.
     * 
     * @param key The key of the changed entry.
     * @param attributes The names of any attributes
     * @param attrValues The values of any attributes
     * @param value The new value of the entry.
     */
     
    public final void addEntry(String key, String[] attributes, String[] attrValues, String value) 
    {
        this.entries.add(new HistoryActionEntry(key, value, toMap(attributes, attrValues)));	
    }


    /**
     * Return the added value for the given key, if set.
     * 
     * @param key   The key.
     * @return      The value for the given key, or null if none was set.
     */
    public final String getValue(String key) {
        // Returns the first entry with this name. key must not be null.
        for (Iterator iter = this.entries.iterator(); iter.hasNext(); ) {
            HistoryActionEntry entry = (HistoryActionEntry) iter.next();
            if (key.equals(entry.name)) return entry.value;
        }
        return null;
    }


    public final String getType() {
        return this.type;
    }
    

    /**
     * Write this object as an XML entry.
     * 
     * @param xml   The XML writer to use for writing the XML.
     */
    public final void writeTo(XMLWriter xml) {
        // Without entries the action is one empty element. Otherwise the entries become its
        // children, in the order they were added.
        if (this.entries.isEmpty()) {
            xml.printElement("action", new String[] {"type", "user", "date", "time"}, new String[] {this.getType(), this.user, this.date, this.time});
        }
        else {
            xml.openElement("action", new String[] {"type", "user", "date", "time"}, new String[] {this.getType(), this.user, this.date, this.time});
            for (Iterator iter = this.entries.iterator(); iter.hasNext(); ) {
                HistoryActionEntry e = (HistoryActionEntry) iter.next();
                e.writeTo(xml);
            }
            xml.closeElement("action");
        }
    }
    
	/**
	 * attrValues must be at least as long as attributes. A repeated name overwrites the earlier
	 * value but keeps the earlier position.
	 */
	private static Map toMap(String[] attributes, String[] attrValues) 
	{
    	Map map = new LinkedHashMap();
    	
    	if(!(attributes == null))
    	{
    		for(int i=0; i<attributes.length; i++)
    		{
    			map.put(attributes[i], attrValues[i]);
    		}
			return map;
    	}
    	else
    	{	
	    	return map;
    	}
    }
}
