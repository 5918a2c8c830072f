package edu.mit.ll.wfsri.wfs.transaction;

import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import oracle.sql.STRUCT;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * <p>
 * A utility class providing generic database interaction methods, such as
 * transforming geometries from one SRID to another and comparing SRIDs of
 * different parts of an Insert/Update operation.
 * </p>
 * 
 */
public class TransactionDatabaseUtil {

    private static final Log logger = LogFactory.getLog(TransactionDatabaseUtil.class);

    /**
     * The database to interact with.
     */
    private DataSource datasource = null;

    /**
     * 
     * @param datasource
     *            The database to interact with.
     */
    public TransactionDatabaseUtil(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Inner class used for transforming SDO_GEOMETRYs from one SRID to another
     * 
     */
    private class TransformStoredProcedure extends StoredProcedure {

        /**
         * Constructor assigning datasource, stored procedure name, and
         * parameters.
         * 
         * @param datasource
         *            The datasource to use for executing the transform
         *            stored procedure
         * @param sprocname
         *            The name of the stored procedure to call (i.e.
         *            <code>sdo_cs.transform</code>.
         */
        public TransformStoredProcedure(DataSource datasource, String sprocname) {
            // setFunction(true) binds the function result to the first declared parameter. The
            // output parameter must therefore be declared first, followed by geom and to_srid in
            // call order. compile() must come after all declarations.
            super(datasource, sprocname);
            setFunction(true);
            declareParameter(new SqlOutParameter("txfrmd_geom", Types.STRUCT, "MDSYS.SDO_GEOMETRY"));
            declareParameter(new SqlParameter("geom", Types.STRUCT, "MDSYS.SDO_GEOMETRY"));
            declareParameter(new SqlParameter("to_srid", Types.INTEGER));
            compile();
        }

        /**
         * Call the stored procedure to transform a geometry to the SRID
         * supplied.
         * 
         * @param geom
         *            the original geometry
         * @param srid
         *            the SRID to transform geometry to
         * @return a map containing the transformed geometry represented by an
         *         <code>MDSYS.SDO_GEOMETRY</code>
         */
        public Map execute(SdoGeometry geom, int srid) {
            HashMap inputs = new HashMap();
            // Keys must equal the declared parameter names. The int srid is autoboxed to an
            // Integer.
            inputs.put("geom", geom);
            inputs.put("to_srid", srid);
            return super.execute(inputs);
        }
    }

    /**
     * <p>
     * Compares a <code>Gid</code>'s SRID with the SRID of a
     * <code>XmlFeatureTable</code> and the SRID of the <code>Gid</code>'s
     * XML {@link org.apache.xmlbeans.SchemaType SchemaType}.
     * </p>
     * <p>
     * If the SRID of the <code>Gid</code> matches that of
     * <code>table</code>, the {@link java.math.BigDecimal BigDecimal}
     * <code>0</code> is returned, indicating no transformation is necessary
     * on the <code>Gid</code> (as well as anything within it). If the SRID
     * of the <code>Gid</code> does not match
     * <code>table</code>/<code>XmlFeatureTable</code> but matches its XML {@link org.apache.xmlbeans.SchemaType SchemaType} then the
     * {@link java.math.BigDecimal BigDecimal} representation of the
     * <code>table</code>'s SRID is returned. This indicates that the
     * <code>Gid</code> and anything within it may need to be transformed to
     * the SRID of <code>table</code> if so desired by invoker.
     * </p>
     * <p>
     * If the supplied SRID does not match the SRIDs of
     * <code>table</code>/<code>XmlFeatureTable</code> or its XML
     * {@link org.apache.xmlbeans.SchemaType SchemaType}, then a
     * SRSExceptionReport must be returned to the client, and a null
     * {@link java.math.BigDecimal BigDecimal} is returned here.
     * </p>
     * 
     * @param sgeomSrid
     *            The SRID supplied for the <code>gid</code> currently being
     *            processed by an insert/update operation.
     * @param table
     *            The <code>XmlFeatureTable</code> representation of the
     *            database table that the Feature data is to be inserted into.
     *            Provides SRID of associated table.
     * @return Either a null {@link java.math.BigDecimal BigDecimal} if a
     *         SRSExceptionReport must be returned to the client (i.e. supplied
     *         SRID doesn't match any known SRIDs), the SRID of
     *         <code>table</code> if <code>sgeomSrid</code> does not match it,
     *         or <code>BigDecimal.ZERO</code> if <code>sgeomSrid</code>
     *         matches the SRID of <code>table</code>.
     */
    public BigDecimal compareSrids(BigDecimal sgeomSrid, XmlFeatureTable table) {
        BigDecimal result = BigDecimal.ZERO;

        // Queries the database on every call.
        BigDecimal featuretypeSrid = retrieveFeaturetypeSrid(table);

        // null is returned only when the SRID matches neither the table nor the feature type.
        // intValue drops any fraction, while compareTo ignores scale, so 2.0 equals 2. sgeomSrid
        // must not be null.
        if (sgeomSrid.intValue() != table.getSrid() && sgeomSrid.compareTo(featuretypeSrid) != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("compareSrids(BigDecimal, XmlFeatureTable) - SRID of Feature instance: "
                        + sgeomSrid.toString() + " does not match that of Feature Table: " + table.getSrid()
                        + " or Feature Type: " + featuretypeSrid.toString());
            }
            return null;
        }

        // If it matches the table's SRID nothing needs to be done
        if (sgeomSrid.intValue() != table.getSrid()) {
            // Example with table SRID 100 and feature type SRID 200: an input of 100 gives 0,
            // meaning no transform. An input of 200 gives 100, the target to transform to. An
            // input of 300 gives null.
            result = BigDecimal.valueOf(table.getSrid());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("compareSrids(BigDecimal, XmlFeatureTable) - SRID: " + result.toString());
        }
        return result;
    }

