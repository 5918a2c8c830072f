package edu.mit.ll.wfsri.wsn.getmessages;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Search the wfs_featureproducer table to extract data.
 *
 */
public class GetMessagesDatabaseUtil {
	
	private static final Log logger = LogFactory.getLog(GetMessagesDatabaseUtil.class);
	
	private DataSource datasource = null;
	
	
	/**
	 * Constructor of the helper class, inject data source.
	 * @param datasource DataSource
	 */
	public GetMessagesDatabaseUtil(DataSource datasource) {
		this.datasource = datasource;
	}
	
	/**
	 * Map the queried columns.
	 * 
	 *
	 */
	private class ProducerNQueueMapper implements RowMapper {

		/* (non-Javadoc)
		 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
		 */
		public Object mapRow(ResultSet rs, int rownum) throws SQLException {
			
	        // Only the two selected columns are read, so these names must match the SELECT list.
	        ProducerNQueue producerNqueue = new ProducerNQueue();
	        producerNqueue.setProducerName(rs.getString("producername"));
	        producerNqueue.setQueueName(rs.getString("queuename"));
	        return producerNqueue;
	    }

	}
	
	/**
	 * Retrieve the producer and queue names from the database.
	 * 
	 * @param name String feature type name, part of the unique key, with the namespace url.
	 * @param uri String namespace url, part of the unique key, with feature type name.
	 * @return ProducerNQueue DTO, holds the producer name and queue name.
	 */
	public ProducerNQueue retrieveProducerNQueue(String name, String uri) {
		
		// A new template wraps the injected data source on every call and keeps no state between
		// lookups.
		JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
		
		String query = "SELECT producername, queuename FROM wfs_featureproducer WHERE featuretypename = ? AND namespaceurl = ?";
		if (logger.isDebugEnabled()) {
			logger.debug("selectProducerNQueue(String, String) - Query: " + query);
		}
		
		ProducerNQueue producerNqueue = null;
		
		try {
			// queryForObject throws a DataAccessException unless exactly one row matches, so a
			// missing or duplicated name and uri pair lands in the catch below.
			producerNqueue = (ProducerNQueue) jdbctemplate.queryForObject(query, new Object[] { name, uri }, new ProducerNQueueMapper());
		} catch (DataAccessException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectProducerNQueue(String, String) - " + e);
			}
			// Any lookup failure, including no match, returns null, and callers must check for it.
			return producerNqueue;
		}
				
		if (logger.isDebugEnabled()) {
			logger.debug("selectProducerNQueue(String, String) - Producer Name: " + producerNqueue.getProducerName());
			logger.debug("selectProducerNQueue(String, String) - Queue Name: " + producerNqueue.getQueueName());
		}
		return producerNqueue;
	}

}
