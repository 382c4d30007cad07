/*
 * Holds a list of place statuses, returned by getStatuses, or null when unset.
 */
package com.dordenex.happy.laugh.db.entity;

import java.util.List;

public class PlaceStatusesInfo {
	private List<PlaceStatusEntity> statuses;

	public List<PlaceStatusEntity> getStatuses() {
		return statuses;
	}
}
