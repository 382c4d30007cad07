package com.dordenex.ui.widget;

import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordenex.utils.LocalLinkMovementMethod;

/**
 * Set on a status text: a touch on one of its links opens the link, any other touch goes on to
 * the row.
 */
public class StatusOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView tv = (TextView) v;
        return tv.getText() instanceof Spannable && tv.getLayout() != null
                && LocalLinkMovementMethod.getInstance().onTouchEvent(tv, (Spannable) tv.getText(), event);
    }
}
