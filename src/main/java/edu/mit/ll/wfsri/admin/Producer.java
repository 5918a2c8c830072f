package edu.mit.ll.wfsri.admin;

/**
 * Holds one wfs_producer row as filled by ProducerAdministrator's row mapper.
 */
public class Producer {

	private int producerId;
	private String producerName;
	private String dbUserName;
	/**
	 * 1 while the producer is active, 0 once it is unregistered.
	 */
	private int producerActive;

	public int getProducerId() {
		return producerId;
	}

	public void setProducerId(int producerId) {
		this.producerId = producerId;
	}

	public String getProducerName() {
		return producerName;
	}

	public void setProducerName(String producerName) {
		this.producerName = producerName;
	}

	public String getDbUserName() {
		return dbUserName;
	}

	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}

	public int getProducerActive() {
		return producerActive;
	}

	public void setProducerActive(int producerActive) {
		this.producerActive = producerActive;
	}
}
