/*
 * Tests wfs:Transaction Insert over SOAP as the producer, then checks the results through
 * GetFeature and through SQL on the database the server uses. flight and insert build the request
 * documents; every flight has altitude 31000 so SQL can confirm the columns were extracted.
 * Failing inserts use an unknown CRS, an unregistered type or a broken column mapping; the tests
 * check that no totalInserted is reported and no row is stored. The last tests change the server's
 * metadata table or drive the publisher directly, so they undo the change or release resources in
 * finally blocks.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.mit.ll.wfsri.wfs.transaction.Publisher;
import edu.mit.ll.wfsri.wfs.transaction.TransactionDelegater;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.AQ.AQDriverManager;
import oracle.jdbc.aq.AQEnqueueOptions;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Transaction Insert over SOAP by the producer: features stored in their table and returned by
 * GetFeature, the dataset's time recorded; an Insert that cannot be stored is not reported as done.
 */
public class TransactionTest extends ServerTestSupport {

    /**
     * Namespaces for WFS, GML, the flight example and the ISO metadata elements that describe a
     * dataset.
     */
    private static final String NS = "xmlns:wfs='http://www.opengis.net/wfs/2.0' xmlns:gml='http://www.opengis.net/gml/3.2'"
            + " xmlns:ex='http://example.org/flights' xmlns:gmd='http://www.isotc211.org/2005/gmd' xmlns:gco='http://www.isotc211.org/2005/gco'";

    /**
     * The point's gml:id is id + "p", so ids stay unique in a request with several flights.
     * srsName and pos are used as given, so tests can pass a CRS the server cannot use.
     */
    static String flight(String id, String flightId, String srsName, String pos) {
        return "<ex:Flight gml:id='" + id + "'><ex:flightId>" + flightId + "</ex:flightId><ex:altitude>31000</ex:altitude>"
                + "<ex:reportTime>2026-12-17T08:00:00Z</ex:reportTime><ex:position><gml:Point gml:id='" + id + "p' srsName='" + srsName
                + "' srsDimension='2'><gml:pos>" + pos + "</gml:pos></gml:Point></ex:position></ex:Flight>";
    }

    /**
     * One wfs:Insert in a WFS 2.0.0 Transaction; content may hold several features and a dataset.
     */
    static String insert(String content) {
        return "<wfs:Transaction service='WFS' version='2.0.0' " + NS + "><wfs:Insert>" + content + "</wfs:Insert></wfs:Transaction>";
    }

    @Test
    public void insertedFeaturesAreStoredAndReturnedByGetFeature() throws Exception {
        String dataset = "<gmd:DS_DataSet uuid='tx-dataset'><gmd:has><gmd:MD_Metadata><gmd:contact/><gmd:dateStamp>"
                + "<gco:DateTime>2026-12-17T08:00:00Z</gco:DateTime></gmd:dateStamp><gmd:identificationInfo/></gmd:MD_Metadata></gmd:has></gmd:DS_DataSet>";
        String response = soap("soap", PRODUCER, PRODUCER_PASSWORD, insert(dataset + flight("tx1", "TX1", "urn:ogc:def:crs:EPSG::4326", "-77.03 38.89")
                + flight("tx2", "TX2", "urn:ogc:def:crs:EPSG::4326", "2.35 48.85")));
        assertTrue(response, response.contains("totalInserted>2<") && response.contains("rid=\"tx1\"") && response.contains("rid=\"tx2\""));
        // Splitting on "InsertResults>" gives one more piece than there are tags: one element
        // gives 3 pieces and 3 / 2 = 1, two elements give 5 / 2 = 2. So both features must be
        // reported in a single InsertResults.
        assertEquals(response, 1, response.split("InsertResults>").length / 2);

        String features = post("pox", "<wfs:GetFeature service='WFS' version='2.0.0' " + NS + "><wfs:Query typeNames='ex:Flight'/></wfs:GetFeature>");
        assertTrue(features, features.contains("TX1") && features.contains("TX2"));
        JdbcTemplate db = new JdbcTemplate(datasource);
        // Non-null ALTITUDE and POSITION show that the columns were extracted from the feature
        // XML, not only the message stored.
        assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM PRODUCER1.FLIGHT WHERE FLIGHTID IN ('TX1', 'TX2') AND ALTITUDE = 31000 AND POSITION IS NOT NULL"));
        // The dataset row must carry the dateStamp of the DS_DataSet as its latest time.
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM wfs_dataset WHERE datasetId = 'tx-dataset' AND latestDsTime = TIMESTAMP '2026-12-17 08:00:00'"));
    }

    @Test
    public void anInsertThatCannotBeStoredIsNotReportedAsInserted() throws Exception {
        // Two inserts that must fail: a flight in an unknown EPSG code, and an ex:Airport, a type
        // the setup never registers.
        String[] failing = { flight("tx3", "TX3", "urn:ogc:def:crs:EPSG::9999", "1 2"),
            "<ex:Airport gml:id='tx4'><ex:name>TX4</ex:name></ex:Airport>" };
        for (String feature : failing) {
            String response = soap("soap", PRODUCER, PRODUCER_PASSWORD, insert(feature));
            assertTrue(response, response.contains("ExceptionReport"));
            assertFalse(response, response.contains("totalInserted"));
        }
        // Only TX3 is counted, since an Airport would not go into the flight table.
        assertEquals(0, new JdbcTemplate(datasource).queryForInt("SELECT COUNT(*) FROM PRODUCER1.FLIGHT WHERE FLIGHTID = 'TX3'"));
    }

