/*
 * Shows a popup grid of emotion images under an anchor view, inserts the tapped emotion's key into
 * an edit box at the cursor, and then renders recognised keys in the text as inline images. The
 * bitmaps come from a map cached per instance by getEmotionsPics, which both the adapter and the
 * click handler read. The adapter's constructor fills the shared keys list in that map's key
 * order, so it has to run before any click. Grid position N then means the same key in getView and
 * in onItemClick.
 */
package com.dordenex.happy.laugh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dordenex.happy.laugh.db.entity.WeiboPatterns;
import com.dordenex.ui.widget.ScaleImageView;
import com.dordenex.ui.widget.StaggeredGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class ShowEmotionUtil {
	/**
	 * Key-to-bitmap cache whose insertion order sets the grid order; an empty map counts as not
	 * loaded.
	 */
	private LinkedHashMap<String,Bitmap> emotionsPic = new LinkedHashMap<String,Bitmap>();
	private BasicActivity activity;
	private PopupWindow popup;
	private View showView;
	private int showPosition;
	private EditText contentEdit;
	/**
	 * Filled by EmotionStaggeredAdapter and indexed by grid position in both getView and the click
	 * handler.
	 */
	private List<String> keys;

	public ShowEmotionUtil(BasicActivity activity,EditText contentEdit,View showView,int showPosition) {
		this.activity = activity;
		this.showView = showView;
		this.showPosition = showPosition;
		this.contentEdit = contentEdit;
		getEmotionsPics();
	}

	public void showEmotionWindow() {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden and kept hidden so that the popup, not the soft keyboard,
			// takes the space under the edit box.
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.emotion_popupwindow, null);
			StaggeredGridView grid = (StaggeredGridView) popView.findViewById(R.id.staggeredGridView1);
			// Full width, and half the activity's CanvasHeight minus 30 pixels high; for example,
			// a CanvasHeight of 800 gives 370.
			popup = new PopupWindow(popView,LinearLayout.LayoutParams.FILL_PARENT,activity.CanvasHeight/2-30);
			int margin = activity.getResources().getDimensionPixelSize(R.dimen.staggered_margin);
			grid.setItemMargin(margin);
			grid.setPadding(margin, 0, margin, 0);
			EmotionStaggeredAdapter adapter = new EmotionStaggeredAdapter();
			grid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			grid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

				@Override
				public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
					String ori = contentEdit.getText().toString();
					int index = contentEdit.getSelectionStart();
					StringBuilder stringBuilder = new StringBuilder(ori);
					// Inserts the key at the cursor: for text "ab" with the cursor at 1 and a
					// 4-character key, the result is a, key, b, and the cursor later moves to 1 +
					// 4 = 5.
					stringBuilder.insert(index, keys.get(position));
					contentEdit.setText(stringBuilder.toString());
					SpannableString span = SpannableString.valueOf(contentEdit.getText());
					Matcher matcher = WeiboPatterns.EMOTION_URL.matcher(span);
					// The whole text is rescanned, not just the new key, because the plain-string
					// setText above dropped every earlier image span.
					while (matcher.find()) {
						// 取得表情key值
						String key = matcher.group(0);

						// 起始位置
						int start = matcher.start();

						// 结束位置
						int end = matcher.end();
						int width = end - start;
						// Only matches shorter than 8 characters become images; longer matches,
						// and keys with no bitmap, stay as text.
						if (width < 8) {
							Bitmap bitmap = getEmotionsPics().get(key);
							if (bitmap != null) {
								ImageSpan imageSpan = new ImageSpan(HappyApplication.getInstance(), bitmap, ImageSpan.ALIGN_BASELINE);
								span.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
					contentEdit.setText(span);
					contentEdit.setSelection(index + keys.get(position).length());
				}
			});
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(showView, 0, showPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EmotionStaggeredAdapter extends BaseAdapter {
		public EmotionStaggeredAdapter() {
			Set<String> keySet = getEmotionsPics().keySet();
			keys = new ArrayList<String>();
			keys.addAll(keySet);
		}

		public int getCount() {
			return getEmotionsPics().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.row_staggered2, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			try {
				holder.imageView.setImageBitmap(getEmotionsPics().get(keys.get(position)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	static class ViewHolder {
		ScaleImageView imageView;
	}

	/**
	 * Returns the cached map and fetches it from HappyApplication only when it is null or empty;
	 * being synchronized, it lets only one caller at a time check and fill the cache.
	 */
	public synchronized LinkedHashMap<String, Bitmap> getEmotionsPics() {
		if (emotionsPic != null && emotionsPic.size()>0) {
			return  emotionsPic;
		}
		emotionsPic = HappyApplication.getInstance().getEmotionsHDPics();
		return emotionsPic;
	}
}
