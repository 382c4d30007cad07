package com.dordenex.happy.laugh.db;

import java.io.Serializable;

/**
 * The place of an annotation; nothing reads its keys, so none are kept.
 */
public class PlaceEntity implements Serializable {

}
