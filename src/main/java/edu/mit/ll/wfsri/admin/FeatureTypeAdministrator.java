/*
 * Registers feature types through the stored database function wfsri_core.registerFeatureType, and
 * reads back feature-type rows, their stored XML documents and simple usage statistics, all
 * through the single DataSource given at construction. Registration first reads two XML files into
 * XMLType values and stores them on the RegisterFeatureType. It then binds its fields as
 * positional arguments of the function and returns the function's id or a negative error code.
 * Lookups run SQL text and turn each WFS_FeatureProducer row into a FeatureType through
 * FeatureTypeMapper. Failures are logged and turned into return values (null, -1 or an error code)
 * instead of being thrown.
 */
package edu.mit.ll.wfsri.admin;

import edu.mit.ll.wfsri.common.DatabaseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.xdb.XMLType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.object.StoredProcedure;

public class FeatureTypeAdministrator {

  private static final Log logger = LogFactory.getLog(FeatureTypeAdministrator.class);

  /**
   * The only shared state. Each method builds its own JdbcTemplate, stored procedure or connection
   * from it, so no connection is held between calls.
   */
  private DataSource datasource = null;

  public FeatureTypeAdministrator(DataSource datasource) {
    this.datasource = datasource;
  }

  /**
   * Lets Spring bind an Oracle XMLType argument: the value is handed to setObject unchanged,
   * whatever SQL type Spring passes in.
   */
  private class XmlTypeValue implements SqlTypeValue {

    private XMLType xmltypeData = null;

    public XmlTypeValue(XMLType xmltypeData) {
      this.xmltypeData = xmltypeData;
    }

    /**
     * Called by Spring while it binds the statement. colIndx is the position Spring assigned to
     * this parameter.
     */
    public void setTypeValue(PreparedStatement ps, int colIndx, int sqlType, String typeName)
          throws SQLException {
      ps.setObject(colIndx, xmltypeData);
    }
  }

  /**
   * Wraps the database function as a Spring StoredProcedure. setFunction(true) makes the first
   * declared parameter, the SqlOutParameter, receive the function's return value. The remaining
   * declarations must follow the function's argument order exactly, because binding is positional.
   * compile() freezes the declarations, so no parameter can be added after it.
   */
  private class RegisterFeatureTypeStoredProcedure extends StoredProcedure {
    public RegisterFeatureTypeStoredProcedure(DataSource datasource, String sprocname) {
      super(datasource, sprocname);

      setFunction(true);
      declareParameter(new SqlOutParameter("featuretypeId", Types.INTEGER));
      declareParameter(new SqlParameter("producerId", Types.INTEGER));
      declareParameter(new SqlParameter("featuretypeName", Types.VARCHAR));
      declareParameter(new SqlParameter("featuretypeURL", Types.VARCHAR));
      declareParameter(new SqlParameter("featuretypeAlias", Types.VARCHAR));
      declareParameter(new SqlParameter("featuretypeDesc", Types.OTHER));
      declareParameter(new SqlParameter("describeFeatureType", Types.OTHER));
      declareParameter(new SqlParameter("schemaLocation", Types.VARCHAR));
      declareParameter(new SqlParameter("schemaName", Types.VARCHAR));
      declareParameter(new SqlParameter("tableName", Types.VARCHAR));
      declareParameter(new SqlParameter("pKeyCol", Types.VARCHAR));
      declareParameter(new SqlParameter("columnInfo", Types.ARRAY, "WFS_ARRAY"));
      declareParameter(new SqlParameter("pSpatialCol", Types.VARCHAR));
      declareParameter(new SqlParameter("featureMemberNS", Types.VARCHAR));
      declareParameter(new SqlParameter("featureMemberName", Types.VARCHAR));
      declareParameter(new SqlParameter("srsNS", Types.VARCHAR));
      declareParameter(new SqlParameter("srsNsAlias", Types.VARCHAR));
      declareParameter(new SqlParameter("mandatoryColInfo", Types.ARRAY, "WFS_ARRAY"));
      declareParameter(new SqlParameter("isGML31", Types.INTEGER));
      declareParameter(new SqlParameter("reuse", Types.INTEGER));
      declareParameter(new SqlParameter("sharer", Types.INTEGER));

      compile();
    }

