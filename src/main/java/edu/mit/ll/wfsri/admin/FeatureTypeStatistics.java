/*
 * Carries the three figures that FeatureTypeAdministrator.retrieveFeaturetypeStats collects for
 * one feature type. Either count is -1 when its query failed, and the time is null when its query
 * failed or found no value.
 */
package edu.mit.ll.wfsri.admin;

import java.util.Date;

public class FeatureTypeStatistics {
  int numOfFeatures;
  Date lastInsertDateTime;
  int numOfSubscribers;

  public int getNumOfFeatures() {
    return numOfFeatures;
  }

  public void setNumOfFeatures(int numOfFeatures) {
    this.numOfFeatures = numOfFeatures;
  }

  public Date getLastInsertDateTime() {
    return lastInsertDateTime;
  }

  public void setLastInsertDateTime(Date lastInsertDateTime) {
    this.lastInsertDateTime = lastInsertDateTime;
  }

  public int getNumOfSubscribers() {
    return numOfSubscribers;
  }

  public void setNumOfSubscribers(int numOfSubscribers) {
    this.numOfSubscribers = numOfSubscribers;
  }
}
