/*
 * Builds a Toast from an inflated custom bottom layout whose background, text colour and icon
 * follow a mode code, and shows it. Both constructors store the context and mode and call build at
 * once, so mode and message are fixed at construction. setGravity, setMessageColored and show then
 * act on the built toast and text view. build casts the context to AppCompatActivity, and any
 * failure inside it is caught and printed, which can leave toast null or the layout only partly
 * styled.
 */
package com.dradevia.acidlabs.dradevia.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;
import com.dradevia.acidlabs.dradevia.WidgetUtils;

public class BottomCustomToast {
    private Toast         toast;
    private final Context context;
    /**
     * Handled values are WARNING, ERROR and SUCCESS plus 4 and 0 in build; any other value keeps
     * the layout's own colours.
     */
    private final int     mode;
    /**
     * Set only by the three-argument constructor; with the two-argument one it stays null and the
     * message view keeps its layout text and visibility.
     */
    private String message;
    private TextView tvToastMessage;

    public static final int WARNING = 1;
    public static final int ERROR   = 2;
    public static final int SUCCESS = 3;

    public BottomCustomToast(Context context, String message , int mode) {
        this.context = context;
        this.mode    = mode;
        // Stored before build because build reads it to fill the text view.
        this.message = message;
        build();
    }
    public BottomCustomToast(Context context, int mode) {
        this.context = context;
        this.mode    = mode;
        build();
    }

    public void setGravity(int gravity){
        // Replaces the default bottom placement and drops its 50-pixel offset, using offsets of 0.
        toast.setGravity(gravity,0,0);
    }

    private void build(){
        try {
            //Get UI elements
            LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();

            // The parent is looked up by id in the activity; when findViewById returns null,
            // inflate returns the new view without attaching it.
            View           layout = inflater.inflate(R.layout.custom_bottom_toast, (ViewGroup) ((AppCompatActivity) context).findViewById(R.id.custom_toast_layout));

            //Initialize the toast
            toast = new Toast(context);
            // Default placement is 50 pixels above the bottom edge; setGravity can change it after
            // construction.
            toast.setGravity(Gravity.BOTTOM, 0,50);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            tvToastMessage = layout.findViewById(R.id.tv_toast_message);
            RelativeLayout toastLayout = layout.findViewById(R.id.custom_toast_layout);
            ImageView ivIcon = layout.findViewById(R.id.iv_icon);

            // A null or empty message leaves the text view's text and visibility as inflated.
            if (message != null && !message.equals("")) {
                tvToastMessage.setText(message);
                tvToastMessage.setVisibility(View.VISIBLE);
            }

            // A font loading failure is ignored and the default typeface stays.
            try {

                tvToastMessage.setTypeface(Utils.getCustomFont(context).getGoogleSansBold());
            }catch (Exception e){

            }
            // The cast needs the layout background to be a GradientDrawable; otherwise the outer
            // catch stops styling and the toast keeps its unstyled view.
            GradientDrawable drawable = (GradientDrawable)toastLayout.getBackground();
            // Icon hidden by default; only SUCCESS and mode 4 show it, each with its own drawable.
            ivIcon.setVisibility(View.GONE);

            switch (mode){
                case   WARNING:
                    drawable.setColor(Color.parseColor("#c0f5a623"));
                    tvToastMessage.setTextColor(Color.parseColor("#f8e8cd"));
                    break;

                case   ERROR:
                    drawable.setColor(Color.parseColor("#c0f7d1d1"));
                    tvToastMessage.setTextColor(Color.parseColor("#e51919"));
                    break;

                case   SUCCESS:
                    drawable.setColor(Color.parseColor("#e62fcc54"));
                    drawable.setStroke(WidgetUtils.dpToPx(1.5f),Color.WHITE);
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setImageResource(R.drawable.ic_check_circle_white);
                    tvToastMessage.setTextColor(Color.WHITE);
               break;
                case   4:
                    drawable.setColor(Color.parseColor("#e6808b9e"));
                    drawable.setStroke(WidgetUtils.dpToPx(1.5f),Color.WHITE);
                    ivIcon.setImageResource(R.drawable.ic_bin_white);
                    ivIcon.setVisibility(View.VISIBLE);
                    tvToastMessage.setTextColor(Color.WHITE);
                    break;

                case   0:
                    // The colour resource is read as a string and parsed, which works only when
                    // the resource holds a hex colour literal.
                    drawable.setColor(Color.parseColor(context.getString(R.color.blue_info)));
                    tvToastMessage.setTextColor(Color.parseColor(context.getString(R.color.blue_info)));
                    break;

            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }

    }
    /**
     * Overrides only the text colour with colour resources, after build has run; mode 4 has no
     * case and keeps its build colour.
     */
    public void setMessageColored(){
        switch (mode){
            case   WARNING:
                tvToastMessage.setTextColor(Color.parseColor(context.getString(R.color.yellow_warning)));
                break;

            case   ERROR:
                tvToastMessage.setTextColor(Color.parseColor(context.getString(R.color.red)));
                break;

            case   SUCCESS:
                tvToastMessage.setTextColor(Color.parseColor(context.getString(R.color.green)));
                break;

            case   0:
                tvToastMessage.setTextColor(Color.parseColor(context.getString(R.color.blue_info)));
                break;
        }
    }

    public void show(){
        // Failures while showing, including a toast left null by build, are printed rather than
        // thrown.
        try{
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
