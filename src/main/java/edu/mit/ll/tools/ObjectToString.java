package edu.mit.ll.tools;

import java.io.StringWriter;
import java.util.Calendar;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Turns objects that have no readable toString of their own into Strings: DOM documents (for the
 * request and response dumps of the interceptors) and calendars (as the xsd:dateTime text of
 * wsu:Created and wsu:Expires).
 */
public class ObjectToString {

	private static final Log LOG = LogFactory
			.getLog(ObjectToString.class.getName());

	/** Milliseconds in one minute, used to turn the zone offset into hours and minutes */
	private static final int MILLISECONDS_PER_MINUTE = 60 * 1000;

	/**
	 * Serializes a DOM document to XML text with the JDK's identity Transformer.
	 * 
	 * @param doc
	 *            - the document to print
	 * @return the XML text of the document, or a short note if it could not be
	 *         serialized
	 */
	public static String toString(Document doc) {
		if (doc == null) {
			return "null";
		}
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			LOG.error("Could not serialize the document.", e);
			return "Could not serialize the document.";
		}
	}

	/**
	 * Prints a calendar as an xsd:dateTime with milliseconds and the calendar's
	 * own zone offset, the form WSS4J reads from wsu:Created and wsu:Expires:
	 * 2008-01-01T12:00:08.279Z for a calendar with a zero offset,
	 * 2008-01-01T07:00:08.279-05:00 for one in EST.
	 * 
	 * @param cal
	 *            - the calendar to print, in the time zone it should be printed in
	 * @return the xsd:dateTime text
	 */
	public static String toString(Calendar cal) {
		StringBuilder text = new StringBuilder();
		text.append(pad(cal.get(Calendar.YEAR), 4)).append('-')
				.append(pad(cal.get(Calendar.MONTH) + 1, 2)).append('-')
				.append(pad(cal.get(Calendar.DAY_OF_MONTH), 2)).append('T')
				.append(pad(cal.get(Calendar.HOUR_OF_DAY), 2)).append(':')
				.append(pad(cal.get(Calendar.MINUTE), 2)).append(':')
				.append(pad(cal.get(Calendar.SECOND), 2)).append('.')
				.append(pad(cal.get(Calendar.MILLISECOND), 3));

		// Offset in force at this instant, daylight saving included
		int offset = (cal.get(Calendar.ZONE_OFFSET) + cal
				.get(Calendar.DST_OFFSET)) / MILLISECONDS_PER_MINUTE;
		if (offset == 0) {
			text.append('Z');
		} else {
			text.append(offset < 0 ? '-' : '+');
			offset = Math.abs(offset);
			text.append(pad(offset / 60, 2)).append(':')
					.append(pad(offset % 60, 2));
		}
		return text.toString();
	}

	/**
	 * Left-pads a number with zeros to the given width.
	 */
	private static String pad(int value, int width) {
		StringBuilder text = new StringBuilder(Integer.toString(value));
		while (text.length() < width) {
			text.insert(0, '0');
		}
		return text.toString();
	}
}
