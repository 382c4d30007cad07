/*
 * Draws the picture as a SimpleDraweeView normally would, then adds a badge in the lower-right
 * corner. The badge is either a supplied bitmap or a short tag text on a translucent dark box.
 * Each setter stores the badge state and calls invalidate so that onDraw repaints. setGif and
 * setVideo write the same text field, so whichever of them is called last decides the tag.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A status picture. A GIF or a video is marked with a small tag in its lower right corner.
 */
public class StatusImageView extends SimpleDraweeView {
    /**
     * Text of the tag box; null means no text tag. setGif(false) and setVideo(false) both clear
     * it, so setGif(false) also removes a VIDEO tag.
     */
    private String mTagText;
    /**
     * When this is non-null, onDraw draws it and skips the text tag entirely.
     */
    private Bitmap mGifBitmap;
    private int mOriginalWidth, mOriginalHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StatusImageView(Context context) {
        super(context);
    }

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGif(boolean isGif) {
        mTagText = isGif ? "GIF" : null;
        invalidate();
    }

    public void setVideo(boolean isVideo) {
        mTagText = isVideo ? "VIDEO" : null;
        invalidate();
    }

    public void clearTagText() {
        mTagText = null;
        mGifBitmap = null;
        invalidate();
    }

    public void setOriginalSize(int width, int height) {
        mOriginalWidth = width;
        mOriginalHeight = height;
    }

    /**
     * Unlike setGif(false), this also drops the badge bitmap; otherwise the bitmap would keep
     * being drawn after the GIF tag is turned off.
     */
    public void setIsGif(boolean isGif) {
        setGif(isGif);
        if (!isGif)
            mGifBitmap = null;
    }

    /** The badge is drawn from this bitmap instead of the GIF tag text. */
    public void setGifBitmap(Bitmap bitmap) {
        // The text is set to "GIF" first, so a null bitmap falls back to the text tag.
        setGif(true);
        mGifBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGifBitmap != null) {
            // Offsetting by the bitmap's own size makes its right and bottom edges meet the view's
            // edges.
            canvas.drawBitmap(mGifBitmap, getWidth() - mGifBitmap.getWidth(), getHeight() - mGifBitmap.getHeight(), null);
        } else if (mTagText != null) {
            // The text size is 10dp; at density 2 that is 20px.
            mPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
            // The box is the text width plus 8px wide and the text size plus 8px tall, giving 4px
            // of padding per side. For example, 30px of text at size 20 makes a 38 x 28 box.
            float width = mPaint.measureText(mTagText) + 8, height = mPaint.getTextSize() + 8;
            mPaint.setColor(0x99000000);
            canvas.drawRect(getWidth() - width, getHeight() - height, getWidth(), getHeight(), mPaint);
            mPaint.setColor(Color.WHITE);
            // The text starts 4px inside the box's left edge, with its baseline 6px above the
            // view's bottom.
            canvas.drawText(mTagText, getWidth() - width + 4, getHeight() - 6, mPaint);
        }
    }
}
