/*
 * Turns status and comment text into styled, clickable spans and resolves the short links inside
 * it. convertShortUrls and convertCommentShortUrls collect short URLs from a list of entities and
 * look them up in one Weibo short_url/info request. They then rewrite each matched URL in place
 * with a "&shortType=" tag, and for videos and check-ins they also fill picture or address fields.
 * setStatusSpanable and setCommemntSpanable build the display text through convertTextSpannable,
 * which swaps each tagged URL for a readable label and links it with a custom scheme in
 * convertLink. Every segment then goes through setUrlSpan for emoticons, @mentions and #topics#,
 * so the URL rewriting has to happen before span building for the labels to appear. The emoticon
 * pixel size is read from the list text-size preference once and cached in a static field shared
 * across calls.
 */
package com.dordenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.text.util.Linkify.MatchFilter;
import android.text.util.Linkify.TransformFilter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.ShortUrlEntity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.WeiboPatterns;
import com.dordenex.ui.widget.HtmlURLSpan;
import com.dordenex.ui.widget.colordialog.HtmlURLSpanByTheme;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类：设置文本样式、短链接、地址等的转换
 */
public class StatusTextUtil {

	/**
	 * Cached emoticon size in pixels; 0 means not yet computed, and once set it is reused for the
	 * rest of the process without rereading the preference.
	 */
	private static int mTextSize = 0;

