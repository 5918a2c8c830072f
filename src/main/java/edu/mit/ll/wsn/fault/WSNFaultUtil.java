package edu.mit.ll.wsn.fault;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasisOpen.docs.wsn.b2.PauseFailedFaultDocument;
import org.oasisOpen.docs.wsn.b2.PauseFailedFaultType;
import org.oasisOpen.docs.wsn.b2.ResumeFailedFaultDocument;
import org.oasisOpen.docs.wsn.b2.ResumeFailedFaultType;
import org.oasisOpen.docs.wsn.b2.SubscribeCreationFailedFaultDocument;
import org.oasisOpen.docs.wsn.b2.SubscribeCreationFailedFaultType;
import org.oasisOpen.docs.wsn.b2.UnableToDestroySubscriptionFaultDocument;
import org.oasisOpen.docs.wsn.b2.UnableToDestroySubscriptionFaultType;
import org.oasisOpen.docs.wsn.b2.UnacceptableInitialTerminationTimeFaultDocument;
import org.oasisOpen.docs.wsn.b2.UnacceptableInitialTerminationTimeFaultType;
import org.oasisOpen.docs.wsn.b2.UnacceptableTerminationTimeFaultDocument;
import org.oasisOpen.docs.wsn.b2.UnacceptableTerminationTimeFaultType;
import org.oasisOpen.docs.wsrf.bf2.BaseFaultDocument;
import org.oasisOpen.docs.wsrf.bf2.BaseFaultType;
import org.oasisOpen.docs.wsrf.r2.ResourceUnknownFaultDocument;
import org.oasisOpen.docs.wsrf.r2.ResourceUnknownFaultType;
import org.w3.x2005.x08.addressing.AttributedURIType;
import org.w3.x2005.x08.addressing.EndpointReferenceType;

/**
 * Class used to generate WS-BaseNotification Faults.
 * 
 */





public class WSNFaultUtil {  
	
	
	/**
	 * Logger used to log what goes on.
	 */
	private static final Log logger = LogFactory.getLog(WSNFaultUtil.class);
	
	/**
	 * Instances hold no state, so one can be shared by every caller.
	 */
	public WSNFaultUtil() { }
	
