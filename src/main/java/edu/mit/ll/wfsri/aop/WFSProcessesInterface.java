/*
 * Getters for each WFS operation's count, plus saving, reporting and zeroing them; WFSProcesses
 * implements it.
 */
package edu.mit.ll.wfsri.aop;

public interface WFSProcessesInterface {

	int getNumGetCapabilities();
	int getNumDescribeFeatureType();
	int getNumGetFeature();
	int getNumTransaction();
	int getNumSubscribe();
	int getNumUnsubscribe();
	int getNumRenew();
	int getNumPause();
	int getNumResume();

	void saveData();
	void reportData();
	void reset();

}
