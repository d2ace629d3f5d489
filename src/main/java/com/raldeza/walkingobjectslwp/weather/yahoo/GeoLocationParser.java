/*
 * Fills a GeoLocation from a location-search XML response, reading only the first "place" element.
 * startElement raises a flag when one of the wanted child elements opens inside that first place,
 * characters copies text into the GeoLocation field whose flag is up, and endElement lowers the
 * flag again. Closing the first place turns off all further capture. Parse problems and a document
 * that yields no code are recorded as error numbers on the same GeoLocation. Elements are matched
 * by local name, so the handler needs a namespace-aware parser, which GeoLocationResolver sets up.
 */
package com.raldeza.walkingobjectslwp.weather.yahoo;

import com.raldeza.walkingobjectslwp.util.Debug;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class GeoLocationParser extends DefaultHandler {

	private static final String ELEM_PLACE = "place"; //$NON-NLS-1$
	private static final String ELEM_CODE = "woeid"; //$NON-NLS-1$
	private static final String ELEM_COUNTRY = "country"; //$NON-NLS-1$
	private static final String ELEM_ADMIN3 = "admin3"; //$NON-NLS-1$
	private static final String ELEM_ADMIN2 = "admin2"; //$NON-NLS-1$
	private static final String ELEM_ADMIN1 = "admin1"; //$NON-NLS-1$

	// state variables
	private boolean firstPlace = true; // we are only interested in the first "place" we can find
	/**
	 * Set between the opening and closing of the first place. Child elements only count while this
	 * is true.
	 */
	private boolean inPlace = false;
	/**
	 * At most one of these child flags is up at a time, and characters routes text by checking
	 * them in this order.
	 */
	private boolean inCode = false;
	private boolean inCountry = false;
	private boolean inAdmin1 = false;
	private boolean inAdmin2 = false;
	private boolean inAdmin3 = false;

	// result
	private final GeoLocation loc;


	public GeoLocationParser(GeoLocation loc) { this.loc = loc; }


	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Once the first place has closed, firstPlace is false and nothing in later places raises
		// a flag, so their text never reaches loc.
		if (firstPlace) {
			if (ELEM_PLACE.equals(localName)) { inPlace = true; }
			else if (inPlace) {
				if (ELEM_CODE.equals(localName)) { inCode = true; }
				else if (ELEM_COUNTRY.equals(localName)) { inCountry = true; }
				else if (ELEM_ADMIN1.equals(localName)) { inAdmin1 = true; } 
				else if (ELEM_ADMIN2.equals(localName)) { inAdmin2 = true; }
				else if (ELEM_ADMIN3.equals(localName)) { inAdmin3 = true; }
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing place clears firstPlace for the rest of the document. The child flags are
		// cleared on their own closing tags wherever they appear.
		if (ELEM_PLACE.equals(localName)) { firstPlace=false; inPlace = false; }
		else
		if (ELEM_CODE.equals(localName)) { inCode = false; }
		else if (ELEM_COUNTRY.equals(localName)) { inCountry = false; }
		else if (ELEM_ADMIN1.equals(localName)) { inAdmin1 = false; } 
		else if (ELEM_ADMIN2.equals(localName)) { inAdmin2 = false; }
		else if (ELEM_ADMIN3.equals(localName)) { inAdmin3 = false; }
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		Debug.w(exception);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		Debug.e("Error parsing response", exception); //$NON-NLS-1$
		// The handler does not throw, so after a recoverable error the parse may go on while error
		// 5 stays recorded on loc.
		loc.setError(5);
	}
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		Debug.e("Fatal error parsing response", exception); //$NON-NLS-1$
		loc.setError(5);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A parser may split one text node over several calls, so code text is appended to what is
		// already stored. For the other fields each call replaces the stored value.
		if (inCode) loc.setCode(loc.getCode() == null ? new String(ch,start,length) : loc.getCode() + new String(ch,start,length));
		else if (inCountry) loc.setCountry(new String(ch,start,length));
		else if (inAdmin1) loc.setAdmin1(new String(ch,start,length));
		else if (inAdmin2) loc.setAdmin2(new String(ch,start,length));
		else if (inAdmin3) loc.setAdmin3(new String(ch,start,length));
	}
	
	// we can ignore the following
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }
	@Override
	public void endPrefixMapping(String prefix) throws SAXException { }
	@Override
	public void notationDecl(String name, String publicId, String systemId) throws SAXException {	}
	@Override
	public void processingInstruction(String target, String data) throws SAXException { }
	/**
	 * Every external entity reference resolves to an empty stream, so nothing is fetched while
	 * parsing.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		// never load external entities
		return new InputSource(new StringReader(""));
	}
	@Override
	public void setDocumentLocator(Locator locator) { }
	@Override
	public void skippedEntity(String name) throws SAXException { }
	@Override
	public void startDocument() throws SAXException {	}
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException { }
	@Override
	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {	}
	
	/**
	 * Error 4 is set only when no code text was captured, for example when the response has no
	 * place or its first place has no woeid.
	 */
	@Override
	public void endDocument() throws SAXException {
		// if we got to the end of the document without parsing any location there's a problem
		if (loc.getCode() == null) loc.setError(4);
	}

}
