/*
 * Lets the user write text of any length. send draws the text onto a white PNG in the cache
 * directory and hands a SendEntity for the upload endpoint to SendService. Backing out with text
 * asks whether to save it. The dialog callbacks then either store the text as a long-post draft or
 * just leave. Opening a draft loads its text and deletes its row at once.
 */
package com.dordenex.happy.laugh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;

import com.dordenex.happy.laugh.db.DraftTable;
import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.happy.laugh.db.entity.SendEntity;
import com.dordenex.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 长微博: text of any length, sent as a picture of the text with its beginning as the status.
 */
public class NewLongWeiboActivity extends BasicActivity {
	/**
	 * The dialog id that the dialog callbacks compare against, so they react only to the
	 * save-draft question.
	 */
	private final int save_draft = 65555;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_new_long_weibo;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.long_weibo));
		// The composer that opened this screen has finished: a long post that fails is not its draft.
		NewActivity.mHandler = null;
		contentEdit = (EditText) findViewById(R.id.new_edit);
		findViewById(R.id.new_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		DraftEntity draftEntity = (DraftEntity) getIntent().getSerializableExtra("draft");
		if (draftEntity != null) {
			contentEdit.setText(draftEntity.getContent());
			// The row is removed as soon as the draft is loaded, so saving again on back writes a
			// new row rather than a duplicate.
			new DraftTable(this).delete(draftEntity);
		}
	}

	private void send() {
		String text = contentEdit.getText().toString().trim();
		// Text that is empty after trimming is rejected before any drawing is done.
		if (text.equals("")) {
			showMsg(getString(R.string.text_tips4));
			return;
		}
		try {
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setTextSize(contentEdit.getTextSize());
			// Wraps the text at 640 px with 1.2 line spacing, in the editor's text size.
			StaticLayout textLayout = new StaticLayout(text, paint, 640, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
			// The width of 720 is 640 of text plus a 40 px margin on each side, and the height
			// adds 40 above and 40 below. For example, a layout 1000 px tall gives a 720x1080
			// bitmap.
			Bitmap bitmap = Bitmap.createBitmap(720, textLayout.getHeight() + 80, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			// Moves the origin past the top-left margin before drawing.
			canvas.translate(40, 40);
			textLayout.draw(canvas);
			// createTempFile gives each send its own file name, so a second send does not
			// overwrite the first.
			File file = File.createTempFile("long_weibo", ".png", getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			HashMap<String, String> params = new HashMap<String, String>();
			// The status carries at most the first 100 characters. For example, 250 characters
			// become 100 characters plus "…".
			params.put("status", text.length() > 100 ? text.substring(0, 100) + "…" : text);
			params.put("visible", "0");
			ArrayList<String> pic = new ArrayList<String>();
			pic.add(file.getPath());
			SendEntity sendEntity = new SendEntity();
			sendEntity.setParamsMap(params);
			sendEntity.setPic(pic);
			// The image makes this a multipart upload, and SendService does the upload because
			// getPic is set.
			sendEntity.setUrl("https://upload.api.weibo.com/2/statuses/upload.json");
			startService(new Intent(this, SendService.class).putExtra("send", sendEntity));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(getString(R.string.send_fail));
		}
	}

	@Override
	public void onBackPressed() {
		// Only text that is not blank after trimming prompts the save question; otherwise back
		// works as usual.
		if (StringUtil.isNotBlank(contentEdit.getText().toString().trim())) {
			showChoseMes(getString(R.string.save_draf_confirm), save_draft);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if (what == save_draft) {
			DraftEntity draft = new DraftEntity();
			draft.setContent(contentEdit.getText().toString().trim());
			// Marks the draft as a long post, so it can be told apart from ordinary drafts.
			draft.setLongWeibo(true);
			new DraftTable(this).save(draft);
			finish();
		}
	}

	@Override
	public void sysMesNegativeButtonEvent(int what) {
		// Declining the save leaves without storing anything.
		if (what == save_draft)
			finish();
	}
}
