package com.evrebex.server.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads XML from a reader and saves it to a writer
 */
public class XMLManager {

    
    /** Creates a new XML document */
    public Document create() {
        // Returns the Xerces DOM implementation directly.
        return new DocumentImpl();
    }

    /** Reads a new document from supplied input */
    public Document load(Reader in) throws IOException {
        // init the parser
        DOMParser parser = new DOMParser();

        try {
         // Validation is off, and external DTDs and entities are not loaded. Parsing therefore
         // reads only the given input, and DOCTYPE references are never fetched.
         parser.setFeature("http://xml.org/sax/features/validation", false);
         parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
         parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         
         //parse the input
         parser.parse(new InputSource(in));         
        } catch (SAXException se) {
        	// Only the SAX message survives; the original exception is not attached as the cause.
        	throw new IOException(se.getMessage());
        }
        
        //return the created doc
        return parser.getDocument();
    }
    
    /** Saves the specified document to the specified place */
    public void save(Document doc, Writer out) throws IOException {
        // Declares UTF-8 and indents the output, whatever encoding the supplied Writer actually
        // uses.
        OutputFormat of = new OutputFormat(doc, "UTF-8", true);
        XMLSerializer xmls = new XMLSerializer(out, of);
     
        xmls.serialize(doc);
    }
    
    public static void main(String[] args) throws Exception {
    	XMLManager xm = new XMLManager();
    	BufferedReader bf = new BufferedReader(new FileReader("/programs/jboss/conf/default/jboss.jcml"));
    	Document d = xm.load(bf);
    	BufferedWriter bw = new BufferedWriter(new FileWriter("/programs/jboss/conf/default/jboss.jcml.temp"));
    	xm.save(d, bw);
    }
}
