package edu.mit.ll.wsn.common;

import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.manager.SubscriptionManager;
import edu.mit.ll.wsn.subscribe.SubscriptionConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.XmlCalendar;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlValidationError;

/**
 * On error, the extract methods return null and write the reason into the caller's
 * WSNBaseFaultDetails description. Callers test that description, not the return value.
 */
public class WebServicesNotificationUtil {

	private static final Log logger = LogFactory.getLog(WebServicesNotificationUtil.class);

	private SubscriptionManager subscriptionMgr = null;	// provides access to subscription details
	private static final int SEC_TO_MILLISEC = 1000;	// number of milliseconds in a second


	/**
	 * Determines if a UUID can be found in the specified subscription request, and
	 * if so, extracts and verifies it.
	 *  
	 * @param request  XML request for subscription pause, resume, renew, or unsubscribe operation
	 * @param operation  name of pause, resume, renew, or unsubscribe operation being requested
	 * @param baseFaultDetails  fault details back to the client (filled if error occurs here)
	 * @return  RelatesTo contents specified in the request (null if there is an error)
	 */	

	public String extractAndVerifyRelatesTo(XmlObject request, String operation, 
			WSNBaseFaultDetails baseFaultDetails) {

		XmlCursor cursor = request.newCursor();
		try {
			cursor.selectPath(WSNConstants.RELATESTO_XQUERY);
	
			// Only the first selected RelatesTo is read; any further ones are ignored.
			if (cursor.hasNextSelection()) {
				cursor.toNextSelection();
				// This is the element's full text, so surrounding whitespace fails the
				// whole-string regex match.
				String relatesTo = cursor.getTextValue();

				// verify format of extracted content is a valid UUID

				if (relatesTo.matches(WSNConstants.RELATESTO_REGEXP)) {
					if (logger.isDebugEnabled()) {
						logger.debug("extractAndVerifyRelatesTo(XmlObject, String, WSNBaseFaultDetails) - RelatesTo: "+relatesTo); 
					}
					return relatesTo;
				} else {
					logger.error("extractAndVerifyRelatesTo(XmlObject, String, WSNBaseFaultDetails) - RelatesTo value ("+relatesTo+") invalid for Format: "+WSNConstants.RELATESTO_REGEXP); 
					baseFaultDetails.setDescription("The RelatesTo value in the "+operation+
							" request XML must conform to this format: "+
							WSNConstants.RELATESTO_REGEXP);
					return null;
				}
			} else {
				logger.error("extractAndVerifyRelatesTo(XmlObject, String, WSNBaseFaultDetails) - ReferenceParameters/RelatesTo element not found in the " 
						+ operation + " request.");
				baseFaultDetails.setDescription("A ReferenceParameters/RelatesTo element was not specified in the " + operation +
						" request XML.");
				return null;
			}
		} finally {
			cursor.dispose();
		}
	}
	
	/**
	 * Retrieves the UUID from the specified relatesTo, and verifies it represents an
	 * existing subscription instance
	 * 
	 * @param relatesTo RelatesTo field we got from the request XML
	 * @param operation  name of pause, resume, renew, or unsubscribe operation being requested
	 * @param baseFaultDetails  fault details back to the client (filled if error occurs here)
	 * @return  UUID of the subscription to be manipulated (null is returned if there is an error)
	 */

	public String extractAndVerifyUUID(String relatesTo, String operation, 
			WSNBaseFaultDetails baseFaultDetails) {
		// Keeps the text after the last colon, so "urn:uuid:<id>" gives "<id>". With no colon,
		// lastIndexOf is -1 and the whole string is kept.
		int ind = relatesTo.lastIndexOf(":");
		String uuid = relatesTo.substring(ind + 1);
		// A null manager makes every UUID count as unknown.
		if (this.subscriptionMgr != null && this.subscriptionMgr.existsSubscription(uuid)) {
			if (logger.isDebugEnabled()) {
				logger.debug("extractAndVerifyUUID(String, String, WSNBaseFaultDetails) - UUID: "+uuid); 
			}
			return uuid;
		} else {
			logger.error("extractAndVerifyUUID(String, String, WSNBaseFaultDetails) - UUID "+uuid+" was not that of an existing subscription."); 
			baseFaultDetails.setDescription("The UUID ("+uuid+") specified in the "+operation+
					" request XML was not that of an existing subscription.");
			return null;
		}
	}

	/**
	 * Determines a default termination time from the specified maximum duration
	 * 
	 * @param max  maximum subscription duration (in seconds)
	 * @return  the new default termination time (-1 if no max default specified)
	 */

	public long determineDefaultTerminationTime(String max) {
		// -1 marks "no default". Callers must test for it before using the value as a time.
		long response = SubscriptionConstants.TERM_TIME_INF;
		if (max!= null && !max.equals("")) {
			Calendar defaultTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// max is in seconds, and non-numeric text throws NumberFormatException. For example,
			// "3600" gives now plus one hour, in epoch milliseconds.
			defaultTime.add(Calendar.SECOND, Integer.parseInt(max));
			response = defaultTime.getTimeInMillis();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("determineDefaultTerminationTime(String) - Termination Time (Default): "+response); 
		}
		return response;
	}

