/*
 * A text input that sets the shared regular Google Sans typeface in each of its three
 * constructors, so the font holds whether the view is built in code or inflated from XML.
 */
package com.dradevia.acidlabs.dradevia.Utils.textviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText drawn in Google Sans regular.
 */
public class GoogleSansEditText extends AppCompatEditText {

    public GoogleSansEditText(Context context) {
        super(context);
        // This runs after super, so it replaces any typeface or textStyle the XML attributes had
        // applied.
        setTypeface(Utils.getCustomFont(context).getGoogleSansRegular());
    }

    public GoogleSansEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getCustomFont(context).getGoogleSansRegular());
    }

    public GoogleSansEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utils.getCustomFont(context).getGoogleSansRegular());
    }
}
