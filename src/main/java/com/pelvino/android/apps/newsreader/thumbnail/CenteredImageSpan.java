package com.pelvino.android.apps.newsreader.thumbnail;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the line instead of sitting on the baseline. The drawable needs
 * its bounds set.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            // grow the line, if needed, so that the image fits around the text's centre
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            int centre = (font.ascent + font.descent) / 2;
            int half = bounds.height() / 2;
            fm.ascent = fm.top = Math.min(font.ascent, centre - half);
            fm.descent = fm.bottom = Math.max(font.descent, centre + half);
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        int centre = y + (font.ascent + font.descent) / 2;
        canvas.save();
        canvas.translate(x, centre - drawable.getBounds().height() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
