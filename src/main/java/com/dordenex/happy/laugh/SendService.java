package com.dordenex.happy.laugh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.SendEntity;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送服务: posts the SendEntity that NewActivity or ReplyCommentActivity hands over under "send",
 * in the background, then tells the user. A new comment is broadcast as "comment_success"; a
 * status that fails to send goes back to NewActivity's handler, which keeps it as a draft.
 */
public class SendService extends Service implements BasicUIEvent {
	private final int send = 0x10030;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra("send") != null)
			AsyncTaskUtil.addTask(this, this, send, intent.getSerializableExtra("send"));
		return START_NOT_STICKY;
	}

	@Override
	public void execute(int mes, Object obj) {
		SendEntity entity = (SendEntity) obj;
		String token = AccessTokenKeeper.readAccessToken(this).getToken();
		HashMap<String, String> params = entity.getParamsMap();
		params.put("access_token", token);
		String response = entity.getPic() != null ? upload(entity, params) : HttpUtils.doPost(this, entity.getUrl(), params);
		boolean success = StringUtil.isNotBlank(response);
		if (success && entity.getUrl().contains("/comments/")) {
			sendBroadcast(new Intent("comment_success").putExtra("comment", new Gson().fromJson(response, CommentEntity.class)));
		}
		// 同时转发
		if (success && StringUtil.isNotBlank(entity.getRepost())) {
			HashMap<String, String> repost = new HashMap<String, String>();
			repost.put("access_token", token);
			repost.put("id", params.get("id"));
			repost.put("status", entity.getRepost());
			success = StringUtil.isNotBlank(HttpUtils.doPost(this, "https://api.weibo.com/2/statuses/repost.json", repost));
		}
		final String msg = getString(success ? R.string.op_success : R.string.send_fail);
		AppContext.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SendService.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		if (entity.getUrl().contains("/statuses/") && NewActivity.mHandler != null)
			NewActivity.mHandler.sendEmptyMessage(success ? 16781330 : 16781331);
		stopSelf();
	}

	/**
	 * statuses/upload: the params and each picture file as a multipart "pic" part. The empty path
	 * of the add-picture slot has no file and is left out.
	 */
	private String upload(SendEntity entity, Map<String, String> params) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> param : params.entrySet())
			body.addFormDataPart(param.getKey(), param.getValue());
		for (String path : entity.getPic()) {
			File file = new File(path);
			if (file.isFile())
				body.addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
		}
		try {
			Response response = HttpUtils.client.newCall(new Request.Builder().url(entity.getUrl()).post(body.build()).build()).execute();
			String result = response.body().string();
			return response.isSuccessful() ? result : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
