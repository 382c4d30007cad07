/*
 * A serializable draft, so it can travel in an Intent extra as NewLongWeiboActivity reads one
 * under "draft". It holds the text, an optional place as address and latitude/longitude strings,
 * picked photos, ids of a status and comment, repost text, its kind, and the long-post flag.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An unsent post or reply. type is 0 for a post, 1 for a reply; id is the row's _id.
 */
public class DraftEntity implements Serializable {

	/**
	 * The _id of the draft's row.
	 */
	private int id;
	private String content;
	private String address;
	/**
	 * Coordinates are kept as strings, not numbers.
	 */
	private String lat;
	private String lon;
	/**
	 * The picked photos, as multi-photo entries.
	 */
	private List<MutilPhotoEntity> pic;
	private long weiboId;
	private long cid;
	private String repost;
	private int type;
	/**
	 * Set only by the long-post screen when it saves a draft, and false otherwise.
	 */
	private boolean longWeibo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public List<MutilPhotoEntity> getPic() {
		return pic;
	}

	public void setPic(List<MutilPhotoEntity> pic) {
		this.pic = pic;
	}

	public long getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(long weiboId) {
		this.weiboId = weiboId;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public String getRepost() {
		return repost;
	}

	public void setRepost(String repost) {
		this.repost = repost;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLongWeibo() {
		return longWeibo;
	}

	public void setLongWeibo(boolean longWeibo) {
		this.longWeibo = longWeibo;
	}

}
