package com.dordenex.happy.laugh.db;

import com.dordenex.happy.laugh.db.entity.UserEntity;

/**
 * A user found near a place.
 */
public class PlaceUserEntity extends UserEntity {

}
