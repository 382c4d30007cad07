/*
 * Makes link text clickable and routes each tap by the URI's scheme. Http links open either a user
 * profile (for weibo.com/u/ addresses) or the browser. The app's custom schemes open a mention, a
 * topic search, a picture, a video or an embedded web address. Any other scheme goes to the system
 * as an ACTION_VIEW intent. Any exception thrown while handling a click is caught and printed, and
 * updateDrawState paints the link in the current theme text color.
 */
package com.dordenex.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchTopicActivity;
import com.dordenex.happy.laugh.db.entity.WeiboPatterns;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * 链接点击处理
 */
public class HtmlURLSpan extends ClickableSpan {
    /**
     * Raw link text given at construction; it is parsed again on every click.
     */
    private String mUrl;

    /**
     * 从用户主页链接中取出用户 id
     *
     * @param url 用户主页链接
     * @return 用户 id
     */
    private String getIdFromWeiboAccountLink(String url) {
        return url.substring("http://weibo.com/u/".length()).replace("/", "");
    }

    /**
     * 检测是否为微博用户主页链接
     *
     * @param url 链接
     * @return 布尔值
     */
    private boolean isWeiboAccountIdLink(String url) {
        // Only the plain http prefix matches, so an https profile address falls through to the
        // browser branch.
        return !TextUtils.isEmpty(url) && url.startsWith("http://weibo.com/u/");
    }

    /**
     * 构造方法
     *
     * @param url URL
     */
    public HtmlURLSpan(String url) {
        mUrl = url;
    }

    /**
     * 获取链接
     *
     * @return 返回链接
     */
    public String getURL() {
        return mUrl;
    }

    /**
     * 链接点击事件
     */
    @Override
    public void onClick(View view) {
        try {
            Uri uri = Uri.parse(getURL());
            Context context = view.getContext();
            // getScheme is null for a link without a scheme; the resulting exception lands in the
            // outer catch. startsWith("http") also accepts "https".
            if (uri.getScheme().startsWith("http")) {
                // 跳转网页
                String url = uri.toString();
                if (isWeiboAccountIdLink(url)) {
                    Utils.goToUserInfo(context, Long.parseLong(getIdFromWeiboAccountLink(url)), null, null);
                } else {
                    String openUrl = uri.toString();
                    if (openUrl.endsWith("/")) {
                        openUrl = openUrl.substring(0,
                                openUrl.lastIndexOf("/"));
                    }
                    Utils.goToBrowseIntent(context, openUrl);
                }

            } else if (uri.getScheme().startsWith("com.dordenex.smooth.mention://".replace("://", ""))) {
                Utils.goToUserInfo(context, 0L, uri.getHost(), null);
            } else if (uri.getScheme().startsWith("com.dordenex.smooth.topic://".replace("://", ""))) {
                String q = uri.toString().substring(uri.toString().indexOf("#") + 1, uri.toString().length() - 1);
                // A blank topic opens nothing.
                if (StringUtil.isNotBlank(q)) {
                    Intent intent = new Intent(context,
                            SearchTopicActivity.class);
                    intent.putExtra("q", q);
                    context.startActivity(intent);
                }
            } else if (uri.getScheme().startsWith("com.dordenex.smooth.longweibo")) {
                String url = uri.toString();
                // The first web address found inside the link is opened in the browser; if none is
                // found, the tap does nothing. The weblink and place branches below work the same
                // way.
                Matcher m = WeiboPatterns.WEB_URL.matcher(url);
                if (m.find()) {
                    url = m.group();
                    // 跳转网页
                    Utils.goToBrowseIntent(context, url);
                }
            } else if (uri.getScheme().startsWith("com.dordenex.smooth.video")) {
                String openUrl = uri.toString();
                // The first embedded web address is handed on for online video playback.
                Matcher m = WeiboPatterns.WEB_URL.matcher(openUrl);
                if (m.find()) {
                    String targetUrl = m.group();
                    //在线播放微博视频
                    Utils.convertVideoUrlsAndPlay(context, targetUrl);
                }
            } else if (uri.getScheme().startsWith("com.dordenex.smooth.commemntphoto")) {
                String openUrl = uri.toString();
                Matcher m = WeiboPatterns.WEB_URL.matcher(openUrl);
                // The first embedded address becomes a one-image list, opened at index 0 in the
                // picture browser.
                if (m.find()) {
                    String targetUrl = m.group();
                    if (StringUtil.isNotBlank(targetUrl)) {
                        ArrayList<String> largeUrls = new ArrayList<>();
                        largeUrls.add(targetUrl);
                        // 浏览大图
                        Utils.goToPicBrowser(context, largeUrls, 0, null);
                    }
                }
            } else if (uri.getScheme().startsWith("com.dordenex.smooth.weblink")) {
                String url = uri.toString();
                Matcher m = WeiboPatterns.WEB_URL.matcher(url);
                if (m.find()) {
                    url = m.group();
                    // 跳转网页
                    Utils.goToBrowseIntent(context, url);
                }
            } else if (uri.getScheme().startsWith("com.dordenex.smooth.place")) {
                String url = uri.toString();
                Matcher m = WeiboPatterns.WEB_URL.matcher(url);
                if (m.find()) {
                    url = m.group();
                    // 跳转网页
                    Utils.goToBrowseIntent(context, url);
                }
            } else {
                //其它应用
                try {
                    // Unrecognised schemes go to whatever installed app handles them.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the link, a message is shown only if the context is a
                    // BasicActivity; otherwise the failure is silent.
                    if (context instanceof BasicActivity) {
                        ((BasicActivity) context).showMsg(context.getString(R.string.op_error));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color comes from the application context, not the view. Super is not called, so the
        // span does not apply the default link underline.
        ds.setColor(Utils.getCurrentTextColor(AppContext.getContext()));//链接颜色
    }
}
