package com.dradevia.acidlabs.dradevia.Utils.textviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * TextView drawn in Google Sans: bold when the layout asks for a bold style, regular otherwise.
 */
public class GoogleSansTextView extends AppCompatTextView {

    public GoogleSansTextView(Context context) {
        super(context);
        applyFont();
    }

    public GoogleSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public GoogleSansTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        CustomFont font = Utils.getCustomFont(getContext());
        Typeface current = getTypeface();
        setTypeface(current != null && current.isBold() ? font.getGoogleSansBold() : font.getGoogleSansRegular());
    }

    /**
     * Shows text on at most maxLines lines, cut with an ellipsis at the end.
     */
    public void setText(CharSequence text, int maxLines) {
        setMaxLines(maxLines);
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
    }

    /**
     * Shows a rating such as "4.3" on a rounded badge: green from 4, orange from 3, red below.
     */
    public void setRateColoredBackground(double rate) {
        setText(String.format(Locale.US, "%.1f", rate));
        GradientDrawable badge = new GradientDrawable();
        badge.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        badge.setColor(Color.parseColor(rate >= 4 ? "#219653" : rate >= 3 ? "#F2994A" : "#E02424"));
        setBackground(badge);
        setTextColor(Color.WHITE);
    }
}