    /**
     * Builds the input map keyed by the declared parameter names; a key that does not match a
     * declared name is not bound to that parameter. The two XML documents must already be set on
     * featuretype, which registerFeatureType does before calling this.
     */
    public Map execute(RegisterFeatureType featuretype) {
      Map inputs = new HashMap();
      inputs.put("producerId", featuretype.getProducerId());
      inputs.put("featuretypeName", featuretype.getFeaturetypeName());
      inputs.put("featuretypeURL", featuretype.getFeaturetypeURL());
      inputs.put("featuretypeAlias", featuretype.getFeaturetypeAlias());

      AdminUtil util = new AdminUtil();
      inputs.put("featuretypeDesc", new XmlTypeValue(featuretype.getFeaturetypeDesc()));
      inputs.put("describeFeatureType", new XmlTypeValue(featuretype.getDescribeFeaturetype()));
      inputs.put("schemaLocation", featuretype.getSchemaLocation());
      inputs.put("schemaName", featuretype.getSchemaName());
      inputs.put("tableName", featuretype.getTableName());
      inputs.put("pKeyCol", featuretype.getpKeyCol());
      // WfsArrayValue is an inner class of AdminUtil, so it needs the util instance as its
      // enclosing object.
      inputs.put("columnInfo", util.new WfsArrayValue(featuretype.getColumnInfo()));
      inputs.put("pSpatialCol", featuretype.getpSpatialCol());
      inputs.put("featureMemberNS", featuretype.getFeatureMemberNS());
      inputs.put("featureMemberName", featuretype.getFeatureMemberName());
      inputs.put("srsNS", featuretype.getSrsNS());
      inputs.put("srsNsAlias", featuretype.getSrsNsAlias());
      inputs.put("mandatoryColInfo", util.new WfsArrayValue(featuretype.getMandatoryColInfo()));
      // The function takes these flags as INTEGER, so each boolean becomes 1 for true and 0 for
      // false.
      int flagValue = featuretype.isGml31()? 1 : 0;
      inputs.put("isGML31", flagValue);
      flagValue = featuretype.isReuse()? 1 : 0;
      inputs.put("reuse", flagValue);
      flagValue = featuretype.isSharer()? 1 : 0;
      inputs.put("sharer", flagValue);

      // Spring returns the output parameters in a map keyed by declared name, so the new id comes
      // back under "featuretypeId".
      return super.execute(inputs);
    }
  }

  /**
   * Maps one result row to a FeatureType. The column names must exist in the WFS_FeatureProducer
   * result, or getInt/getString throws SQLException and the whole query fails.
   */
  private class FeatureTypeMapper implements RowMapper {
    public Object mapRow(ResultSet rs, int rownum) throws SQLException {
      FeatureType featuretype = new FeatureType();
      featuretype.setProducerId(rs.getInt("producer_id"));
      featuretype.setProducerName(rs.getString("producerName"));
      featuretype.setFeaturetypeId(rs.getInt("featuretypeid"));
      featuretype.setFeaturetypeName(rs.getString("featuretypename"));
      featuretype.setSchemaName(rs.getString("schemaName"));
      featuretype.setTableName(rs.getString("tableName"));
      featuretype.setSchemaLocation(rs.getString("schemalocation"));
      featuretype.setNamespaceURL(rs.getString("namespaceurl"));
      featuretype.setSrsNS(rs.getString("srsns"));
      featuretype.setQueueName(rs.getString("queueName"));
      featuretype.setEnqueueEnabled(rs.getInt("ENQUEUE_ENABLED") == 1);
      featuretype.setDequeueEnabled(rs.getInt("DEQUEUE_ENABLED") == 1);
      featuretype.setQueueTableSchemaName(rs.getString("queueTableSchemaName"));
      featuretype.setQueueTableName(rs.getString("queueTableName"));
      featuretype.setCallbackName(rs.getString("callbackName"));
      return featuretype;
    }
  }

