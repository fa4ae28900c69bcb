/*
 * Accepts directories, checked on the file system, and any name ending in lowercase .xml, checked
 * on the name alone.
 */
package com.evratia.corpus;

import java.io.File;
import java.io.FilenameFilter;

/**
 * accepts directories and xml files
 */
public final class XmlFileFilter implements FilenameFilter {

    public final boolean accept(File dir, String name) {
        File f = new File(dir, name);
        if (f.isDirectory()) return true;

        if (name.endsWith(".xml")) return true;
        return false;
    }
}
