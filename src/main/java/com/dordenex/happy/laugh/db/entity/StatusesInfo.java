/*
 * Holds one page of statuses from a timeline response, with max_id read from the same JSON.
 */
package com.dordenex.happy.laugh.db.entity;

import java.util.List;

public class StatusesInfo {

	private List<StatusEntity> statuses;
	private long max_id;

	public List<StatusEntity> getStatuses() {
		return statuses;
	}

	public long getMax_id() {
		return max_id;
	}

}