	/**
	 * Entry point for plain text: pads bracketed text, then starts the recursive URL-to-label
	 * conversion with a fresh builder. A null txt throws NullPointerException at the first String
	 * call.
	 */
	public static SpannableStringBuilder convertStringToSpannableStringBuild(String txt) {
		String hackTxt;
		// Only text that both starts with "[" and ends with "]" gets a trailing space, e.g. "[哈哈]"
		// becomes "[哈哈] ", while "a [哈哈]" is left as is.
		if (txt.startsWith("[") && txt.endsWith("]")) {
			hackTxt = txt + " ";
		} else {
			hackTxt = txt;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		return convertTextSpannable(hackTxt, builder);
	}

	/**
	 * Walks the text one URL at a time: the prefix up to and including the first URL is labelled,
	 * linked and appended, then the remaining suffix is handled by a recursive call on the same
	 * builder, so the recursion depth equals the number of URLs found.
	 */
	public static SpannableStringBuilder convertTextSpannable(String content, SpannableStringBuilder builder) {

		// For long-text posts, the text after "全文：" is searched for a URL. The +4 skips the three
		// label characters and the space after them. The first URL found there gets
		// "&shortType=longweibo", and everything from the label onward is replaced by that URL. If
		// no URL is found, the raw tail stays in place.
		if (content.contains("全文： http://m.weibo.cn/")) {
			// 如果是长微博的消息
			String weiboUrl = content.substring(content.indexOf("全文：") + 4, content.length());

			Matcher m = WeiboPatterns.WEB_URL.matcher(weiboUrl);
			if (m.find()) {
				// 这里只取第一个网页链接
				weiboUrl = m.group() + "&shortType=longweibo";
			}
			content = content.substring(0, content.indexOf("全文：")) + weiboUrl;
		}

		// Tags written by convertShortUrls ride along in the match, so the URL found here may
		// already end with "&shortType=...".
		Matcher m = WeiboPatterns.WEB_URL.matcher(content);

		// 这里要注意提取到的短链接是否已经被替换为其它状态内容
		if (m.find()) {

			String tempUrl = m.group();

			int urlPosition = content.indexOf(tempUrl) + tempUrl.length();
			String tempContent = content.substring(0, urlPosition);

			// 处理视频的和网页链接的短链接，清除短链接，用自定义链接代替
			if (tempUrl.contains("&shortType=")) {

				String urlType = tempUrl.substring(tempUrl.indexOf("&shortType=") + 11);

				if (urlType.equals("video")) {
					tempContent = tempContent.replace(tempUrl, " 视频链接 > ");
				} else if (urlType.equals("collection")) {
					tempContent = tempContent.replace(tempUrl, " 图片评论 > ");
				} else if (urlType.equals("longweibo")) {
					tempContent = tempContent.replace(tempUrl, " 查看全文 > ");
				} else if (urlType.equals("place")) {
					tempContent = tempContent.replace(tempUrl, " 查看位置 > ");
				} else {
					tempContent = tempContent.replace(tempUrl, " 网页链接 > ");
				}

			} else {
				tempContent = tempContent.replace(tempUrl, " 网页链接 > ");
			}

			// The label text now stands where the URL was; convertLink attaches the real target
			// using the URL kept in tempUrl.
			SpannableString value = SpannableString.valueOf(tempContent);
			//为短链接添加超链接
			convertLink(value, tempUrl);
			builder.append(value);

			// 递归继续处理
			builder = convertTextSpannable(content.substring(urlPosition, content.length()), builder);

		} else {
			// 如果没有找到短连接的链接
			SpannableString value = SpannableString.valueOf(content);
			// A segment with no URL still gets emoticons, mentions and topics.
			setUrlSpan(value);
			builder.append(value);
		}

		return builder;
	}

	/**
	 * 添加各种类型的超链接
	 *
	 * @param value
	 *            文本内容
	 * @param linkUrl
	 *            需要转换的链接地址
	 */
	private static void convertLink(SpannableString value, String linkUrl) {

		// Copied into a final local so the anonymous filters below can read it.
		final String matchUrl = linkUrl;

		// Same split as in convertTextSpannable. The type picks both the pattern and the custom
		// scheme that Linkify prefixes to the produced link.
		String urlType = linkUrl.substring(linkUrl.indexOf("&shortType=") + 11);

		if (urlType.equals("video")) {
			Linkify.addLinks(value, WeiboPatterns.VIDEO_URL, "com.dordenex.smooth.video://", new MatchFilter() {

				@Override
				public boolean acceptMatch(CharSequence s, int start, int end) {
					return s.toString().contains(" 视频链接 > ");
				}
			}, new TransformFilter() {

				@Override
				public String transformUrl(Matcher match, String url) {
					return matchUrl.substring(0, matchUrl.indexOf("&shortType="));
				}
			});

		} else if (urlType.equals("collection")) {
			Linkify.addLinks(value, WeiboPatterns.COMMENTPHOTO_URL, "com.dordenex.smooth.commemntphoto://", new MatchFilter() {

				@Override
				public boolean acceptMatch(CharSequence s, int start, int end) {
					return s.toString().contains(" 图片评论 > ");
				}
			}, new TransformFilter() {

				@Override
				public String transformUrl(Matcher match, String url) {
					return matchUrl.substring(0, matchUrl.indexOf("&shortType="));
				}
			});

		} else if (urlType.equals("longweibo")) {
			Linkify.addLinks(value, WeiboPatterns.LONGWEIBO_URL, "com.dordenex.smooth.longweibo://", new MatchFilter() {

				@Override
				public boolean acceptMatch(CharSequence s, int start, int end) {
					return s.toString().contains(" 查看全文 > ");
				}
			}, new TransformFilter() {

				@Override
				public String transformUrl(Matcher match, String url) {
					return matchUrl.substring(0, matchUrl.indexOf("&shortType="));
				}
			});

		} else if (urlType.equals("place")) {
			Linkify.addLinks(value, WeiboPatterns.PLACE_URL, "com.dordenex.smooth.place://", new MatchFilter() {

				@Override
				public boolean acceptMatch(CharSequence s, int start, int end) {
					return s.toString().contains(" 查看位置 > ");
				}
			}, new TransformFilter() {

				@Override
				public String transformUrl(Matcher match, String url) {
					return matchUrl.substring(0, matchUrl.indexOf("&shortType="));
				}
			});

		} else {
			// The web-link transform returns matchUrl unchanged, which is the plain URL when no
			// tag was present.
			Linkify.addLinks(value, WeiboPatterns.WEBLINK_URL, "com.dordenex.smooth.weblink://", new MatchFilter() {

				@Override
				public boolean acceptMatch(CharSequence s, int start, int end) {
					return s.toString().contains(" 网页链接 > ");
				}
			}, new TransformFilter() {

				@Override
				public String transformUrl(Matcher match, String url) {
					return matchUrl;
				}
			});
		}

		// Runs last so the type links just added are converted to HtmlURLSpan along with mentions
		// and topics.
		setUrlSpan(value);

	}

	/**
	 * 添加各种类型的链接(@提醒、#话题#、网址链接)
	 *
	 * @param value
	 */
	private static void setUrlSpan(SpannableString value) {

		// 处理“图标”
		addEmotions(value);

		// 处理“@提醒”和“#话题#”的链接
		Linkify.addLinks(value, WeiboPatterns.MENTION_URL, "com.dordenex.smooth.mention://");
		// Emoticons are placed before any link spans; mentions and topics get their own custom
		// schemes so a click handler can tell them apart.
		Linkify.addLinks(value, WeiboPatterns.TOPIC_URL, "com.dordenex.smooth.topic://");

		// 将一般链接替换为自定义的HtmlURLSpan
		URLSpan[] urlSpans = value.getSpans(0, value.length(), URLSpan.class);
		// Every URLSpan on the segment, including those convertLink added, is replaced by an
		// HtmlURLSpan over the same start and end with the same URL.
		for (URLSpan urlSpan : urlSpans) {

			HtmlURLSpan targetUrlSpan = new HtmlURLSpan(urlSpan.getURL());

			int start = value.getSpanStart(urlSpan);
			int end = value.getSpanEnd(urlSpan);

			// The old span is removed first; otherwise both spans would cover the range and both
			// would react to a click.
			value.removeSpan(urlSpan);
			value.setSpan(targetUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	/**
	 * 检测文本中的短链接，并将链接转化为Url地址
	 *
	 * @param statusList
	 */
	public static void convertShortUrls(Context context, List<StatusEntity> statusList) {

		// Collects short URLs from each status and its retweet, resolves them in one request, then
		// scans the same texts again and rewrites each URL whose short form came back with
		// annotations. Any exception is caught, so entities processed before the failure keep
		// their rewritten fields.
		try {
			Gson gson = new Gson();
			// 保存短链接（检测url_short即可）
			String shortUrl = "&url_short=";

			// Builds a query tail of repeated "&url_short=" parameters. It starts with the bare
			// separator, and each URL is appended followed by another separator.
			for (StatusEntity entity : statusList) {

				// 这里要注意提取到的短链接是否已经被替换为其它状态内容,不能处理“视频、图片评论、查看全文、查看位置，网页链接”
				Matcher m = WeiboPatterns.WEB_URL.matcher(entity.getText());

				while (m.find()) {
					String tempUrl = m.group();
					// URLs already tagged by an earlier pass are not sent again.
					if (!tempUrl.contains("&shortType=")) {

						// 限制提交的短链接个数小于20
						if (shortUrl.split("&url_short=").length < 20) {
							// Splitting on the separator gives n+1 parts for n appended URLs, so
							// the "< 20" test lets at most 19 URLs through; later ones are
							// silently dropped for this request.
							shortUrl += tempUrl + "&url_short=";
						}
					}
				}

				// 检测转发的微博内容
				if (entity.getRetweeted_status() != null) {
					// Retweeted text is scanned the same way and shares the same 19-URL budget.
					m = WeiboPatterns.WEB_URL.matcher(entity.getRetweeted_status().getText());
					// 这里要注意提取到的短链接是否已经被替换为其它状态内容,不能处理“视频、图片评论、查看全文、查看位置，网页链接”
					while (m.find()) {
						String matchUrl = m.group();
						if (StringUtil.isNotBlank(matchUrl) && !matchUrl.contains("全文： http://m.weibo.cn/")) {
							if (shortUrl.split("&url_short=").length < 20) {
								shortUrl += matchUrl + "&url_short=";
							}
						}
					}
				}

			}

			// The separator is 11 characters, so a longer string means at least one URL was
			// appended. Trimming the last separator leaves "&url_short=A&url_short=B".
			if (shortUrl.length() > 11) {
				// 去掉最后的&url_short=
				shortUrl = shortUrl.substring(0, shortUrl.length() - 11);

				// The stored access token goes into the query ahead of the collected parameters.
				String url = "https://api.weibo.com/2/short_url/info.json?access_token=" + AccessTokenKeeper.readAccessToken(context).getToken() + shortUrl;
				String result = HttpUtils.doGet(url, null);

				if (StringUtil.isNotBlank(result)) {
					JSONObject jsonResult = new JSONObject(result);
					// optJSONArray returns null when "urls" is absent, which leaves the list empty
					// and skips all rewriting.
					JSONArray jsonArray = jsonResult.optJSONArray("urls");
					List<ShortUrlEntity> shortUrlList = new ArrayList<ShortUrlEntity>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ShortUrlEntity shortUrlObj = (ShortUrlEntity) gson.fromJson(jsonArray.optJSONObject(i).toString(), ShortUrlEntity.class);
							shortUrlList.add(shortUrlObj);
						}
					}
					// Only an empty result list stops the second pass; each entity's text is then
					// rebuilt from its own matches.
					if (!shortUrlList.isEmpty()) {

						for (StatusEntity entity : statusList) {

							String text = entity.getText();
							// Matches are found in the original text while replacements go into
							// the copy in text, so the replacements never disturb the matcher.
							Matcher m = WeiboPatterns.WEB_URL.matcher(entity.getText());

							while (m.find()) {
								String targetUrl = m.group();
								for (ShortUrlEntity shortUrlEntity : shortUrlList) {
									// A lookup hit needs an exact string match with url_short and
									// a non-empty annotations list; only the first annotation is
									// used.
									if (targetUrl.equals(shortUrlEntity.getUrl_short()) && !shortUrlEntity.getAnnotations().isEmpty()) {
										ShortUrlEntity.Annotations annotations = shortUrlEntity.getAnnotations().get(0);

										// 按短链接的类型分别替换：视频、图片评论、位置

										String shortType = annotations.getObject_type();
										if ("video".equals(shortType)) {
											String resultUrl = shortUrlEntity.getUrl_long();
											if (annotations.getObject() != null) {
												if (annotations.getObject().getStream() != null) {
													// For a video, the long URL is the default target. A
													// stream URL that is an .mp4 on the one video host
													// this line checks replaces it.
													String mp4Url = annotations.getObject().getStream().getUrl();
													// 秒拍的mp4视频直接使用视频地址
													if (mp4Url.contains(".mp4") && mp4Url.contains("miaopai.com")) {
														resultUrl = mp4Url;
													}
												}
												if (annotations.getObject().getImage() != null) {
													if (annotations.getObject().getImage() != null) {
														// The preview image gets "?video_url=" plus the
														// video target appended and is stored in all three
														// picture fields. This lets the single-picture
														// fallback in setMutilPic pick it up when the entity
														// has no pic_urls or pic_ids.
														String imageUrl = annotations.getObject().getImage().getUrl() + "?video_url=" + resultUrl;
														entity.setThumbnail_pic(imageUrl);
														entity.setBmiddle_pic(imageUrl);
														entity.setOriginal_pic(imageUrl);
													}
												}
											}
											// Tagging the replacement is what lets
											// convertTextSpannable later show a label and lets
											// convertLink choose the scheme.
											text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);

										} else if ("collection".equals(shortType)) {

											String resultUrl = shortUrlEntity.getUrl_long();

											// 如果是图片评论，只返回第一张
											if (annotations.getObject() != null) {
												List<String> picIds = annotations.getObject().getPic_ids();
												if (picIds != null && picIds.size() > 0) {
													String picId = picIds.get(0);
													String imageUrlHead = "http://ww3.sinaimg.cn/";
													// 这里默认获取的照片是原始照片
													resultUrl = imageUrlHead + "woriginal/" + picId + ".jpg";
												}
											}
											text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);

										} else if ("place".equals(shortType)) {
											// 签到地址，这里更新微博的地址
											if (annotations.getObject() != null) {
												String displayName = annotations.getObject().getDisplay_name();
												if (StringUtil.isNotBlank(displayName)) {
													// A check-in only fills the address when the display
													// name is not blank.
													entity.setAddress(displayName);
												}
											}
											// Check-ins keep the short URL itself and only gain
											// the tag.
											text = text.replace(targetUrl, targetUrl + "&shortType=" + shortType);
										}
									}
								}
							}
							// Written back even when nothing matched, in which case the text is
							// unchanged.
							entity.setText(text);

							// 检测转发的微博内容
							if (entity.getRetweeted_status() != null) {

								// 代表进行了转发
								text = entity.getRetweeted_status().getText();
								// The retweet gets the video and picture-comment rewrites but no
								// check-in handling, so its place links stay untagged.
								m = WeiboPatterns.WEB_URL.matcher(entity.getRetweeted_status().getText());
								// 这里要注意提取到的短链接是否已经被替换为其它状态内容
								while (m.find()) {
									String targetUrl = m.group();
									for (ShortUrlEntity shortUrlEntity : shortUrlList) {
										if (targetUrl.equals(shortUrlEntity.getUrl_short()) && !shortUrlEntity.getAnnotations().isEmpty()) {
											ShortUrlEntity.Annotations annotations = shortUrlEntity.getAnnotations().get(0);

											// 以上情况对于签到的短链接好像不能处理（没有提取地址等信息），所以对正文的链接没有进行替换，这里不做处理
											String shortType = annotations.getObject_type();
											if ("video".equals(shortType)) {
												String resultUrl = shortUrlEntity.getUrl_long();
												if (annotations.getObject() != null) {
													if (annotations.getObject().getStream() != null) {
														String mp4Url = annotations.getObject().getStream().getUrl();
														// 秒拍的mp4视频直接使用视频地址
														if (mp4Url.contains(".mp4") && mp4Url.contains("miaopai.com")) {
															resultUrl = mp4Url;
														}
													}
													if (annotations.getObject().getImage() != null) {
														String imageUrl = annotations.getObject().getImage().getUrl() + "?video_url=" + resultUrl;
														entity.getRetweeted_status().setThumbnail_pic(imageUrl);
														entity.getRetweeted_status().setBmiddle_pic(imageUrl);
														entity.getRetweeted_status().setOriginal_pic(imageUrl);
													}
												}
												text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);

											} else if ("collection".equals(shortType)) {
												String resultUrl = shortUrlEntity.getUrl_long();

												// 如果是图片评论，只返回第一张
												if (annotations.getObject() != null) {
													List<String> picIds = annotations.getObject().getPic_ids();
													if (picIds != null && picIds.size() > 0) {
														String picId = picIds.get(0);
														String imageUrlHead = "http://ww3.sinaimg.cn/";
														// 这里默认获取的照片是原始照片
														resultUrl = imageUrlHead + "woriginal/" + picId + ".jpg";
													}
												}
												text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);
											}
										}
									}
								}

								// 转发时清除外层微博的图片
								if (StringUtil.isNotBlank(entity.getThumbnail_pic())) {
									// With a retweet present, the outer status's single-picture
									// fields are cleared, so its picture list later comes from
									// pic_urls or pic_ids only.
									entity.setThumbnail_pic(null);
									entity.setBmiddle_pic(null);
									entity.setOriginal_pic(null);
								}

								entity.getRetweeted_status().setText(text);
							}

						}
					}
				}
			}

		} catch (Exception e) {
			// Failures such as a JSON parse error or a missing token are printed and otherwise
			// ignored.
			e.printStackTrace();
		}
	}

	/**
	 * 转换评论中的短链接
	 *
	 * @param commentList
	 */
	public static void convertCommentShortUrls(Context context, List<CommentEntity> commentList) {

		// Same two-pass scheme as convertShortUrls, over the comment, the comment it replies to,
		// and the status it belongs to, with one shared 19-URL budget.
		try {
			Gson gson = new Gson();
			// 保存短链接（检测url_short即可）
			String shortUrl = "&url_short=";

			for (CommentEntity entity : commentList) {

				// 这里要注意提取到的短链接是否已经被替换为其它状态内容,不能处理“视频、图片评论、查看全文、查看位置，网页链接”
				Matcher m = WeiboPatterns.WEB_URL.matcher(entity.getText());

				while (m.find()) {
					String tempUrl = m.group();
					if (!tempUrl.contains("&shortType=")) {

						// 限制提交的短链接个数小于20
						if (shortUrl.split("&url_short=").length < 20) {
							shortUrl += tempUrl + "&url_short=";
						}
					}
				}

				// 提取回复评论短链接
				if (entity.getReply_comment() != null) {
					// Reply and status texts are collected without the tag check used for the
					// comment body.
					m = WeiboPatterns.WEB_URL.matcher(entity.getReply_comment().getText());
					while (m.find()) {
						String matchUrl = m.group();
						if (shortUrl.split("&url_short=").length < 20) {
							shortUrl += matchUrl + "&url_short=";
						}
					}
				}

				// 提取状态的短链接
				if (entity.getStatus() != null) {
					m = WeiboPatterns.WEB_URL.matcher(entity.getStatus().getText());
					while (m.find()) {
						String matchUrl = m.group();
						if (shortUrl.split("&url_short=").length < 20) {
							shortUrl += matchUrl + "&url_short=";
						}
					}
				}

			}

			if (shortUrl.length() > 11) {
				// 去掉最后的&url_short=
				shortUrl = shortUrl.substring(0, shortUrl.length() - 11);

				String url = "https://api.weibo.com/2/short_url/info.json?access_token=" + AccessTokenKeeper.readAccessToken(context).getToken() + shortUrl;
				String result = HttpUtils.doGet(url, null);

				if (StringUtil.isNotBlank(result)) {
					JSONObject jsonResult = new JSONObject(result);
					JSONArray jsonArray = jsonResult.optJSONArray("urls");
					List<ShortUrlEntity> shortUrlList = new ArrayList<ShortUrlEntity>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ShortUrlEntity shortUrlObj = (ShortUrlEntity) gson.fromJson(jsonArray.optJSONObject(i).toString(), ShortUrlEntity.class);
							shortUrlList.add(shortUrlObj);
						}
					}
					if (!shortUrlList.isEmpty()) {

						for (CommentEntity entity : commentList) {

							String text = entity.getText();
							Matcher m = WeiboPatterns.WEB_URL.matcher(entity.getText());

							while (m.find()) {
								String targetUrl = m.group();
								for (ShortUrlEntity shortUrlEntity : shortUrlList) {
									if (targetUrl.equals(shortUrlEntity.getUrl_short()) && !shortUrlEntity.getAnnotations().isEmpty()) {
										ShortUrlEntity.Annotations annotations = shortUrlEntity.getAnnotations().get(0);

										// 评论正文只替换图片评论的短链接

										String shortType = annotations.getObject_type();
										// The comment body rewrites only picture-comment links.
										if ("collection".equals(shortType)) {
											String resultUrl = shortUrlEntity.getUrl_long();

											// 如果是图片评论，只返回第一张
											if (annotations.getObject() != null) {
												List<String> picIds = annotations.getObject().getPic_ids();
												if (picIds != null && picIds.size() > 0) {
													String picId = picIds.get(0);
													String imageUrlHead = "http://ww3.sinaimg.cn/";
													// 这里默认获取的照片是原始照片
													resultUrl = imageUrlHead + "woriginal/" + picId + ".jpg";
												}
											}
											text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);

										}
									}
								}
							}
							entity.setText(text);

							// 检测回复的评论内容
							if (entity.getReply_comment() != null) {

								text = entity.getReply_comment().getText();
								m = WeiboPatterns.WEB_URL.matcher(text);
								// 这里要注意提取到的短链接是否已经被替换为其它状态内容
								while (m.find()) {
									String targetUrl = m.group();
									for (ShortUrlEntity shortUrlEntity : shortUrlList) {
										if (targetUrl.equals(shortUrlEntity.getUrl_short()) && !shortUrlEntity.getAnnotations().isEmpty()) {
											ShortUrlEntity.Annotations annotations = shortUrlEntity.getAnnotations().get(0);

											String shortType = annotations.getObject_type();
											// Reply text gets the same picture-comment rewrite as
											// the body.
											if ("collection".equals(shortType)) {
												String resultUrl = shortUrlEntity.getUrl_long();

												// 如果是图片评论，只返回第一张
												if (annotations.getObject() != null) {
													List<String> picIds = annotations.getObject().getPic_ids();
													if (picIds != null && picIds.size() > 0) {
														String picId = picIds.get(0);
														String imageUrlHead = "http://ww3.sinaimg.cn/";
														// 这里默认获取的照片是原始照片
														resultUrl = imageUrlHead + "woriginal/" + picId + ".jpg";
													}
												}
												text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);
											}
										}
									}
								}

								entity.getReply_comment().setText(text);
							}
							
							// 检测评论所属的微博内容
							if (entity.getStatus() != null) {

								text = entity.getStatus().getText();
								m = WeiboPatterns.WEB_URL.matcher(text);
								// 这里要注意提取到的短链接是否已经被替换为其它状态内容
								while (m.find()) {
									String targetUrl = m.group();
									for (ShortUrlEntity shortUrlEntity : shortUrlList) {
										if (targetUrl.equals(shortUrlEntity.getUrl_short()) && !shortUrlEntity.getAnnotations().isEmpty()) {
											ShortUrlEntity.Annotations annotations = shortUrlEntity.getAnnotations().get(0);

											// 这里只替换视频的短链接
											String shortType = annotations.getObject_type();
											// The owning status gets only video rewrites; unlike
											// convertShortUrls, no preview picture fields are set
											// here.
											if ("video".equals(shortType)) {
												String resultUrl = shortUrlEntity.getUrl_long();
												if (annotations.getObject() != null) {
													if (annotations.getObject().getStream() != null) {
														String mp4Url = annotations.getObject().getStream().getUrl();
														// 秒拍的mp4视频直接使用视频地址
														if (mp4Url.contains(".mp4") && mp4Url.contains("miaopai.com")) {
															resultUrl = mp4Url;
														}
													}
												}
												text = text.replace(targetUrl, resultUrl + "&shortType=" + shortType);

											}
										}
									}
								}

								entity.getStatus().setText(text);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant for themed text: it links mentions, plain web URLs and topics directly, with no
	 * label replacement, and colours every link through HtmlURLSpanByTheme.
	 */
	public static SpannableString convertStringToSpannableByTheme(String txt, int color) {

		String hackTxt;
		if (txt.startsWith("[") && txt.endsWith("]")) {
			hackTxt = txt + " ";
		} else {
			hackTxt = txt;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);

		Linkify.addLinks(value, WeiboPatterns.MENTION_URL, "com.dordenex.smooth.mention://");
		Linkify.addLinks(value, WeiboPatterns.WEB_URL, "http://");
		Linkify.addLinks(value, WeiboPatterns.TOPIC_URL, "com.dordenex.smooth.topic://");

		URLSpan[] urlSpans = value.getSpans(0, value.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {

			HtmlURLSpanByTheme weiboSpan = new HtmlURLSpanByTheme(urlSpan.getURL(), color);

			int start = value.getSpanStart(urlSpan);
			int end = value.getSpanEnd(urlSpan);

			value.removeSpan(urlSpan);
			value.setSpan(weiboSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// Emoticon image spans are added after the link spans are swapped, so they sit alongside
		// links rather than being replaced.
		addEmotions(value);

		return value;
	}

	/**
	 * Places an ImageSpan over each emoticon code that has a bitmap at the cached text size; codes
	 * without a bitmap stay as text.
	 */
	public static void addEmotions(SpannableString value) {
		Matcher localMatcher = WeiboPatterns.EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String emotion = localMatcher.group(0);

			int start = localMatcher.start();
			// Worked sizes: "[哈哈]" spans 4 characters and is kept, while each of the three exempt
			// names is exactly 8 characters long, the shortest length the skip rule would drop.
			int end = localMatcher.end();

			// 过长的表情文本跳过，几个哆啦A梦表情除外
			if (end - start >= 8 && !emotion.equals("[哆啦A梦吃惊]") && !emotion.equals("[哆啦A梦微笑]") && !emotion.equals("[哆啦A梦花心]"))
				continue;

			// First use reads the preference through getTextHeight and caches the result in the
			// shared field.
			if (mTextSize == 0) {
				mTextSize = getTextHeight(AppContext.getContext());
			}

			// The emoticon map is requested from AppContext for the cached size on every match.
			Bitmap bitmap = AppContext.getEmotionsPics(mTextSize).get(emotion);
			if (bitmap != null) {
				ImageSpan localImageSpan = new ImageSpan(AppContext.getContext(), bitmap, 1);
				// 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and alignment 1 is
				// ImageSpan's ALIGN_BASELINE.
				value.setSpan(localImageSpan, start, end, 33);
			}
		}
	}

	/**
	 * Same matching and length rule, but the bitmaps come from the caller's map, and the cached
	 * size is neither read nor set. A null or empty map returns at once.
	 */
	public static void addEmotions(SpannableString value, LinkedHashMap<String, Bitmap> emotionPics) {

		if (emotionPics == null || emotionPics.isEmpty()) {
			return;
		}

		Matcher localMatcher = WeiboPatterns.EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String emotion = localMatcher.group(0);

			int start = localMatcher.start();
			int end = localMatcher.end();

			// 过长的表情文本跳过，几个哆啦A梦表情除外
			if (end - start >= 8 && !emotion.equals("[哆啦A梦吃惊]") && !emotion.equals("[哆啦A梦微笑]") && !emotion.equals("[哆啦A梦花心]"))
				continue;

			Bitmap bitmap = emotionPics.get(emotion);
			if (bitmap != null) {
				ImageSpan localImageSpan = new ImageSpan(AppContext.getContext(), bitmap, 1);
				value.setSpan(localImageSpan, start, end, 33);
			}
		}
	}

	/**
	 * Re-renders the view's current text through the label and link conversion.
	 */
	public static void addLinks(TextView view) {
		CharSequence content = view.getText();
		view.setText(convertStringToSpannableStringBuild(content.toString()));
		// The custom movement method is installed only when the view allows link clicks, so
		// non-clickable views keep their existing handling.
		if (view.getLinksClickable()) {
			view.setMovementMethod(LocalLinkMovementMethod.getInstance());
		}
	}

	/**
	 * 截取地址和“图标”使总内容简洁,设置状态的SpannableString
	 *
	 * @param entity
	 */
	public static void setStatusSpanable(StatusEntity entity) {
		// Builds display spans for a status and its retweet. Run it after convertShortUrls so the
		// tags that pass writes become labels. A null entity is ignored.
		if (entity != null) {

			entity.setSpannableStringBuilder(convertStringToSpannableStringBuild(entity.getText()));

			// 这里处理多张图片，获取多张图片的地址
			setMutilPic(entity);
			// The source is reduced from its HTML anchor form to the link text.
			entity.setSource(getSource(entity.getSource()));

			// 如果状态是转发的微博，转化原微博的文本
			if (entity.getRetweeted_status() != null) {
				String statusText;
				if (entity.getRetweeted_status().getUser() != null) {
					// Prefixing "@name：" lets the mention pattern link the original author inside
					// the same span build.
					statusText = "@" + entity.getRetweeted_status().getUser().getScreen_name() + "：" + entity.getRetweeted_status().getText();
				} else {
					statusText = entity.getRetweeted_status().getText();
				}
				entity.getRetweeted_status().setSpannableStringBuilder(convertStringToSpannableStringBuild(statusText));
				entity.getRetweeted_status().setSource(getSource(entity.getRetweeted_status().getSource()));

				// 这里处理原微博的多张图片，获取多张图片的地址
				setMutilPic(entity.getRetweeted_status());

			}
		}
	}

	/**
	 * 处理微博中的多张图片
	 *
	 * @param entity
	 *            微博entity
	 */
	private static void setMutilPic(StatusEntity entity) {

		// 根据pic_urls获取多张图片的地址
		if (entity.getPic_urls() != null && !entity.getPic_urls().isEmpty()) {
			// Picture lists come from the first source that is present: pic_urls, then pic_ids,
			// then the single thumbnail fields; with none of them, the lists are left untouched.
			int size = entity.getPic_urls().size();
			ArrayList<String> thumbnailpic_list = new ArrayList<String>(size);
			ArrayList<String> bmiddlepic_list = new ArrayList<String>(size);
			ArrayList<String> largepic_list = new ArrayList<String>(size);

			for (int i = 0; i < size; i++) {
				// 最小图片地址
				String tumbnailPic = entity.getPic_urls().get(i).getThumbnail_pic();
				thumbnailpic_list.add(tumbnailPic);
				// Larger sizes come from rewriting the thumbnail path, e.g. ".../thumb180/abc.jpg"
				// gives ".../bmiddle/abc.jpg" and ".../large/abc.jpg"; other thumbnails have
				// "thumbnail" replaced instead.
				if (tumbnailPic.contains("thumb180")) {
					bmiddlepic_list.add(entity.getPic_urls().get(i).getThumbnail_pic().replace("thumb180", "bmiddle"));
					largepic_list.add(entity.getPic_urls().get(i).getThumbnail_pic().replace("thumb180", "large"));
				} else {
					bmiddlepic_list.add(entity.getPic_urls().get(i).getThumbnail_pic().replace("thumbnail", "bmiddle"));
					largepic_list.add(entity.getPic_urls().get(i).getThumbnail_pic().replace("thumbnail", "large"));
				}
			}
			entity.setThumbnailpic_list(thumbnailpic_list);
			entity.setBmiddle_pic_list(bmiddlepic_list);
			entity.setLarge_pic_list(largepic_list);

		} else if (entity.getPic_ids() != null && !entity.getPic_ids().isEmpty()) {

			int size = entity.getPic_ids().size();
			ArrayList<String> thumbnailpic_list = new ArrayList<String>(size);
			ArrayList<String> bmiddlepic_list = new ArrayList<String>(size);
			ArrayList<String> largepic_list = new ArrayList<String>(size);

			// 根据pic_ids拼接图片地址
			String imageHeader = "http://wx3.sinaimg.cn/";
			String imagePixel = ".jpg";

			for (int i = 0; i < size; i++) {
				String picId = entity.getPic_ids().get(i);
				// Blank ids are skipped, so the three lists can hold fewer than size entries but
				// always stay the same length as each other.
				if (StringUtil.isNotBlank(picId)) {
					thumbnailpic_list.add(imageHeader + "thumbnail/" + picId + imagePixel);
					bmiddlepic_list.add(imageHeader + "bmiddle/" + picId + imagePixel);
					largepic_list.add(imageHeader + "large/" + picId + imagePixel);
				}
			}
			entity.setThumbnailpic_list(thumbnailpic_list);
			entity.setBmiddle_pic_list(bmiddlepic_list);
			entity.setLarge_pic_list(largepic_list);

		} else if (StringUtil.isNotBlank(entity.getThumbnail_pic())) {
			// 设置单张图片的地址
			ArrayList<String> thumbnailpic_list = new ArrayList<String>(1);
			ArrayList<String> bmiddlepic_list = new ArrayList<String>(1);
			ArrayList<String> largepic_list = new ArrayList<String>(1);

			// The middle and large entries copy bmiddle_pic and original_pic as they are and may
			// be null.
			thumbnailpic_list.add(entity.getThumbnail_pic());
			bmiddlepic_list.add(entity.getBmiddle_pic());
			largepic_list.add(entity.getOriginal_pic());

			entity.setThumbnailpic_list(thumbnailpic_list);
			entity.setBmiddle_pic_list(bmiddlepic_list);
			entity.setLarge_pic_list(largepic_list);

		}
	}

	/**
	 * 设置评论的SpannableString
	 *
	 * @param entity
	 */
	public static void setCommemntSpanable(CommentEntity entity) {
		// Comment counterpart of setStatusSpanable; unlike it, a null entity is not checked and
		// throws.
		entity.setSpannableStringBuilder(convertStringToSpannableStringBuild(entity.getText()));

		// 设置回复评论的内容
		if (entity.getReply_comment() != null) {
			String replyText;
			if (entity.getReply_comment().getUser() != null) {
				replyText = "@" + entity.getReply_comment().getUser().getScreen_name() + "：" + entity.getReply_comment().getText();
			} else {
				replyText = entity.getReply_comment().getText();
			}
			entity.getReply_comment().setSpannableStringBuilder(convertStringToSpannableStringBuild(replyText));
		}

		entity.setSource(getSource(entity.getSource()));

		// 设置评论所属微博的内容
		if (entity.getStatus() != null) {
			String statusText;
			if (entity.getStatus().getUser() != null) {
				statusText = "@" + entity.getStatus().getUser().getScreen_name() + "：" + entity.getStatus().getText();
			} else {
				statusText = entity.getStatus().getText();
			}
			entity.getStatus().setSource(getSource(entity.getStatus().getSource()));
			entity.getStatus().setSpannableStringBuilder(convertStringToSpannableStringBuild(statusText));
		}
	}

	/**
	 * 设置来源字段的格式
	 *
	 * @param source
	 * @return
	 */
	public static String getSource(String source) {
		// Blank becomes "". Otherwise the text between the first ">" and the last "<" is kept,
		// e.g. "<a href=x>Phone</a>" gives "Phone".
		if (StringUtil.isBlank(source)) {
			source = "";
		} else if (source.contains(">") || source.contains("<")) {

			int start = source.indexOf(">") + 1;
			int end = source.lastIndexOf("<");

			// Without a ">", start is 0 and the source is returned unchanged; a "<" at index 0
			// with no later "<" also leaves it unchanged.
			if (start > 0 && end > 0) {
				source = source.substring(start, end);
			}

		}
		return source;
	}

	/************************** 设置文本的大小 ************************************/

	// 设置文本大小
	public static void setTextSize(TextView tv, SharedPreferencesUtil spUtil) {
		// Preference values 1 to 10 map to 12, 14, 15 and on up to 22; any other number keeps the
		// default of 14.
		float textSize = 14;
		// The preference string must parse as an integer; otherwise NumberFormatException is
		// thrown.
		switch (Integer.parseInt(spUtil.getListViewTextSizePreference())) {
		case 1:
			textSize = 12;
			break;
		case 2:
			textSize = 14;
			break;
		case 3:
			textSize = 15;
			break;
		case 4:
			textSize = 16;
			break;
		case 5:
			textSize = 17;
			break;
		case 6:
			textSize = 18;
			break;
		case 7:
			textSize = 19;
			break;
		case 8:
			textSize = 20;
			break;
		case 9:
			textSize = 21;
			break;
		case 10:
			textSize = 22;
			break;
		}
		// TextView.setTextSize(float) interprets the value in scaled pixels.
		tv.setTextSize(textSize);
	}

	// 设置文字大小
	public static void setDetailCommentTextSize(TextView tv, SharedPreferencesUtil spUtil) {
		float textSize = 14;
		switch (Integer.parseInt(spUtil.getListViewTextSizePreference())) {
		case 1:
			textSize = 12;
			break;
		case 2:
			textSize = 14;
			break;
		case 3:
			textSize = 15;
			break;
		case 4:
			textSize = 16;
			break;
		case 5:
			textSize = 17;
			break;
		case 6:
			textSize = 18;
			break;
		case 7:
			textSize = 19;
			break;
		case 8:
			textSize = 20;
			break;
		case 9:
			textSize = 21;
			break;
		case 10:
			textSize = 22;
			break;
		}
		// Detail comments are one unit smaller than list text, e.g. preference 4 gives 15.
		tv.setTextSize(textSize - 1);
	}

	/**
	 * Uses the same mapping as the list text size, then converts it through Utils.dip2px.
	 * addEmotions uses the result as the bitmap size it requests.
	 */
	public static int getTextHeight(Context context) {
		int textSize = 14;
		switch (Integer.parseInt(SharedPreferencesUtil.newInstance(context).getListViewTextSizePreference())) {
		case 1:
			textSize = 12;
			break;
		case 2:
			textSize = 14;
			break;
		case 3:
			textSize = 15;
			break;
		case 4:
			textSize = 16;
			break;
		case 5:
			textSize = 17;
			break;
		case 6:
			textSize = 18;
			break;
		case 7:
			textSize = 19;
			break;
		case 8:
			textSize = 20;
			break;
		case 9:
			textSize = 21;
			break;
		case 10:
			textSize = 22;
			break;
		}
		return Utils.dip2px(textSize);
	}
}
