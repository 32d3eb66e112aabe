/*
 * Extends a third-party circular image view with helpers that load an image from a URL or a
 * drawable resource through Picasso, always resizing to 400x400 and center-cropping before
 * display. The URL overloads show a fallback drawable when the URL is null or empty, and again
 * from Picasso's onError callback when the load fails. The rounded-corner variants build a
 * RoundedTransformationBuilder transformation with a corner radius in dp and a border colour, and
 * pass it to Picasso.
 */
package com.dradevia.acidlabs.dradevia.Utils.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.R;

public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two-argument constructor delegates here with defStyleAttr 0. Any exception thrown while
     * reading the styled attributes is swallowed, so inflating this view from XML does not fail at
     * that step.
     */
    public CircleImageView(final Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            a.recycle();
        } catch (Exception e) {
            // Fail silently
        }
    }


    /**
     * A null or "" url shows defaultImgRes at once and returns without calling Picasso. Otherwise
     * the load runs asynchronously, and onError swaps in defaultImgRes.
     */
    public void setImageUrl(String url, final int defaultImgRes) {
        if (url == null || url.equals("")) {
            setImageResource(defaultImgRes);
            return;
        }
        Picasso.with(getContext()).load(url).resize(400, 400).centerCrop().into(this, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                setImageResource(defaultImgRes);
            }
        });

    }

    /**
     * Works like the two-argument overload, but the fallback for an empty URL or a failed load is
     * always the avatar_gray drawable.
     */
    public void setImageUrl(String url) {    // default gray avatar
        if (url == null || url.equals("")) {
            setImageResource(com.dradevia.acidlabs.dradevia.R.drawable.avatar_gray);
            return;
        }
        Picasso.with(getContext()).load(url).resize(400, 400).centerCrop().into(this, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                setImageResource(com.dradevia.acidlabs.dradevia.R.drawable.avatar_gray);
            }
        });
    }

    public void setImageUrl(String url, final int defaultImgRes, int cornerRadius) {
        if (url == null || url.equals("")) {
            setImageResource(defaultImgRes);
            return;
        }
        // The placeholder is set before the asynchronous load starts, so defaultImgRes stays
        // visible until Picasso delivers the image or onError resets it.
        setImageResource(defaultImgRes);
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(cornerRadius)
                .oval(false)
                .borderColor(Color.parseColor("#d2d7de"))
                .build();

        Picasso.with(getContext()).load(url).transform(transformation).resize(400, 400).centerCrop().into(this, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                setImageResource(defaultImgRes);
            }
        });

    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException for
     * an unparseable strokColor. The border is 3 dp wide.
     */
    public void setImageResource(int resId, String strokColor, int cornerRaduis) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(cornerRaduis)
                .oval(false)
                .borderColor(Color.parseColor(strokColor))
                .borderWidthDp(3)
                .build();
        Picasso.with(getContext()).load(resId).resize(400, 400).centerCrop().transform(transformation).into(this);
    }

    /**
     * Same as the String overload, except that strokColor is already a packed ARGB int and is
     * passed through unparsed.
     */
    public void setImageResource(int resId, int strokColor, int cornerRadiud) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(cornerRadiud)
                .oval(false)
                .borderColor(strokColor)
                .borderWidthDp(3)
                .build();
        Picasso.with(getContext()).load(resId).resize(400, 400).centerCrop().transform(transformation).into(this);

    }
}
