package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A post handed to SendService: the request to send, the picture paths to upload and,
 * when not null, the text of a repost to send as well.
 */
public class SendEntity implements Serializable {

	private String url;
	private HashMap<String, String> paramsMap;
	private ArrayList<String> pic;
	private String address;
	private String repost;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(HashMap<String, String> paramsMap) {
		this.paramsMap = paramsMap;
	}

	public ArrayList<String> getPic() {
		return pic;
	}

	public void setPic(ArrayList<String> pic) {
		this.pic = pic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRepost() {
		return repost;
	}

	public void setRepost(String repost) {
		this.repost = repost;
	}

}
