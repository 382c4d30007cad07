/*
 * Converts JSON returned by the remote API into the app's status, user, group and comment
 * entities, and wraps two authenticated calls. getStatus maps a status card field by field,
 * attaches pictures and the author, then flattens the HTML text to plain text with link labels
 * rewritten; getUser is the same author mapping on its own. getUserGroup and favorite read the
 * stored OAuth token, call HttpUtils and interpret the reply, giving null or false on failure.
 * getCommentEntityByHot maps each comment with Gson and then fills picture addresses from a nested
 * url_objects structure.
 */
package com.dordenex.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.ThumbnailPic;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupInfo;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StatusUtils {
	/**
	 * Missing keys are tolerated: the opt* calls give 0, false or an empty string instead of
	 * throwing, so a sparse card still yields an entity.
	 */
	public static StatusEntity getStatus(JSONObject cardObj) {
		StatusEntity status = new StatusEntity();
		status.setAttitudes_count(cardObj.optInt("attitudes_count"));
		status.setBmiddle_pic(cardObj.optString("bmiddle_pic"));
		status.setComments_count(cardObj.optInt("comments_count"));
		status.setReposts_count(cardObj.optInt("reposts_count"));
		status.setCreated_at(cardObj.optString("created_at"));
		status.setFavorited(cardObj.optBoolean("favorited"));
		status.setId(cardObj.optString("id"));
		status.setIdstr(cardObj.optString("idstr"));
		status.setMid(cardObj.optString("mid"));
		status.setSource(cardObj.optString("source"));
		status.setThumbnail_pic(cardObj.optString("thumbnail_pic"));
		status.setOriginal_pic(cardObj.optString("original_pic"));
		status.setLiked(cardObj.optBoolean("liked"));

		JSONArray pis_urls = cardObj.optJSONArray("pics");
		// Pictures are copied only when pics has two or more entries; with one entry or none,
		// pic_urls is left unset and the image lives only in the single-picture fields read above.
		if (pis_urls != null && pis_urls.length() > 1) {
			ArrayList<ThumbnailPic> picList = new ArrayList<ThumbnailPic>();
			for (int i = 0; i < pis_urls.length(); i++) {
				JSONObject pic = null;
				try {
					pic = pis_urls.getJSONObject(i);
				} catch (JSONException e) {
					// A non-object entry is logged and skipped, so picList can end up shorter than
					// pics.
					e.printStackTrace();
				}
				if (pic != null) {
					ThumbnailPic picEntity = new ThumbnailPic();
					picEntity.setThumbnail_pic(pic.optString("url"));
					picList.add(picEntity);
				}
			}
			status.setPic_urls(picList);
		}

		// user
		JSONObject userObj = cardObj.optJSONObject("user");
		if (userObj != null) {
			UserEntity user = new UserEntity();
			user.setId(userObj.optString("id"));
			user.setScreen_name(userObj.optString("screen_name"));
			// Both avatar fields take profile_image_url; there is no separate large-avatar key
			// here.
			user.setAvatar_large(userObj.optString("profile_image_url"));
			user.setProfile_image_url(userObj.optString("profile_image_url"));
			user.setStatuses_count(userObj.optInt("statuses_count"));
			user.setVerified(userObj.optBoolean("verified"));
			user.setVerified_reason(userObj.optString("verified_reason"));
			user.setDescription(userObj.optString("description"));
			user.setRemark(userObj.optString("remark"));
			user.setVerified_type(userObj.optInt("verified_type"));
			user.setGender(userObj.optString("gender"));
			user.setFollow_me(userObj.optBoolean("follow_me"));
			user.setFollowing(userObj.optBoolean("following"));
			user.setFollowers_count(userObj.optInt("fansNum"));
			status.setUser(user);
		}
		
		String followText = null;
		String text = cardObj.optString("text");
		// The text arrives as HTML; Jsoup parses it so anchors can be inspected and then flattened
		// with body.text().
		Document doc = Jsoup.parse(text);
		Element body = doc.body();
		Elements aElements = doc.select("a");	
		if(aElements != null && aElements.size() > 0) {
			for(Element aElement : aElements) {
				// For an anchor whose text holds the "...全文" marker, the id after single?id= is
				// kept; the offset 10 is the length of "single?id=", so href
				// "/status/single?id=12345" gives followText "12345". When several anchors match,
				// the last one wins.
				if(aElement.text().contains("...全文")) {
					String relHref = aElement.attr("href");
					if(relHref.contains("single?id=")) {
						followText = relHref.substring(relHref.indexOf("single?id=") + 10, relHref.length());
					} 
				}
				String dataUrl = null;
				// Anchors with a data-url attribute get their inner HTML replaced by that URL, so
				// the flattened text shows the address instead of the short label.
				Map<String, String> dataSetMap = aElement.dataset();
				if(dataSetMap != null) {
					dataUrl = dataSetMap.get("url");
				}
				
				if(StringUtil.isNotBlank(dataUrl)){
					aElement.html(dataUrl);
				}
			}
		}
		// Read after the loop so the anchor rewrites above appear in the plain text.
		text = body.text();
		
		// The marker is swapped for a link built from the author id and followText only when the
		// marker, a non-blank id and an author are all present; otherwise the text keeps the
		// marker unchanged. Every occurrence of the marker is replaced.
		if(text.contains("...全文") && StringUtil.isNotBlank(followText) && status.getUser() != null) {
			String followStr = "...全文： http://m.weibo.cn/" + status.getUser().getId() + "/" + followText;
			text = text.replace("...全文", followStr); 
		}
		status.setText(text);
		return status;

	}

	/**
	 * Same mapping as the user block inside getStatus, but a null argument returns null instead of
	 * throwing.
	 */
	public static UserEntity getUser(JSONObject userObj) {
		UserEntity user = null;
		if (userObj != null) {
			user = new UserEntity();
			user.setId(userObj.optString("id"));
			user.setScreen_name(userObj.optString("screen_name"));
			user.setAvatar_large(userObj.optString("profile_image_url"));
			user.setProfile_image_url(userObj.optString("profile_image_url"));
			user.setStatuses_count(userObj.optInt("statuses_count"));
			user.setVerified(userObj.optBoolean("verified"));
			user.setVerified_reason(userObj.optString("verified_reason"));
			user.setDescription(userObj.optString("description"));
			user.setRemark(userObj.optString("remark"));
			user.setVerified_type(userObj.optInt("verified_type"));
			user.setGender(userObj.optString("gender"));
			user.setFollow_me(userObj.optBoolean("follow_me"));
			user.setFollowing(userObj.optBoolean("following"));
			user.setFollowers_count(userObj.optInt("fansNum"));
		}
		return user;
	}
	
	/**
	 * Returns null when the reply is blank or when anything throws, such as a network error or
	 * unparseable JSON; the exception is only logged. The callback is handed straight to
	 * HttpUtils.doGet.
	 */
	public static List<UserGroupEntity> getUserGroup(Context mContext,HttpUtils.HandleCallback mCallback)	{

        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
        List<UserGroupEntity> grouplist = null;
        try {
            String url = "https://api.weibo.com/2/friendships/groups.json?access_token="
                    + accessToken.getToken();
            String responseStr = HttpUtils.doGet(url, mCallback);
            if (StringUtil.isNotBlank(responseStr))
            {
                Gson gson = new Gson();
                UserGroupInfo groupinfo = gson.fromJson(responseStr, UserGroupInfo.class);
                grouplist = groupinfo.getLists();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return grouplist;
    }
	
	/**
	 * Adds the status to favourites when mFavorite is true and removes it otherwise, using two
	 * endpoints that take the same token and id form parameters.
	 */
	public static boolean favorite(Context mContext, String mid, final boolean mFavorite,HttpUtils.HandleCallback mCallback) {
		
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("access_token", accessToken.getToken());
		paramsMap.put("id", mid);
		
		String url = null;
		if (mFavorite) {
			url = "https://api.weibo.com/2/favorites/create.json";
		} else {
			url = "https://api.weibo.com/2/favorites/destroy.json";
		}
		
		try {
			String resposneStsr = HttpUtils.doPost(url, paramsMap,mCallback);
			if (StringUtil.isNotBlank(resposneStsr)) {
				// 解析数据
				JSONObject responseObj = new JSONObject(resposneStsr);
				String favorited_time = responseObj.optString("favorited_time");
				// Success is judged only by a non-blank favorited_time in the reply; a missing or
				// blank one, an empty reply or any exception all give false.
				if (StringUtil.isNotBlank(favorited_time)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * Returns null rather than a partial list when parsing throws at any point.
	 */
	public static List<CommentEntity> getCommentEntityByHot(String result)
    {
        try {
            List<CommentEntity> entityList = new ArrayList<CommentEntity>();
            JSONObject obj = new JSONObject(result);
            // If the comments key is absent, array is null and the resulting exception makes the
            // method return null.
            JSONArray array = obj.optJSONArray("comments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject commentObj = array.getJSONObject(i);
                if (commentObj != null)
                {
                    Gson gson = new Gson();
                    CommentEntity entity = gson.fromJson(commentObj.toString(),
                            CommentEntity.class);
                    // Only the first url_objects entry is used; pictures come from
                    // object.object.image.url, or from object.object.pic_ids when image is
                    // missing.
                    JSONArray url_objects = commentObj.optJSONArray("url_objects");
                    if (url_objects!=null && url_objects.length()>0)
                    {
                        JSONObject url_object= url_objects.getJSONObject(0);
                        if (url_object!=null)
                        {
                            JSONObject objectOne= url_object.optJSONObject("object");
                            if (objectOne!=null)
                            {
                                JSONObject objectTwo = objectOne.optJSONObject("object");
                                if (objectTwo!=null)
                                {
                                    JSONObject imageObj= objectTwo.optJSONObject("image");
                                    if (imageObj!=null)
                                    {
                                        String imageUrl = imageObj.optString("url");
                                        if (StringUtil.isNotBlank(imageUrl))
                                        {
                                            // imageName keeps everything from the last slash
                                            // onward, and the three sizes are formed by placing it
                                            // under the thumbnail, bmiddle and woriginal
                                            // directories of one image host.
                                            String imageName= imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.length());
                                            String head = "http://ww3.sinaimg.cn/";
                                            entity.setThumbnail_pic(head + "thumbnail/" + imageName);
                                            entity.setBmiddle_pic(head + "bmiddle/" + imageName);
                                            entity.setOriginal_pic(head + "woriginal/" + imageName);
                                        }

                                    }else {
                                        // getJSONArray throws when pic_ids is absent, and that
                                        // exception ends the whole method with null.
                                        JSONArray pic_ids = objectTwo.getJSONArray("pic_ids");
                                        if (pic_ids!=null && pic_ids.length()>0)
                                        {
                                            String pic_id= pic_ids.getString(0);
                                            if (StringUtil.isNotBlank(pic_id)) {
                                                String head = "http://ww3.sinaimg.cn/";

                                                // The pic id gets a .jpg suffix, so pic id abc gives
                                                // thumbnail/abc.jpg, bmiddle/abc.jpg and
                                                // woriginal/abc.jpg under the host.
                                                entity.setThumbnail_pic(head + "thumbnail/" + pic_id + ".jpg");
                                                entity.setBmiddle_pic(head + "bmiddle/" + pic_id + ".jpg");
                                                entity.setOriginal_pic(head + "woriginal/" + pic_id + ".jpg");
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    }

                    // Every parsed comment is passed to StatusTextUtil.setCommemntSpanable and
                    // added, whether or not a picture was found.
                    StatusTextUtil.setCommemntSpanable(entity);
                    entityList.add(entity);

                }
            }
            return entityList;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
}
