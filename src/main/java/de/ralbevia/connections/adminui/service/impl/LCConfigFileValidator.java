/*
 * Validates an XML file by parsing it with DTD and XML Schema validation on and external entities
 * off. The static block configures one shared factory when the class is initialized. Each validate
 * call builds a fresh parser from it, sets W3C XML Schema as the schema language, and parses with
 * a handler that turns recoverable errors into exceptions. Every setup, I/O or validity problem
 * reaches the caller as an unchecked RuntimeException that wraps the cause.
 */
package de.ralbevia.connections.adminui.service.impl;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LCConfigFileValidator {

	private static SAXParserFactory FACTORY;

	static {
		try {
			FACTORY = SAXParserFactory.newInstance();
			FACTORY.setNamespaceAware(true);
			FACTORY.setValidating(true);
			FACTORY.setFeature("http://xml.org/sax/features/validation", true);
			FACTORY.setFeature("http://apache.org/xml/features/validation/schema", true);
			FACTORY.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
			// Do not resolve external entities
			FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
			FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// An exception thrown here fails class initialization, so the first use of the class
			// raises ExceptionInInitializerError.
			throw new RuntimeException("error creating validator factory", e);
		}
	}

	public static void validate(File file) {
		SAXParser parser;
		try {
			// A new parser is created for every call.
			parser = FACTORY.newSAXParser();
			// Specify the language of the used XML Schema
			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
		} catch (SAXException e) {
			throw new RuntimeException("error creating validation parser", e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("error creating validation parser", e);
		}

		try {
			// Schema violations are reported as errors and rethrown, so validation problems
			// reach the caller together with I/O failures and parser setup errors.
			parser.parse(file, new DefaultHandler() {
				@Override
				public void error(SAXParseException e) throws SAXException {
					// DefaultHandler ignores recoverable errors by default; warnings are still
					// ignored, and fatal errors such as malformed XML already throw.
					throw e;
				}
			});
		} catch (IOException e) {
			// Read failures get a message that differs from validity failures, and both messages
			// include the file path.
			throw new RuntimeException("error parsing file " + file, e);
		} catch (SAXException e) {
			throw new RuntimeException("error validating file " + file, e);
		}

	}

}
