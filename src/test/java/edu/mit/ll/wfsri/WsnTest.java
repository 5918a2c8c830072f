/*
 * Exercises WS-Notification subscriptions end to end: each test subscribes through the POX
 * endpoint, and subscribeWith stores the subscription's uuid and JMS topic from the response in
 * fields that later calls read. So subscribe or subscribeWith must run before operation or
 * deliveredAfterInserting. deliveredAfterInserting opens its own JMS consumer on that topic,
 * inserts flights over SOAP as the producer, and returns the first message that arrives within
 * five seconds, or null. Several tests also read or change the wfs_subscriber table directly
 * through JDBC to check the stored rule, expiry and fault paths.
 */
package edu.mit.ll.wfsri;

import edu.mit.ll.wfsri.core.subscription.SubscriptionDatabaseUtil;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * WS-Notification over the POX route: Subscribe with a GetFeature filter, delivery of the matching
 * inserted features to the subscription's JMS topic, Renew, Pause, Resume, Unsubscribe and expiry.
 */
public class WsnTest extends ServerTestSupport {

    /**
     * Namespace declarations for the wsnt and wsa prefixes, spliced into the root element of every
     * request built here.
     */
    private static final String NS = "xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2' xmlns:wsa='http://www.w3.org/2005/08/addressing'";

    /**
     * Set by the most recent subscribeWith call, so operation always addresses the last
     * subscription made in the test.
     */
    private String uuid;
    /**
     * Dynamic topic name taken from the subscribe response; deliveredAfterInserting listens on it.
     */
    private String topic;

    /** Subscribes to the flights named flightId, for the duration given. */
    private String subscribe(String flightId, String duration) throws Exception {
        // The filter is a single comparison, ex:flightId equal to flightId.
        return subscribeWith(WfsQueryTest.compare("EqualTo", "ex:flightId", flightId), duration);
    }

    /** Subscribes to the flights the filter selects, for the duration given. */
    private String subscribeWith(String filter, String duration) throws Exception {
        // Asks for JMS-tcp delivery; duration is sent as the InitialTerminationTime text, for
        // example PT1H for one hour or PT1S for one second.
        String response = post("pox", "<wsnt:Subscribe " + NS + " xmlns:owsnt='http://www.opengis.net/owsnt/1.1'"
                + " xmlns:wfs='http://www.opengis.net/wfs/2.0' xmlns:fes='http://www.opengis.net/fes/2.0' xmlns:ex='http://example.org/flights'>"
                + "<wsnt:ConsumerReference><wsa:Address>http://localhost/consumer</wsa:Address></wsnt:ConsumerReference>"
                + "<wsnt:InitialTerminationTime>" + duration + "</wsnt:InitialTerminationTime><owsnt:Protocol>JMS-tcp</owsnt:Protocol>"
                + "<wfs:GetFeature service='WFS' version='2.0.0'><wfs:Query typeNames='ex:Flight'><fes:Filter>" + filter
                + "</fes:Filter></wfs:Query></wfs:GetFeature></wsnt:Subscribe>");
        // The first group takes the hex-and-hyphen id after urn:uuid:, and the second takes the
        // topic name after /topic/dynamicTopics/ up to the next '<'. Without DOTALL, the text
        // between the two cannot contain a line break.
        Matcher m = Pattern.compile("urn:uuid:([0-9a-f-]+).*/topic/dynamicTopics/([^<]+)<").matcher(response);
        // A rejected subscribe, or a response lacking either part, fails here with the whole
        // response as the message.
        assertTrue(response, m.find());
        uuid = m.group(1);
        topic = m.group(2);
        return response;
    }

    /**
     * Content goes before the reference parameters; it is empty for Pause, Resume and Unsubscribe,
     * and holds the new TerminationTime for Renew.
     */
    private String operation(String name, String content) throws Exception {
        return post("pox", "<wsnt:" + name + " " + NS + ">" + content + "<wsa:ReferenceParameters><wsa:RelatesTo>urn:uuid:" + uuid
                + "</wsa:RelatesTo></wsa:ReferenceParameters></wsnt:" + name + ">");
    }

