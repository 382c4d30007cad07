package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * A tag of a favourite ({id, tag, count} in the JSON); nothing reads its keys, so none are kept.
 */
public class FavoriteTag implements Serializable {

}
