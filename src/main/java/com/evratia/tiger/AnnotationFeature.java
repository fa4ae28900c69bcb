/*
 * Holds a named feature with a domain and a map of string values, and writes it as one "feature"
 * XML element whose "value" children come out sorted by key.
 */
package com.evratia.tiger;

import com.evratia.xml.XMLWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public final class AnnotationFeature {
  private String name;
  private String domain;
  private Map values;

  /**
   * A second call with the same key replaces the earlier value.
   */
  public final void putValue(String key, String value) {
    this.values.put(key, value);
  }

  public final String getName() {
    return this.name;
  }

  public final String getDescription(String key) {
    return (String)this.values.get(key);
  }

  public final void writeXml(XMLWriter writer) {
    String[] names = new String[]{"name", "domain"};
    String[] attributes = new String[]{this.name, this.domain};
    // A feature without values becomes a single empty element; otherwise it gets one "value" child
    // per key, as in keys "b" and "a" writing "a" first, since the TreeSet sorts the HashMap keys.
    if (this.values.size() == 0) {
      writer.printEmptyElement("feature", names, attributes);
    } else {
      writer.openElement("feature", names, attributes);

      Iterator iterator = new TreeSet(this.values.keySet()).iterator();
      while (iterator.hasNext()) {
        String key = (String)iterator.next();
        writer.printElement("value", new String[]{"name"}, new Object[]{key}, this.values.get(key));
      }

      writer.closeElement("feature");
    }

  }

  public AnnotationFeature(String name, String domain) {
    this.name = name;
    this.domain = domain;
    this.values = new HashMap();
  }
}
