/*
 * Wraps a list of comments; getComments returns null when no list was set.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;
import java.util.List;

public class CommentsInfo implements Serializable{
	private List<CommentEntity> comments;

	public List<CommentEntity> getComments() {
		return comments;
	}
	
}
