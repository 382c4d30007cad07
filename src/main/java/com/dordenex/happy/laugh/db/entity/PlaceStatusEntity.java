/*
 * Adds nothing to StatusEntity; it only gives place statuses their own type.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

public class PlaceStatusEntity extends StatusEntity implements Serializable {

}
