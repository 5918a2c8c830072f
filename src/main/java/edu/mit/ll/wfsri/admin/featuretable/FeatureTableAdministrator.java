package edu.mit.ll.wfsri.admin.featuretable;

import edu.mit.ll.wfsri.admin.AdminUtil;
import edu.mit.ll.wfsri.common.featuretable.DefaultSpatialIndexes;
import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;
import edu.mit.ll.wfsri.core.service.impl.ExceptionMsgsManager;

import gov.faa.wfs.admin.v1.IndexType;
import gov.faa.wfs.admin.v1.PartitionPolicyType;
import gov.faa.wfs.admin.v1.SrsType;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import oracle.spatial.network.SDODimArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.GDuration;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This class provides services to parse the Original Data Exposure full schema
 * document and load the XSD configuration documents into the WFS-RI backend.
 */
public class FeatureTableAdministrator {

    /** Log object for this class. */
    private static final Log logger = LogFactory
            .getLog(FeatureTableAdministrator.class);

    /** Spring datasource for the WFS-RI backend. */
    private DataSource datasource = null;
    /**
     * Optional configured defaults. While null, determineSdoDimArray falls back to the hardcoded
     * constants below.
     */
    private DefaultSpatialIndexes defaultSpatialIndexes = null;

    /**
     * Fallback SDO_DIM_ARRAY passed as SQL text when the SRS has no indexes and no defaults are
     * set. X spans -180..180 and Y spans -90..90, each with tolerance 0.05.
     */
    private static final String DEFAULT_2D_SPATIAL_INDEXES =

            "MDSYS.SDO_DIM_ARRAY" + "("
                    + "MDSYS.SDO_DIM_ELEMENT('X',-180,180,0.05)," + "MDSYS.SDO_DIM_ELEMENT('Y',-90,90,0.05)"
                    + ")";

    /**
     * Same as the 2D default plus a Z element spanning 0..3000 with tolerance 0.05. It is chosen
     * only when the SRS dimension is exactly 3.
     */
    private static final String DEFAULT_3D_SPATIAL_INDEXES =

            "MDSYS.SDO_DIM_ARRAY" + "("
                    + "MDSYS.SDO_DIM_ELEMENT('X',-180,180,0.05)," + "MDSYS.SDO_DIM_ELEMENT('Y',-90,90,0.05),"
                    + "MDSYS.SDO_DIM_ELEMENT('Z',0,3000,0.05)" + ")";

    /**
     * Constructor for the FTAdmin class which receives and uses the system
     * default locale, which is the locale with the user's preferred language.
     * 
     * @param datasource Spring datasource for the WFS-RI backend
     */
    public FeatureTableAdministrator(DataSource datasource) {
        this.datasource = datasource;
        // The returned instance is discarded. Only the call's effect on the shared
        // ExceptionMsgsManager matters.
        ExceptionMsgsManager.getInstance(Locale.getDefault());
    }

    /**
     * Constructor for the FTAdmin class which receives a locale to provide the
     * language for exception messages.
     * 
     * @param datasource Spring datasource for the WFS-RI backend
     * @param locale the locale of the language in which to return exception
     *            messages such as Locale.CANADA_FRENCH
     */
    public FeatureTableAdministrator(DataSource datasource, Locale locale) {
        this.datasource = datasource;
        // The returned instance is discarded, as in the other constructor.
        ExceptionMsgsManager.getInstance(locale);
    }

    /**
     * This inner class supports the retrieveDBSchemas method.
     */
    private class DBSchemaMapper implements RowMapper {

        @Override
        public Object mapRow(ResultSet rs, int rownum) throws SQLException {
            DBSchema dbschema = new DBSchema();

            dbschema.setSchemaName(rs.getString("schemaname"));
            dbschema.setTableName(rs.getString("table_name"));
            dbschema.setPrimaryKey(rs.getString("primarykey"));
            dbschema.setSpatialColumn(rs.getString("spatialcolumn"));

            return dbschema;
        }
    }

    /**
     * This inner class maps to the WFSRI_ADMIN.CREATEFEATURETABLE stored
     * procedure provides data access to the WFS-RI backend.
     */
    private class CreateFeatureTableStoredProcedure extends StoredProcedure {

