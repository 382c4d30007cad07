/*
 * Pages full-screen through the image URLs passed in the intent, one CustomPhotoView per page,
 * with a long-press menu to save, share or copy and an optional single tap to close. Save and
 * share first download the image through ImageDownloader, then run execute as a task and finish in
 * handleMessage on the main thread. The three message codes tie those steps together. Copy writes
 * the URL straight to the clipboard.
 */
package com.dordenex.happy.laugh;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.CustomPhotoView;
import com.dordenex.ui.widget.HackyViewPager;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: PhotosViewPagerActivity
 * @Description: 图片浏览
 */
public class PhotosViewPagerActivity extends BasicActivity implements Handler.Callback, ViewPager.OnPageChangeListener, BasicUIEvent {
    /**
     * Codes shared by the AsyncTaskUtil tasks, execute and handleMessage: download_images is
     * 65552, its error 65553 and share_images 65554, so all three differ.
     */
    private final int download_images = 65536 + 16;
    private final int share_images = download_images + 2;
    private final int download_images_error = download_images + 1;
    private Handler handler;
    private ArrayList<String> urls;
    private HackyViewPager mViewPager;
    /**
     * Set in onCreate and read as each page is built, to decide whether a tap can close the
     * screen.
     */
    public SharedPreferencesUtil spUtil;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_content;
        super.onCreate(savedInstanceState);
        spUtil = SharedPreferencesUtil.newInstance(this);
        handler = new Handler(this);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // The intent must carry the urls list: the adapter's count and every photo action index
        // into it, and position picks the first page shown.
        urls = getIntent().getStringArrayListExtra("urls");
        int mOriginalPosition = getIntent().getIntExtra("position", 0);
        PhotosPagerAdapter mPhotoPagerAdapter = new PhotosPagerAdapter();