    /**
     * Retrieve the SRID corresponding to the Feature Type as indicated by
     * <code>table</code>.
     * 
     * @param table
     *            XmlFeatureTable corresponding to the Feature Table, Queue,
     *            FeatureProducer and Feature Type.
     * @return SRID corresponding to table
     */
    private BigDecimal retrieveFeaturetypeSrid(XmlFeatureTable table) {
        // queryForInt needs exactly one row with one column. Otherwise it throws an unchecked
        // exception that reaches the caller of compareSrids.
        String query = "SELECT b.sdo_srid FROM wfs_featureproducer a, MDSYS.srsnamespace_table b where a.tablename = '"
                + table.getTableName() + "' AND a.srsns = b.srsnamespace";

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveFeaturetypeSrid(XmlFeatureTable) - Query: " + query);
        }

        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);

        BigDecimal srid = BigDecimal.valueOf(jdbctemplate.queryForInt(query));

        if (logger.isDebugEnabled()) {
            logger.debug("retrieveFeaturetypeSrid(XmlFeatureTable) - SRID: " + srid.toString());
        }
        return srid;
    }

    /**
     * Transform a geometry to an SRID existing in the DB corresponding to
     * <code>srid</code>.
     * 
     * @param origGeom
     *            original geometry
     * @param srid
     *            SRID to transform the geometry to
     * @return Transformed <code>SdoGeometry</code>
     */
    public SdoGeometry transformGeometrySrid(SdoGeometry origGeom, int srid) {

        // The stored procedure is built and compiled anew on every call.
        TransformStoredProcedure proc = new TransformStoredProcedure(datasource, "sdo_cs.transform");
        SdoGeometry sgeom = null;
        try {
            Map results = proc.execute(origGeom, srid);
            // The function result comes back under the output parameter's name. It is converted
            // from a STRUCT through the SdoGeometry factory.
            STRUCT s = (STRUCT) results.get("txfrmd_geom");
            sgeom = (SdoGeometry) SdoGeometry.getORADataFactory().create(s, OracleTypes.STRUCT);
        } catch (SQLException e) {
            if (logger.isErrorEnabled()) {
                logger.error("transformGeometrySrid(SdoGeometry, int)", e);
            }
            return null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("transformGeometrySrid(SdoGeometry, int) - Transformed Geometry: "
                    + sgeom.toString());
        }

        return sgeom;
    }
}
