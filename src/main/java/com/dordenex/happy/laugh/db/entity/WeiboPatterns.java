package com.dordenex.happy.laugh.db.entity;

import java.util.regex.Pattern;

/**
 * Patterns for the parts of a status text that become links or pictures. The *_URL patterns after
 * TOPIC_URL match the labels that StatusTextUtil puts in place of short URLs.
 */
public final class WeiboPatterns {

	public static final Pattern WEB_URL = Pattern.compile("https?://[a-zA-Z0-9$\\-_.+!*'(),;/?:@=&%#~]+");

	public static final Pattern EMOTION_URL = Pattern.compile("\\[[^\\[\\]\\s]+?\\]");

	public static final Pattern MENTION_URL = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

	public static final Pattern TOPIC_URL = Pattern.compile("#[^#]+#");

	public static final Pattern VIDEO_URL = Pattern.compile("视频链接");

	public static final Pattern COMMENTPHOTO_URL = Pattern.compile("图片评论");

	public static final Pattern LONGWEIBO_URL = Pattern.compile("查看全文");

	public static final Pattern PLACE_URL = Pattern.compile("查看位置");

	public static final Pattern WEBLINK_URL = Pattern.compile("网页链接");

}
