/*
 * Holds one status as parsed from the API's JSON by field name, plus values the app works out for
 * display. The status quoted by a repost is another StatusEntity in retweeted_status, so the same
 * getters serve both levels. Text, flags and counts come straight from the JSON. The three picture
 * lists, address and longText are null unless they are set or present in the JSON. The text's span
 * is built elsewhere and cached here, and time is worked out on its first read.
 */
package com.dordenex.happy.laugh.db.entity;

import android.text.SpannableStringBuilder;
import com.dordenex.utils.DateUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A status as the API sends it; field names are the JSON keys. address, longText, time and the
 * picture lists are filled in by the app; the spans are transient, so Gson and Java serialization skip them.
 */
public class StatusEntity implements Serializable {

	/**
	 * id, idstr and mid all arrive as strings; only id has a getter, while idstr and mid can only
	 * be set.
	 */
	private String id;
	private String idstr;
	private String mid;
	/**
	 * Kept as the raw string from the JSON; nothing in this class parses it.
	 */
	private String created_at;
	private String text;
	private String source;
	/**
	 * Gson leaves a boolean false and an int 0 when its key is missing, so an absent favorited,
	 * liked or counter reads the same as a sent false or 0.
	 */
	private boolean favorited;
	private boolean liked;
	/**
	 * These three single URLs sit beside pic_urls and the *_list fields; nothing in this class
	 * keeps them in step.
	 */
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	/**
	 * One ThumbnailPic per picture, and each carries only a thumbnail_pic URL, so no other size
	 * comes from this list.
	 */
	private List<ThumbnailPic> pic_urls;
	private List<String> pic_ids;
	private GeoEntity geo;
	private UserEntity user;
	/**
	 * Holds another status of this same type, nested inside this one; it is null when the JSON has
	 * no such key.
	 */
	private StatusEntity retweeted_status;
	private int reposts_count;
	private int comments_count;
	private int attitudes_count;
	private String address;
	private String longText;
	private ArrayList<String> thumbnailpic_list;
	private ArrayList<String> bmiddle_pic_list;
	private ArrayList<String> large_pic_list;
	/**
	 * Because the field is transient, it comes back null after Java deserialization, and both span
	 * getters then return null until it is set again.
	 */
	private transient SpannableStringBuilder spannableStringBuilder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public List<ThumbnailPic> getPic_urls() {
		return pic_urls;
	}

	public void setPic_urls(List<ThumbnailPic> pic_urls) {
		this.pic_urls = pic_urls;
	}

	public List<String> getPic_ids() {
		return pic_ids;
	}

	public GeoEntity getGeo() {
		return geo;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public StatusEntity getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(StatusEntity retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public void setReposts_count(int reposts_count) {
		this.reposts_count = reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public int getAttitudes_count() {
		return attitudes_count;
	}

	public void setAttitudes_count(int attitudes_count) {
		this.attitudes_count = attitudes_count;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongText() {
		return longText;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}

	public ArrayList<String> getThumbnailpic_list() {
		return thumbnailpic_list;
	}

	public void setThumbnailpic_list(ArrayList<String> thumbnailpic_list) {
		this.thumbnailpic_list = thumbnailpic_list;
	}

	public ArrayList<String> getBmiddle_pic_list() {
		return bmiddle_pic_list;
	}

	public void setBmiddle_pic_list(ArrayList<String> bmiddle_pic_list) {
		this.bmiddle_pic_list = bmiddle_pic_list;
	}

	public ArrayList<String> getLarge_pic_list() {
		return large_pic_list;
	}

	public void setLarge_pic_list(ArrayList<String> large_pic_list) {
		this.large_pic_list = large_pic_list;
	}

	public SpannableStringBuilder getSpannableStringBuilder() {
		return spannableStringBuilder;
	}

	public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
		this.spannableStringBuilder = spannableStringBuilder;
	}

	/** The text's span that StatusTextUtil.setStatusSpanable builds, as the adapters read it. */
	public SpannableStringBuilder getmSpannableString() {
		// Returns the same field as getSpannableStringBuilder, so a value set through
		// setSpannableStringBuilder is seen under both names.
		return spannableStringBuilder;
	}

	/**
	 * A value of 0 means unset and is what makes getTime derive the time.
	 */
	private long time;

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		// On a read while time is still 0, this status is handed to DateUtil.dealMills, and
		// whatever time holds afterwards is returned; if that call leaves it at 0, the call
		// repeats on every read.
		if (time == 0L) {
			DateUtil.dealMills(this);
		}
		return time;
	}

}
