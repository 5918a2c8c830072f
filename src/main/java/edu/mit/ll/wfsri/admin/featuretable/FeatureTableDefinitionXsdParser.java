package edu.mit.ll.wfsri.admin.featuretable;

import edu.mit.ll.wfsri.admin.AdministratorConstants;
import edu.mit.ll.wfsri.common.GeometryUtil;
import edu.mit.ll.wfsri.common.exception.WFSAdminException;
import edu.mit.ll.wfsri.common.exception.WFSMultipleMsgException;
import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;
import edu.mit.ll.wsn.common.WebServicesNotificationUtil;

import gov.faa.wfs.admin.v1.BaseTableDocument;
import gov.faa.wfs.admin.v1.BaseTableType;
import gov.faa.wfs.admin.v1.FeatureSchemaDocument;
import gov.faa.wfs.admin.v1.FeatureSchemaType;
import gov.faa.wfs.admin.v1.FeatureTableColumnType;
import gov.faa.wfs.admin.v1.FeatureTableType;
import gov.faa.wfs.admin.v1.SrsType;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class serves as a Feature Type XSD document parser. It uses the XMLBeans
 * Java API to construct business objects for use with table reification.
 */
public class FeatureTableDefinitionXsdParser {

    /** Log object for this class. */
    private static final Log logger = LogFactory
            .getLog(FeatureTableAdministrator.class);

    /**
     * Used only to look up SRS ids while validating.
     */
    private DataSource datasource = null;

    public FeatureTableDefinitionXsdParser(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Parses a Feature Table Setup XSD document extracting information related
     * to feature table(s) included in the document.
     * 
     * @param fileName file name of the XSD reference residing in the
     *            classpath(this is files placed in the default package)
     * @return the fully qualified feature table to process information
     *         contained.
     */
    public ArrayList<XsdFeatureTable> parse(String fileName)
            throws WFSMultipleMsgException, WFSAdminException {
        ArrayList<XsdFeatureTable> results = new ArrayList<XsdFeatureTable>();
        FeatureSchemaDocument document = null;
        // Loaded through the class loader, so fileName is resolved from the classpath root.
        InputStream xml = this.getClass().getClassLoader()
                .getResourceAsStream(fileName);

        // A missing file yields an empty list rather than an exception, and the caller then
        // creates no tables.
        if (xml == null) {
            if (logger.isErrorEnabled()) {
                logger.error("parse(String) - Error reading XSD: " + fileName);
            }
            return results;
        }

        try {
            document = FeatureSchemaDocument.Factory.parse(xml);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("parse(String) - ", e);
            }
            // An unparsable document also yields an empty list.
            return results;
        }

        WebServicesNotificationUtil util = new WebServicesNotificationUtil();
        ArrayList<String> errMsgs = util.validateXml(document);
        // Any non-null result counts as a failure, and all messages are thrown together.
        if (errMsgs != null) {
            throw new WFSMultipleMsgException(errMsgs);
        }

        FeatureSchemaType schema = document.getFeatureSchema();
        List<FeatureTableType> tables = schema.getFeatureTableList();

        XsdFeatureTable table;
        for (FeatureTableType t : tables) {
            table = new XsdFeatureTable();
            table.setSchemaName(t.getSchemaName());
            // If no table name is set, use the upper-cased name from the xsd
            String name = t.getTableName();
            // For example, xsdName "Flight" with no table name gives table name "FLIGHT".
            if (name == null || name.equals("")) {
                table.setTableName(t.getXsdName().toUpperCase());
            } else {
                table.setTableName(name);
            }
            table.setXsdName(t.getXsdName());
            table.setXsdNamespaceURI(t.getXsdNamespaceURI());

            try {
                // Also stores the SRID on the table as a side effect. The first table with a bad
                // SRS aborts the whole parse, and no tables are returned.
                validateSrs(t.getSrs(), table);
            } catch (WFSAdminException e) {
                throw e;
            }
            table.setSrs(t.getSrs());
            table.setPartitionPolicy(t.getPartitionPolicy());

            // Columns declared on the table come before columns from any referenced base tables.
            this.extractColumns(table, t.getFeatureTableColumnList(), t.getHref());

            // Call parse on the href of the table
            String href = t.getHref();
            if (href != null && !href.equals("")) {
                // Base tables are followed recursively with no depth limit, so hrefs must not form
                // a cycle.
                this.parse(table, t.getHref());
            }

            results.add(table);

            if (logger.isDebugEnabled()) {
                logger.debug("parse(String) - Table: " + table.toString());
                for (FeatureTableColumn c : table.getColumns()) {
                    logger.debug("parse(String) - Column: " + c.toString());
                }
            }

        }
        return results;
    }

    // throws exception if srs srsName is not in value of srsnamespace_table
    // or if the srs dimension does not match its indexes.
    private void validateSrs(SrsType srs, XsdFeatureTable table)
    throws WFSAdminException {
        // step 1 check if srs namespace exists in database
        boolean result = this.validateSrsNamespace(srs.getSrsName(), table);

        if (!result) {
            throw new WFSAdminException("unknown-srs");
        }
        // step 2> check dimension
        result = this.validateSrsDimension(srs);
        if (!result) {
            throw new WFSAdminException("mismatched-srs-dim");
        }
    }

