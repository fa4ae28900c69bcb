/*
 * Parses an XML frame database with SAX while a progress dialog runs the parse as a task.
 * readFrameDatabase builds a non-validating parser and registers a new reader instance as the
 * first content handler, which only waits for a "frames" or "root" element. On that element it
 * hands all further events to a FrameXmlHandler and keeps that handler's result collection, which
 * the method returns once parsing has ended. External general and parameter entities and the
 * external DTD are switched off, and the entity resolver opens system ids as URLs, giving empty
 * input when that fails.
 */
package com.evratia.corpus;

import com.evratia.event.RangeListener;
import com.evratia.gui.ProgressDialog;
import com.evratia.util.ProgressTask;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads frame definitions from an XML frame database file.
 */
final class FrameDatabaseReader extends DefaultHandler {
    /**
     * Kept so startElement can switch the content handler of the running parse.
     */
    private XMLReader reader;
    /**
     * Stays null until a matching element is seen, so a document with neither element makes
     * readFrameDatabase return null.
     */
    private Collection frames = null;

    /**
     * Creates a new FrameDatabaseReader that uses the given XML reader.
     */
    private FrameDatabaseReader( XMLReader xmlReader ) throws SAXException {
        this.reader = xmlReader;

        // Namespace processing fills namespaceURI in startElement, which the namespaced "frames"
        // check depends on.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        xmlReader.setEntityResolver(new EntityResolver() {
            public final InputSource resolveEntity( String publicId, String systemId ) {
                systemId.startsWith("http://");
                InputSource in = null;
                try {
                    URLConnection c = (new URL(systemId)).openConnection();
                    in = new InputSource(c.getInputStream());
                } catch ( Exception ex ) {
                    // unresolvable entities are replaced by empty input
                    in = new InputSource(new StringReader(""));
                }
                in.setPublicId(publicId);
                in.setSystemId(systemId);
                return in;
            }
        });
    }

    @Override
    public final void startElement( String namespaceURI, String localName, String qName, Attributes atts ) {
        FrameXmlHandler handler = null;
        // A "frames" element in the frame-database namespace passes false to the handler; "root",
        // or "frames" in any other namespace, passes true.
        if ( qName.equals("frames") && namespaceURI.equals("http://www.clt-st.de/framenet/frame-database") ) {
            handler = new FrameXmlHandler(null, this.reader, this, qName, false);
        } else if ( qName.equals("root") || qName.equals("frames") ) {
            handler = new FrameXmlHandler(null, this.reader, this, qName, true);
        }
        if ( handler == null ) {
            return;
        }

        // From here the reader sends its events to the new handler, which is given this instance
        // and the reader.
        this.reader.setContentHandler(handler);
        this.frames = handler.getResults();
    }

    @Override
    public final void endElement( String namespaceURI, String localName, String qName ) {}

    /**
     * Static method for reading a frame database from an XML file.
     */
    public static Collection readFrameDatabase( Component parent, final File file ) throws Throwable {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        FrameDatabaseReader handler = new FrameDatabaseReader(reader);
        reader.setContentHandler(handler);

        ProgressDialog progress = new ProgressDialog(parent, 0L);

        try {
            progress.execute(new ProgressTask() {
                @Override
                public String getDescription() {
                    return "Reading frame database \"" + file.getName() + "\"";
                }

                @Override
                public void run( RangeListener progress_listener ) throws Exception {
                    try {
                        InputSource in = new InputSource(new BufferedInputStream(new FileInputStream(file)));

                        // The classpath "dtd/" folder becomes the document's system id, the base
                        // for relative references in the file; if it is not found, no system id is
                        // set.
                        URL scriptdir = ClassLoader.getSystemResource("dtd/");
                        if ( scriptdir != null ) {
                            in.setSystemId(scriptdir.toString());
                        }

                        reader.parse(in);
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                        // The task fails, so the caller reports it and keeps no frames read so far.
                        throw new SAXException("The frame database could not be read.", ex);
                    }
                }
            });
        } catch ( InvocationTargetException ex ) {
            // When execute reports a failure as an InvocationTargetException, the exception inside
            // it is rethrown, such as the SAXException thrown by run.
            throw ex.getTargetException();
        }
        return handler.frames;
    }
}
