package com.raldeza.walkingobjectslwp.weather.yahoo;

import com.raldeza.walkingobjectslwp.util.Debug;
import com.raldeza.walkingobjectslwp.weather.CurrentConditions;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** a simple XML parser to extract currentconditions information from Yahoo weather response */
public class CurrentConditionsParser extends DefaultHandler {

	private static final String ELEM_CURRENTCONDITIONS = "yweather:condition"; //$NON-NLS-1$
	private static final String ELEM_ATM = "yweather:atmosphere"; //$NON-NLS-1$
	private static final String ELEM_PLACE = "yweather:location"; //$NON-NLS-1$

	private static final String ATT_LOC_CITY = "city"; //$NON-NLS-1$
	private static final String ATT_LOC_REG = "region"; //$NON-NLS-1$
	private static final String ATT_LOC_COUNTRY = "country"; //$NON-NLS-1$
	
	private static final String ATT_CC_TEXT = "text"; //$NON-NLS-1$
	private static final String ATT_CC_CODE = "code"; //$NON-NLS-1$
	private static final String ATT_CC_TEMP = "temp"; //$NON-NLS-1$
	
	private static final String ATT_ATM_HUMIDITY = "humidity"; //$NON-NLS-1$

	private final CurrentConditions cc;
	
	/**
	 * Parsed values are written straight into the caller's CurrentConditions; the parser keeps no
	 * state of its own.
	 */
	public CurrentConditionsParser(CurrentConditions cc) { this.cc = cc; }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Matches on the prefixed qName, so the response must use the literal "yweather:" prefix
		// for anything to be picked up.
		if (ELEM_CURRENTCONDITIONS.equals(qName)) {
			if (atts != null) {
				cc.setConditions(atts.getValue(ATT_CC_TEXT));
				cc.setConditionsCode(atts.getValue(ATT_CC_CODE));
				// The request URL in WeatherManager sets u=c, so the temp attribute is stored as
				// Celsius.
				cc.setTempC(atts.getValue(ATT_CC_TEMP), true);
			}
		} else if (ELEM_ATM.equals(qName)) {
			if (atts != null) {
				// A missing humidity attribute still yields text, since null concatenates as
				// "null": "Humidity: null%".
				cc.setHumidity("Humidity: " + atts.getValue(ATT_ATM_HUMIDITY) + "%"); //$NON-NLS-1$  //$NON-NLS-2$
			}
		} else if (ELEM_PLACE.equals(qName)) {
			if (atts != null) {
				// Missing parts show up as "null" between the commas rather than being dropped.
				cc.setReponseCity(atts.getValue(ATT_LOC_CITY) + "," + atts.getValue(ATT_LOC_REG) + "," + atts.getValue(ATT_LOC_COUNTRY)); //$NON-NLS-1$  //$NON-NLS-2$
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}
	
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		Debug.w(exception);
	}
	
	@Override
	public void error(SAXParseException exception) throws SAXException {
		Debug.e("Error parsing response", exception); //$NON-NLS-1$
		// CurrentWeather shows this code as the bad-XML message. The handler does not throw, so
		// parsing may continue after this.
		cc.setError(CurrentConditions.ERRORCODE_BAD_XML_RESPONSE);
	}
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		Debug.e("Fatal error parsing response", exception); //$NON-NLS-1$
		cc.setError(CurrentConditions.ERRORCODE_BAD_XML_RESPONSE);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException { }
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }
	@Override
	public void endPrefixMapping(String prefix) throws SAXException { }
	@Override
	public void notationDecl(String name, String publicId, String systemId) throws SAXException {	}
	@Override
	public void processingInstruction(String target, String data) throws SAXException { }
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
	public void startDocument() throws SAXException { }
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {	}
	@Override
	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException { }
	@Override
	public void endDocument() throws SAXException {
		// CurrentWeather shows this code as the service-error message. A well-formed document
		// without a yweather:condition element ends here.
		if (cc.getConditions() == null) cc.setError(CurrentConditions.ERRORCODE_SERVICE_ERROR); // if we got to the end of the document without parsing any conditions there's a problem
	}
}
