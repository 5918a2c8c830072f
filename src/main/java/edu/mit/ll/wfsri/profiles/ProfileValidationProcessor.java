/*
 * Checks incoming WFS requests against access profiles loaded from an XML file, and rejects a
 * request by throwing an exception that carries a rule's fail message. process takes the DOM body
 * of a Camel exchange and picks the profiles whose operation matches the root element and whose
 * user list includes the exchange's Username property. For each wfs:Query it applies the rules
 * whose feature type is named in typeNames. It gathers the fes 2.0 comparisons that bear on the
 * rule's references and passes their Literal values to DataTypes validators. A timer thread
 * re-parses the file every minute and replaces the shared profiles list, which process reads on
 * the caller's thread.
 */
package edu.mit.ll.wfsri.profiles;

import edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType;
import edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument;
import edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType;
import edu.mit.ll.wfs.xmlbeans.profiles.v1.impl.RuleTypeImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileValidationProcessor implements Processor {
	
	private static final Log logger = LogFactory.getLog(ProfileValidationProcessor.class);
	
	/**
	 * Reassigned as a whole by loadProfiles; a parse that fails leaves the previous list in place.
	 */
	private List<ProfileType> profiles;
	
	/**
	 * Runs the periodic reload; its first run is scheduled for the moment of construction, so the
	 * file is parsed twice at startup.
	 */
	private Timer profileLoadTimer;
	
	/**
	 * The first load happens synchronously, so profiles are available before the constructor
	 * returns if the file parses.
	 */
	public ProfileValidationProcessor(final String profilesLocation) {

		// Load the profiles
		this.loadProfiles(profilesLocation);
		
		// Create a timer to periodically reload the profiles from the file
		//   during runtime. The time period is set to 60 seconds.
		Date now = new Date();
		this.profileLoadTimer = new Timer();
		// This schedule call is fixed-delay: each reload starts 60000 ms after the previous one
		// started running, not at fixed clock times.
		this.profileLoadTimer.schedule(new TimerTask() {

				// Runs on the Timer's background thread, not on the thread that calls process.
				public void run() {
					loadProfiles(profilesLocation);
				}
			
			},
			now,
			60000
		);
		
	}
	
	/**
	 * Any parse or read error is logged and swallowed, so a bad file never stops the timer or the
	 * constructor.
	 */
	private void loadProfiles(final String profilesLocation) {

		File file = new File(profilesLocation);
		
		ProfilesDocument pd;
		try {
			pd = ProfilesDocument.Factory.parse(file);
			// The list is assigned only after the parse succeeds, so readers never see a
			// half-built list.
			this.profiles = pd.getProfiles().getProfileList();
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns normally when the request breaks no rule; otherwise the first failing rule's
	 * exception propagates out and ends all further checks.
	 */
	public void process(Exchange exchange) throws Exception {
		Document doc = exchange.getIn().getBody(Document.class);
		// The local name is used, so the namespace prefix on the root element doesn't affect which
		// profiles match.
		String operation = doc.getDocumentElement().getLocalName();
		for(ProfileType profile : this.profiles) {
			if(!profile.getOperation().equals(operation)) {
				continue;
			}
			// A null Username matches only profiles that have no user list, because
			// equalsIgnoreCase(null) is false.
			String username = (String)exchange.getProperty("Username");
			if(!profileHasUsername(profile, username)) {
				continue;
			}
			
			// Operations other than these two select profiles but apply no checks.
			if(profile.getOperation().equals("GetFeature")) {
				this.processGetFeature(doc, profile);
			} else if(profile.getOperation().equals("Subscribe")) {
				this.processSubscribe(doc, profile);				
			}
		}
	}
	
	/**
	 * Searches the whole document, so for a GetFeature request the root element itself is found,
	 * and for Subscribe any nested wfs:GetFeature is found.
	 */
	private void processGetFeature(Document doc, ProfileType profile) throws Exception {
		NodeList getFeatureNodes = doc.getElementsByTagNameNS("http://www.opengis.net/wfs/2.0", "GetFeature");
		if(getFeatureNodes == null || getFeatureNodes.getLength() == 0) {
			return;
		}
		for(int g = 0; g < getFeatureNodes.getLength(); g++) {
			// Each Query is checked independently against every rule of the profile.
			NodeList queryNodes = ((Element)getFeatureNodes.item(g)).getElementsByTagNameNS("http://www.opengis.net/wfs/2.0", "Query");
			for(int q = 0; q < queryNodes.getLength(); q++) {
				this.processQuery((Element)queryNodes.item(q), profile);
			}
		}
	}
	
	/**
	 * Rules are applied in profile order and the first violation throws; a rule whose feature type
	 * is not in typeNames is skipped entirely.
	 */
	private void processQuery(Element query, ProfileType profile) throws Exception {
		String typeNames = query.getAttribute("typeNames");
		for(RuleType rule : profile.getRules().getRuleList()) {
			if(!this.typeNamesInclude(typeNames, rule.getFeatureType())) {
				continue;
			}
			// Each action first requires the matching comparison kind to appear somewhere in the
			// query, then requires one that names the rule's reference outside Not/Or, then
			// validates every such literal.
			if(rule.getAction().equals(RuleTypeImpl.ActionImpl.EQUALS)) {
				// The search covers all descendants; comparisons nested under Not or Or do not
				// restrict the query and are passed over when the values are read.
				NodeList equalTos = this.findEqualToNodes(query);
				// This count includes comparisons under Not or Or, so a query with only a negated
				// equality passes here but fails at the next check.
				if(equalTos == null || equalTos.getLength() == 0) {
					// throw exception. rule has EQUALS, but GetFeature doesn't have EQUALS
					throw new Exception(rule.getFailMessage());
				}
				// A matching comparison with no Literal throws a message-less exception here,
				// outside the try, so it bypasses the fail message.
				List<String> equalToValues = this.findLiteralValuesForRuleReferences(rule, equalTos);
				if(equalToValues.isEmpty()) {
					// throw exception. rule defined EQUALS on an entity that isn't searched in EQUALS in the request
					throw new Exception(rule.getFailMessage());
				}
				// Any validator exception is replaced by one carrying only the rule's fail
				// message, so the original cause is dropped.
				try {
					for(String equalToValue : equalToValues) {
						// A data type not listed calls no validator, so its values are accepted.
						if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.STRING)) {
							DataTypes.String.validateEquals(equalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.INTEGER)) {
							DataTypes.Integer.validateEquals(equalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DOUBLE)) {
							DataTypes.Double.validateEquals(equalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DATE_TIME)) {
							DataTypes.DateTime.validateEquals(equalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.BOOLEAN)) {
							DataTypes.Boolean.validateEquals(equalToValue, rule.getValue());
						}
					}
				}catch(Exception e) {
					// throw exception. entity is equal to a value not defined in the rules
					throw new Exception(rule.getFailMessage());
				}
			} else if(rule.getAction().equals(RuleTypeImpl.ActionImpl.UNEQUALS)) {
				// Same three-step pattern as EQUALS, using PropertyIsNotEqualTo comparisons.
				NodeList unequalTos = this.findNotEqualToNodes(query);
				if(unequalTos == null || unequalTos.getLength() == 0) {
					// throw exception. rule has UNEQUALS, but GetFeature doesn't have NOT EQUALS
					throw new Exception(rule.getFailMessage());
				}
				List<String> unequalToValues = this.findLiteralValuesForRuleReferences(rule, unequalTos);
				if(unequalToValues.isEmpty()) {
					// throw exception. rule defined UNEQUALS on an entity that isn't searched in NOT EQUALS in the request
					throw new Exception(rule.getFailMessage());
				}
				try {
					for(String unequalToValue : unequalToValues) {
						if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.STRING)) {
							DataTypes.String.validateUnequals(unequalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.INTEGER)) {
							DataTypes.Integer.validateUnequals(unequalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DOUBLE)) {
							DataTypes.Double.validateUnequals(unequalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DATE_TIME)) {
							DataTypes.DateTime.validateUnequals(unequalToValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.BOOLEAN)) {
							DataTypes.Boolean.validateUnequals(unequalToValue, rule.getValue());
						}
					}
				}catch(Exception e) {
					// throw exception. entity value violates the rule
					throw new Exception(rule.getFailMessage());
				}				
			} else if(rule.getAction().equals(RuleTypeImpl.ActionImpl.CONSTRAIN_RANGE)) {
				// GreaterThan and GreaterThanOrEqualTo are merged, so strict and inclusive bounds
				// are validated alike; getElementsByTagNameNS matches exact local names, so the
				// two lists never overlap.
				NodeList lowerBoundsInclusive = this.findLowerBoundNodesInclusive(query);
				NodeList lowerBoundsExclusive = this.findLowerBoundNodesExclusive(query);
				// The presence checks need only one bound kind on each side; the reference filter
				// below decides whether both sides really bound this entity.
				if((lowerBoundsInclusive == null || lowerBoundsInclusive.getLength() == 0)
						&& (lowerBoundsExclusive == null || lowerBoundsExclusive.getLength() == 0)) {
					// throw exception. rule has CONSTRAIN_RANGE LOWER_BOUND, but GetFeature doesn't have a LOWER_BOUND
					throw new Exception(rule.getFailMessage());
				}
				NodeList upperBoundsInclusive = this.findUpperBoundNodesInclusive(query);
				NodeList upperBoundsExclusive = this.findUpperBoundNodesExclusive(query);
				if((upperBoundsInclusive == null || upperBoundsInclusive.getLength() == 0)
						&& (upperBoundsExclusive == null || upperBoundsExclusive.getLength() == 0)) {
					// throw exception. rule has CONSTRAIN_RANGE UPPER_BOUND, but GetFeature doesn't have an UPPER_BOUND
					throw new Exception(rule.getFailMessage());
				}
				List<String> lowerBoundValues = this.findLiteralValuesForRuleReferences(rule, lowerBoundsInclusive);
				lowerBoundValues.addAll(this.findLiteralValuesForRuleReferences(rule, lowerBoundsExclusive));
				List<String> upperBoundValues = this.findLiteralValuesForRuleReferences(rule, upperBoundsInclusive);
				upperBoundValues.addAll(this.findLiteralValuesForRuleReferences(rule, upperBoundsExclusive));
				// Both sides must name the rule's reference; a query giving only a lower bound for
				// it fails even if another entity has an upper bound.
				if(lowerBoundValues.isEmpty() || upperBoundValues.isEmpty()) {
					// throw exception. rule defined CONSTRAIN_RANGE but the request doesn't provide both an upper and lower bound
					//   for the referenced entity
					throw new Exception(rule.getFailMessage());
				}
				// Every lower value is paired with every upper value, e.g. two lower bounds and
				// one upper bound give two validateRange calls.
				try {
					for(String lowerBoundValue : lowerBoundValues) {
						for(String upperBoundValue : upperBoundValues) {
							// Only INTEGER, DOUBLE and DATE_TIME call a range validator.
							if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.INTEGER)) {
								DataTypes.Integer.validateRange(lowerBoundValue, upperBoundValue, rule.getValue());
							} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DOUBLE)) {
								DataTypes.Double.validateRange(lowerBoundValue, upperBoundValue, rule.getValue());
							} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DATE_TIME)) {
								DataTypes.DateTime.validateRange(lowerBoundValue, upperBoundValue, rule.getValue());
							}
						}
					}
				}catch(Exception e) {
					// throw exception. entity value violates the rule
					throw new Exception(rule.getFailMessage());
				}
			} else if(rule.getAction().equals(RuleTypeImpl.ActionImpl.CONSTRAIN_LOWER_BOUND)) {
				// Upper-bound comparisons are ignored here; only the lower side must name the
				// reference.
				NodeList lowerBoundsInclusive = this.findLowerBoundNodesInclusive(query);
				NodeList lowerBoundsExclusive = this.findLowerBoundNodesExclusive(query);
				if((lowerBoundsInclusive == null || lowerBoundsInclusive.getLength() == 0)
						&& (lowerBoundsExclusive == null || lowerBoundsExclusive.getLength() == 0)) {
					// throw exception. rule has CONSTRAIN_LOWER_BOUND, but GetFeature doesn't have a LOWER_BOUND
					throw new Exception(rule.getFailMessage());
				}
				List<String> lowerBoundValues = this.findLiteralValuesForRuleReferences(rule, lowerBoundsInclusive);
				lowerBoundValues.addAll(this.findLiteralValuesForRuleReferences(rule, lowerBoundsExclusive));
				if(lowerBoundValues.isEmpty()) {
					// throw exception. rule defined CONSTRAIN_LOWER_BOUND on an entity that isn't searched in LOWER_BOUND in the request
					throw new Exception(rule.getFailMessage());
				}
				try {
					for(String lowerBoundValue : lowerBoundValues) {
						if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.INTEGER)) {
							DataTypes.Integer.validateLowerBound(lowerBoundValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DOUBLE)) {
							DataTypes.Double.validateLowerBound(lowerBoundValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DATE_TIME)) {
							DataTypes.DateTime.validateLowerBound(lowerBoundValue, rule.getValue());
						}
					}
				}catch(Exception e) {
					// throw exception. entity value violates the rule
					throw new Exception(rule.getFailMessage());
				}
			} else if(rule.getAction().equals(RuleTypeImpl.ActionImpl.CONSTRAIN_UPPER_BOUND)) {
				// Mirror of the lower-bound case using PropertyIsLessThan and
				// PropertyIsLessThanOrEqualTo.
				NodeList upperBoundsInclusive = this.findUpperBoundNodesInclusive(query);
				NodeList upperBoundsExclusive = this.findUpperBoundNodesExclusive(query);
				if((upperBoundsInclusive == null || upperBoundsInclusive.getLength() == 0)
						&& (upperBoundsExclusive == null || upperBoundsExclusive.getLength() == 0)) {
					// throw exception. rule has CONSTRAIN_UPPER_BOUND, but GetFeature doesn't have an UPPER_BOUND
					throw new Exception(rule.getFailMessage());
				}
				List<String> upperBoundValues = this.findLiteralValuesForRuleReferences(rule, upperBoundsInclusive);
				upperBoundValues.addAll(this.findLiteralValuesForRuleReferences(rule, upperBoundsExclusive));
				if(upperBoundValues.isEmpty()) {
					// throw exception. rule defined CONSTRAIN_UPPER_BOUND on an entity that isn't searched in UPPER_BOUND in the request
					throw new Exception(rule.getFailMessage());
				}
				try {
					for(String upperBoundValue : upperBoundValues) {
						if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.INTEGER)) {
							DataTypes.Integer.validateUpperBound(upperBoundValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DOUBLE)) {
							DataTypes.Double.validateUpperBound(upperBoundValue, rule.getValue());
						} else if(rule.getDataType().equals(RuleTypeImpl.DataTypeImpl.DATE_TIME)) {
							DataTypes.DateTime.validateUpperBound(upperBoundValue, rule.getValue());
						}
					}
				}catch(Exception e) {
					// throw exception. entity value violates the rule
					throw new Exception(rule.getFailMessage());
				}
			}
		}
	}
	
	/**
	 * Subscribe requests are checked through the same GetFeature path; if the document holds no
	 * wfs:GetFeature element, nothing is checked.
	 */
	private void processSubscribe(Document doc, ProfileType profile) throws Exception {
		this.processGetFeature(doc, profile);
	}
	
	private boolean profileHasUsername(ProfileType profile, String username) {
		// A profile without a user list applies to every user.
		if(profile.getUsers() == null) {
			// profile applies to all user names
			return true;
		}
		// Matching ignores case, so a listed "Alice" admits a Username of "alice".
		for(String u : profile.getUsers().getUserList()) {
			if(u.equalsIgnoreCase(username)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matching is exact and case-sensitive on each whitespace-separated token, prefix included:
	 * "ns:Roads ns:Rivers" includes "ns:Rivers" but not "Rivers".
	 */
	private boolean typeNamesInclude(String typeNames, String featureType) {
		if(typeNames == null) {
			return false;
		}
		// Trimming first keeps leading whitespace from producing an empty first token.
		for(String t : typeNames.trim().split("\\s+")) {
			if(t.equals(featureType)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares against the raw ValueReference text, which is not trimmed, so surrounding
	 * whitespace in the request stops a match.
	 */
	private boolean ruleHasReference(RuleType rule, String reference) {
		for(String r : rule.getReferences().getReferenceList()) {
			if(r.equals(reference)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * These finders return all descendants of the Query, however deeply nested in its filter.
	 */
	private NodeList findEqualToNodes(Element elmnt) {
		return elmnt.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "PropertyIsEqualTo");
	}
	
	private NodeList findNotEqualToNodes(Element elmnt) {
		return elmnt.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "PropertyIsNotEqualTo");
	}
	
	private NodeList findLowerBoundNodesInclusive(Element elmnt) {
		return elmnt.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "PropertyIsGreaterThanOrEqualTo");
	}
	
	private NodeList findLowerBoundNodesExclusive(Element elmnt) {
		return elmnt.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "PropertyIsGreaterThan");
	}
	
	private NodeList findUpperBoundNodesInclusive(Element elmnt) {
		return elmnt.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "PropertyIsLessThanOrEqualTo");
	}
	
	private NodeList findUpperBoundNodesExclusive(Element elmnt) {
		return elmnt.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "PropertyIsLessThan");
	}
	
	/**
	 * Keeps only the last matching comparison's literal, returns null if none match, and does not
	 * skip comparisons under Not or Or.
	 */
	private String findLiteralValueForRuleReferences(final RuleType rule, final NodeList nodeList) throws Exception {
		String value = null;
		for(int i = 0; i < nodeList.getLength(); i++) {
			NodeList valueReference = ((Element)nodeList.item(i)).getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "ValueReference");
			if(valueReference == null || valueReference.getLength() == 0) {
				continue;
			}
			// Only the first ValueReference of a comparison is considered.
			String text = valueReference.item(0).getTextContent();
			if(ruleHasReference(rule, text)) {
				NodeList literal = ((Element)nodeList.item(i)).getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "Literal");
				if(literal == null || literal.getLength() == 0) {
					// A comparison that names the rule's reference but has no Literal is rejected
					// rather than skipped.
					throw new Exception();
				}
				value = literal.item(0).getTextContent();
			}
		}
		return value;
	}
	
	/**
	 * Returns one Literal text per comparison whose first ValueReference names one of the rule's
	 * references and that no Not or Or holds. A null list gives an empty result.
	 */
	private List<String> findLiteralValuesForRuleReferences(final RuleType rule, final NodeList nodeList) throws Exception {
		List<String> values = new ArrayList<String>();
		// The range and bound cases pass both inclusive and exclusive lists here, so a null list
		// must simply contribute nothing.
		if(nodeList == null) {
			return values;
		}
		for(int i = 0; i < nodeList.getLength(); i++) {
			NodeList valueReference = ((Element)nodeList.item(i)).getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "ValueReference");
			if(valueReference == null || valueReference.getLength() == 0) {
				continue;
			}
			String text = valueReference.item(0).getTextContent();
			// Excluding comparisons under Not or Or means only conditions that actually restrict
			// the result set count toward satisfying a rule.
			if(ruleHasReference(rule, text) && !isUnderNotOrOr(nodeList.item(i))) {
				// The first Literal descendant is taken, so only one value per comparison is read.
				NodeList literal = ((Element)nodeList.item(i)).getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "Literal");
				if(literal == null || literal.getLength() == 0) {
					throw new Exception();
				}
				values.add(literal.item(0).getTextContent());
			}
		}
		return values;
	}
	
	/**
	 * Whether a fes:Not or fes:Or lies between the comparison and its wfs:Query.
	 */
	private boolean isUnderNotOrOr(Node comparison) {
		// The walk stops at any element named Query regardless of namespace, or at the document
		// root; an And in between does not count, e.g. Query/Filter/And/PropertyIsEqualTo gives
		// false while Query/Filter/Or/PropertyIsEqualTo gives true.
		for(Node n = comparison.getParentNode(); n != null && !"Query".equals(n.getLocalName()); n = n.getParentNode()) {
			if("http://www.opengis.net/fes/2.0".equals(n.getNamespaceURI())
					&& ("Not".equals(n.getLocalName()) || "Or".equals(n.getLocalName()))) {
				return true;
			}
		}
		return false;
	}
	
}