        /**
         * Declares the parameters of the WFSRI_ADMIN.CREATEFEATURETABLE stored
         * procedure, which accepts data about the feature type table and
         * passes it to the database tables, and compiles the procedure.
         * 
         * @param datasource Spring datasource for the WFS-RI backend
         * @param sprocname name of the stored procedure to call such as
         *            "wfsri_admin.createFeatureTable"
         */
        public CreateFeatureTableStoredProcedure(DataSource datasource, String sprocname) {
            // Parameters are declared in the order of the procedure's signature, and compile()
            // must come last. Spring rejects declareParameter once the object is compiled.
            super(datasource, sprocname);

            declareParameter(new SqlParameter("p_schemaName", Types.VARCHAR));
            declareParameter(new SqlParameter("p_tableName", Types.VARCHAR));
            declareParameter(new SqlParameter("p_namespaceuri", Types.VARCHAR));
            // The array is bound to the database collection type COLUMN_ARRAY, so the element
            // objects must match that type.
            declareParameter(new SqlParameter("p_colArray", Types.ARRAY, "COLUMN_ARRAY"));
            declareParameter(new SqlParameter("p_srs", Types.VARCHAR));
            declareParameter(new SqlParameter("p_dimension", Types.INTEGER));
            // The dim array travels as SQL text such as the DEFAULT_* constants, not as a spatial
            // object.
            declareParameter(new SqlParameter("p_dimarray", Types.VARCHAR));
            declareParameter(new SqlParameter("p_partitionKey", Types.VARCHAR));
            declareParameter(new SqlParameter("p_duration", Types.VARCHAR));
            declareParameter(new SqlParameter("p_retention", Types.VARCHAR));
            declareParameter(new SqlParameter("p_maintenanceAdvise", Types.INTEGER));

            compile();
        }

        /**
         * Overloads the execute method of the StoredProcedure class. Encodes
         * all the inputs for the stored procedure and passes them to the
         * CreateFeatureTable stored procedure then executes.
         * 
         * @param featuretable - Feature type table
         * @return the output map returned by the stored procedure
         */
        public Map execute(XsdFeatureTable featuretable) {
            // Every map key must equal a declared parameter name. A missing key makes Spring fail
            // the call.
            Map inputs = new HashMap();
            AdminUtil util = new AdminUtil();

            inputs.put("p_schemaName", featuretable.getSchemaName());
            inputs.put("p_tableName", featuretable.getTableName());
            inputs.put("p_namespaceuri", featuretable.getXsdNamespaceURI());

            ArrayList<FeatureTableColumn> columns = featuretable.getColumns();
            // Elements are copied into an Object list only to produce the Object[] the array
            // wrapper takes.
            ArrayList<Object> columntypes = new ArrayList<Object>();
            for (FeatureTableColumn column : columns) {
                columntypes.add(column);
            }

            inputs.put("p_colArray", util.new WfsArrayValue(columntypes.toArray()));
            SrsType srs = featuretable.getSrs();
            PartitionPolicyType partitionpolicy = featuretable.getPartitionPolicy();
            // Receives the numeric SRID string set during parsing, not the SRS name.
            inputs.put("p_srs", featuretable.getSrid());
            // A table parsed from an XML DB annotated XSD (FeatureTypeXsdParser) has no SRS and no
            // partition policy.
            inputs.put("p_dimension", srs == null ? null : srs.getSrsDimension());

            // determine the sdo dim array - check indexesvalue in srs
            // indexes if not there, check default indexes from properties
            // else use hardcoded value

            inputs.put("p_dimarray", this.determineSdoDimArray(srs));
            inputs.put("p_partitionKey", partitionpolicy == null ? null : partitionpolicy.getKey());
            inputs.put("p_duration", partitionpolicy == null ? null : this.format(partitionpolicy.getDuration()));
            inputs.put("p_retention", partitionpolicy == null ? null : this.format(partitionpolicy.getRetention()));
            // Always sent as 0.
            inputs.put("p_maintenanceAdvise", 0);

            return super.execute(inputs);
        }

