/*
 * Keeps reposts in a field named reposts but exposes them through getStatuses.
 */
package com.dordenex.happy.laugh.db.entity;

import java.util.List;

public class RepostStatusesInfo {

	private List<StatusEntity> reposts;

	public List<StatusEntity> getStatuses() {
		return reposts;
	}

}
