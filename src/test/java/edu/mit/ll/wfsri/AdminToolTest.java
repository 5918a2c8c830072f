/*
 * Runs the admin tool's command-line jobs against the test server's datasource and checks the text
 * each job prints. Producers are registered, checked and removed. Feature tables are created from
 * XSDs and a table file. The feature type listing is checked against an insert made through SOAP.
 * Each test makes its own AdminTool on the shared datasource, so tables created in one test can
 * show up in later listings.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.mit.ll.wfsri.admin.AdminTool;

import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The admin tool's jobs on the server's database: producers, feature tables from both kinds of XSD,
 * feature types and their statistics.
 */
public class AdminToolTest extends ServerTestSupport {

    @Test
    public void aProducerIsRegisteredAuthenticatedRevisedAndUnregistered() throws Exception {
        AdminTool admin = new AdminTool(datasource);
        // The register job prints "producer id: " followed by the id, so stripping that prefix
        // leaves the bare id for the later jobs.
        String id = admin.run("producer", "register", "producer2", "secret2").replace("producer id: ", "");
        // The listing stores the name in upper case, so the check uses PRODUCER2 and not
        // producer2.
        assertTrue(admin.run("producer", "list").contains(id + "\tPRODUCER2\t1"));
        assertTrue(admin.run("producer", "authenticate", "producer2", "secret2").startsWith("AUTHENTICATED, role: ROLE_PRODUCER"));
        assertTrue(admin.run("producer", "authenticate", "producer2", "wrong").startsWith("NOTAUTHENTICATED"));
        // Revising the producer to false makes the same correct password fail to authenticate on
        // the next line.
        assertTrue(admin.run("producer", "revise", id, "false").contains("true"));
        assertTrue(admin.run("producer", "authenticate", "producer2", "secret2").startsWith("NOTAUTHENTICATED"));
        admin.run("producer", "unregister", id);
        assertFalse(admin.run("producer", "list").contains("PRODUCER2"));
    }

    @Test
    public void featureTablesAreCreatedFromAnAdminXsdAndFromAnXmlDbAnnotatedXsd() throws Exception {
        AdminTool admin = new AdminTool(datasource);
        admin.run("featuretable", "create", PRODUCER, "src/test/resources/Airport.xsd");
        String tables = admin.run("featuretable", "list", PRODUCER);
        // The listing is passed as the assertion message, so a failed check shows the whole text.
        assertTrue(tables, tables.contains("Table Name = FLIGHT\nPrimary Key = ID\nSpatial Column = POSITION"));
        assertTrue(tables, tables.contains("Table Name = AIRPORT\nPrimary Key = ID\nSpatial Column = LOCATION"));
        // an XSD with a comment first, a target namespace bound only as the default, an inline type
        admin.run("featuretable", "create", PRODUCER, "src/test/resources/Runway.xsd");
        tables = admin.run("featuretable", "list", PRODUCER);
        assertTrue(tables, tables.contains("Table Name = RUNWAY\nPrimary Key = ID\nSpatial Column = THRESHOLD"));
        assertTrue(tables, tables.contains("Table Name = TAXIWAY\nPrimary Key = ID\nSpatial Column = CENTRE"));
        // each column's XSD name takes the prefix its table declares for the target namespace
        for (Map<String, Object> column : new JdbcTemplate(datasource).queryForList("SELECT f.namespace_uri AS ns, f.columninfo.colxmlname AS name"
                + " FROM wfs_featuretablemetadata f WHERE f.table_name IN ('RUNWAY', 'TAXIWAY')")) {
            String name = (String) column.get("name");
            assertTrue(column.toString(), ((String) column.get("ns")).startsWith(name.substring(0, name.indexOf(':')) + "='http://example.org/runways'"));
        }
    }

    @Test
    public void aTableAndItsBaseTableHaveOneSpatialColumnBetweenThem() throws Exception {
        AdminTool admin = new AdminTool(datasource);
        // No producer is given here, so the XML file itself names the tables to create.
        admin.run("featuretable", "create", "GateTables.xml");
        String tables = admin.run("featuretable", "list", PRODUCER);
        assertTrue(tables, tables.contains("Table Name = GATE\nPrimary Key = ID\nSpatial Column = WFS_GEOMETRY"));
        assertTrue(tables, tables.contains("Table Name = STAND\nPrimary Key = ID\nSpatial Column = LOCATION"));
    }

    @Test
    public void theRegisteredFeatureTypeIsListedWithTheFeaturesStoredSince() throws Exception {
        AdminTool admin = new AdminTool(datasource);
        String before = admin.run("featuretype", "list");
        assertTrue(before, before.contains("PRODUCER1\t{http://example.org/flights}Flight\tPRODUCER1.FLIGHT"));
        // Stores one more flight through the SOAP route, which must raise the listed feature count
        // by exactly one.
        soap("soap", PRODUCER, PRODUCER_PASSWORD, TransactionTest.insert(TransactionTest.flight("adm1", "ADM1", "urn:ogc:def:crs:EPSG::4326", "1 1")));
        assertTrue(count(admin.run("featuretype", "list")) == count(before) + 1);
    }

    private static int count(String list) {
        // Takes the number between the tabs after PRODUCER1.FLIGHT. For example,
        // "...PRODUCER1.FLIGHT\t7\t..." gives 7. (?s) lets .* span lines. With no match the whole
        // text is kept, and parseInt throws.
        return Integer.parseInt(list.replaceAll("(?s).*PRODUCER1\\.FLIGHT\\t(\\d+)\\t.*", "$1"));
    }
}
