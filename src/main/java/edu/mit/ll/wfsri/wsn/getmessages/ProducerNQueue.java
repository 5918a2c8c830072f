package edu.mit.ll.wfsri.wsn.getmessages;

/**
 * DTO holding one wfs_featureproducer row: the producer of a Feature Type
 * and the name of the queue its features are published to.
 *
 */
public class ProducerNQueue {

	/**
	 * Producer name, which is also the schema owning the queue.
	 */
	private String producerName;

	/**
	 * Name of the producer's queue.
	 */
	private String queueName;

	/**
	 * @return String producer name
	 */
	public String getProducerName() {
		return producerName;
	}

	/**
	 * @param producerName String producer name
	 */
	public void setProducerName(String producerName) {
		this.producerName = producerName;
	}

	/**
	 * @return String queue name
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * @param queueName String queue name
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

}