    /** The flight ids of the notifications received within the wait, one per FeatureCollection. */
    private String deliveredAfterInserting(String... flightIds) throws Exception {
        // Connects to the broker's first transport connector, so the test reads the same topic the
        // server publishes to.
        Connection jms = new ActiveMQConnectionFactory(broker.getTransportConnectors().get(0).getConnectUri()).createConnection();
        try {
            jms.start();
            // The consumer is created before the insert: a non-durable topic consumer gets only
            // messages published after it exists.
            MessageConsumer consumer = jms.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(
                    new org.apache.activemq.command.ActiveMQTopic(topic));
            StringBuilder features = new StringBuilder();
            for (int i = 0; i < flightIds.length; i++) {
                // Each flight gets the feature id "wsn" plus its flight id and a position of 10 20
                // in EPSG:4326; all of them go into a single Insert.
                features.append(TransactionTest.flight("wsn" + flightIds[i], flightIds[i], "urn:ogc:def:crs:EPSG::4326", "10 20"));
            }
            // Checks the transaction summary first, so a failed insert is not mistaken for a
            // filtered-out notification.
            assertTrue(soap("soap", PRODUCER, PRODUCER_PASSWORD, TransactionTest.insert(features.toString())).contains("totalInserted"));
            // Waits up to 5000 ms and reads only the first message; a test expecting no delivery
            // therefore always spends the full five seconds.
            TextMessage message = (TextMessage) consumer.receive(5000);
            return message == null ? null : message.getText();
        } finally {
            // Closing the connection also closes the session and consumer created from it.
            jms.close();
        }
    }

    @Test
    public void matchingFeaturesAreDeliveredUntilPausedAndAgainWhenResumed() throws Exception {
        String response = subscribe("WSN1", "PT1H");
        assertTrue(response, response.contains("SubscribeResponse") && response.contains("TerminationTime>"));
        // WSN1 and WSN2 arrive in one insert; the filter selects only WSN1, so the collection must
        // report one returned feature.
        String delivered = deliveredAfterInserting("WSN1", "WSN2");
        assertNotNull(delivered);
        assertTrue(delivered, delivered.contains("FeatureCollection") && delivered.contains("numberReturned=\"1\"") && delivered.contains("WSN1"));
        assertFalse(delivered, delivered.contains("WSN2"));

        assertTrue(operation("PauseSubscription", "").contains("PauseSubscriptionResponse"));
        // While paused, a matching insert produces no message within the wait.
        assertNull(deliveredAfterInserting("WSN1"));
        assertTrue(operation("ResumeSubscription", "").contains("ResumeSubscriptionResponse"));
        assertTrue(deliveredAfterInserting("WSN1").contains("WSN1"));
    }

    @Test
    public void aNestedFilterWithNotDeliversOnlyTheMatchingFeature() throws Exception {
        // The filter reads (flightId = WSN6 AND NOT altitude < 30000) OR (flightId = WSN7 AND
        // altitude < 30000), and mixes ./ex: and ex: value references. The assertion expects only
        // the first branch to match the inserted flights.
        subscribeWith("<fes:Or><fes:And>" + WfsQueryTest.compare("EqualTo", "./ex:flightId", "WSN6") + "<fes:Not>"
                + WfsQueryTest.compare("LessThan", "./ex:altitude", "30000") + "</fes:Not></fes:And><fes:And>"
                + WfsQueryTest.compare("EqualTo", "ex:flightId", "WSN7") + WfsQueryTest.compare("LessThan", "ex:altitude", "30000")
                + "</fes:And></fes:Or>", "PT1H");
        String delivered = deliveredAfterInserting("WSN6", "WSN7");
        assertTrue(delivered, delivered != null && delivered.contains("WSN6") && !delivered.contains("WSN7"));
    }

