package edu.mit.ll.wfsri.wfs.transaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import edu.mit.ll.wfsri.admin.AdministratorConstants;

import oracle.xdb.XMLType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * In Insert and Update operations, parses the root of the XML fragment
 * corresponding to the Feature instance, identifying corresponding Feature
 * Table (and related information) for DB insert and retrieving column values.
 * 
 */
public class FeatureXmlParser {

    /**
     * Shared by all instances; the logger carries no per-parser state.
     */
    private static final Log logger = LogFactory.getLog(FeatureXmlParser.class);
    private DataSource datasource = null;

    /**
     * Constructor that assigns the datasource to use for this object.
     * 
     * @param datasource
     *            The datasource to use for determining feature table
     *            information.
     */
    public FeatureXmlParser(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Inner class used for executing queries related to a Feature Table
     * 
     */
    private class XmlFeatureTableMapper implements RowMapper {
        /**
         * Maps one row of the determineFeatureTable query. The labels must match that select list.
         * An SQL NULL srid becomes 0 through getInt.
         */
        public Object mapRow(ResultSet rs, int rownum) throws SQLException {
            XmlFeatureTable featuretable = new XmlFeatureTable();
            featuretable.setSchemaName(rs.getString("schema_name"));
            featuretable.setTableName(rs.getString("table_name"));
            featuretable.setXsdNamespaceURI(rs.getString("namespace_uri"));
            featuretable.setQueueName(rs.getString("queuename"));
            featuretable.setSrid(rs.getInt("srid"));
            return featuretable;
        }
    }

    /**
     * Inner class used for executing queries related to a Feature Column
     * 
     */
    private class XmlFeatureTableColumnMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rownum) throws SQLException {
            XmlFeatureTableColumn column = new XmlFeatureTableColumn();
            // Labels carry the "columninfo." prefix because the query selects attributes of the
            // columninfo object column.
            column.setColumnName(rs.getString("columninfo.colname"));
            column.setXsdSqlDatatype(rs.getString("columninfo.coltype"));
            column.setXsdDatatype(rs.getString("columninfo.colxmltype"));
            column.setXsdName(rs.getString("columninfo.colxmlname"));
            // "Y" in any case marks an attribute column and anything else an element. The value
            // must not be NULL, since equalsIgnoreCase is called on it.
            column.setXsdAttribute(rs.getString("columninfo.attrorelement").equalsIgnoreCase(
                    "Y"));
            // A flag of 1 makes extractColumnValues store the child's markup instead of its text
            // value.
            column.setColumnDatatype(rs.getInt("columninfo.datatypeflag"));
            return column;
        }
    }

    /**
     * <p>
     * Parse cursor for <code>F</code> and create an {@link XmlFeatureTable}
     * representation of it.
     * Determines whether there is an associated
     * <code>FeatureTableMetadata</code> for the root of the
     * <code>cursor</code> within the database, retrieves corresponding column
     * information, and creates and returns an <code>XmlFeatureTable</code>
     * representation.
     * </p>
     * <p>
     * See Queries for <code>determineFeatureTable</code> below:
     * </p>
     * <p>
     * <li>
     * <code>SELECT DISTINCT a.schema_name, a.table_name, a.namespace_uri, b.queuename, c.srid FROM wfs_featuretablemetadata a, wfs_featureproducer b, wfs_sdo_geom_metadata c WHERE b.producername = ? AND b.featuretypename = ? AND b.namespaceurl = ? AND a.table_name = b.tablename AND c.table_name = b.tablename AND c.owner = b.producername</code>
     * </li>
     * </p>
     * <p>
     * See Queries for <code>determineFeatureTableColumns</code> below:
     * </p>
     * <p>
     * <li>
     * <code>SELECT f.columninfo.colname, f.columninfo.coltype, f.columninfo.colxmltype, f.columninfo.colxmlname, f.columninfo.attrorelement, f.columninfo.datatypeflag FROM wfs_featuretablemetadata f WHERE schema_name = '" + SCHEMANAME + "' AND table_name = '" + TABLENAME + "'</code>
     * </li>
     * </p>
     * 
     * @param cursor
     *            corresponding to the root of <code>F</code>
     * @return an {@link XmlFeatureTable} corresponding to the type of
     *         <code>F</code>
     */
    public XmlFeatureTable parse(XmlCursor cursor, String producerName) {
        // Opened only to build the XMLType. Every exit path closes it, either in the catch below
        // or in the finally block.
        Connection conn = null;
        // Have the cursor on the opening tag of the feature instance.
        // We need its name and namespace (i.e. feature type)
        String featuretypeName = cursor.getName().getLocalPart();
        // The cursor must sit on the feature's start element, so that its QName is the feature
        // type.
        String featuretypeURI = cursor.getName().getNamespaceURI();

        if (logger.isDebugEnabled()) {
            logger.debug("parse(XmlCursor, String) - Feature Type Name: " + featuretypeURI + "/"
                    + featuretypeName);
        }

        XmlFeatureTable table = null;

        try {
            // An empty or null local name returns null without touching the database.
            if (featuretypeName != null && !featuretypeName.equals("")) {
                XMLType xml = null;
                try {
                    conn = datasource.getConnection();
                    xml = XMLType.createXML(conn, cursor.xmlText());
                } catch (SQLException e) {

                    if (logger.isErrorEnabled()) {
                        logger.error("parse(XmlCursor, String) - ", e);
                    }
                    if (conn != null) {
                        conn.close();
                    }
                    // The finally block still runs. Closing an already closed JDBC connection has
                    // no effect.
                    return null;
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("determineFeatureTable Invoked with " + featuretypeName + " " + producerName);
                }

                // Determine Feature Table
                table = determineFeatureTable(featuretypeName, featuretypeURI, producerName);

                // Columns must be loaded before extraction, because extractColumnValues iterates
                // over table.getColumns().
                if (table != null) {
                    determineFeatureTableColumns(table);
                    table.setXml(xml);

                    extractColumnValues(table, cursor);
                }
            }

        } catch (Exception e) {
            // Any other exception is printed, and the method returns null rather than a partly
            // filled table.
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                if (logger.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
        }
        return table;
    }

    /**
     * Extract values of columns within the Feature Instance currently
     * represented by <code>cursor</code> and set column values.
     * 
     * @param table
     *            XmlFeatureTable corresponding to the Feature Instance
     * @param cursor
     *            XmlCursor corresponding to the Feature Instance
     */
    private void extractColumnValues(XmlFeatureTable table, XmlCursor cursor) {

        ArrayList<XmlFeatureTableColumn> columns = table.getColumns();
        for (XmlFeatureTableColumn column : columns) {
            // A fresh cursor for each column keeps earlier selections from carrying over and
            // leaves the caller's cursor where it was.
            XmlCursor c = cursor.newCursor();
            String query = "";
            // Each space-separated token of namespace_uri becomes "declare namespace <token>; ".
            // Each token must therefore be a complete prefix declaration. Two tokens yield two
            // declarations ahead of the path.
            String[] substrings = table.getXsdNamespaceURI().split(" ");
            for (String s : substrings) {
                query += "declare namespace " + s + "; ";
            }

            if (column.isXsdAttribute()) {
                // Attribute names have the form "path@attr", and "a/b@c" selects a/b and then @c
                // on it. A leading "@" means the attribute is on the feature element itself. A
                // name with no "@" fails at substrings[1].
                substrings = column.getXsdName().split("@");
                if (!substrings[0].equals("")) {
                    String q = query + substrings[0];
                    c.selectPath(q);
                    if (!c.hasNextSelection()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("extractColumnValues(XmlFeatureTable, XmlCursor) - Query failed: " + q);
                        }
                        // An unmatched element path skips the column and leaves its value unset.
                        continue;
                    }
                    // Moving onto the element makes the following "@attr" path evaluate relative
                    // to it.
                    c.toNextSelection();
                }
                query += "@" + substrings[1];
            } else {

                query += column.getXsdName();
            }

            c.selectPath(query);
            if (!c.hasNextSelection()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("extractColumnValues(XmlFeatureTable, XmlCursor) - Query failed: " + query);
                }
                continue;
            }
            c.toNextSelection();

            // A SPATIAL flag stores the first child's markup, for example nested geometry. Any other
            // flag stores the concatenated text value.
            if (column.getColumnDatatype() == AdministratorConstants.SPATIAL) {
                c.toChild(0);
                // an empty element yields an empty value
                if (c.xmlText().equals("")) {
                    column.setXsdValue("");
                } else {
                    column.setXsdValue(c.xmlText());
                }

            } else {
                column.setXsdValue(c.getTextValue());
            }
            if (logger.isDebugEnabled()) {
                logger.debug("extractColumnValues(XmlFeatureTable, XmlCursor) - Column Value: "
                        + column.getXsdValue());
            }
        }
    }

    /**
     * Queries database for <code>XmlFeatureTable</code> matching
     * <code>featuretype</code> and <code>namespaceURI</code> and transforms
     * results into <code>XmlFeatureTable</code>.
     * 
     * @param featuretypeName
     *            local part of the QName corresponding to the Feature Type
     *            whose table information is required
     * @param featuretypeURI
     *            namespace of the QName corresponding to the Feature Type whose
     *            table information is required
     * @param producerName
     *            name of producer owning the table
     * @return Feature table information
     */
    private XmlFeatureTable determineFeatureTable(String featuretypeName, String featuretypeURI,
            String producerName) {

        String query = "SELECT DISTINCT a.schema_name, a.table_name, a.namespace_uri, b.queuename, c.srid FROM wfs_featuretablemetadata a, wfs_featureproducer b, wfs_sdo_geom_metadata c WHERE b.producername = ?"
                + " AND b.featuretypename = ?"
                + " AND b.namespaceurl = ?"
                + " AND a.table_name = b.tablename AND c.table_name = b.tablename AND c.owner = b.producername";
        // Producer names are compared in upper case. Type name and namespace must match exactly.
        // The order of the arguments follows the three placeholders.
        Object[] args = new Object[] { producerName.toUpperCase(), featuretypeName, featuretypeURI };

        if (logger.isDebugEnabled()) {
            logger.debug("determineFeatureTable(String, String, String) - Query: " + query);
        }

        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);

        XmlFeatureTable table = null;
        try {
            // queryForObject needs exactly one row. DISTINCT collapses duplicate join rows. Zero
            // or several distinct rows throw a DataAccessException, and the method returns null.
            table = (XmlFeatureTable) jdbctemplate.queryForObject(query, args, new XmlFeatureTableMapper());
        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("determineFeatureTable(String, String, String) - ", e);
            }
            return null;
        }

        if (table == null) {
            if (logger.isErrorEnabled()) {
                logger.error("determineFeatureTable(String, String, String) - No Feature Table found for Feature Type:"
                        + featuretypeURI + "/" + featuretypeName);
            }

            return null;
        }

        // set the feature type name on the table
        table.setXsdName(featuretypeName);

        if (logger.isDebugEnabled()) {
            logger.debug("determineFeatureTable(String, String, String) - Feature Table: " + table.toString());
        }

        return table;
    }

    /**
     * Queries database for <code>XmlFeatureTableColumn</code>s matching
     * <code>table</code>'s schema name and table name (i.e. the columns of
     * <code>table</code>) and transform results into
     * <code>XmlFeatureTableColumn</code>s.
     * 
     * @param table
     *            feature table whose columns are to be determined
     */
    private void determineFeatureTableColumns(XmlFeatureTable table) {
        // Filters on schema and table name from the row found by determineFeatureTable, so that
        // call must come first.
        String query = "SELECT f.columninfo.colname, f.columninfo.coltype, f.columninfo.colxmltype, f.columninfo.colxmlname, f.columninfo.attrorelement, f.columninfo.datatypeflag FROM wfs_featuretablemetadata f WHERE schema_name = '"
                + table.getSchemaName() + "' AND table_name = '" + table.getTableName() + "'";

        if (logger.isDebugEnabled()) {
            logger.debug("determineFeatureTable( XmlFeatureTable) - Query: " + query);
        }

        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);

        List<XmlFeatureTableColumn> columns = null;
        try {
            columns = jdbctemplate.query(query, new XmlFeatureTableColumnMapper());
        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("determineFeatureTable( XmlFeatureTable) - ", e);
            }
            // On failure parse gets the exception and gives no table.
            throw e;
        }
        table.setColumns((ArrayList) columns);

        if (logger.isDebugEnabled()) {
            for (XmlFeatureTableColumn column : columns) {
                logger.debug("determineFeatureTable( XmlFeatureTable) - Column: " + column.toString());

            }
        }
    }
}
