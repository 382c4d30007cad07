/*
 * Base screen for the app that applies the saved language and theme, builds the shared toolbar and
 * status-bar area, and relaunches itself when those preferences change. onCreate runs in a fixed
 * order: it reads preferences, sets the locale, sets the theme, calls super.onCreate, and then
 * builds the UI only when a subclass has set layout. After that it takes a snapshot of the theme
 * preferences, which onResume compares against to decide whether to call reStart. Loading and
 * confirm dialogs share the dialog field, and they are closed through basicHandler messages. A
 * vendor ActivityDelegate object is built by reflection when that class exists;
 * setTranslucentStatus drives it.
 */
package com.dordenex.happy.laugh;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.swipeback.SwipeBackActivity;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AppMsg;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class BasicActivity extends SwipeBackActivity implements BasicUIEvent {
    /**
     * Status bar height in pixels, set in initActivityUI. It is used both as the top padding of
     * the content and as the height of the coloured status view.
     */
    protected int mStatusHeight;
    /**
     * Theme resource id set by setTheme(Bundle). It is saved under "theme" so that a recreated
     * instance keeps the same theme.
     */
    public int theme = 0;
    /**
     * Display size in pixels, measured in onCreate and also stored in AppContext.
     */
    public int CanvasWidth, CanvasHeight;
    /**
     * Content layout id, which a subclass sets before super.onCreate. While it is 0, no content
     * view, toolbar or status view is built.
     */
    public int layout = 0;
    public SharedPreferencesUtil spUtil;
    protected Toast toast;
    public AlertDialog dialog;
    public Toolbar mToolbar;
    /** The older screens' name for the support action bar; set by initToolbar. */
    public ActionBar actionBar;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * currentIconType, currentThemeColor, currentFabColor and currentThemeType are snapshots taken
     * in onCreate. onResume compares each one with the stored preference.
     */
    private int currentIconType;
    public int currentThemeColor;
    private int currentFabColor;
    private int currentThemeType;

    public boolean isNightMode;
    /**
     * Language preference code: "1" follows the system, and "2" to "5" are the codes mapped in
     * initLanguage.
     */
    public String language = "1";
    public String systemLanguage;

    /**
     * mDelegate holds the delegate class and mObject its instance. Both stay null when the class
     * can't be found or built, and setTranslucentStatus then does nothing.
     */
    private Class mDelegate = null;
    private Object mObject = null;

    /**
     * Looks up the delegate class by name and builds it with (this, Activity.class). Each failure
     * is printed and leaves mObject null, so construction itself never fails.
     */
    public BasicActivity(){
        try {
            mDelegate =  Class.forName("com.miui.internal.app.ActivityDelegate");
        } catch (ClassNotFoundException ignored) { }
        if(mDelegate != null) {
            Constructor constructor = null;
            Class[] mClasses = {Activity.class, Class.class};
            try {
                constructor = mDelegate.getConstructor(mClasses);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return;
            }
            Object[] strArgs = {this, Activity.class};
            constructor.setAccessible(true);
            try {
                try {
                    mObject = constructor.newInstance(strArgs);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spUtil = SharedPreferencesUtil.newInstance(this);
        systemLanguage = getSystemLanguage();
        initLanguage();
        setTheme(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (layout != 0) {
            initActivityUI();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        CanvasWidth = displayMetrics.widthPixels;
        CanvasHeight = displayMetrics.heightPixels;
        AppContext.getInstance().setScreenHeight(CanvasHeight);
        AppContext.getInstance().setScreenWidth(CanvasWidth);
        isNightMode = spUtil.getNightMode();
        currentThemeColor = spUtil.getThemeColorPreference();
        currentFabColor = spUtil.getFabColorPreference();
        currentIconType = spUtil.getThemeIconTypePreferance();
        currentThemeType = spUtil.getThemeTypePreference();
        // 0 means unset. The default is stored and also taken as this instance's snapshot.
        if(currentThemeColor == 0)
            spUtil.setThemeColorPreferance(currentThemeColor = getResources().getColor(R.color.default_color));
        if(currentFabColor == 0)
            spUtil.setFabColorPreferance(currentFabColor = currentThemeColor);
        //如果是透明主题
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
            //取消滑动返回
            this.setSwipeBackEnable(false);
        }
        //任务管理器的图标和颜色
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the recents entry shows the launcher icon tinted with the theme
            // colour snapshot.
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, bm, currentThemeColor);
            setTaskDescription(td);
            bm.recycle();
        }
    }

    /**
     * setContentView must run first so that findViewById can find the toolbar. mStatusHeight must
     * be set before initCustomStatusView, which sizes and pads with it.
     */
    public void initActivityUI(){
        setContentView(layout);
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        initToolbar();
        mStatusHeight = Utils.getStatusBarHeight(this);
        initCustomStatusView();
        setStatusViewColor();
        if(Utils.isMIUI(this))
            setMIUITheme();
    }

    /**
     * 把statusbar改成自定义的view, 便于统一对所有活动状态栏进行设置
     */
    protected void initCustomStatusView() {
        //根据主题切换监测状态栏颜色
        if (layout > 0 && spUtil.getThemeTypePreference() != 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Draws the layout under the status bar. The content is then moved into a new
            // FrameLayout that pads the content down by mStatusHeight and lays a coloured bar of
            // that height over the top.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup contentParent = (ViewGroup) content.getParent();
            // The content must leave its old parent before it can be added to newContentLayout.
            contentParent.removeView(content);

            FrameLayout newContentLayout = new FrameLayout(this);
            ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
            content.setPadding(0, mStatusHeight, 0, 0);
            newContentLayout.addView(content, contentLayoutParams);
            View statusView = new View(this);
            statusView.setId(R.id.statusView);
            int tintColor = spUtil.getThemeColorPreference();
            // Night mode overrides the stored theme colour with dark_theme.
            if(spUtil.getNightMode())
                tintColor = getResources().getColor(R.color.dark_theme);
            // KitKat uses the colour as it is; later versions pass it through
            // Utils.getPrimaryColor.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
                statusView.setBackgroundColor(tintColor);
            else
                statusView.setBackgroundColor(Utils.getPrimaryColor(this, tintColor));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mStatusHeight);
            layoutParams.gravity = Gravity.TOP;
            newContentLayout.addView(statusView, layoutParams);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentParent.addView(newContentLayout, layoutParams1);
        }
    }
    /**
     * 在miui系统中设置字体为黑色
     */
    public void setMIUITheme(){
        if(!spUtil.getNightMode() && spUtil.getThemeIconTypePreferance() == 1)
            setTranslucentStatus(1, this);
    }

    /**
     * 把顶部的状态栏设置成颜色
     */
    protected void setStatusViewColor(){
        // Applies a translucent window background only for theme type 1 in day mode with a nonzero
        // transparency. Icon type 0 picks md_title_light, and any other type picks white.
        int progress = spUtil.getThemeTransparencyPreferance();
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode() && progress != 0){
            ColorDrawable drawable;
            if(spUtil.getThemeIconTypePreferance() == 0){
                drawable = new ColorDrawable(getResources().getColor(R.color.md_title_light));
            }else {
                drawable = new ColorDrawable(getResources().getColor(R.color.white));
            }
            // Maps the percentage to an alpha value, so that a progress of 50 gives 0.5 * 256 =
            // 128.
            double transparency = ((double)progress/100) * 256;
            drawable.setAlpha((int) transparency);
            getWindow().getDecorView().setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置主题
     * @param savedInstanceState
     */
    public void setTheme(Bundle savedInstanceState){
        // A fresh launch asks ThemeUtil for the theme, while a recreated instance reads the id it
        // saved in onSaveInstanceState. Any exception from applying the theme is swallowed, and
        // the window keeps its current theme.
        if (savedInstanceState == null) {
            this.theme = ThemeUtil.getCurrentTheme(this);
        } else {
            this.theme = savedInstanceState.getInt("theme");
        }
        try {
            setTheme(theme);
        } catch (Exception e) { }
    }

    /**
     * 获取系统的语言
     * @return
     */
    public String getSystemLanguage(){
        // Maps the system locale to a language code: zh-CN gives "2", zh-TW gives "3", any other
        // zh country (for example HK) gives "4", and every other language gives "5".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String currentLanguage;
        if(language.equalsIgnoreCase("zh")){
            /**
             * {"自动(随系统)", "简体", "繁體", "香港繁體", "English" };
             */
            if(country.equalsIgnoreCase("CN"))
                currentLanguage = "2";
            else if(country.equalsIgnoreCase("TW"))
                currentLanguage = "3";
            else
                currentLanguage = "4";
        }else
            currentLanguage = "5";
        return currentLanguage;
    }
    /**
     * 初始化默认语言选项
     */
    private void initLanguage(){
        // Guards against being called before onCreate has created spUtil.
        if(spUtil == null)
            spUtil = SharedPreferencesUtil.newInstance(this);
        this.language = spUtil.getLanguage();
        String currentLanguage = this.language;
        // "1" means follow the system, so the code computed by getSystemLanguage is used instead.
        if(currentLanguage.equals("1"))
            currentLanguage = systemLanguage;
        String mLanguage;
        String mCountry;
        // A code that isn't numeric makes parseInt throw. Numeric codes outside 2–5 fall back to
        // zh-CN.
        switch(Integer.parseInt(currentLanguage)) {
            case 2:
                mLanguage = "zh";
                mCountry = "CN";
                break;
            case 3:
                mLanguage = "zh";
                mCountry = "TW";
                break;
            case 4:
                mLanguage = "zh";
                mCountry = "HK";
                break;
            case 5:
                mLanguage = "en";
                mCountry = "US";
                break;
            default:
                mLanguage = "zh";
                mCountry = "CN";
                break;
        }
        Locale locale = new Locale(mLanguage, mCountry);
        Configuration conf = getResources().getConfiguration();
        conf.locale = locale;
        // Changes the locale of this activity's resources, so strings loaded afterwards follow the
        // chosen language.
        getResources().updateConfiguration(conf,
                getResources().getDisplayMetrics());
    }
    /**
     * 初始化toolbar
     */
    public void initToolbar(){
        // The toolbar becomes the support action bar only when the layout has one. actionBar is
        // assigned even when it stays null.
        if(mToolbar != null) {
            mToolbar.setTitleTextColor(Utils.getActionBarTextColor(this));
            this.setSupportActionBar(mToolbar);
        }
        actionBar = getSupportActionBar();
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowCustomEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (spUtil.getNightMode()){
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_theme)));
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_gray));
            }else {
                // Transparent theme: the bar has no background, and the appbar gets an empty oval
                // outline so that it casts no shadow.
                if (spUtil.getThemeTypePreference() == 1) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
                    //适用于活动中有Appbarlayout作为顶层布局
                    View appBarLayout = findViewById(R.id.appbar);
                    if(appBarLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        appBarLayout.setOutlineProvider(new ViewOutlineProvider() {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            public void getOutline(View view, Outline outline) {outline.setOval(0, 0, 0, 0);
                            }
                        });
                    }
                    // Recolours the toolbar's text children to match the icon type. Type 0 gives
                    // white text with a shadow, and other types give half-transparent dark text
                    // without a shadow.
                    for (int i = 0; i < mToolbar.getChildCount(); i++) {
                        View childView = mToolbar.getChildAt(i);
                        if (childView instanceof TextView) {
                            TextView tv = (TextView) childView;
                            if (spUtil.getThemeIconTypePreferance() == 0) {
                                Utils.setTextViewShadow(tv, true);
                                tv.setTextColor(0XFFFFFFFF);
                            } else {
                                Utils.setTextViewShadow(tv, false);
                                tv.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                            }
                        }
                    }
                } else {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(spUtil.getThemeColorPreference()));
                }
                getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawableByAttr(this, R.attr.actionbar_homeAsUpIndicator));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toast != null)
            toast.cancel();
        // Clears both image download pause flags as this screen goes away.
        ImageDownloader.getInstance().setPauseDownloadWork(false);
        ImageDownloader.getInstance().setPauseReadWork(false);
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.setContext(this);
        // Registers this screen as the current context in AppContext, and starts the analytics
        // session that onPause ends.
        MobclickAgent.onResume(this);
        // Only one change is handled per resume, checked in this order: type, color, FAB color,
        // icon, then night mode and language. The snapshot is updated before relaunching, so the
        // same change doesn't trigger twice.
        int color = spUtil.getThemeColorPreference();
        int fabColor = spUtil.getFabColorPreference();
        int mIconType = spUtil.getThemeIconTypePreferance();
        int mThemeType = spUtil.getThemeTypePreference();
        if(mThemeType != currentThemeType){
            currentThemeType = spUtil.getThemeTypePreference();
            setTheme((Bundle) null);
            reStart();
        }
        else if(color != currentThemeColor) {
            currentThemeColor = spUtil.getThemeColorPreference();
            setTheme((Bundle) null);
            reStart();
            return;
        }else if(fabColor != currentFabColor){
            currentFabColor = spUtil.getFabColorPreference();
            setTheme((Bundle) null);
            reStart();
            return;
        }else if(mIconType != currentIconType){
            currentIconType = spUtil.getThemeIconTypePreferance();
            setTheme((Bundle) null);
            reStart();
        }else if(isNightMode != spUtil.getNightMode() || !language.equals(spUtil.getLanguage())){
            isNightMode = spUtil.getNightMode();
            language = spUtil.getLanguage();
            setTheme((Bundle) null);
            reStart();
        }
    }

    /**
     * MainActivity is finished and started again from its own intent with animations suppressed,
     * both before and after finish. Other screens use recreate(), which keeps saved state such as
     * "theme".
     */
    private void reStart() {
        if (this instanceof MainActivity) {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else
            recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // setTheme(Bundle) reads this value back when the activity is recreated.
        outState.putInt("theme", theme);
    }

    @Override
    public void execute(int mes, Object obj) {}

    public void loading(){
        // Does nothing while finishing. Only one loading dialog is built, and later calls show the
        // same instance again.
        if(!isFinishing()) {
            if (dialog == null) {
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.custom_loading, null);
                dialog = new AlertDialog.Builder(this).setView(view).create();
                dialog.show();
            } else {
                dialog.show();
            }
        }
    }

    public void destroyDialog(){
        // The dismissal is posted to basicHandler, so it runs on the thread that created the
        // activity, after the current message.
        basicHandler.sendEmptyMessage(0x101);
    }

    public void showChoseMes(String message, final int what){
        // Closes any loading dialog that is showing first. The confirm alert itself is not stored
        // in dialog.
        if(dialog != null && dialog.isShowing())
            dialog.cancel();
        ContextThemeWrapper contextThemeWrapper;
        // The dialog theme follows night mode.
        if(spUtil.getNightMode())
             contextThemeWrapper = new ContextThemeWrapper( this,  R.style.Base_AlertDialog_AppCompat);
        else
            contextThemeWrapper = new ContextThemeWrapper( this,  R.style.Base_AlertDialog_AppCompat_Light);
        AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The caller's what value is passed unchanged to the positive, negative
                        // and cancel hooks. The hooks do nothing here, so subclasses override them
                        // to react.
                        sysMesPositiveButtonEvent(what);
                    }
                });
        alert.setNegativeButton(getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sysMesNegativeButtonEvent(what);
                    }
                });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sysMesOnCancelEvent(what);
            }
        });
        alert.show();
    }
    /**
     *
     * The positive button event
     * @param what
     */
    public void sysMesPositiveButtonEvent(int what){}
    /**
     *
     * The negative button event
     * @param what
     */
    public void sysMesNegativeButtonEvent(int what){}


    /**
     *
     * The cancel button event
     * @param what
     */
    public void sysMesOnCancelEvent(int what){}

    public void destroyDialogByFinish(){
        // 0x103 makes the handler dismiss the dialog and then call finish again.
        Message localMessage = Message.obtain(basicHandler, 0x103);
        basicHandler.sendMessage(localMessage);
    }

    @Override
    public void finish() {
        // Once finishing, 0x103's own finish() call must not post it again.
        if (dialog != null && !isFinishing())
            destroyDialogByFinish();
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 0x101 dismisses the dialog. 0x103 dismisses it and finishes. 0x101's dismissal is skipped
     * once the activity is finishing.
     */
    public Handler basicHandler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 0x101:
                    if (dialog != null && !isFinishing())
                        dialog.dismiss();
                    break;
                case 0x103:
                    if (dialog != null)
                        dialog.dismiss();
                    // This second finish() sees isFinishing() as true, so it doesn't post 0x103
                    // again.
                    finish();
                    break;
            }
        }
    };

    public void showMsg(String msg){
        // The snackbar is anchored to the window's content root.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG ).show();
    }

    /** The older screens' form; the style stays the plain message's. */
    public void showMsg(String msg, boolean longTime, AppMsg.Style style){
        showMsg(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void addStatusHeight(){
        // Pads the view with id root down by the status bar height, if the layout has one.
        View rootView = findViewById(R.id.root);
        if(rootView != null)
            rootView.setPadding(0, mStatusHeight, 0, 0);
    }

    /**
     * Does nothing unless the delegate object was built. Under theme type 1 with icon type 1 in
     * day mode, it adds a transparent status-bar-height spacer to the decor view and pads root
     * down. It then calls the delegate's setTranslucentStatus(int) by reflection, and reflection
     * errors are only printed.
     */
    public void setTranslucentStatus(int translucentStatus, Context mcontext) {
        if(mObject != null) {
            if (spUtil.getThemeTypePreference() == 1 && spUtil.getThemeIconTypePreferance() == 1 && !spUtil.getNightMode() ) {
                    TextView textView = new TextView(mcontext);
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, Utils.getStatusBarHeight(this));
                    textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    textView.setLayoutParams(lParams);
                    ViewGroup view = (ViewGroup) ((Activity) mcontext).getWindow().getDecorView();
                    view.addView(textView);
                    addStatusHeight();
            }
            Method method = null;
            try {
                method = mDelegate.getMethod("setTranslucentStatus", int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return;
            }
            try {
                // setMIUITheme passes 1 here, only in day mode with icon type 1.
                method.invoke(mObject, translucentStatus);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