    @Test
    public void aPolygonWithoutSrsDimensionIsStoredInTheRuleAsTwoDimensional() throws Exception {
        subscribeWith("<fes:Intersects><fes:ValueReference>ex:position</fes:ValueReference><gml:Polygon gml:id='p' xmlns:gml='http://www.opengis.net/gml/3.2'"
                + " srsName='urn:ogc:def:crs:EPSG::4326'><gml:exterior><gml:LinearRing><gml:posList>0 0 30 0 30 30 0 0</gml:posList></gml:LinearRing>"
                + "</gml:exterior></gml:Polygon></fes:Intersects>", "PT1H");
        // The stored rule is looked up by the uuid text cast to RAW, the same key the other direct
        // queries use.
        String rule = new JdbcTemplate(datasource).queryForObject("SELECT filter FROM wfs_subscriber WHERE uuid = UTL_RAW.CAST_TO_RAW(?)", String.class, uuid);
        // The posList of eight numbers, with no srsDimension, must be read as four 2D positions.
        // In the gtype 2003, the leading 2 is the dimension count and 3 is the polygon type.
        assertTrue(rule, rule.contains("SDO_GEOMETRY(2003,"));
    }

    @Test
    public void renewMovesTheTerminationTimeAndUnsubscribeEndsTheSubscription() throws Exception {
        // (?s) lets the pattern span lines; replaceAll keeps only the captured termination time
        // text, or returns the response unchanged if nothing matches.
        String first = subscribe("WSN3", "PT1H").replaceAll("(?s).*TerminationTime>([^<]+)<.*", "$1");
        String renewed = operation("Renew", "<wsnt:TerminationTime>PT2H</wsnt:TerminationTime>");
        assertTrue(renewed, renewed.contains("RenewResponse"));
        // The renewed time must sort after the first one when both are compared as text.
        assertTrue(renewed, renewed.replaceAll("(?s).*TerminationTime>([^<]+)<.*", "$1").compareTo(first) > 0);

        assertTrue(operation("Unsubscribe", "").contains("UnsubscribeResponse"));
        // The second Unsubscribe finds no subscription, so the server answers with a fault instead
        // of a response.
        assertTrue(operation("Unsubscribe", "").contains("ResourceUnknownFault"));
        // Uses the topic of the removed subscription; nothing may arrive on it.
        assertNull(deliveredAfterInserting("WSN3"));
    }

    @Test
    public void aSubscriptionIsRemovedWhenItsTerminationTimePassesOrHasPassedAtStart() throws Exception {
        JdbcTemplate db = new JdbcTemplate(datasource);
        String count = "SELECT COUNT(*) FROM wfs_subscriber WHERE uuid = UTL_RAW.CAST_TO_RAW(?)";
        subscribe("WSN4", "PT1S");
        // Sleeps 3000 ms against a one-second lifetime, leaving two seconds past the termination
        // time.
        Thread.sleep(3000);
        // An expired subscription is unknown to Renew, and its row is already gone from the table.
        assertTrue(operation("Renew", "<wsnt:TerminationTime>PT1H</wsnt:TerminationTime>").contains("ResourceUnknownFault"));
        assertEquals(0, db.queryForInt(count, uuid));

        // what the subscription manager does when the server starts
        subscribe("WSN4", "PT1H");
        // Sets the termination time one second in the past, written as the decimal string of epoch
        // milliseconds.
        db.update("UPDATE wfs_subscriber SET terminationtime = ? WHERE uuid = UTL_RAW.CAST_TO_RAW(?)", String.valueOf(System.currentTimeMillis() - 1000), uuid);
        // Runs the expiry sweep directly, without a server restart.
        new SubscriptionDatabaseUtil(datasource).removeExpiredSubscriptions();
        assertEquals(0, db.queryForInt(count, uuid));
    }

    @Test
    public void aFailedResumeAnswersItsFault() throws Exception {
        subscribe("WSN5", "PT1H");
        // Removes the row behind the server's back, so the resume cannot find the subscription.
        new JdbcTemplate(datasource).update("DELETE FROM wfs_subscriber WHERE uuid = UTL_RAW.CAST_TO_RAW(?)", uuid);
        String fault = operation("ResumeSubscription", "");
        assertTrue(fault, fault.contains("ResumeFailedFault"));
    }

    @Test
    public void aFaultCarriesItsErrorCode() {
        WSNBaseFaultDetails details = new WSNBaseFaultDetails();
        details.setErrorCode("E42");
        details.setErrCodeDialect("urn:example:codes");
        // xmlText serialises the fault; the check expects the error code inside a bf:ErrorCode
        // element.
        String fault = new WSNFaultUtil().buildPauseFailedFault(details).xmlText();
        assertTrue(fault, fault.contains(">E42</bf:ErrorCode>"));
    }
}