        /**
         * Precedence: indexes carried by the SRS, then the configured defaults, then the hardcoded
         * constants. Any dimension other than 3 yields a two-element X/Y array.
         */
        private String determineSdoDimArray(SrsType srs) {
            SDODimArray dimarray = null;

            if (srs != null && srs.getSrsIndexes() != null) {
                // then we get values grab and return
                IndexType x = srs.getSrsIndexes().getIndexXDimension();
                IndexType y = srs.getSrsIndexes().getIndexYDimension();

                // For parsed tables z is non-null here, because validateSrsDimension rejects a 3D
                // SRS whose indexes lack Z.
                if (srs.getSrsDimension().intValue() == 3) {
                    IndexType z = srs.getSrsIndexes().getIndexZDimension();
                    dimarray = new SDODimArray(new String[] { "X", "Y", "Z" }, new double[] { x.getMin(), y.getMin(), z.getMin() },
                            new double[] { x.getMax(), y.getMax(), z.getMax() }, new double[] { x.getTolerance(), y.getTolerance(), z.getTolerance() });

                } else
                    dimarray = new SDODimArray(new String[] { "X", "Y" }, new double[] { x.getMin(), y.getMin() }, new double[] { x.getMax(), y.getMax() }, new double[] { x.getTolerance(), y.getTolerance() });

                return dimarray.toSQLString();
            }
            // read values from config
            else if (defaultSpatialIndexes != null) {
                DefaultSpatialIndexes.DSIndexType x = defaultSpatialIndexes.getXDimension();
                DefaultSpatialIndexes.DSIndexType y = defaultSpatialIndexes.getYDimension();

                // A null srs falls through to the 2D defaults.
                if (srs != null && srs.getSrsDimension().intValue() == 3) {
                    DefaultSpatialIndexes.DSIndexType z = defaultSpatialIndexes.getZDimension();
                    dimarray = new SDODimArray(new String[] { "X", "Y", "Z" }, new double[] { x.getMin(), y.getMin(), z.getMin() },
                            new double[] { x.getMax(), y.getMax(), z.getMax() }, new double[] { x.getTolerance(), y.getTolerance(), z.getTolerance() });
                } else
                    dimarray = new SDODimArray(new String[] { "X", "Y" }, new double[] { x.getMin(), y.getMin() }, new double[] { x.getMax(), y.getMax() }, new double[] { x.getTolerance(), y.getTolerance() });

                return dimarray.toSQLString();
            }
            // else use hardcoded values
            else
            {
                // A null srs gives the 2D constant.
                if ( srs != null && srs.getSrsDimension().intValue() == 3) {
                    return DEFAULT_3D_SPATIAL_INDEXES;
                } else
                    return DEFAULT_2D_SPATIAL_INDEXES;
            }

        }

        /**
         * Converts GDuration object to String in DayToSecond format.
         * 
         * @param duration the duration to convert
         * @return the duration as "days hours:minutes:seconds.0"
         */
        private String format(GDuration duration) {
            // Emits a day-to-second interval literal without zero padding. For example, P1DT2H30M
            // becomes "1 2:30:0.0". Year and month fields are not included, fractional seconds are
            // dropped, and a null duration throws NullPointerException.
            String dayToSecond = "%d %d:%d:%d.0";
            String s = String.format(dayToSecond, duration.getDay(), duration
                    .getHour(), duration.getMinute(), duration.getSecond());

            if (logger.isDebugEnabled()) {
                logger.debug("format(GDuration) - DayToSecond: " + s);
            }

            return s;
        }
    }

    /*****************************************************************************
     * **************************** PUBLIC METHODS *******************
     ****************************************************************************/

    /**
     * Reifies a feature type table. The feature table contains the information
     * the system needs to load its data into the WFS-RI backend.
     * 
     * @param producerName name of the data source (producer), ex. SFDPS
     * @param xsd reference to the XSD to parse into the table entitites
     */
    public void reifyFeatureTable(String producerName, File xsd) {
        FeatureTypeXsdParser parser = new FeatureTypeXsdParser();
        ArrayList<XsdFeatureTable> featureTables = parser.parse(producerName,
                xsd);

        if (logger.isDebugEnabled()) {
            logger
                    .debug("reifyTables(String, File) - Number of Feature Table(s): "
                            + featureTables.size());
        }
        reifyTables(featureTables);
    }

    /**
     * Reifies a feature table which is one of the XSD documents provided from
     * FAA. The file name of the parameter must be in the classpath of this
     * application which is accomplished by copying the file into the WEB-INF
     * classes folder.
     * 
     * @param fileName file name of a valid XSD documenting residing in the
     *            classpath (usually in WEB-INF/classes) beginning with the
     *            producer name, such as sfdpsFeatureType.xsd/
     */
    public void reifyFeatureTable(String fileName) throws Exception {
        FeatureTableDefinitionXsdParser parser = new FeatureTableDefinitionXsdParser(
                datasource);
        ArrayList<XsdFeatureTable> featureTables = null;

        try {
            // Parse errors are rethrown unchanged to the caller.
            featureTables = parser.parse(fileName);
        } catch (Exception e) {
            throw e;
        }

        if (logger.isDebugEnabled()) {
            logger
                    .debug("reifyFeatureTable(String) - Number of Feature Table(s): "
                            + featureTables.size());
        }
        reifyTables(featureTables);

    }

