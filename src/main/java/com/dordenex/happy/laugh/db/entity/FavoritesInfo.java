/*
 * Holds a list of favorites; getFavorites returns null if none was set.
 */
package com.dordenex.happy.laugh.db.entity;

import java.util.List;

public class FavoritesInfo {

	private List<FavoriteEntity> favorites;

	public List<FavoriteEntity> getFavorites() {
		return favorites;
	}

}
