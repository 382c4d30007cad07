/*
 * A serializable user entry with uid, nickname and remark, whose equality depends on uid alone.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

/**
 * A user offered for @-mentions; two entries with the same uid are equal.
 */
public class AtUserEntity implements Serializable {

	private String uid;
	private String nickname;
	private String remark;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public boolean equals(Object o) {
		// A null uid is never equal to anything, not even to the same object, so such entries
		// never match in collections.
		return o instanceof AtUserEntity && uid != null && uid.equals(((AtUserEntity) o).uid);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal uids give equal hashes, and a null uid hashes to 0.
		return uid == null ? 0 : uid.hashCode();
	}

}
