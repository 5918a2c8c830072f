/*
 * Holds minimum and maximum subscription durations as strings, with no parsing or checking;
 * toString prints each value on its own line and shows "null" for an unset value.
 */
package edu.mit.ll.wsn.common;

public class SubscriptionPolicy {
	
	private String maxSubscriptionDuration;
	private String minSubscriptionDuration;

	public String getMaxSubscriptionDuration() {
		return maxSubscriptionDuration;
	}
	public void setMaxSubscriptionDuration(String maxSubscriptionDuration) {
		this.maxSubscriptionDuration = maxSubscriptionDuration;
	}
	public String getMinSubscriptionDuration() {
		return minSubscriptionDuration;
	}
	public void setMinSubscriptionDuration(String minSubscriptionDuration) {
		this.minSubscriptionDuration = minSubscriptionDuration;
	}
	/**
	 * For example, max "3600" with min unset gives "Max Duration = 3600\nMin Duration = null\n".
	 */
	public String toString() {
		String delim = "\n";
		String buf = "Max Duration = " + getMaxSubscriptionDuration() + delim;
		buf += "Min Duration = " + getMinSubscriptionDuration() + delim;
		return buf;
	}
	
}
