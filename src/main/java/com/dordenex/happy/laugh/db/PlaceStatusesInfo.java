/*
 * Plain wrapper holding a list of PlaceStatusEntity items; unlike LocationsInfo it is not
 * Serializable.
 */
package com.dordenex.happy.laugh.db;

import com.dordenex.happy.laugh.db.entity.PlaceStatusEntity;

import java.util.List;

/**
 * 获取附近地址的微博实体类
 * 
 */
public class PlaceStatusesInfo {
	private List<PlaceStatusEntity> statuses;

	public List<PlaceStatusEntity> getStatuses() {
		return statuses;
	}

	public void setStatuses(List<PlaceStatusEntity> statuses) {
		this.statuses = statuses;
	}
}
