/*
 * Holds a list of StatusEntity in reposts, but its accessors are named getStatuses and
 * setStatuses.
 */
package com.dordenex.happy.laugh.db;

import com.dordenex.happy.laugh.db.entity.StatusEntity;

import java.util.List;

public class RepostStatusesInfo {

	private List<StatusEntity> reposts;

	public List<StatusEntity> getStatuses() {
		return reposts;
	}

	public void setStatuses(List<StatusEntity> statuses) {
		this.reposts = statuses;
	}
}
