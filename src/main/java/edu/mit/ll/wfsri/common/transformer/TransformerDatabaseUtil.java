package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.admin.AdministratorConstants;
import edu.mit.ll.wfsri.common.SchemaNTable;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Utility class for common transformer database queries.
 */
public class TransformerDatabaseUtil {	
	/**
	 * Set once by the constructor; each query builds its own JdbcTemplate from it.
	 */
	DataSource datasource;
	
	private static final Log logger = LogFactory.getLog(TransformerDatabaseUtil.class);
	
	public TransformerDatabaseUtil(DataSource ds) {
		datasource = ds;
	}
	
	/**
	 * RowMapper implementation that retrieves the table name,
	 * spatial column name and SRID from the database and
	 * populates a TableNSpatialInfo object.
	 */
	private class TableNSpatialPropertiesMapper implements RowMapper {
	/**
	 * Maps the table name, spatial column name and SRID
	 * of the current row.
	 * 
	 * @param rs ResultSet - The result of the query to
	 * database for these values.
	 * 
	 * @param rownum int - Unused
	 * 
	 * @return Object - A TableNSpatialInfo object containing the 
	 * table name, spatial column name and SRID.
	 * 
	 * @see RowMapper#mapRow(java.sql.ResultSet, int)
	 */
		public Object mapRow(ResultSet rs, int rownum) throws SQLException {
			// The labels must match the columns selected in selectTableNSpatialInfo. Per JDBC,
			// getInt gives 0 when sdo_srid is SQL NULL.
			TableNSpatialInfo tableNSpatialInfo = new TableNSpatialInfo();
			tableNSpatialInfo.setTableName(rs.getString("tableName"));
			tableNSpatialInfo.setSpatialColumnName(rs.getString("spatialCol"));
			tableNSpatialInfo.setSrsId(rs.getInt("sdo_srid"));
			return tableNSpatialInfo;
		}
	}
	
	/**
	 * Maps one wfs_featuretablemetadata row. Columns are read by the qualified names exactly as
	 * they appear in the SELECT list of retrieveColumnNameNDatatype.
	 */
	private class ColumnNameNDatatypeMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rownum) throws SQLException {			
			ColumnNameNDatatype columnNameNDatatype = new ColumnNameNDatatype();
			columnNameNDatatype.setName(rs.getString("columninfo.colname"));
			columnNameNDatatype.setDatatype(rs.getInt("columninfo.datatypeflag"));
			return columnNameNDatatype;
		}
	}
	
	/**
	 * This method retrieves spatial information for a
	 * given feature type and returns it in a TableNSpatialInfo
	 * object.  Data to query includes the table name, the
	 * spatial column name and SRID
	 * (from MDSYS.SRSNAMESPACE_TABLE table).
	 * 
	 * @param namespaceUri namespace URL of the feature type
	 * @param featureTypeName name of the feature type
	 * @return the spatial information, or null if the query failed
	 */
	public TableNSpatialInfo selectTableNSpatialInfo(String namespaceUri, String featureTypeName){
		// Joins the feature producer row to its SRS namespace entry to get the SRID. Both values
		// are bound as parameters, not concatenated.
		String query = "" +
		"SELECT a.tableName, a.spatialCol, b.sdo_srid " +
		"FROM WFS_FEATUREPRODUCER a, MDSYS.SRSNAMESPACE_TABLE b " +
		"WHERE namespaceurl = ? " +
			  "AND featuretypename = ? " +
			  "AND a.srsns = b.srsnamespace";
		
		return queryForTableNSpatialInfo(query, new Object[] {namespaceUri, featureTypeName});
	}
	
	/**
	 * Runs the same query and bind values as the two-argument form.
	 */
	public TableNSpatialInfo selectTableNSpatialInfo(String namespaceUri, String featureTypeName, String property) {
		String query = "" +
		"SELECT a.tableName, a.spatialCol, b.sdo_srid " +
		"FROM WFS_FEATUREPRODUCER a, MDSYS.SRSNAMESPACE_TABLE b " +
		"WHERE namespaceurl = ? " +
			  "AND featuretypename = ? " +
			  "AND a.srsns = b.srsnamespace";
		
		return queryForTableNSpatialInfo(query, new Object[] {namespaceUri, featureTypeName});
	}
	
	/**
	 * Runs the given query and maps the single result row.
	 * 
	 * @param query the query to run
	 * @param args the values bound to the query parameters
	 * @return the spatial information, or null if the query failed
	 */
	private TableNSpatialInfo queryForTableNSpatialInfo(String query, Object[] args) {
		// queryForObject needs exactly one row. Zero rows and more than one row both raise
		// DataAccessException subclasses, and both end in a null return.
		JdbcTemplate jdbctemplate= new JdbcTemplate(datasource);
		
		if(logger.isDebugEnabled())
			logger.debug("queryForTableNSpatialInfo(String) - Query: " + query);
		
		/*
		 * oracle will give a DataAccessException if no results were returned,
		 * so we catch this, log it and return null.
		 */
		TableNSpatialInfo tableNSpatialProps = null;
		try {				    	
			tableNSpatialProps = (TableNSpatialInfo)jdbctemplate.queryForObject(query, args, new TableNSpatialPropertiesMapper());					
		} catch (org.springframework.dao.DataAccessException e) {
			if(logger.isErrorEnabled())
				logger.error("queryForTableNSpatialInfo(String)", e);
		}
		
		return tableNSpatialProps;
	}
	
	public ColumnNameNDatatype retrieveColumnNameNDatatype(SchemaNTable schemaNtable, String name){
		JdbcTemplate jdbctemplate= new JdbcTemplate(datasource);
		

		// The spatial code is joined into the SQL text. The three string values stay bound parameters,
		// in the order schema, table, XML column name.
		String query = 
		  "SELECT f.columninfo.colname, f.columninfo.datatypeflag " +
		  "FROM wfs_featuretablemetadata f " +
		  "WHERE schema_name=? " +
		  "AND table_name=? " +
		  "AND f.columninfo.colxmlname=? " +
		  //Exclude spatial columns
		  "AND (NOT f.columninfo.datatypeflag = "+AdministratorConstants.SPATIAL+")";
		
		if(logger.isDebugEnabled())
			logger.debug("retrieveColumnNameNDatatype(SchemaNTable, String) - Query: " + query);
		
		/*
		 * oracle will give a DataAccessException if no results were returned,
		 * so we catch this and return null.
		 */
		ColumnNameNDatatype cNd = null;
		try {				    	
			cNd = (ColumnNameNDatatype)jdbctemplate.queryForObject(query,
					new Object[] {schemaNtable.getSchemaName(), schemaNtable.getTableName(), name},
					new ColumnNameNDatatypeMapper());					
		} catch (org.springframework.dao.DataAccessException e) {
			// Returns null with nothing logged, whether zero or several rows matched or the query
			// itself failed.
			return cNd;
		} 
		

		// cNd is non-null here because the mapper always returns an object when queryForObject
		// succeeds.
		if(logger.isDebugEnabled()){
			logger.debug("retrieveColumnNameNDatatype(SchemaNTable, String) - Column Name: " + cNd.getName());
			logger.debug("retrieveColumnNameNDatatype(SchemaNTable, String) - Column Datatype: " + cNd.getDatatype());
		}
		
		
		return cNd;
	}
	

}
