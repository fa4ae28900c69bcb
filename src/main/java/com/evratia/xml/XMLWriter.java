package com.evratia.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import com.evratia.util.StringTools;

/**
 * Writes an XML document in UTF-8, one element per line, indented by nesting depth. Text and
 * attribute values are escaped; attributes whose value is null are left out.
 */
public class XMLWriter extends PrintWriter {

    private int depth = 0;

    public XMLWriter(OutputStream out) {
        super(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
        println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public XMLWriter(File file) throws IOException {
        this(new FileOutputStream(file));
    }

    /**
     * Writes a start tag without attributes.
     */
    public void openElement(String name) {
        openElement(name, null, null);
    }

    /**
     * Writes a start tag; the elements written next are its children.
     */
    public void openElement(String name, String[] names, Object[] values) {
        println(indent() + "<" + name + attributes(names, values) + ">");
        depth++;
    }

    public void openElementWithAttributes(String name, String[] names, String[] values) {
        openElement(name, names, values);
    }

    public void closeElement(String name) {
        depth--;
        println(indent() + "</" + name + ">");
    }

    /**
     * Writes an element holding text.
     */
    public void printElement(String name, Object text) {
        printElement(name, null, null, text);
    }

    /**
     * Writes an empty element.
     */
    public void printElement(String name, String[] names, Object[] values) {
        printElement(name, names, values, null);
    }

    /**
     * Writes an element with attributes holding text; without text it is empty.
     */
    public void printElement(String name, String[] names, Object[] values, Object text) {
        String start = indent() + "<" + name + attributes(names, values);
        if (text == null) {
            println(start + "/>");
        } else {
            println(start + ">" + escape(text.toString()) + "</" + name + ">");
        }
    }

    public void printEmptyElement(String name, String[] names, Object[] values) {
        printElement(name, names, values);
    }

    public void printElementWithAttributes(String name, String[] names, String[] values, Object text) {
        printElement(name, names, values, text);
    }

    private String indent() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            result.append("  ");
        }
        return result.toString();
    }

    private static String attributes(String[] names, Object[] values) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; names != null && i < names.length; i++) {
            if (values[i] != null) {
                result.append(' ').append(names[i]).append("=\"").append(escape(values[i].toString())).append('"');
            }
        }
        return result.toString();
    }

    private static String escape(String s) {
        return StringTools.htmlEncode(s);
    }
}
