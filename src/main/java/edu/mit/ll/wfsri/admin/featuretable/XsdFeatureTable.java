/*
 * Holds one parsed feature table: the parser sets its schema, table and namespace names and
 * appends each column through getColumns(), while the SRID, SRS and partition policy are set
 * separately through their setters. Its toString builds on the base class text.
 */
package edu.mit.ll.wfsri.admin.featuretable;

import edu.mit.ll.wfsri.common.featuretable.FeatureTable;
import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;

import gov.faa.wfs.admin.v1.PartitionPolicyType;
import gov.faa.wfs.admin.v1.SrsType;

import java.util.ArrayList;

/**
 * Adds an SRID, the SRS it was parsed from, a partition policy and its own column list to
 * FeatureTable.
 */
public class XsdFeatureTable extends FeatureTable {
	
	private String srid;
	
	private SrsType srs;
	
	private PartitionPolicyType partitionPolicy;
	
	private ArrayList<FeatureTableColumn> columns;
	
	public XsdFeatureTable() {
		
		super();
		// The list starts empty so that getColumns().add works right after construction.
		this.columns = new ArrayList<FeatureTableColumn>();
	}
	
	public String getSrid() {
	
		return srid;
	}
	
	public void setSrid(String srid) {
	
		this.srid = srid;
	}
	
	public SrsType getSrs() {
	
		return srs;
	}
	
	public void setSrs(SrsType srs) {
	
		this.srs = srs;
	}
	
	public PartitionPolicyType getPartitionPolicy() {
	
		return partitionPolicy;
	}
	
	public void setPartitionPolicy(PartitionPolicyType partitionPolicy) {
	
		this.partitionPolicy = partitionPolicy;
	}
	
	public ArrayList<FeatureTableColumn> getColumns() {
	
		return columns;
	}
	
	public void setColumns(ArrayList<FeatureTableColumn> columns) {
	
		this.columns = columns;
	}
	
	@Override
	public String toString() {
		
		String s = super.toString();

		// SRID is printed only alongside a partition policy, so a table with an SRID but no policy
		// shows neither.
		if( this.getPartitionPolicy() != null) {
			
			s += "SRID = " + this.getSrid() + "\n";
		
			s += "Partition Key = " + this.getPartitionPolicy().getKey() + "\n";
			s += "Partition Duration = " + this.getPartitionPolicy().getDuration() + "\n";
			s += "Partition Retention = " + this.getPartitionPolicy().getRetention() + "\n";
		}
		
		// toString iterates the list, so setColumns must not be given null.
		for(FeatureTableColumn c : this.getColumns()) {
			
			s += c.toString();
		}
		
		return s;
	}
}