    private boolean validateSrsNamespace(String srsName, XsdFeatureTable table) {
        GeometryUtil util = new GeometryUtil(this.datasource);

        int result = util.selectSRSId(srsName);
        // The id is stored even when it is not positive. validateSrs then throws before the table
        // is used.
        table.setSrid(String.valueOf(result));

        if (logger.isDebugEnabled()) {
            logger.debug("validateSrsNamespace(String) - SRS Namespace exists: "
                    + (result > 0));
        }

        return result > 0;
    }

    private boolean validateSrsDimension(SrsType srs) {
        // Only a 3D SRS with indexes is checked. A 3D SRS without indexes, or a 2D one with a Z
        // index, passes.
        if (srs.getSrsDimension().intValue() == 3) {

            if (srs.getSrsIndexes() != null
                    && srs.getSrsIndexes().getIndexZDimension() == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("validateSrsDimension(SrsType) - SRS Dimension is 3 and Z Dimension is missing.");
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Parses a base table XSD referenced by a feature table and adds its
     * columns to the table, following further base table references.
     * 
     * @param table the feature table to add the columns to
     * @param fileName file name of the XSD reference residing in the
     *            classpath(this is files placed in the default package)
     */
    private void parse(XsdFeatureTable table, String fileName) {
        BaseTableDocument document = null;
        // Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
        // package, unlike the classpath-root lookup in parse(String).
        InputStream xml = this.getClass().getResourceAsStream(fileName);

        if (xml != null) {
            try {
                document = BaseTableDocument.Factory.parse(xml);
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("parse(String) - ", e);
                }
                // On failure the table keeps the columns gathered so far and parsing of the
                // remaining tables continues.
                return;
            }
        } else {
            URL url = this.getClass().getResource(fileName);
            if (url == null) {

                if (logger.isErrorEnabled()) {
                    logger.error("parse(String) - Error reading XSD: "
                            + fileName);
                }
                return;
            }

            try {
                document = BaseTableDocument.Factory.parse(url);
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("parse(String) - ", e);
                }
                return;
            }
        }

        BaseTableType t = document.getBaseTable();

        this.extractColumns(table, t.getFeatureTableColumnList(), t.getHref());

        // Call parse on the href of the table
        String href = t.getHref();
        if (href != null && !href.equals("")) {
            this.parse(table, t.getHref());
        }
    }

    /**
     * Reads in the feature type table columns and retrieves the declared
     * attributes and their associated properties, representing the content of
     * the table data. After processing the method adds the type of column to
     * the feature table.
     * 
     * @param table - Feature type table
     * @param featureTableColumnList - types of columns in the table
     * @param href - the base table these columns are followed by, if any
     */
    private void extractColumns(XsdFeatureTable table, List<FeatureTableColumnType> featureTableColumnList, String href) {
        // The table's columns come from itself and its base tables, one call each: a spatial
        // column from an earlier call counts.
        boolean hasSpatial = false;
        for (FeatureTableColumn existing : table.getColumns()) {
            hasSpatial = hasSpatial || "SDO_GEOMETRY".equals(existing.getXsdSqlDatatype());
        }
        ParserUtil util = new ParserUtil();

        for (FeatureTableColumnType c : featureTableColumnList) {
            FeatureTableColumn column = new FeatureTableColumn();
            column.setColumnName(c.getColumnName());
            // subtract 1 b/c enumValues start at 1 but sqlTypes start at 0
            column.setColumnDatatype(c.getColumnDatatype().intValue() - 1);
            column.setXsdName(c.getXsdName());
            column.setXsdDatatype(c.getXsdDatatype());
            // True only when the enum value is 1.
            column.setXsdAttribute((c.getXsdAttribute().intValue() - 1) == 0);

            /*
             * Check spatial column and update flag to determine if we have to
             * add geometry column. Default column type will be point if spatial
             * attribute references nested spatial column (not directly
             * declared) or table does not have attribute directly referencing
             * gml point.
             */
            hasSpatial = util.determineSqlDatatype(column, hasSpatial);

            // Columns for which no SQL datatype is determined are left out of the table.
            if (column.getXsdSqlDatatype() == null) {
                continue;
            }

            table.getColumns().add(column);

        }

        // Decided once all the table's columns are in: with the last call, which names no further
        // base table.
        if (!hasSpatial && (href == null || href.equals(""))) {
            // need to add wfs geometry column b/c it wasn't named in the table
            // def xsd

            // wfsri namespace mapped to all other prefixes in the table def xsd
            table.setXsdNamespaceURI(table.getXsdNamespaceURI() + " wfsri='http://ll.mit.edu/wfsri/2.0'");
            FeatureTableColumn column = new FeatureTableColumn();
            column.setColumnName("WFS_GEOMETRY");
            // Set directly as a zero-based value, so no -1 applies here.
            column.setColumnDatatype(AdministratorConstants.SPATIAL);
            column.setXsdName("//wfsri:wfsGeometry");
            column.setXsdDatatype("PointPropertyType");
            column.setXsdAttribute(false);
            util.determineSqlDatatype(column, hasSpatial);
            // List.add always returns true here.
            hasSpatial = table.getColumns().add(column);
        }
    }
}
