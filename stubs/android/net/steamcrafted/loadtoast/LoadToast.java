// Stand-in for net.steamcrafted.loadtoast (LoadToast), written for this app's calls only: a small
// spinner-and-text view at the top of the activity; success / error mark it and remove it.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadToast {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout view;
    private ProgressBar progress;
    private TextView text;
    private String message = "";

    public LoadToast(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        activity = (Activity) context;
    }

    public LoadToast setText(String message) {
        this.message = message;
        if (text != null) text.setText(message);
        return this;
    }

    public LoadToast show() {
        if (activity == null) return this;
        handler.removeCallbacksAndMessages(null);
        if (view == null) {
            float d = activity.getResources().getDisplayMetrics().density;
            view = new LinearLayout(activity);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding((int) (12 * d), (int) (8 * d), (int) (16 * d), (int) (8 * d));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(24 * d);
            view.setBackground(background);
            view.setElevation(6 * d);
            progress = new ProgressBar(activity);
            view.addView(progress, new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d)));
            text = new TextView(activity);
            text.setPadding((int) (8 * d), 0, 0, 0);
            text.setTextColor(Color.DKGRAY);
            view.addView(text);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = (int) (48 * d);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, lp);
        }
        progress.setVisibility(View.VISIBLE);
        text.setText(message);
        return this;
    }

    public void success() {
        finish("\u2713");
    }

    public void error() {
        finish("\u2717");
    }

    private void finish(String mark) {
        if (view == null) return;
        progress.setVisibility(View.GONE);
        // The library draws an animated tick or cross, but this stub puts the given text mark
        // before the message and shows no animation.
        text.setText(message.isEmpty() ? mark : mark + " " + message);
        final View shown = view;
        handler.postDelayed(() -> {
            ((ViewGroup) shown.getParent()).removeView(shown);
            if (view == shown) view = null;
        }, 1500);
    }
}
