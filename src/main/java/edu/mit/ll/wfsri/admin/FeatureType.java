/*
 * Mutable bean for one feature type as listed from the WFS_FeatureProducer data, plus its queue
 * and subscriber settings. FeatureTypeAdministrator's row mapper creates one per result row and
 * fills it through the setters. FeatureTypeAdministrator.retrieveFeaturetypeStats reads it back to
 * pick the table and the names it queries. Nothing is checked on the way in, so every reference
 * field may be null.
 */
package edu.mit.ll.wfsri.admin;

public class FeatureType {

  //
  //WFS_FeatureProducer table
  //
  private int producerId;
  private String producerName;
  /**
   * Together with producerId, this is the pair that FeatureTypeAdministrator uses in its WHERE
   * clause to find a single row when it reads the stored XML documents.
   */
  private int featuretypeId;
  private String featuretypeName;
  /**
   * The schema and table names are joined as "schema.table" to build the count and MAX(txntime)
   * queries in FeatureTypeAdministrator, so both must name an existing table for those statistics
   * to work.
   */
  private String schemaName;
  private String tableName;
  /**
   * Plain strings here, while registration carries these documents as XMLType on
   * RegisterFeatureType. FeatureTypeMapper never sets this field or featuretypeDesc, so both stay
   * null on objects it builds.
   */
  private String describeFeaturetype;
  private String featuretypeDesc;
  private String schemaLocation;
  /**
   * Paired with featuretypeName as the two bind values in the subscriber-count query, so it must
   * match the view's namespaceurl exactly to be counted.
   */
  private String namespaceURL;
  private String srsNS;

  //
  //WFS_Queue_PUB table
  //
  private String queueName;

  //
  //WFS_SUBSCRIBER table
  //
  private boolean enqueueEnabled;
  /**
   * True only when the row's DEQUEUE_ENABLED column is exactly 1. Any other value, including SQL
   * NULL (read as 0 by getInt), gives false. The same rule holds for enqueueEnabled.
   */
  private boolean dequeueEnabled;
  private String queueTableSchemaName;
  private String queueTableName;
  private String callbackName;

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

  public int getFeaturetypeId() {
    return featuretypeId;
  }

  public void setFeaturetypeId(int featuretypeId) {
    this.featuretypeId = featuretypeId;
  }

  public String getFeaturetypeName() {
    return featuretypeName;
  }

  public void setFeaturetypeName(String featuretypeName) {
    this.featuretypeName = featuretypeName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getDescribeFeaturetype() {
    return describeFeaturetype;
  }

  public void setDescribeFeaturetype(String describeFeaturetype) {
    this.describeFeaturetype = describeFeaturetype;
  }

  public String getFeaturetypeDesc() {
    return featuretypeDesc;
  }

  public void setFeaturetypeDesc(String featuretypeDesc) {
    this.featuretypeDesc = featuretypeDesc;
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }

  public void setSchemaLocation(String schemaLocation) {
    this.schemaLocation = schemaLocation;
  }

  public String getNamespaceURL() {
    return namespaceURL;
  }

  public void setNamespaceURL(String namespaceURL) {
    this.namespaceURL = namespaceURL;
  }

  public String getSrsNS() {
    return srsNS;
  }

  public void setSrsNS(String srsNS) {
    this.srsNS = srsNS;
  }

  public String getQueueName() {
    return queueName;
  }

  public void setQueueName(String queueName) {
    this.queueName = queueName;
  }

  /**
   * Reflects the ENQUEUE_ENABLED column as mapped by FeatureTypeMapper. False is also the default
   * for an object built by hand.
   */
  public boolean isEnqueueEnabled() {
    return enqueueEnabled;
  }

  public void setEnqueueEnabled(boolean enqueueEnabled) {
    this.enqueueEnabled = enqueueEnabled;
  }

  public boolean isDequeueEnabled() {
    return dequeueEnabled;
  }

  public void setDequeueEnabled(boolean dequeueEnabled) {
    this.dequeueEnabled = dequeueEnabled;
  }

  public String getQueueTableSchemaName() {
    return queueTableSchemaName;
  }

  public void setQueueTableSchemaName(String queueTableSchemaName) {
    this.queueTableSchemaName = queueTableSchemaName;
  }

  public String getQueueTableName() {
    return queueTableName;
  }

  public void setQueueTableName(String queueTableName) {
    this.queueTableName = queueTableName;
  }

  public String getCallbackName() {
    return callbackName;
  }

  public void setCallbackName(String callbackName) {
    this.callbackName = callbackName;
  }
}
