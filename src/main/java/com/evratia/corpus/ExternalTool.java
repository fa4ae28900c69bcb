package com.evratia.corpus;

import com.evratia.gui.table.ListTableModel;
import com.evratia.gui.table.TableDialog;
import com.evratia.xml.XMLWriter;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An external program that processes a corpus, run by ToolRunner. It gets the corpus on its
 * standard input and writes the result to its standard output, or, when it does not use the
 * standard streams, every $in and $out of its command stands for a corpus file it reads and one
 * it writes.
 * The tools are kept in an XML file, one &lt;tool name command streams&gt; element each.
 */
public final class ExternalTool
{
    private String name;
    private String command;
    private boolean standardStreams;

    public ExternalTool(String name, String command, boolean standardStreams)
    {
        this.name = name;
        this.command = command;
        this.standardStreams = standardStreams;
    }

    public final String getName()
    {
        return name;
    }

    public final String getCommand()
    {
        return command;
    }

    public final boolean usesStandardStreams()
    {
        return standardStreams;
    }

    @Override
    public final String toString()
    {
        return name;
    }

    /**
     * Reads the tools of a tools file; a file that does not exist holds none.
     */
    public static List readTools(File file) throws Exception
    {
        final List tools = new ArrayList();
        if (!file.exists()) {
            return tools;
        }
        SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {
            @Override
            public final void startElement(String uri, String localName, String qName, Attributes attr)
            {
                if (qName.equals("tool")) {
                    tools.add(new ExternalTool(attr.getValue("name"), attr.getValue("command"),
                                               "true".equals(attr.getValue("streams"))));
                }
            }
        });
        return tools;
    }

    public static void writeTools(List tools, File file) throws Exception
    {
        XMLWriter out = new XMLWriter(file);
        out.openElement("tools");
        for (int i = 0; i < tools.size(); i++) {
            ExternalTool tool = (ExternalTool) tools.get(i);
            out.printElement("tool", new String[] { "name", "command", "streams" },
                             new Object[] { tool.name, tool.command, String.valueOf(tool.standardStreams) });
        }
        out.closeElement("tools");
        out.close();
        if (out.checkError()) {
            throw new java.io.IOException("The tools could not be written to " + file);
        }
    }

    /**
     * Lets the user edit the list of tools in place.
     */
    public static void editTools(Component parent, List tools)
    {
        ListTableModel model = new ListTableModel(tools) {
            @Override
            protected final Object createRow(Component parent)
            {
                return new ExternalTool("New tool", "", true);
            }

            @Override
            public final int getColumnCount()
            {
                return 3;
            }

            @Override
            public final String getColumnName(int col)
            {
                return new String[] { "Name", "Command", "Standard I/O" }[col];
            }

            @Override
            public final Class getColumnClass(int col)
            {
                return (col == 2) ? Boolean.class : String.class;
            }

            @Override
            protected final Object getCellValue(Object row, int col)
            {
                ExternalTool tool = (ExternalTool) row;
                return (col == 0) ? tool.name : (col == 1) ? tool.command : (Object) Boolean.valueOf(tool.standardStreams);
            }

            @Override
            protected final void setCellValue(Object row, int col, Object value)
            {
                ExternalTool tool = (ExternalTool) row;
                if (col == 0) tool.name = (String) value;
                else if (col == 1) tool.command = (String) value;
                else tool.standardStreams = ((Boolean) value).booleanValue();
            }
        };
        new TableDialog(parent, model, "External Tools",
                        "A tool gets the corpus on its standard input and writes the result to its standard output."
                        + " Without standard I/O, $in and $out in its command stand for the corpus file it reads and the one it writes.",
                        false).setVisible(true);
    }
}
