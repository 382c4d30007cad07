/*
 * Renders an HTML string in a TextView with clickable links. setText parses the HTML, lets Linkify
 * add web-address spans while keeping the HTML anchors in place, and then swaps every URLSpan for
 * an HtmlURLSpan. HtmlURLSpan opens its address with an ACTION_VIEW intent. Any exception during
 * this is printed and swallowed.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TextHtmlView extends TextView {

	public TextHtmlView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
	}

	public TextHtmlView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	}

	public TextHtmlView(Context context) {
		
		super(context);
		
	}

	public void setText(String string) {
		
		try {

			setText(Html.fromHtml(string));
			// Without LinkMovementMethod, taps on the spans would never reach
			// ClickableSpan.onClick.
			setMovementMethod(LinkMovementMethod.getInstance());
			int start = -1, end = -1;
			CharSequence text = getText();
			if (text instanceof Spannable) {

				Spannable sp = (Spannable) text;
				URLSpan[] anchors = sp.getSpans(0, sp.length(), URLSpan.class);
				// Anchor positions are saved before Linkify runs, because Linkify.addLinks removes
				// existing URLSpans. The loop below puts them back at their saved ranges.
				int[] anchorStarts = new int[anchors.length];
				int[] anchorEnds = new int[anchors.length];
				for (int i = 0; i < anchors.length; i++) {
					anchorStarts[i] = sp.getSpanStart(anchors[i]);
					anchorEnds[i] = sp.getSpanEnd(anchors[i]);
				}
				Linkify.addLinks(sp, Linkify.WEB_URLS);
				for (int i = 0; i < anchors.length; i++) {
					sp.setSpan(anchors[i], anchorStarts[i], anchorEnds[i],
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				int first = string.indexOf("http://");
				
				if(first != -1) {
					
					start = string.indexOf("http://");
					
				} else if(string.indexOf("https://") != -1) {
					
					start = string.indexOf("https://");
					
				}
				
				end = string.indexOf(" ", start);
				// URL位于最末行
				if(end == -1) end = string.length();
				if(end != -1) {
					
					URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
					// The copy keeps the text but clearSpans drops every span on it, including
					// bold or other styling from the HTML. Only the link ranges are rebuilt below,
					// read from sp, which still holds the original spans.
					SpannableStringBuilder style = new SpannableStringBuilder(
							sp);
					style.clearSpans(); // should clear old spans
					for (URLSpan url : urls) {
						
						HtmlURLSpan myURLSpan = new HtmlURLSpan(url.getURL());
						// Flag 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either
						// edge is not absorbed into the link.
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url), 33);
						
					}
					
					setText(style);
					
				}
										
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}

	}

	/**
	 * An inner, non-static class, so each instance keeps a reference to its enclosing view.
	 */
	public class HtmlURLSpan extends ClickableSpan {

		private String mUrl;

		public HtmlURLSpan(String url) {
			
			mUrl = url;
			
		}

		@Override
		public void onClick(View widget) {
			
			// Opening the link depends on some installed app handling ACTION_VIEW for the parsed
			// Uri.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(mUrl);
			intent.setData(content_url);
			widget.getContext().startActivity(intent);
			
		}

	}

}
