/*
 * Static helpers for views and windows. They load images into rounded views with Glide, hide the
 * keyboard, color the status bar by API level, turn 0-based month indexes into names, check and
 * request runtime permissions, and convert dp to pixels. The helpers keep no state of their own,
 * and each one works on its own.
 */
package com.dradevia.acidlabs.dradevia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Objects;

public class WidgetUtils {

    /**
     * A null uri or context does nothing. The listener returns false in both cases, so Glide still
     * sets the loaded image or the business_empty_photo error drawable itself, and SOURCE caches
     * the original download on disk.
     */
    public static void setRoundedImageUri(String uri, Context context, final RoundedImageView iv) {
        if (uri != null && context != null) {
            try {
                Glide.with(context)
                        .load(uri)
                        .error(R.drawable.business_empty_photo)
                        .centerCrop()
                        .crossFade()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(iv);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Hide the keyboard
     *
     * @param anyView The view providing the window token
     */
    public static void hideKeyboard(View anyView) {
        InputMethodManager imm = (InputMethodManager) anyView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view that was passed in. If the input method service is
        // missing, requireNonNull throws a NullPointerException.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(anyView.getWindowToken(), 0);
    }


    /**
     * Change the color of the status bar
     *
     * @param activity The activity providing the window
     * @param color    The new color
     */
    public static void changeStatusBarColors(Activity activity, int color) {
        try {
            Window w = activity.getWindow();
            // color is a color resource id, not a color value. ContextCompat.getColor resolves it
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // check version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // change color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                w.setStatusBarColor(ContextCompat.getColor(activity, color));
            // Only white gets the light status bar flag on API 23 and above, which gives dark
            // icons. setSystemUiVisibility replaces every other system UI flag on the decor view
            // with this one.
            if (color == R.color.white) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        } catch (Exception ignored){}
    }

    /** get the Month from int
     *
     * @param month The month as int
     */
    public static String getMonthShort(int month){
        String[] m = {"Jan","Fév","Mars","Avr","Mai","Juin","Jui","Août","Sept","Oct","Nov","Déc"};
        // The index is 0-based: 0 gives "Jan" and 11 gives "Déc". Any other value returns an empty
        // string.
        if(month>=0 && month<=11 ){
            return m[month];
        } else {
            return "";
        }
    }

    public static boolean hasPermissions(Context context, int REQUEST_CODE, String... permissions) {
        for (String permission : permissions) {
            // The loop stops at the first permission that is not granted and requests the whole
            // array again. context must be an AppCompatActivity, or the cast throws a
            // ClassCastException. An empty array returns true.
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((AppCompatActivity) context, permissions, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates toward zero. Example: 10 dp at a density
        // of 2.625 is 26.25, which becomes 26 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getMonthForInt(Context context, int m) {
        String[] month = {context.getString(R.string.month1), context.getString(R.string.month2), context.getString(R.string.month3),
                context.getString(R.string.month4), context.getString(R.string.month5), context.getString(R.string.month6),
                context.getString(R.string.month7), context.getString(R.string.month8), context.getString(R.string.month9),
                context.getString(R.string.month10), context.getString(R.string.month11), context.getString(R.string.month12)};
        // Same range rule as getMonthShort: index 0 maps to month1 and 11 to month12. All twelve
        // strings are read from resources on each call.
        if(m>=0 && m<=11 ){
            return month[m];
        } else {
            return "";
        }
    }
}
