/*
 * Builds styled text by appending a string and spanning exactly its last text.length() characters
 * with colour, bold or a typeface, or by spanning all the text or its final character. Every
 * method swallows its own exceptions, so a failed call leaves the text as far as it got.
 */
package com.dradevia.acidlabs.dradevia.Utils.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;

public class MySpannableStringBuilder extends SpannableStringBuilder {
    /**
     * The range is computed after append: with 10 characters held and a 5-character text, both
     * spans cover 10 to 15. A null text leaves no span.
     */
    public void appendColoredBoldText(String text, int color) {
        try {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);

            append(text);
            setSpan(foregroundColorSpan, length() - text.length(), length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(bss, length() - text.length(), length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e){}
    }

    /**
     * Colours all current text; later appended characters fall outside the span because it is
     * exclusive at both ends.
     */
    public void setColor(int color){
        try {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            setSpan(foregroundColorSpan, 0, length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e){}
    }

    /**
     * Appends nothing: the last existing character is drawn as the drawable, so a placeholder
     * character must be appended first. On empty text the start is -1, setSpan throws, and nothing
     * changes.
     */
    public void apppendDrawable(Context context, int res){
        try {
            ImageSpan imageSpan = new ImageSpan(context, res);
            setSpan(imageSpan, length() - 1, length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e){}
    }

    public void appendColoredText(String text, int color) {
        try {
            append(text);
            setSpan(new ForegroundColorSpan(color), length() - text.length(), length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e){}
    }

    /**
     * Like appendColoredText(String, int), and the appended text is drawn with the given typeface.
     */
    public void appendColoredText(String text, int color, final Typeface typeface) {
        // Colours the text first, then spans the same final range with a typeface for both
        // measuring and drawing, so the measured width matches the drawn glyphs.
        try {
            appendColoredText(text, color);
            setSpan(new MetricAffectingSpan() {
                @Override
                public void updateMeasureState(TextPaint paint) {
                    paint.setTypeface(typeface);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setTypeface(typeface);
                }
            }, length() - text.length(), length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e){}
    }
}