	/**
	 * Builds a BaseFault.
	 * @param faultDetails WSNBaseFaultDetail filled in.
	 * @return The BaseFault that is created.
	 */
	public BaseFaultDocument buildBaseFault(WSNBaseFaultDetails faultDetails) {
		// Every builder starts from a new document, so no fault ever shares elements with another.
		// The details object must not be null, because addFaultDetails calls its getters.
		BaseFaultDocument d = BaseFaultDocument.Factory.newInstance();
		BaseFaultType fault = d.addNewBaseFault();
		addFaultDetails(fault, faultDetails);
		// The guard keeps xmlText from serializing the whole document when debug logging is off.
		if (logger.isDebugEnabled())
			logger.debug("buildBaseFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
	    return d;
	}
	
	/**
     * Builds a PauseFailedFault.
     * @param faultDetails The WSNBaseFaultDetails Object filled in.
     * @return The PauseFailedFault that is created.
     */
    public PauseFailedFaultDocument buildPauseFailedFault(WSNBaseFaultDetails faultDetails) {
    	PauseFailedFaultDocument d = PauseFailedFaultDocument.Factory.newInstance();
        PauseFailedFaultType fault = d.addNewPauseFailedFault();
        // Every WS-BaseNotification fault type here is passed as a BaseFaultType, so all of them
        // get the same timestamp, description, error code and originator handling.
        addFaultDetails(fault, faultDetails);
		if (logger.isDebugEnabled()) {
			logger.debug("buildPauseFailedFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
		}
        return d;
    }
	
	/**
	 * Builds a ResourceUnknownFault.
	 * @param faultDetails WSNBaseFaultDetails filled in.
	 * @return The ResourceUnknownFault that is created.
	 */
    public ResourceUnknownFaultDocument buildResourceUnknownFault(WSNBaseFaultDetails faultDetails) {
    	ResourceUnknownFaultDocument d = ResourceUnknownFaultDocument.Factory.newInstance();
        ResourceUnknownFaultType fault = d.addNewResourceUnknownFault();
        // The ResourceUnknownFault belongs to the WSRF resource namespace rather than the
        // notification one, but it is filled in the same way.
        addFaultDetails(fault, faultDetails);
		if (logger.isDebugEnabled()) {
			logger.debug("buildResourceUnknownFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
		}
        return d;    	
    }
    
    /**
     * Builds a ResumeFailedFault.
     * @param faultDetails The WSNBaseFaultDetails Object filled in.
     * @return The ResumeFailedFault that is created.
     */
    public ResumeFailedFaultDocument buildResumeFailedFault(WSNBaseFaultDetails faultDetails) {
    	ResumeFailedFaultDocument d = ResumeFailedFaultDocument.Factory.newInstance();
        ResumeFailedFaultType fault = d.addNewResumeFailedFault();
        addFaultDetails(fault, faultDetails);		
		if (logger.isDebugEnabled()) {
			logger.debug("buildResumeFailedFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
		}
        return d;
    }
	
    /**
     * Builds a SubscribeCreationFailedFault.
     * @param faultDetails WSNBaseFaultDetails filled in.
     * @return The SubscribeCreationFailedFault that is created.
     */
    public SubscribeCreationFailedFaultDocument buildSubscribeCreationFailedFault(WSNBaseFaultDetails faultDetails) {
    	SubscribeCreationFailedFaultDocument d = SubscribeCreationFailedFaultDocument.Factory.newInstance();
        SubscribeCreationFailedFaultType fault = d.addNewSubscribeCreationFailedFault();
        addFaultDetails(fault, faultDetails);
        if (logger.isDebugEnabled()) {
        	logger.debug("buildSubscribeCreationFailedFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
        }
		return d;    	
    }
    
    /**
     * Builds a UnableToDestroySubscriptionFault.
     * @param faultDetails WSNBaseFaultDetails filled in.
     * @return The UnableToDestroySubscriptionFault that is created.
     */
    public UnableToDestroySubscriptionFaultDocument buildUnableToDestroySubscriptionFault(WSNBaseFaultDetails faultDetails) {
    	UnableToDestroySubscriptionFaultDocument d = UnableToDestroySubscriptionFaultDocument.Factory.newInstance();
		UnableToDestroySubscriptionFaultType fault = d.addNewUnableToDestroySubscriptionFault();
	    addFaultDetails(fault, faultDetails);
		if (logger.isDebugEnabled()) {
			logger.debug("buildUnableToDestroySubscriptionFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
		}
		return d;
	}
    
	/**
	 * Builds an UnacceptableInitialTerminationTimeFault.
	 * @param faultDetails WSNBaseFaultDetails filled in.
	 * @return The UnacceptableInitialTerminationTimeFaultDocument that is created.
	 */
	public UnacceptableInitialTerminationTimeFaultDocument buildUnacceptableInitialTerminationTimeFault(WSNBaseFaultDetails faultDetails) {
		UnacceptableInitialTerminationTimeFaultDocument d = UnacceptableInitialTerminationTimeFaultDocument.Factory.newInstance();
		UnacceptableInitialTerminationTimeFaultType fault =  d.addNewUnacceptableInitialTerminationTimeFault();
		addFaultDetails(fault, faultDetails);
		if (logger.isDebugEnabled()) {
			logger.debug("buildUnacceptableTerminationTimeFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
		}
		return d;
	}
	
    /**
     * Builds an UnacceptableTerminationTimeFault.
     * @param faultDetails WSNBaseFaultDetails filled in.
     * @return The UnacceptableTerminationTimeFaultDocument that is created.
     */
    public UnacceptableTerminationTimeFaultDocument buildUnacceptableTerminationTimeFault(WSNBaseFaultDetails faultDetails) {
    	UnacceptableTerminationTimeFaultDocument d = UnacceptableTerminationTimeFaultDocument.Factory.newInstance();
		UnacceptableTerminationTimeFaultType fault =  d.addNewUnacceptableTerminationTimeFault();
		addFaultDetails(fault, faultDetails);
		if (logger.isDebugEnabled()) {
			logger.debug("buildUnacceptableTerminationTimeFault(WSNBaseFaultDetails) - Fault: " + d.xmlText());
		}
		return d;
    }
    
    
    /**
     * Adds the Fault Details to the Fault.
     * @param fault The Fault to add the details to.
     * @param faultDetails The FaultDetails to use.
     */
	private void addFaultDetails(BaseFaultType fault, WSNBaseFaultDetails faultDetails) {
        // A timestamp is always set, even when every detail is empty. It is taken at build time in
        // GMT, so two faults built from the same details carry different timestamps.
        fault.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        // Set the Description
        if (faultDetails.getDescription() != null && !faultDetails.getDescription().equals("")) {
        	// The description and its language are written only together. A language without a
        	// description is dropped.
        	BaseFaultType.Description d = fault.addNewDescription();
        	d.setLang(faultDetails.getDescLang());
        	d.setStringValue(faultDetails.getDescription());
        }
        // Set the Error Code
        if (faultDetails.getErrorCode() != null && !faultDetails.getErrorCode().equals("")) {
            // The dialect is attached only when an error code is present. A dialect on its own is
            // dropped.
            BaseFaultType.ErrorCode e = fault.addNewErrorCode();
            e.setDialect(faultDetails.getErrCodeDialect());
            // The code is the element's text: an element's node value is always null, so it is
            // added as a text node.
            e.getDomNode().appendChild(e.getDomNode().getOwnerDocument().createTextNode(faultDetails.getErrorCode()));
        }
        // Set the originator
        if (faultDetails.getOriginatorURL() != null && !faultDetails.getOriginatorURL().equals("")) {
            // The originator is sent as an endpoint reference that carries only an Address, with
            // no reference parameters or metadata.
            EndpointReferenceType r = fault.addNewOriginator();
            AttributedURIType a = r.addNewAddress();
            a.setStringValue(faultDetails.getOriginatorURL());
        }
    }
    
}
