package edu.mit.ll.wfsri.wfs.transaction.dataset;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Singleton that caches each wfs_dataset id with its latest time. Writes go to the table first,
 * and the map is changed only after at least one row is affected.
 */
public class DatasetManager {
	private static final Log logger = LogFactory.getLog(DatasetManager.class);
	// data source and utility instances
	private DataSource datasource = null;
	private static DatasetManager instance = null;

	// list of datasets we're handling and most recent times
	/**
	 * @uml.property  name="datasets"
	 */
	protected HashMap<String, Calendar> datasets = null;

	/**
	 * Singleton
	 * 
	 */
	private DatasetManager(DataSource datasource) {
		this.datasource = datasource;
		this.initialize();
	}

	private class DatasetMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rownum) throws SQLException {
			Dataset dataset = new Dataset();
			dataset.setDatasetID(rs.getString("datasetId"));
			Timestamp t = rs.getTimestamp("latestDsTime");
			Calendar cal = Calendar.getInstance();
			// Calendar.setTime throws NullPointerException if latestDsTime is NULL in the row.
			cal.setTime(t);
			dataset.setLatestDSTime(cal);
			return dataset;
		}
	}

	public List<Dataset> retrieveDatasets() {
		JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);
		String query = "SELECT * FROM wfs_dataset";
		if (logger.isDebugEnabled()) {
			logger.debug("retrieveDatasets() - Query: " + query);
		}
		List<Dataset> d = null;
		try {
			d = jdbctemplate.query(query,
					new DatasetMapper());
		} catch (DataAccessException e) {
			logger.error("retrieveDatasets()", e);
			// Returns null rather than an empty list on a database error, so callers must check
			// for null.
			return null;
		}
		return d;
	}

	/**
	 * Initialize the datasets and their latest times into
	 * the hashtable stored as a class variable.
	 */
	private void initialize () {
		List<Dataset> dset = this.retrieveDatasets();
		// A failed query fails the construction, so getInstance tries again on its next call.
		if (dset == null ) {
			throw new IllegalStateException("The wfs_dataset table could not be read");
		}
		this.datasets = new HashMap<String, Calendar>();
		for (Dataset d : dset) {
			if (logger.isDebugEnabled()) {
		        logger.debug("retrieveDatasets() - Dataset: " + d.toString());
		    }
			// If an id appears twice, the later row wins.
			datasets.put(d.getDatasetID(), d.getLatestDSTime());
		}
	}
	
	/**
	 * Singleton
	 * Get single instance of the DatasetManager
	 * Data source must be passed in.
	 */
	public static synchronized DatasetManager getInstance(DataSource datasource) {
		// The data source is used only on the first call. Later calls return the existing instance
		// and ignore the argument.
		if (instance == null) {
			instance = new DatasetManager(datasource);
		}
		return instance;
	}
	
	public static synchronized DatasetManager getInstance() {
		// Returns null until getInstance(DataSource) has been called once.
		return instance;
	}
	
	/**
	 * Update the latest data received time for the dataset specified.
	 */
	public void update(Dataset d) {
		if (logger.isDebugEnabled()) {
			logger.debug("update(Observable, Object) - Dataset: " + d.toString());
		}

		String query = null;
		Object[] args = null;
		// The time in the form of the to_timestamp mask below, in UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = format.format(d.getLatestDSTime().getTime());
		// check if dataset is in our hashtable,
		// if so it's an update,
		// if not it's an add.
		if (this.datasets.containsKey(d.getDatasetID())) {
			query = "UPDATE wfs_dataset" + " SET "
					+ "latestDsTime = to_timestamp (?"
					+ ", 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')"
					+ " WHERE datasetId = ?";
			// Argument order follows the placeholders: time first, then id. The INSERT below uses
			// the opposite order.
			args = new Object[] { time, d.getDatasetID() };
		} else { // insert
			query = "INSERT INTO wfs_dataset (datasetId, latestDsTime) VALUES (?"
					+ ", "
					+ "to_timestamp (?"
					+ ", 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"') )";
			args = new Object[] { d.getDatasetID(), time };
		}
		boolean result = this.updateDatasetTable(query, args);
		// On an error or zero affected rows the map is left as it was, so it still matches the
		// table.
		if (!result) {
			return;
		}
		// update hashtable
		this.datasets.put(d.getDatasetID(), d.getLatestDSTime());

	}

	/**
	 * Executes the given statement with its bound arguments.
	 * 
	 * @return true if at least one row was affected
	 */
	private boolean updateDatasetTable(String query, Object[] args) {
		JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);

		// execute update
		if (logger.isDebugEnabled()) {
			logger.debug("updateDatasetTable(Dataset) - Query: " + query);
		}
		int result = 0;
		try {
			result = jdbctemplate.update(query, args);
		}
		catch (DataAccessException e) {
			logger.error("updateDatasetTable(Dataset) - " + e);
			return false;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("updateDatasetTable(Dataset) - Result: " + result);
		}
		// Zero affected rows counts as failure, for example an UPDATE whose id is no longer in the
		// table.
		return (result > 0);

	}

	/**
	 * Return latest update time for dataset specified.
	 * 
	 * @param datasetID
	 */
	public Calendar getLatestTime(String datasetID) {
		return this.datasets.get(datasetID);
	}
	
}