  /**
   * Reads the file into a string and then needs a database connection, because XMLType.createXML
   * builds the value on that connection. The connection is closed in finally, whether or not
   * creation succeeded. It returns null when the file is missing, cannot be read or the XML is
   * rejected, and logs each failure.
   */
  private XMLType readDescriptionFile(File file) {
    XMLType result = null;

    String xml = null;
    FileInputStream instream = null;
    try {
      instream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      if (logger.isErrorEnabled()) {
        logger.error("readDescriptionFile(String) - ", e);
      }
      return result;
    }

    try {
      AdminUtil util = new AdminUtil();
      xml = util.inputStreamAsString(instream);
      if (logger.isDebugEnabled()) {
        logger.debug("readDescriptionFile(String) - XML: " + xml);
      }
    } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("readDescriptionFile(String) - ", e);
      }
      return result;
    }

    Connection conn = null;
    try {
      conn = datasource.getConnection();
      result = XMLType.createXML(conn, xml);
    } catch (SQLException e) {
      if (logger.isErrorEnabled()) {
        logger.error("readDescriptionFile(String) - ", e);
      }
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        if (logger.isErrorEnabled()) {
          logger.error("readDescriptionFile(String) Cannot close connection - ", e);
        }
      }
    }

    return result;
  }

  /**
   * Returns the new feature type id from the function on success. Otherwise it returns a negative
   * code: -101 when the describe-feature-type file cannot be read, -102 for the description file,
   * or the number extracted from the Oracle error by extractOraError. Only the first file failure
   * is reported, because the method returns as soon as one read fails.
   */
  public int registerFeatureType(RegisterFeatureType featuretype) {
    if (logger.isDebugEnabled()) {
      logger.debug("registerFeatureType(RegisterFeatureType) - Registering: " +
            featuretype.getFeaturetypeURL() + "/" + featuretype.getFeaturetypeName());
    }

    XMLType describeFeaturetype = readDescriptionFile(featuretype.getDescribeFeaturetypeFile());
    if (describeFeaturetype == null) {
      return AdministratorConstants.READ_DESCRIBE_FEATURETYPE_ERR;
    }
    // Stored on the request object because the procedure's execute reads both documents back from
    // it.
    featuretype.setDescribeFeaturetype(describeFeaturetype);

    XMLType featuretypeDesc = readDescriptionFile(featuretype.getFeaturetypeDescFile());
    if (featuretypeDesc == null) {
      return AdministratorConstants.READ_FEATURETYPE_DESC_ERR;
    }
    featuretype.setFeaturetypeDesc(featuretypeDesc);

    // A new procedure object is built and compiled on every registration.
    RegisterFeatureTypeStoredProcedure proc =
          new RegisterFeatureTypeStoredProcedure(datasource, "wfsri_core.registerFeatureType");

    Map results = null;
    try {
      results = proc.execute(featuretype);
    } catch (DataAccessException e) {
      if (logger.isErrorEnabled()) {
        logger.error("registerFeatureType(RegisterFeatureType) - ", e);
      }
      // Converts the Oracle error in the exception message into its numeric code, which matches
      // the AdministratorConstants values such as FEATURE_NAME_NOT_UNIQUE = -20022.
      return extractOraError(e.getMessage());
    }

    int featuretypeId = (Integer)results.get("featuretypeId");
    if (logger.isDebugEnabled()) {
      logger.debug("registerFeatureType(RegisterFeatureType) - FeatureType ID: " + featuretypeId);
    }
    return featuretypeId;
  }

  /**
   * Pulls the signed error number out of an Oracle message. It returns -104 if the substring
   * bounds are invalid, -103 if the text is not a number, and the parsed number otherwise.
   */
  private int extractOraError(String message) {
    int begin = message.indexOf("ORA-");
    int end = message.indexOf(':', begin);
    int result = AdministratorConstants.STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION;
    String error = "";
    try {
      // Starting three characters past "ORA-" keeps the minus sign. For "ORA-20022: name not
      // unique", begin is 0 and end is 9, so the result is "-20022", which parses to -20022. If no
      // colon follows, end is -1 and substring throws, giving -104.
      error = message.substring(begin + 3, end);
    } catch (StringIndexOutOfBoundsException e) {
      if (logger.isErrorEnabled()) {
        logger.error("extractOraError(String) - ", e);
      }
      return result;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("extractOraError(String) - ORA Error: " + error);
    }
    
    // Pre-set so that a failed parse leaves -103 as the result.
    result = AdministratorConstants.NUMBER_FORMAT_EXCEPTION;
    try {
      result = Integer.parseInt(error);
    } catch (NumberFormatException e) {
      if (logger.isErrorEnabled()) {
        logger.error("extractOraError(String) - ", e);
      }
    }

    return result;
  }

  /**
   * Returns every row of WFS_FeatureProducer as a FeatureType, or null if the query fails.
   */
  public List<FeatureType> retrieveAllFeatureTypes() {
    String query = "SELECT * FROM WFS_FeatureProducer";
    return retrieveFeatureTypes(query);
  }

  /**
   * Selects one stored XML column for the producer and feature type pair and passes the query to
   * DatabaseUtil, which returns the value as a string.
   */
  public String retrieveDescribeFeaturetype(int producerId, int featuretypeId) {
    String query = "SELECT describefeaturetype FROM WFS_FeatureProducer " +
          "WHERE producer_id = " + producerId + " AND featuretypeid = " + featuretypeId;
    DatabaseUtil util = new DatabaseUtil(datasource);
    return util.retrieveXmltypeAsString(query);
  }

  /**
   * Same lookup as retrieveDescribeFeaturetype, but reads the featuredesc column.
   */
  public String retrieveFeaturetypeDesc(int producerId, int featuretypeId) {
    String query = "SELECT featuredesc FROM WFS_FeatureProducer " +
          "WHERE producer_id = " + producerId + " AND featuretypeid = " + featuretypeId;
    DatabaseUtil util = new DatabaseUtil(datasource);
    return util.retrieveXmltypeAsString(query);
  }

  /**
   * Limits the listing to one producer's feature types, using the shared mapping path below.
   */
  public List<FeatureType> retrieveFeatureTypes(int producerId) {
    String query = "SELECT * FROM wfs_featureProducer WHERE producer_id = " + producerId;
    return retrieveFeatureTypes(query);
  }

  @SuppressWarnings("unchecked")
  private List<FeatureType> retrieveFeatureTypes(String query) {
    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypes(String) - Query: " + query);
    }
    JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
    List<FeatureType> featuretypes = null;
    try {
      featuretypes = jdbctemplate.query(query, new FeatureTypeMapper());
    } catch (DataAccessException e) {
      if (logger.isErrorEnabled()) {
        logger.error("retrieveFeatureTypes(String) - " + e);
      }
      return featuretypes;
    }

    // The per-field dump runs only at debug level, so it costs nothing when debug is off.
    if (logger.isDebugEnabled()) {
      for (FeatureType featuretype : featuretypes) {
        logger.debug("retriveFeatureTypes(String) - Producer ID: " + featuretype.getProducerId());
        logger.debug("retriveFeatureTypes(String) - Producer Name: " + featuretype.getProducerName());
        logger.debug("retriveFeatureTypes(String) - Feature Type ID: " + featuretype.getFeaturetypeId());
        logger.debug("retriveFeatureTypes(String) - Feature Type Name: " + featuretype.getFeaturetypeName());
        logger.debug("retriveFeatureTypes(String) - Schema Name: " + featuretype.getSchemaName());
        logger.debug("retriveFeatureTypes(String) - Table Name: " + featuretype.getTableName());
        logger.debug("retriveFeatureTypes(String) - Schema Location: " + featuretype.getSchemaLocation());
        logger.debug("retriveFeatureTypes(String) - Namespace URL: " + featuretype.getNamespaceURL());
        logger.debug("retriveFeatureTypes(String) - SRS NS: " + featuretype.getSrsNS());
        logger.debug("retriveFeatureTypes(String) - Queue Name: " + featuretype.getQueueName());
        logger.debug("retriveFeatureTypes(String) - Enqueue Enabled: " + featuretype.isEnqueueEnabled());
        logger.debug("retriveFeatureTypes(String) - Dequeue Enabled: " + featuretype.isDequeueEnabled());
        logger.debug("retriveFeatureTypes(String) - Queue Table Schema Name: " + featuretype.getQueueTableSchemaName());
        logger.debug("retriveFeatureTypesString() - Queue Table Name: " + featuretype.getQueueTableName());
        logger.debug("retriveFeatureTypes(String) - Callback Name: " + featuretype.getCallbackName());
      }
    }
    return featuretypes;
  }

  /**
   * Each of the three figures comes from its own query. A failing query affects only its own
   * figure (-1 for a count, null for the time), so the result may be partly filled.
   */
  public FeatureTypeStatistics retrieveFeaturetypeStats(FeatureType featuretype) {
    FeatureTypeStatistics result = new FeatureTypeStatistics();
    result.setNumOfFeatures(retrieveFeatureTypeCount(featuretype.getSchemaName(), featuretype.getTableName()));
    result.setLastInsertDateTime(retrieveFeatureTypeLastInsertTime(featuretype.getSchemaName(), featuretype.getTableName()));
    result.setNumOfSubscribers(retrieveFeatureTypeSubscriberCount(featuretype.getFeaturetypeName(), featuretype.getNamespaceURL()));

    return result;
  }

  /**
   * Counts all rows of the feature type's table. It returns -1 on failure so that a failure is
   * distinct from an empty table, which gives 0.
   */
  private int retrieveFeatureTypeCount(String schemaName, String tableName) {
    String query = "SELECT count(*) FROM " + schemaName + "." + tableName;
    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypeCount(String, String) - Query: " + query);
    }
    JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
    int result = -1;
    try {
      result = jdbctemplate.queryForInt(query);
    } catch (DataAccessException e) {
      if (logger.isErrorEnabled()) {
        logger.error("retrieveFeatureTypeCount(String, String) - " + e);
      }
      return result;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypeCount(String, String) - Num of Features: " + result);
    }

    return result;
  }

  /**
   * Returns the latest txntime in the table. The result is null both when the query fails and when
   * MAX finds no value, such as for an empty table; the debug log prints "NONE" for either case.
   */
  private Date retrieveFeatureTypeLastInsertTime(String schemaName, String tableName) {
    String query = "SELECT MAX(txntime) FROM " + schemaName + "." + tableName;
    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypeLastInsertTime(String, String) - Query: " + query);
    }
    JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
    Date result = null;
    try {
      result = jdbctemplate.queryForObject(query, Date.class);
    } catch (DataAccessException e) {
      if (logger.isErrorEnabled()) {
        logger.error("retrieveFeatureTypeLastInsertTime(String, String) - " + e);
      }
      return result;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypeLastInsertTime(String, String) - Last Insert Time: " + (result == null? "NONE": result.toString()));
    }

    return result;
  }

  /**
   * Counts subscribers whose feature type name and namespace both match. The two values are bound
   * as parameters, in the order name then uri. It returns -1 if the query fails.
   */
  private int retrieveFeatureTypeSubscriberCount(String name, String uri) {
    String query = "SELECT count(*) FROM wfs_subscriber_view " +
          "WHERE featuretypename = ? AND namespaceurl = ?";
    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypeSubscriberCount(String) - Query: " + query);
    }
    JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
    int result = -1;
    try {
      result = jdbctemplate.queryForInt(query, new Object[] {name, uri});
    } catch (DataAccessException e) {
      if (logger.isErrorEnabled()) {
        logger.error("retrieveFeatureTypeSubscriberCount(String) - " + e);
      }
      return result;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("retrieveFeatureTypeSubscriberCount(String) - Num of Subscribers: " + result);
    }

    return result;
  }
}