        mViewPager.setAdapter(mPhotoPagerAdapter);
        mViewPager.setCurrentItem(mOriginalPosition);
        mViewPager.setOnPageChangeListener(this);
        // ViewPager treats limits below 1 as its default of 1, so neighbouring pages are still
        // built.
        mViewPager.setOffscreenPageLimit(0);
        Utils.hideSystemUI(getWindow().getDecorView());

    }

    @Override
    protected void initCustomStatusView() {
        // KitKat gets a transparent status bar tint through SystemBarTintManager, Lollipop and
        // later set the window's status bar color directly, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each photo action uses the URL of the page currently shown.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_copy:
                int position = mViewPager.getCurrentItem();
                menuCopy(urls.get(position));
                break;
            case R.id.menu_save:
                position = mViewPager.getCurrentItem();
                menuSave(urls.get(position));
                break;
            case R.id.menu_share:
                position = mViewPager.getCurrentItem();
                menuShare(urls.get(position));
                break;
        }
        return false;
    }

    /**
     * Two steps. The download callback queues a task that returns to execute with download_images,
     * the file and the url. execute copies the file and posts the same code to the handler
     * for the user message.
     */
    public void menuSave(final String url) {
        ImageDownloader.getInstance().downloadImage(PhotosViewPagerActivity.this, url,
                new ImageDownloader.ImageDownloadCallback() {

                    @Override
                    public void finish(File file) {
                        AsyncTaskUtil.addTask(PhotosViewPagerActivity.this, download_images, new Object[]{file, url}, true);

                    }

                    @Override
                    public void error() {
                        handler.sendEmptyMessage(download_images_error);
                    }
                });
    }

    /**
     * Same download path as menuSave but with share_images; a failed download reuses
     * download_images_error, so the user sees the save-error text.
     */
    public void menuShare(final String url) {
        ImageDownloader.getInstance().downloadImage(PhotosViewPagerActivity.this, url,
                new ImageDownloader.ImageDownloadCallback() {

                    @Override
                    public void finish(File file) {
                        AsyncTaskUtil.addTask(PhotosViewPagerActivity.this, share_images, new Object[]{file, url}, true);

                    }

                    @Override
                    public void error() {
                        handler.sendEmptyMessage(download_images_error);
                    }

                });
    }

    public void menuCopy(String url) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(url);
        showMsg(getString(R.string.copy_to));
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(PhotosViewPagerActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and releases the pager's page views.
        Utils.recycleViewGroupAndChildViews(mViewPager, true);
        System.gc();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page is a new CustomPhotoView that also serves as the page key returned to the pager,
     * which is why isViewFromObject compares by identity and destroyItem removes the object as a
     * view.
     */
    class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }


        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            CustomPhotoView photoView = new CustomPhotoView(PhotosViewPagerActivity.this);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            photoView.setImageUrl(PhotosViewPagerActivity.this, urls.get(position));

            // The tap-to-close listener is attached only when this preference is on; the
            // long-press menu goes on every page.
            if (spUtil.getImageClickFinish()) {
                photoView.setOnTouchListener(singleTouchListener);
            }
            setViewLongClickListener(photoView, urls.get(position));
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void execute(int mes, Object obj) {
        // obj is the file and URL array built in the download callback. Both codes pass it to
        // Utils.savePhoto and post the returned File, which can be null, through handler, so
        // handleMessage runs on the main thread that created it.
        switch (mes) {
            case download_images:
                if (obj != null && ((Object[]) obj)[0] != null) {
                    File saved = Utils.savePhoto(this, (File) ((Object[]) obj)[0], (String) ((Object[]) obj)[1]);
                    handler.obtainMessage(download_images, saved).sendToTarget();
                }
                break;

            case share_images:
                if (obj != null && ((Object[]) obj)[0] != null) {
                    File shared = Utils.savePhoto(this, (File) ((Object[]) obj)[0], (String) ((Object[]) obj)[1]);
                    handler.obtainMessage(share_images, shared).sendToTarget();
                }
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case download_images:
                // A null file counts as a failed save. On success the path is scanned and the
                // toast names the folder built from AppContext.getSD().
                if (msg.obj != null) {
                    Utils.scanPhoto(PhotosViewPagerActivity.this, ((File) msg.obj).getAbsolutePath());
                    showMsg(getString(R.string.save_success) + AppContext.getSD() + "/Pictures/Smooth");
                } else {
                    showMsg(getString(R.string.save_error));
                }
                break;
            case download_images_error:
                showMsg(getString(R.string.save_error));
                break;
            case share_images:
                // Sends the saved file as an image/jpeg stream through a chooser; with no file,
                // nothing is shown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                if (msg.obj != null) {
                    Uri uri = Uri.fromFile(new File(((File) msg.obj)
                            .getAbsolutePath()));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_photo)));
                }
                break;

        }
        return false;
    }

    /**
     * Long press lists save, share and copy, and the row index picks the action in that order.
     * While the activity is finishing, no dialog is shown and false leaves the press unconsumed.
     */
    public void setViewLongClickListener(View view, final String url) {
        View.OnLongClickListener longclick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] values = {getString(R.string.save_photo),
                        getString(R.string.share_photo),
                        getString(R.string.copy_photo)};
                {
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(PhotosViewPagerActivity.this,
                            R.style.Base_AlertDialog_AppCompat_Light);
                    ListAdapter adapter = new ArrayAdapter<String>(
                            contextThemeWrapper,
                            android.R.layout.simple_list_item_1, values);
                    if (!isFinishing()) {
                        // -1 leaves no row checked, and each choice dismisses the dialog before
                        // acting.
                        dialog = new AlertDialog.Builder(PhotosViewPagerActivity.this)
                                .setSingleChoiceItems(adapter, -1,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                switch (which) {
                                                    case 0:
                                                        menuSave(url);
                                                        break;
                                                    case 1:
                                                        menuShare(url);
                                                        break;
                                                    case 2:
                                                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                        cm.setText(url);
                                                        showMsg(getString(R.string.copy_to));
                                                        break;
                                                }
                                            }
                                        }).create();
                        dialog.show();
                        return true;
                    }
                }
                return false;
            }
        };
        view.setOnLongClickListener(longclick);
    }

    /**
     * Closes on a single tap but not on a double tap, a drag or a held press. A DOWN more than the
     * double-tap timeout plus 100 ms after the previous DOWN arms mClose and schedules a check
     * after that same delay; a quicker DOWN disarms it. With the usual 300 ms timeout, taps at 0
     * and 250 ms give 250 < 400, so the check at 400 ms finds mClose false and the screen stays
     * open.
     */
    private View.OnTouchListener singleTouchListener = new View.OnTouchListener() {
        long lastTime = 0;
        boolean mPressed, mClose;
        CheckForSinglePress mPendingCheckForSinglePress;
        private float[] location = new float[2];

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPendingCheckForSinglePress = new CheckForSinglePress();
                    mPressed = true;
                    if (System.currentTimeMillis() - lastTime > ViewConfiguration.getDoubleTapTimeout() + 100) {
                        mClose = true;
                        new Handler().postDelayed(mPendingCheckForSinglePress, ViewConfiguration.getDoubleTapTimeout() + 100);
                    } else {
                        mClose = false;
                    }
                    lastTime = System.currentTimeMillis();
                    location[0] = event.getRawX();
                    location[1] = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger lets the pending check close; if the finger is still down
                    // when the check runs, nothing happens.
                    mPressed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // A move cancels the pending close when it passes 5 raw pixels on either
                    // axis.
                    if (Math.abs(location[0] - x) > 5 || Math.abs(location[1] - y) > 5) {
                        mClose = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture never closes the screen.
                    mClose = false;
                    break;
                default:
                    break;
            }
            // Returning false leaves every event for the view to handle itself.
            return false;
        }

        // Reads mPressed and mClose when it runs, not when it is posted, so any event during the
        // delay can still stop the close.
        class CheckForSinglePress implements Runnable {
            @Override
            public void run() {
                if (!mPressed && mClose) {
                    close();
                }
            }
        }
    };

    public void close() {
        finish();
    }
}
