package edu.mit.ll.wfsri.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import oracle.jdbc.OracleResultSet;
import oracle.xdb.XMLType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * This class provides common database access methods used by the WFSRI.
 */
public class DatabaseUtil {
	
	private static final Log logger = LogFactory.getLog(DatabaseUtil.class);
	
	private DataSource datasource = null;
	
	/**
	 * This constructor initializes the datasource value for database access.
	 * 
	 * @param datasource
	 */
	public DatabaseUtil(DataSource datasource) {
		this.datasource = datasource;
	}
	
	/**
	 * This class maps a result set row into a SchemaNTable bean object.
	 * 
	 */
	private class SchemaNTableMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rownum) throws SQLException {
			SchemaNTable schemaNtable = new SchemaNTable();
			schemaNtable.setSchemaName(rs.getString("schemaName"));
			schemaNtable.setTableName(rs.getString("tableName"));
			return schemaNtable;
		}
	}
	
	/**
	 * This method returns the Dataset ID of a Feature Type. The Dataset ID
	 * is read from the featureMemberNS column of the Feature Type row that
	 * matches the given GML type (soft-type). If no value is found, then a
	 * value of null is returned.
	 * 
	 * @param qname
	 * @param gmlName
	 * @return the Dataset ID for a specified Feature Type
	 */
	public String retrieveDatasetID(QName qname, String gmlName) {
		// build up and execute the query
		JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
		String query = "SELECT featureMemberNS FROM wfs_featuretype " +
				"WHERE featuretypename = ? AND namespaceurl = ? AND featureMemberName = ?";
		if (logger.isDebugEnabled()) {
			logger.debug("retrieveDatasetID(QName, String) - Query: " + query);
		}
		
		// process the result
		String datasetID = null;
		try {
			datasetID = jdbctemplate.queryForObject(query,
					new Object[] { qname.getLocalPart(), qname.getNamespaceURI(), gmlName }, String.class);
		} catch (DataAccessException e) {
			logger.error("retrieveDatasetID(QName, String)", e);
			return null;
		}
		
		// print the result
		if (logger.isDebugEnabled()) {
			logger.debug("retrieveDatasetID(QName, String) - Dataset Identifier: " + datasetID);
		}
		return datasetID;
	}
	
	/**
	 * This method returns the schema name and table name associated with a 
	 * Feature Type. If no values are found, a null object is returned.
	 * 
	 * @param qname
	 * @return a SchemaNTable object corresponding to the specified Feature Type
	 */
	public SchemaNTable retrieveSchemaNTable(QName qname) {
		// build up and execute the query
		JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
		String query = "SELECT schemaName, tableName FROM wfs_featureproducer " +
				"WHERE featuretypename = ? AND namespaceurl = ?";
		if (logger.isDebugEnabled()) {
			logger.debug("selectSchemaNTable(QName) - Query: " + query);
		}
		
		// processs the result
		SchemaNTable schemaNtable = null;
		try {
			schemaNtable = (SchemaNTable) jdbctemplate.queryForObject(query,
					new Object[] { qname.getLocalPart(), qname.getNamespaceURI() }, new SchemaNTableMapper());
		} catch (DataAccessException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectSchemaNTable(QName)", e);
			}
			return schemaNtable;
		}
		
		// print the result
		if (logger.isDebugEnabled()) {
			logger.debug("selectSchemaNTable(QName) - Schema Name: "+schemaNtable.getSchemaName());
			logger.debug("selectSchemaNTable(QName) - Table Name: "+schemaNtable.getTableName());
		}
		return schemaNtable;
	}
	
	/**
	 * This method returns a single XMLType as a string. The XMLType string
	 * is never checked for contents.
	 * 
	 * @param query - SQL SELECT statement
	 * @return the SQL result as an XMLType object as a string
	 */
	public String retrieveXmltypeAsString(String query) {
		String result = null;
		
		Connection conn = null; // open connection
		Statement stmt = null; // database statement, i.e. query
		ResultSet rset = null; // cursor to the retrieved data
		OracleResultSet orset = null; // Oracle result set
		XMLType x; // XMLType object
		
		try {
			// open the connection
			conn = datasource.getConnection();
			
			// execute the query and get the result
			stmt = conn.createStatement();
			rset = stmt.executeQuery(query);
			orset = (OracleResultSet) rset;
			
			// get the first XMLType object
			if (rset.next()) {
				x = XMLType.createXML(orset.getOPAQUE(1));
				if (x == null) {
					result = null;
				} else {
					result = x.getStringVal();
				}
			}			
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectXmltypeAsString(String)", e);
			}
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("selectXmltypeAsString(String) - XMLType value: " + result);
		}
		return result;
	}
	
	/**
	 * This method returns a set of XMLTypes as strings. The XMLType strings
	 * are never checked for contents.
	 * 
	 * @param query - SQL SELECT statement
	 * @return the SQL result as an ArrayList of XMLType as strings
	 */
	public ArrayList<String> retrieveXmltypesAsStrings(String query) {
		ArrayList<String> results = new ArrayList<String>();
		
		Connection conn = null; // open connection
		Statement stmt = null; // database statement, i.e. query
		ResultSet rset = null; // cursor to the retrieved data
		OracleResultSet orset = null; // Oracle result set
		XMLType x; // XMLType object
		
		try {
			// open the connection
			conn = datasource.getConnection();
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectXmltypesAsStrings(String)", e);
			}
			return results;
		}
		
		try {
			// execute the query and get the result
			stmt = conn.createStatement();
			rset = stmt.executeQuery(query);
			orset = (OracleResultSet) rset;
			
			// retrieve each of the XMLType objects one by one
			// and add as a string to the result
			while (orset.next()) {
				x = XMLType.createXML(orset.getOPAQUE(1));
				if (x == null) {
					if (logger.isErrorEnabled()) {
						logger.error("selectXmltypesAsStrings(String) - Eeek! Found a null or empty XMLType."); 
					}
				} else {
					results.add(x.getStringVal());
					if (logger.isDebugEnabled()) {
						logger.debug("selectXmltypesAsStrings(String) - XMLType value: " + x.getStringVal());
					}
				}
			}			
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectXmltypesAsStrings(String)", e);
			}
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
			try {
				conn.close();
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
		}
		return results;
	}

}