    @Test
    public void anInsertWithoutADatasetKeepsTheDatasetOfAnEarlierInsert() throws Exception {
        String dataset = "<gmd:DS_DataSet uuid='tx-dataset5'><gmd:has><gmd:MD_Metadata><gmd:contact/><gmd:dateStamp>"
                + "<gco:DateTime>2026-12-17T09:00:00Z</gco:DateTime></gmd:dateStamp><gmd:identificationInfo/></gmd:MD_Metadata></gmd:has></gmd:DS_DataSet>";
        // Two Insert elements in one Transaction; only the first carries the dataset.
        String response = soap("soap", PRODUCER, PRODUCER_PASSWORD, "<wfs:Transaction service='WFS' version='2.0.0' " + NS + "><wfs:Insert>" + dataset
                + flight("tx5", "TX5", "urn:ogc:def:crs:EPSG::4326", "1 2") + "</wfs:Insert><wfs:Insert>" + flight("tx6", "TX6", "urn:ogc:def:crs:EPSG::4326", "3 4")
                + "</wfs:Insert></wfs:Transaction>");
        assertTrue(response, response.contains("totalInserted>2<"));
        // The dataset count must stay at one after an Insert that carries no dataset of its own.
        assertEquals(1, new JdbcTemplate(datasource).queryForInt("SELECT COUNT(*) FROM wfs_dataset WHERE datasetId = 'tx-dataset5'"));
    }

    @Test
    public void aFeatureWithoutAUsableGeometryIsReportedAndItsConnectionReleased() throws Exception {
        JdbcTemplate db = new JdbcTemplate(datasource);
        // Number of open database sessions before the failing inserts, used as the baseline.
        int sessions = db.queryForInt("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        // Three failures in a row; if each kept its connection open, the session count would grow
        // by three.
        for (int i = 0; i < 3; i++) {
            String response = soap("soap", PRODUCER, PRODUCER_PASSWORD, insert(flight("tx7", "TX7", "urn:ogc:def:crs:EPSG::9999", "1 2")));
            assertTrue(response, response.contains("The feature could not be inserted."));
        }
        // sessions of notifications still under way end within the wait, leaked ones do not
        int now = Integer.MAX_VALUE;
        // Counts sessions every 100 ms for up to 50 tries, about five seconds, and stops as soon
        // as the count falls below the baseline plus three.
        for (int i = 0; i < 50 && (now = db.queryForInt("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) >= sessions + 3; i++) {
            Thread.sleep(100);
        }
        assertTrue(now + " sessions, " + sessions + " before", now < sessions + 3);
    }

    @Test
    public void aFeatureWhoseColumnsCannotBeExtractedIsNotReportedAsInserted() throws Exception {
        JdbcTemplate db = new JdbcTemplate(datasource);
        // an attribute column whose XML name lacks the '@' separator
        db.update("INSERT INTO wfs_featuretablemetadata SELECT schema_name, table_name, namespace_uri, ROW('GMLID', 'VARCHAR2', 'string', './ex:flightId', 'Y', 4)"
                + " FROM wfs_featuretablemetadata WHERE table_name = 'FLIGHT' FETCH FIRST ROW ONLY");
        try {
            String response = soap("soap", PRODUCER, PRODUCER_PASSWORD, insert(flight("tx8", "TX8", "urn:ogc:def:crs:EPSG::4326", "1 2")));
            assertTrue(response, response.contains("ExceptionReport") && response.contains("The feature could not be inserted."));
        } finally {
            // Removes the added column so later inserts into FLIGHT extract normally; this runs
            // even when the assertion fails.
            db.update("DELETE FROM wfs_featuretablemetadata f WHERE f.columninfo.colname = 'GMLID'");
        }
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM PRODUCER1.FLIGHT WHERE FLIGHTID = 'TX8'"));
    }

    @Test
    public void aFailedEnqueueRollsTheBatchBackAndIsRethrown() throws Exception {
        // The queue that the Flight feature type publishes to, read from the producer table.
        String queue = new JdbcTemplate(datasource).queryForObject("SELECT queuename FROM wfs_featureproducer WHERE featuretypename = 'Flight'", String.class);
        Connection conn = datasource.getConnection();
        // The Publisher is wired by hand on one connection so the test can read that connection's
        // auto-commit state afterwards.
        Publisher publisher = new Publisher();
        publisher.setProducerName(PRODUCER);
        publisher.setConn(conn);
        publisher.setSess(AQDriverManager.createAQSession(conn));
        publisher.setQueue(publisher.getSess().getQueue(PRODUCER, queue));
        TransactionDelegater delegater = new TransactionDelegater(datasource);
        delegater.setPublisher(publisher);
        try {
            // A String is not a message the enqueue can cast, so it throws ClassCastException
            // partway through the batch.
            delegater.enqueueMessages(new AQEnqueueOptions(), new ArrayList<Object>(Arrays.asList("not a message")));
            fail("the failed enqueue was not rethrown");
        } catch (ClassCastException e) {
            // Auto-commit back on shows the batch's transaction was ended and the connection
            // restored before the exception was rethrown.
            assertTrue(conn.getAutoCommit());
        } finally {
            // Releases the delegater's resources even after fail throws.
            delegater.teardown();
        }
    }
}
