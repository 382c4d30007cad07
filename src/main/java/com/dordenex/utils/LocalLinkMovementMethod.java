package com.dordenex.utils;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Handles touches on the links of a status text only, so that a touch elsewhere in the text
 * reaches the row it sits in.
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {
	private static LocalLinkMovementMethod sInstance;

	public static LocalLinkMovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new LocalLinkMovementMethod();
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
			return false;
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = widget.getLayout().getLineForVertical(y);
		int off = widget.getLayout().getOffsetForHorizontal(line, x);
		ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
		if (link.length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP)
			link[0].onClick(widget);
		else
			Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
		return true;
	}
}
