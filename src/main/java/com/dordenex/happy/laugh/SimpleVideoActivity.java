/*
 * Plays one video, whose address comes in the "video_url" intent extra, in a SimpleVideoPlayer
 * with the system UI hidden. The player reports user actions through the callback object: closing
 * ends the activity, and switching flips the requested orientation and tells the player its new
 * page type. The configuration change that follows reaches onConfigurationChanged, which resizes
 * the player for the new orientation. A long press on the player opens a dialog to browse to or
 * copy the address, and onDestroy closes the player.
 */
package com.dordenex.happy.laugh;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.dordenex.ui.widget.MediaController;
import com.dordenex.ui.widget.SimpleVideoPlayer;
import com.dordenex.utils.DensityUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 设置全屏的VideoView演示
 */
public class SimpleVideoActivity extends BasicActivity{
	
	private SimpleVideoPlayer mVideoPlayer;
	
	private SimpleVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SimpleVideoPlayer.VideoPlayCallbackImpl() {
		@Override
		public void onCloseVideo() {
			mVideoPlayer.close();
			mVideoPlayer.setVisibility(View.GONE);
			finish();
		}

		@Override
		public void onSwitchPageType() {
			// Only the requested orientation is checked, not the actual one, so any request other
			// than landscape, including an unset one, switches to landscape.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				mVideoPlayer.setPageType(MediaController.PageType.SHRINK);
			} else { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
				mVideoPlayer.setPageType(MediaController.PageType.EXPAND);
			}
		}

		@Override
		public void onPlayFinish() {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// layout is assigned before super.onCreate so the value is already in place while the base
		// onCreate runs.
		layout = R.layout.activity_video;
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent)); 
		
		mVideoPlayer = (SimpleVideoPlayer) findViewById(R.id.video_player);
		mVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
		Utils.hideSystemUI(getWindow().getDecorView());
		
		// A missing or blank address leaves the player unloaded, but the long-press menu still
		// offers that address for browsing and copying.
		final String videoUrl = getIntent().getStringExtra("video_url");
		
		if (StringUtil.isNotBlank(videoUrl)) {
			Uri videoUri = Uri.parse(videoUrl);
			mVideoPlayer.loadAndPlay(videoUri, 0);
		}
		
		mVideoPlayer.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returns true only when a dialog was actually shown, so a long press on a
				// finishing activity is not consumed.
				boolean consumed = false;
				final String[] operations = {getString(R.string.browerweb), getString(R.string.copy)};
				ContextThemeWrapper ctw = new ContextThemeWrapper(SimpleVideoActivity.this, R.style.Base_AlertDialog_AppCompat_Light);  
				ListAdapter adapter = new ArrayAdapter<String>(ctw, android.R.layout.simple_list_item_1, operations);
				if (!SimpleVideoActivity.this.isFinishing()) {
					dialog = new AlertDialog.Builder(SimpleVideoActivity.this)
							.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									switch (which) {
									case 0:
										Utils.goToBrowseIntent(SimpleVideoActivity.this, videoUrl);
										finish();
										break;
									case 1:
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(videoUrl);
										showMsg(getString(R.string.copy_to));
										break;
									default:
										break;
									}
								}
							}).create();
					
					dialog.show();
					consumed = true;
				}
			return consumed;
			}
		});
		
	}
	
	@Override
	protected void initCustomStatusView() {
		// The tint library is used only on API 19; on 21 and above the window colour is set
		// directly, and the other levels leave the status bar as it is.
		if (Build.VERSION.SDK_INT == 19){
			SystemBarTintManager manager = new SystemBarTintManager(this);
			manager.setStatusBarTintEnabled(true);
			manager.setStatusBarTintColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >=21 ){
			this.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	public void showMsg(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	//屏幕切换的情况下，设置全屏还是竖屏
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mVideoPlayer != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoPlayer.getLayoutParams();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().getDecorView().invalidate();
				// The local names are crossed, but the result is lp.height from getHeightInPx and
				// lp.width from getWidthInPx.
				float height = DensityUtil.getWidthInPx(this);
				float width = DensityUtil.getHeightInPx(this);
				lp.height = (int)width;
				lp.width = (int)height;
			} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				WindowManager.LayoutParams lpa = getWindow().getAttributes();   
				// Clearing the bit in the window attributes undoes the FLAG_FULLSCREEN set when
				// entering landscape.
				lpa.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);   
				getWindow().setAttributes(lpa);   
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				float width = DensityUtil.getWidthInPx(this);
				// Portrait height defaults to 200dp in pixels and is replaced by getFirstHeight
				// whenever that is non-zero.
				float height = DensityUtil.dip2px(this, 200.f);
				if (mVideoPlayer.getFirstHeight() !=0) {
					height = mVideoPlayer.getFirstHeight();
				}
				lp.height = (int)height;
				lp.width = (int)width;
				lp.gravity = Gravity.CENTER;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the player even when onCloseVideo never ran, such as when the system destroys the
		// activity.
		mVideoPlayer.close();
	}
}
