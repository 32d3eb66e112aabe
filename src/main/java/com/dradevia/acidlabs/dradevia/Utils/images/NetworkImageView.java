package com.dradevia.acidlabs.dradevia.Utils.images;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Adds loading by URL or resource through Picasso to the library's rounded view. Radii and border
 * widths passed to these methods are in dp; the view draws its own corners and border.
 */
public class NetworkImageView extends RoundedImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * A null or empty URL shows defaultImgRes (nothing when 0) and makes no request. The fallback
     * is also the placeholder while loading and the image shown on failure.
     */
    private void load(String url, int defaultImgRes, boolean resize, Callback callback) {
        if (url == null || url.isEmpty()) {
            if (defaultImgRes != 0) setImageResource(defaultImgRes);
            else setImageDrawable(null);
            return;
        }
        RequestCreator request = Picasso.with(getContext()).load(url);
        if (resize) request = request.resize(400, 400).centerCrop();
        if (defaultImgRes != 0) request = request.placeholder(defaultImgRes).error(defaultImgRes);
        request.into(this, callback);
    }

    /** Loaded as a 400x400 center crop, like CircleImageView. */
    public void setImageUrl(String url) {
        load(url, 0, true, null);
    }

    /** Loaded at full size. */
    public void setImageUrlRaw(String url) {
        load(url, 0, false, null);
    }

    public void setImageUrlWithoutBorder(String url) {
        setBorderWidth(0f);
        setImageUrl(url);
    }

    public void setImageUrl(String url, float cornerRadius, int borderColor, float borderWidth, int defaultImgRes) {
        setImageUrl(url, cornerRadius, borderColor, borderWidth, defaultImgRes, null);
    }

    /**
     * callback may be null; it is told when the load succeeds or fails.
     */
    public void setImageUrl(String url, float cornerRadius, int borderColor, float borderWidth, int defaultImgRes, Callback callback) {
        setCornerRadius(dp(cornerRadius));
        setBorderColor(borderColor);
        setBorderWidth(dp(borderWidth));
        load(url, defaultImgRes, false, callback);
    }

    public void setImageUrlRadiusCenterCrop(String url, int cornerRadius, int defaultImgRes) {
        setCornerRadius(dp(cornerRadius));
        setScaleType(ScaleType.CENTER_CROP);
        load(url, defaultImgRes, false, null);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
     */
    public void setImageUrlWithCustomBorderColor(String url, String borderColor, int borderWidth, int defaultImgRes) {
        setBorderColor(Color.parseColor(borderColor));
        setBorderWidth(dp(borderWidth));
        load(url, defaultImgRes, true, null);
    }

    public void setImageResource(int resId, String borderColor, int borderWidth) {
        setBorderColor(Color.parseColor(borderColor));
        setBorderWidth(dp(borderWidth));
        setImageResource(resId);
    }

    /** Shows the resource as it is, without Picasso. */
    public void setImageResourceRaw(int resId) {
        setImageResource(resId);
    }
}
