/*
 * Administers producer accounts over one datasource. Authentication, registration and
 * unregistration call database stored procedures, while listing, id and role lookups and
 * activation changes run plain SQL through a JdbcTemplate. Each public method builds its own
 * procedure or template object per call, so the datasource given to the constructor is the only
 * state shared between calls. Every public method catches DataAccessException and logs it; all but
 * unregisterProducer then return a fallback such as -1, null, false, NOTAUTHENTICATED or
 * CONNECTIONERROR.
 */
package edu.mit.ll.wfsri.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class ProducerAdministrator {
	private static final Log logger = LogFactory.getLog(ProducerAdministrator.class);
	private DataSource datasource = null;
	/**
	 * Result of authenticateProducer; CONNECTIONERROR separates a database that cannot be reached
	 * from credentials that were refused.
	 */
	public enum AuthResults {AUTHENTICATED, NOTAUTHENTICATED, CONNECTIONERROR};
	
	public ProducerAdministrator(DataSource datasource){
		this.datasource = datasource;	
	}
	
	/**
	 * Maps one wfs_producer row to a Producer by column name, so any query feeding it must return
	 * producer_id, producername, dbusername and produceractive.
	 */
	private class ProducerMapper implements RowMapper{
		public Object mapRow(ResultSet rs, int rownum) throws SQLException{
			Producer producer = new Producer();
			producer.setProducerId(rs.getInt("producer_id"));
			producer.setProducerName(rs.getString("producername"));			
			producer.setDbUserName(rs.getString("dbusername"));
			producer.setProducerActive(rs.getInt("produceractive"));
			
			return producer;
		}
	}
	
	/**
	 * Calls wfsri_util.authenticate with the name and password bound in the order they are
	 * declared; the caller never reads the result map.
	 */
	private class AuthenticateProducerStoredProcedure extends StoredProcedure{
				
		public AuthenticateProducerStoredProcedure(DataSource datasource, String sprocname){
			super(datasource, sprocname);
			
			declareParameter(new SqlParameter("producerName", Types.VARCHAR));
			declareParameter(new SqlParameter("password", Types.VARCHAR));
			compile();
		}
		
		public Map execute(String producerName, String password){
			Map inputs = new HashMap();
			inputs.put("producerName", producerName);
			inputs.put("password", password);
			
			return super.execute(inputs);
		}
		
	}
	
	private class RegisterProducerStoredProcedure extends StoredProcedure{
		
		public RegisterProducerStoredProcedure(DataSource datasource, String sprocname){
			super(datasource, sprocname);
			
			// In a function call the return value fills the first declared parameter, so the
			// producerId out parameter is declared before the two inputs and comes back in the
			// result map under that key.
			setFunction(true);
			declareParameter(new SqlOutParameter("producerId", Types.INTEGER));
			declareParameter(new SqlParameter("producerName", Types.VARCHAR));
			declareParameter(new SqlParameter("producerPassword", Types.VARCHAR));
			compile();
		}
		
		public Map execute(String producerName, String producerPassword){
			Map inputs = new HashMap();
			inputs.put("producerName", producerName);
			inputs.put("producerPassword", producerPassword);
						
			return super.execute(inputs);
		}	
		
	}
	
	private class UnregisterProducerStoredProcedure extends StoredProcedure{
		
		public UnregisterProducerStoredProcedure(DataSource datasource, String sprocname){
			super(datasource, sprocname);
			declareParameter(new SqlParameter("producerId", Types.INTEGER));
			compile();
		}
		
		public Map execute(int producerId){
			Map inputs = new HashMap();
			inputs.put("producerId", producerId);
			
			return super.execute(inputs);
		}
	}
	
	/**
	 * Success means only that the procedure ran without throwing. A DataAccessException caused by
	 * failing to get a connection gives CONNECTIONERROR, and any other one gives NOTAUTHENTICATED.
	 */
	public AuthResults authenticateProducer(String producerName, String password){
		if (logger.isDebugEnabled()){
			logger.debug("authenticateProducer(String, String) - Authentication: " + producerName);
		}
		AuthenticateProducerStoredProcedure proc = 
			new AuthenticateProducerStoredProcedure(this.datasource, "wfsri_util.authenticate");
		
		try {proc.execute(producerName, password);}
		catch (DataAccessException e){
			if (logger.isErrorEnabled()){
				logger.error("unregisterProducer(int) - " + e);
			}
			return (e instanceof CannotGetJdbcConnectionException ? AuthResults.CONNECTIONERROR : AuthResults.NOTAUTHENTICATED);
		}
		
		return AuthResults.AUTHENTICATED;
	}
	
	/**
	 * Returns the id produced by the registration function, or -1 when the call throws.
	 */
	public int registerProducer(String producerName, String producerPassword){
		int producerId = -1;		
		
		if (logger.isDebugEnabled()){
			logger.debug("registerProducer(String, String) - Registering: " + producerName);
		}		
		
		RegisterProducerStoredProcedure proc = 
			new RegisterProducerStoredProcedure(this.datasource, "wfsri_core.registerProducer");
		Map results = null;
		
		try {results = proc.execute(producerName, producerPassword);}	
		catch (DataAccessException e){
			if (logger.isErrorEnabled()){
				logger.error("registerProducer(String, String) - " + e);
			}
			return producerId;
		}
				
		producerId = (Integer) results.get("producerId");
		if (logger.isDebugEnabled()) logger.debug("registerProducer(String, String) - Producer ID: " + producerId);
					
		return producerId;
	}
	
	/**
	 * Returns every row of wfs_producer mapped through ProducerMapper. An empty table gives an
	 * empty list, and a failed query gives null.
	 */
	public List<Producer> retrieveAllProducers(){	
		String query = "SELECT * FROM wfs_producer";
		
		if (logger.isDebugEnabled()) logger.debug("retrieveAllProducers() - Query: " + query);
		
		JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);
		List<Producer> producers = null;
		
		try {producers = jdbctemplate.query(query, new ProducerMapper());
		} catch (DataAccessException e) {
			if (logger.isErrorEnabled()) logger.error("retrieveAllProducers() - "+ e);
			return producers;
		}
		
		if (logger.isDebugEnabled()){
			for (Producer producer : producers) {
				logger.debug("retrieveAllProducers() - Producer ID: " + producer.getProducerId());
				logger.debug("retrieveAllProducers() - Producer Name: " + producer.getProducerName());
				logger.debug("retrieveAllProducers() - DB User Name: " + producer.getDbUserName());
				logger.debug("retrieveAllProducers() - Producer Active: " + producer.getProducerActive());
			}
		}
		
		return producers;
	}
	
	/**
	 * queryForInt throws a DataAccessException when the query yields no row or more than one, so
	 * an unknown or duplicated name returns -1, the same as a database error.
	 */
	public int retrieveProducerId(String producerName){
		int producerId = -1;
		String query = "SELECT producer_id FROM wfs_producer WHERE producerName = ?";
		 
		if (logger.isDebugEnabled()) logger.debug("retrieveProducerId(String) - Looking for: " + producerName);
		
		JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);
		
		// The name is upper-cased before binding while the column is compared as stored, so "abc"
		// matches only a row holding "ABC".
		try {producerId = jdbctemplate.queryForInt(query, new Object[] { producerName.toUpperCase() });}
		
		catch (DataAccessException e){
			if (logger.isErrorEnabled()){
				logger.error("retrieveProducerId(String) - " + e);
			}
			return producerId;
		}
		
		if (logger.isDebugEnabled())logger.debug("retrieveProducerId(String) - Producer ID: " + producerId);
		
		return producerId;
	}

	/**
	 * Any row in wfsri_01200.wfsri_metadata whose installuser matches the name without regard to
	 * case makes the producer an admin. A count of 2 gives "ROLE_ADMIN", a count of 0 gives
	 * "ROLE_PRODUCER", and a failed query gives null.
	 */
	public String retrieveProducerRole(String producerName){
		int count = 0;
		String query = "SELECT count(*) FROM wfsri_01200.wfsri_metadata WHERE UPPER(installuser) = ?";
		
		if (logger.isDebugEnabled()) logger.debug("retrieveProducerRole(String) - Looking for: " + producerName);
		
		JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);
		
		try {count = jdbctemplate.queryForInt(query, new Object[] { producerName.toUpperCase() });}
		
		catch (DataAccessException e){
			if (logger.isErrorEnabled()) logger.error("retrieveProducerRole(String) - " + e);
			return null;
		}
		
		if (logger.isDebugEnabled()) logger.debug("retrieveProducerRole(String) - Count: " + count);
		
		return count > 0 ? "ROLE_ADMIN" : "ROLE_PRODUCER";
		
	}
	
	/**
	 * Sets produceractive to 1 or 0 and returns true only when at least one row changed, so an
	 * unknown id and a failed update both give false.
	 */
	public boolean reviseProducer(int producerId, boolean active){
		JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);
		int activeInt = active ? 1 : 0;
		
		String query = "UPDATE wfs_producer SET produceractive = " + activeInt + " WHERE producer_id = " + producerId;
		
		if (logger.isDebugEnabled()) logger.debug("reviseProducer(int, boolean) - Query: " + query);
		
		int result = 0;
		try {result = jdbctemplate.update(query);}
		
		catch (DataAccessException e) {
			if (logger.isErrorEnabled()) logger.error("reviseProducer(int, boolean) - " + e);
			return false;
		}
		
		if (logger.isDebugEnabled()) logger.debug("reviseProducer(int, boolean) - Result: " + result);
		
		return result > 0;
	}
	
	/**
	 * Errors are logged and not rethrown, so a caller cannot tell a failed unregistration from a
	 * successful one.
	 */
	public void unregisterProducer(int producerId){		
		if (logger.isDebugEnabled()){
			logger.debug("unregisterProducer(int) - Unregistering: " + producerId);
		}
	
		UnregisterProducerStoredProcedure proc = 
			new UnregisterProducerStoredProcedure(this.datasource, "wfsri_core.unregisterProducer");
		
		try {proc.execute(producerId);}
		catch (DataAccessException e){
			if (logger.isErrorEnabled()){
				logger.error("unregisterProducer(int) - " + e);
			}
		}
	}
}