    /**
     * Invokes the stored procedure for each feature result table and loads it
     * into the WFS-RI database.
     * 
     * @param featureTables the feature tables to create
     */
    private void reifyTables(ArrayList<XsdFeatureTable> featureTables) {
        // Each table is created independently. A DataAccessException is logged and the loop moves
        // to the next table, so the caller is not told which tables failed. Any other exception
        // stops the loop.
        for (XsdFeatureTable table : featureTables) {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating Table: " + table.toString());
            }

            // A new procedure object is built and compiled for every table.
            CreateFeatureTableStoredProcedure proc = new CreateFeatureTableStoredProcedure(
                    datasource, "wfsri_admin.createFeatureTable");

            try {
                proc.execute(table);

            } catch (DataAccessException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(
                            "reifyTables(ArrayList<XsdFeatureTable>) - ", e);
                }
            }
        }
    }

    /**
     * Retrieves the spatial reference system namespace provided by Oracle.
     * 
     * @return a string array of spatial reference system namespaces.
     */
    public List<String> retrieveAllSrsNamespaces() {
        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        String query = "SELECT srsnamespace from MDSYS.srsnamespace_table";

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveAllSrsNamespaces() - Query: " + query);
        }

        List<String> namespaces = null;

        // Returns null, not an empty list, when the query fails.
        try {
            namespaces = jdbctemplate.queryForList(query,
                    String.class);
        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("retrieveAllSrsNamespaces() - ", e);
            }
            return namespaces;
        }

        if (logger.isDebugEnabled()) {
            for (String namespace : namespaces) {
                logger.debug("retrieveAllSrsNamespaces() - SRS Namespace: "
                        + namespace);
            }
        }
        return namespaces;
    }

    /**
     * Retrieves all database schemas from the WFS-RI backend representing the
     * producer.<br>
     * <br>
     * String query = "SELECT * FROM wfs_adminfeature WHERE schemaname = ?";
     * 
     * @param producerName string representing the producer, such as SFDPS
     * @return the database schema(s) from WFS-RI corresponding to the provided
     *         producer, ex. SFDPS
     */
    public List<DBSchema> retrieveDBSchemas(String producerName) {
        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        String query = "SELECT * FROM wfs_adminfeature WHERE schemaname = ?";

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveDBSchemas(String) - Query: " + query);
        }

        List<DBSchema> schemas = null;

        // producerName is upper-cased before matching, so a null producerName throws
        // NullPointerException before the query runs. Returns null on a DataAccessException.
        try {
            schemas = jdbctemplate.query(query,
                    new Object[] { producerName.toUpperCase() },
                    new DBSchemaMapper());

        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("retrieveDBSchemas(String) - ", e);
            }
            return schemas;
        }

        if (logger.isDebugEnabled()) {
            for (DBSchema schema : schemas) {
                logger.debug("retrieveDBSchemas(String) - DB Schema: "
                        + schema.toString());
            }
        }

        return schemas;
    }

    /**
     * Retrieves all the table references under the specified producer
     * (SCHEMANAME).<br>
     * <br>
     * String query =
     * "SELECT table_name FROM all_tables WHERE owner=? AND (table_name NOT LIKE '%SYS%' AND table_name NOT LIKE '%QTABLE%')";
     * 
     * @param producerName string representing the producer, such as SFDPS
     * 
     * @return list of matching table references if any
     */
    public List<String> retrieveDBTables(String producerName) {
        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        // The LIKE filters drop any name containing SYS or QTABLE anywhere, so a table such as
        // ROUTE_SYSTEM is excluded as well.
        String query = "SELECT table_name FROM all_tables WHERE owner=?"
                + " AND (table_name NOT LIKE '%SYS%' AND table_name NOT LIKE '%QTABLE%')";
        List<String> tables = null;

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveDBTables(String) - Query: " + query);
        }

        try {
            // Owner is matched upper-cased. Returns null on a DataAccessException.
            tables = jdbctemplate.queryForList(query,
                    new Object[] { producerName.toUpperCase() }, String.class);

        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("retrieveDBTables(String) - ", e);
            }
            return tables;
        }
        if (logger.isDebugEnabled()) {
            for (String table : tables) {
                logger.debug("retrieveDBTables(String) - Table Name: " + table);
            }
        }

        return tables;
    }

    /**
     * This method takes the producer name and table name and retrieves all
     * columns associated with that table from the WFS-RI backend.<br>
     * <br>
     * String query =
     * "SELECT column_name FROM all_tab_cols WHERE owner=? AND table_name=? AND column_name NOT LIKE '%SYS%'";
     * 
     * @param producerName string representing the producer, such as SFDPS
     * @param tableName the table reference
     * 
     * @return columns associate with the table provided
     */
    public List<String> retrieveDBTableColumns(String producerName,
            String tableName) {
        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        String query = "SELECT column_name FROM all_tab_cols WHERE owner=?"
                + " AND table_name=? AND column_name NOT LIKE '%SYS%'";

        if (logger.isDebugEnabled()) {
            logger
                    .debug("retrieveDBTableColumns(String, String) - Query: "
                            + query);
        }

        List<String> columns = null;

        try {
            // Only the owner is upper-cased; tableName is matched exactly as given. A column name
            // containing SYS anywhere is excluded.
            columns = jdbctemplate.queryForList(query,
                    new Object[] { producerName.toUpperCase(), tableName },
                    String.class);

        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger
                        .error(
                                "etrieveDBTableColumns(String, String) - ", e);
            }
            return columns;
        }

        if (logger.isDebugEnabled()) {
            for (String column : columns) {
                logger
                        .debug("etrieveDBTableColumns(String, String) - Column Name: "
                                + column);
            }
        }

        return columns;
    }

    /**
     * Retrieves the primary key column name from the input-parameter table
     * name.<br>
     * <br>
     * String query =
     * "SELECT primarykey FROM wfs_adminfeature WHERE schemaname = ? AND table_name = ?";
     * 
     * @param producerName string representing the producer, such as SFDPS
     * @param tableName the table reference
     * 
     * @return the name of the primary key column matching the table provided
     */
    public String retrievePrimaryKey(String producerName, String tableName) {
        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        String query = "SELECT primarykey FROM wfs_adminfeature WHERE schemaname = ?"
                + " AND table_name = ?";

        if (logger.isDebugEnabled()) {
            logger.debug("retrievePrimaryKey(String, String) - Query: "
                    + query);
        }

        String result = null;

        try {
            // Both names are upper-cased. Zero rows or more than one row raise a
            // DataAccessException subclass, which is caught, so null is returned in either case.
            result = jdbctemplate.queryForObject(query,
                    new Object[] { producerName.toUpperCase(), tableName.toUpperCase() },
                    String.class);
        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("retrievePrimaryKey(String, String) - ", e);
            }
            return result;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("retrievePrimaryKey(String, String) - Primary Key Column: "
                    + result);
        }

        return result;
    }

    /**
     * Retrieves the name of the spatial column which contains geometry data.<br>
     * <br>
     * String query =
     * "SELECT spatialcolumn FROM wfs_adminfeature WHERE schemaname = ? AND table_name = ?";
     * 
     * @param producerName string representing the producer, such as SFDPS
     * @param tableName the table reference
     * @return the name of the spatial column
     */
    public String retrieveSpatialColumn(String producerName, String tableName) {
        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        String query = "SELECT spatialcolumn FROM wfs_adminfeature WHERE schemaname = ?"
                + " AND table_name = ?";

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveSpatialColumn(String, String) - Query: "
                    + query);
        }

        String result = null;

        try {
            // Same result-size rules as retrievePrimaryKey: no row or several rows return null.
            result = jdbctemplate.queryForObject(query,
                    new Object[] { producerName.toUpperCase(), tableName.toUpperCase() },
                    String.class);
        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error("retrieveSpatialColumn(String, String) - ", e);
            }
            return result;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveSpatialColumn(String, String) - Spatial Column: "
                    + result);
        }

        return result;
    }

    /**
     * Passing null restores the hardcoded fallback in determineSdoDimArray.
     */
    public void setDefaultSpatialIndexes(
            DefaultSpatialIndexes defaultSpatialIndexes) {
        this.defaultSpatialIndexes = defaultSpatialIndexes;
    }
}
