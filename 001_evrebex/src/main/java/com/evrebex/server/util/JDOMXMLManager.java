/*
 * Wraps one JDOM SAXBuilder to create, parse and pretty-print XML documents. An instance
 * initializer turns off external general and parameter entities on that parser before any load can
 * run, and every load overload shares the parser.
 */
package com.evrebex.server.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JDOMXMLManager {

	SAXBuilder	parser	= new SAXBuilder();

	{
		// do not resolve external entities in parsed documents
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	public Document create() {
		return new Document();
	}

	public Document create(Element root) {
		return new Document(root);
	}

	public Document load(Reader in) throws JDOMException, IOException {
		return parser.build(in);
	}

	public Document load(InputStream in) throws JDOMException, IOException {
		return parser.build(in);
	}

	/**
	 * Output is indented by JDOM's pretty format, and the writer is left open for the caller.
	 */
	public void save(Document doc, Writer out) throws IOException {
		XMLOutputter xmloutput = new XMLOutputter(Format.getPrettyFormat());
		xmloutput.output(doc, out);
	}

	/**
	 * FileReader decodes with the platform charset, not the encoding in the XML declaration. A
	 * parse failure is printed and rethrown as an IOException carrying only its message, and the
	 * reader is closed either way.
	 */
	public Document load(File file) throws IOException {
		FileReader reader = new FileReader(file);
		Document doc = null;
		try {
			doc = parser.build(reader);
		}
		catch (JDOMException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}
		return doc;
	}
}
