package edu.mit.ll.wfsri.common;

import edu.mit.ll.wfsri.core.service.impl.ExceptionMsgsManager;
import edu.mit.ll.wfsri.wfs.transaction.dataset.DatasetManager;
import edu.mit.ll.wfsri.wfs.transaction.jpub.WfsMessage;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.MissingResourceException;

import net.opengis.ows.x11.ExceptionReportDocument;
import net.opengis.ows.x11.ExceptionType;
import net.opengis.wfs.v2.FeatureCollectionDocument;
import net.opengis.wfs.v2.FeatureCollectionType;
import net.opengis.wfs.v2.MemberPropertyType;
import net.opengis.wfs.v2.ResultTypeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * This class builds the documents the WFS operations answer with: OWS
 * exception reports and WFS feature collections.
 */
public class WebFeatureServiceUtil {

	private static final Log logger = LogFactory.getLog(WebFeatureServiceUtil.class);

	/** Version of the exception reports, the WFS version served */
	private static final String EXCEPTION_REPORT_VERSION = "2.0.0";

	/** OWS exception code used when the caller gives none */
	private static final String NO_APPLICABLE_CODE = "NoApplicableCode";

	/**
	 * This method returns an OWS ExceptionReport holding one Exception built
	 * from the given details. Its text is the message the exceptionMsgs bundle
	 * holds for the text key (the key itself if there is none), followed by
	 * the given messages, if any.
	 * 
	 * @param eDetails code, text key or messages, and locator of the exception
	 * @return a string representation of the ExceptionReport document
	 */
	public String buildExceptionReport(ExceptionDetails eDetails) {
		ExceptionReportDocument erd = ExceptionReportDocument.Factory.newInstance();
		ExceptionReportDocument.ExceptionReport er = erd.addNewExceptionReport();
		er.setVersion(EXCEPTION_REPORT_VERSION);

		ExceptionType ex = er.addNewException();
		if (eDetails.getExceptionCode() != null) {
			ex.setExceptionCode(eDetails.getExceptionCode());
		} else {
			ex.setExceptionCode(NO_APPLICABLE_CODE);
		}
		if (eDetails.getLocator() != null) {
			ex.setLocator(eDetails.getLocator());
		}
		if (eDetails.getExceptionTextKey() != null) {
			ex.addExceptionText(lookupExceptionText(eDetails.getExceptionTextKey()));
		}
		if (eDetails.getExceptionMessages() != null) {
			for (String msg : eDetails.getExceptionMessages()) {
				ex.addExceptionText(msg);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("buildExceptionReport(ExceptionDetails) - Report: " + erd.xmlText());
		}
		return erd.xmlText();
	}

	/**
	 * Returns the text the exceptionMsgs bundle holds for the key, in the
	 * locale the ExceptionMsgsManager was set up with. The key itself is
	 * returned when the manager is not set up or the bundle lacks the key.
	 */
	private String lookupExceptionText(String key) {
		ExceptionMsgsManager manager = ExceptionMsgsManager.getInstance();
		if (manager == null) {
			logger.error("lookupExceptionText(String) - ExceptionMsgsManager is not set up, using the key: " + key);
			return key;
		}
		try {
			return manager.getErrResrcBundle().getString(key);
		} catch (MissingResourceException e) {
			logger.error("lookupExceptionText(String) - No exception text for key: " + key);
			return key;
		}
	}

	/**
	 * This method returns a WFS FeatureCollection of the given features. For
	 * the result type RESULTS each feature becomes one member; for HITS no
	 * member is added and only the number of matching features is given. The
	 * time stamp is the latest time of the dataset, or the current time when
	 * the dataset is not known.
	 * 
	 * @param features the features, each either an XML String or a WfsMessage
	 * @param resultType RESULTS or HITS
	 * @param datasetID the dataset the features belong to; it may be null
	 * @return a string representation of the FeatureCollection document
	 */
	public String buildFeatureCollectionType(List<?> features,
			ResultTypeType.Enum resultType, String datasetID) {
		FeatureCollectionDocument doc = FeatureCollectionDocument.Factory.newInstance();
		FeatureCollectionType collection = doc.addNewFeatureCollection();

		collection.setTimeStamp(determineTimeStamp(datasetID));
		collection.setNumberMatched(BigInteger.valueOf(features.size()));

		int numberReturned = 0;
		if (!ResultTypeType.HITS.equals(resultType)) {
			for (Object feature : features) {
				XmlObject f = parseFeature(feature);
				if (f == null) {
					continue; //skip this one.
				}

				//Copy the feature into a new member through cursors
				MemberPropertyType member = collection.addNewMember();
				XmlCursor membercursor = member.newCursor();
				// Moves from the member's start tag to just inside it, so the copy lands as a
				// child of the member.
				membercursor.toNextToken();
				XmlCursor featurecursor = f.newCursor();
				// Moves from the fragment's document start onto the feature element itself, so
				// the whole element is copied.
				featurecursor.toFirstChild();
				featurecursor.copyXml(membercursor);
				featurecursor.dispose();
				membercursor.dispose();
				numberReturned++;
			}
		}
		collection.setNumberReturned(BigInteger.valueOf(numberReturned));

		return doc.xmlText();
	}

	/**
	 * Returns the latest time of the dataset, or the current time when there
	 * is no dataset or no time known for it.
	 */
	private Calendar determineTimeStamp(String datasetID) {
		Calendar timeStamp = null;
		DatasetManager manager = DatasetManager.getInstance();
		if (datasetID != null && manager != null) {
			timeStamp = manager.getLatestTime(datasetID);
		}
		if (timeStamp == null) {
			timeStamp = Calendar.getInstance();
		}
		return timeStamp;
	}

	/**
	 * Parses one feature, given as an XML String or as a WfsMessage whose
	 * message holds the feature XML. Returns null, after logging, if it cannot
	 * be read or parsed.
	 */
	private XmlObject parseFeature(Object feature) {
		String xml = null;
		try {
			if (feature instanceof WfsMessage) {
				xml = ((WfsMessage) feature).getMessage().getStringVal();
			} else {
				xml = (String) feature;
			}
			return XmlObject.Factory.parse(xml);
		} catch (SQLException e) {
			logger.error("parseFeature(Object)", e);
		} catch (XmlException e) {
			logger.error("parseFeature(Object) - Feature: " + xml, e);
		}
		return null;
	}
}
