/*
 * Gives the app's fragments shared plumbing. onAttach keeps the host when it is a BasicActivity,
 * and onCreate builds the preferences helper. showMsg shows a snackbar, and showChoseMes shows a
 * yes/no dialog themed by the night-mode preference. Subclasses react by overriding handleMessage,
 * for a Handler built with the fragment as its callback, and sysMesPositiveButtonEvent, for the
 * dialog's yes; both do nothing here.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments: its host activity, the preferences, messages and the confirm
 * dialog.
 */
public class BasicFragment extends Fragment implements Handler.Callback {
    /**
     * Stays null when the host is not a BasicActivity.
     */
    protected BasicActivity mainActivity;
    /**
     * Set only in onCreate, so showChoseMes depends on onCreate having run.
     */
    protected SharedPreferencesUtil spUtil;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The overflow button of a list row.
     */
    public interface MenuButtonClickListener {
        void onMenuButtonClick(View view, int position, long id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BasicActivity)
            mainActivity = (BasicActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtil = SharedPreferencesUtil.newInstance(getActivity());
    }

    public FragmentActivity getSherlockActivity() {
        return getActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler the message was not consumed; subclasses that post to
        // their own Handler override this.
        return false;
    }

    public void showMsg(String msg) {
        // Does nothing once the fragment is detached, since the content view is found through the
        // activity.
        if (getActivity() != null)
            Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Yes calls sysMesPositiveButtonEvent(what); no and cancel do nothing.
     */
    public void showChoseMes(String message, final int what) {
        ContextThemeWrapper contextThemeWrapper;
        // The dark or light dialog style is picked from the current preference on each call, so a
        // mode change shows in the next dialog.
        if (spUtil.getNightMode())
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Base_AlertDialog_AppCompat);
        else
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Base_AlertDialog_AppCompat_Light);
        // what is captured as final, so the click, which runs later, passes the same code back to
        // sysMesPositiveButtonEvent.
        new AlertDialog.Builder(contextThemeWrapper).setMessage(message)
                .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sysMesPositiveButtonEvent(what);
                    }
                })
                .setNegativeButton(getString(R.string.confirm_no), null).show();
    }

    public void sysMesPositiveButtonEvent(int what) {
    }
}
