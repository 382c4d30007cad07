/*
 * Holds one comment with its author, the status it belongs to and an optional parent comment it
 * replies to, plus picture links and like state. getTime computes the timestamp lazily through
 * DateUtil.dealMills when it is still zero. Equality and hashing depend only on the id.
 */
package com.dordenex.happy.laugh.db.entity;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.dordenex.utils.DateUtil;

import java.io.Serializable;

public class CommentEntity implements Serializable {

	private String created_at;
	private String id;// 评论的ID
	private String text;// 评论的内容
	private String source;// 评论的来源
	private UserEntity user;// 评论作者的用户信息字段
	private StatusEntity status;// 评论的微博信息字段
	private CommentEntity reply_comment;// 评论来源评论，当本评论属于对另一评论的回复时返回此字段
	/**
	 * Marked transient, so it is left out of Java serialization, and Gson skips it by default; it
	 * must be rebuilt after a round trip.
	 */
	private transient SpannableString mSpannableString;
	/**
	 * Zero means not yet computed; getTime relies on this.
	 */
	private long time;
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	private int like_counts;
	private boolean liked;
	/**
	 * True on the marker row that ends the hot comments.
	 */
	private boolean moreHotComment;
	private transient SpannableStringBuilder spannableStringBuilder;

	public String getCreated_at() {
		return created_at;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String mText) {
		this.text = mText;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String mSource) {
		this.source = mSource;
	}

	public UserEntity getUser() {
		return user;
	}

	public StatusEntity getStatus() {
		return status;
	}

	public CommentEntity getReply_comment() {
		return reply_comment;
	}

	public SpannableString getmSpannableString() {
		return mSpannableString;
	}

	public void setmSpannableString(SpannableString mSpannableString) {
		this.mSpannableString = mSpannableString;
	}
	
	public void setTime(long time){
		this.time = time;
	}
	
	/**
	 * While time stays 0, every call runs DateUtil.dealMills(this) again; a value set via setTime
	 * skips it.
	 */
	public long getTime(){
		if(time == 0L){
			DateUtil.dealMills(this);
		}
		return time;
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

	public int getLike_counts() {
		return like_counts;
	}

	public boolean isLiked() {
		return liked;
	}

	public boolean isMoreHotComment() {
		return moreHotComment;
	}

	public void setMoreHotComment(boolean moreHotComment) {
		this.moreHotComment = moreHotComment;
	}

	public SpannableStringBuilder getSpannableStringBuilder() {
		return spannableStringBuilder;
	}

	public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
		this.spannableStringBuilder = spannableStringBuilder;
	}

	@Override
	public boolean equals(Object o) {
		// Two distinct objects are equal only if both have the same non-null id; with a null id, a
		// comment equals only itself.
		return this == o || (o instanceof CommentEntity && id != null && id.equals(((CommentEntity) o).id));
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, and an equal id gives an equal hash.
		return id == null ? 0 : id.hashCode();
	}

}