	/**
	 * Determines the termination time represented by the specified time
	 * 
	 * @param time specified termination time (XmlCalendar or GDuration)
	 * @return  the new termination time (in milliseconds since Jan 1 1970 GMT; 0 if invalid)
	 */

	public long determineTerminationTime(Object time) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		if (time instanceof XmlCalendar) {
			XmlCalendar xmltime = (XmlCalendar) time;
			// A time equal to now is accepted; only a strictly earlier time returns 0.
			if (xmltime.before(now)) {
				logger.error("determineTerminationTime(Object) - Termination Time ("+xmltime.toString()+") is not a date and time in the future.");
				return 0;
			} else {
				return xmltime.getTimeInMillis();
			}
		} else {
			// Anything that is not an XmlCalendar is cast to GDuration, so other types throw
			// ClassCastException.
			Duration d = determineDuration((GDuration) time);
			// 0 is returned when no DatatypeFactory is available, which is the same "invalid"
			// value as a past time.
			if (d == null) return 0;
			// The duration is added to the current time, so PT1H gives now plus 3600000 ms.
			d.addTo(now);
			return now.getTimeInMillis();
		}
	}

	/**
	 * Determines the duration represented by the specified duration
	 * 
	 * @param time specified duration
	 * @return  the computed duration for the time
	 */

	public Duration determineDuration(GDuration time) {
		Duration d = null;
		try {
			DatatypeFactory f = DatatypeFactory.newInstance();
			// Converts through the lexical form, for example "P1DT2H". The result is null only
			// when the factory can't be created.
			d = f.newDuration(time.toString());
		} catch (DatatypeConfigurationException e) {
			logger.error("determineDuration(GDuration) - ", e);
		}
		return d;
	}

	/**
	 * Validates that the specified time is within the allowable time range; if not, the
	 * appropriate boundary value is returned; otherwise, the specified time is returned
	 * 
	 * @param min  minimum subscription duration (in seconds)
	 * @param max  maximum subscription duration (in seconds)
	 * @param timeInMs  the specified time (in milliseconds since Jan 1 1970 GMT)
	 * @return  the new termination time to be used (in milliseconds since Jan 1 1970 GMT)
	 */

	public long negotiateTerminationTime(String min, String max, long timeInMs) {
		long response;
		// With neither bound set, the requested time is returned unchanged.
		if ((max != null && !max.equals("")) || (min != null && !min.equals(""))) {
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			if (min != null && !min.equals("")) {
				// The cast to long comes before multiplying, so large second counts don't overflow
				// int: 3000000 s gives 3000000000 ms. A min of "60" means at least 60000 ms from
				// now.
				long nowPlusMin = now.getTimeInMillis() + (long) Integer.parseInt(min)*SEC_TO_MILLISEC;
				// The minimum is checked first and returns at once. A 0 from
				// determineTerminationTime is raised to now plus min, and if min exceeds max the
				// max is never applied.
				if (timeInMs < nowPlusMin) {
					response = nowPlusMin;
					if (logger.isDebugEnabled()) {
						logger.debug("negotiateTerminationTime(String, String, long) - Termination Time (Minimum): "+response); 
					}
					return response;
				}
			}
			if (max != null && !max.equals("")) {
				long nowPlusMax = now.getTimeInMillis() + (long) Integer.parseInt(max)*SEC_TO_MILLISEC;
				// Times past now plus max are lowered to that limit.
				if (timeInMs > nowPlusMax) {
					response = nowPlusMax;
					if (logger.isDebugEnabled()) {
						logger.debug("negotiateTerminationTime(String, String, long) - Termination Time (Maximum): "+response); 
					}
					return response;
				}
			}
			response = timeInMs;
			if (logger.isDebugEnabled()) {
				logger.debug("negotiateTerminationTime(String, String, long) - Termination Time (In Range): "+response); 
			}
			return response;
		}
		response = timeInMs;
		if (logger.isDebugEnabled()) {
			logger.debug("negotiateTerminationTime(String, String, long) - Termination Time (No Limits): "+response); 
		}
		return response;
	}

	/**
	 * Validates the specified XML document prior to performing any further logic on it
	 * 
	 * @param document input XML document to check
	 * @return  array of error messages found as a result of validation (null if valid)
	 */


	@SuppressWarnings("unchecked")
	public ArrayList<String> validateXml(XmlObject document) {
		ArrayList validationErrors = new ArrayList();
		XmlOptions validationOptions = new XmlOptions();
		// validate adds its errors to this raw list, which is why it is untyped.
		validationOptions.setErrorListener(validationErrors);
		boolean result = document.validate(validationOptions);
		
		// Returns null, not an empty list, when the document is valid.
		if (result) return null;
		
		Iterator iter = validationErrors.iterator();
		ArrayList<String> errMsgs = new ArrayList<String>();

        while (iter.hasNext()) {
        	String msg = ((XmlValidationError) iter.next()).getMessage();
        	errMsgs.add(msg);
            if (logger.isDebugEnabled()) logger.debug("validate(XmlObject) - Validation Error: "+msg);
        }
        
        return errMsgs;
	}

	public void setSubscriptionMgr(SubscriptionManager mgr) {
		this.subscriptionMgr = mgr;
	}
}
