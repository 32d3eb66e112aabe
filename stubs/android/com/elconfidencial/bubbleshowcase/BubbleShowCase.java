// Stand-in for com.elconfidencial.bubbleshowcase (BubbleShowCase), written for this app's calls
// only: dims the activity except the target view and shows a title / description bubble under it
// (ArrowPosition.TOP). A tap on the target or the dim area closes it and tells the listener.
package com.elconfidencial.bubbleshowcase;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder settings drive one show(), which returns early once the show-once key is set, then adds
 * a full-screen overlay whose onLayout maps the target into overlay coordinates and puts the
 * bubble 8 dp below it, kept inside the width, and whose dispatchDraw dims all but that rectangle;
 * an ACTION_UP on the overlay removes it before the listener hears of it.
 */
public class BubbleShowCase {

    /**
     * Only TOP exists here, whereas the library's ArrowPosition also has LEFT, RIGHT and BOTTOM;
     * the bubble is always placed under the target.
     */
    public enum ArrowPosition { TOP }

    private final BubbleShowCaseBuilder b;
    private FrameLayout overlay;

    BubbleShowCase(BubbleShowCaseBuilder builder) {
        b = builder;
    }

    void show() {
        if (b.showOnceId != null) {
            SharedPreferences prefs = b.activity.getSharedPreferences("BubbleShowCasePrefs", 0);
            if (prefs.getBoolean(b.showOnceId, false)) return;
            prefs.edit().putBoolean(b.showOnceId, true).apply();
        }
        float d = b.activity.getResources().getDisplayMetrics().density;
        Rect target = new Rect();
        LinearLayout bubble = new LinearLayout(b.activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding((int) (16 * d), (int) (12 * d), (int) (16 * d), (int) (12 * d));
        GradientDrawable background = new GradientDrawable();
        background.setColor(b.backgroundColor);
        background.setCornerRadius(8 * d);
        bubble.setBackground(background);
        addText(bubble, b.title, b.titleTextSize);
        addText(bubble, b.description, b.descriptionTextSize);
        bubble.setOnClickListener(v -> {
            if (b.listener != null) b.listener.onBubbleClick(this);
        });
        overlay = new FrameLayout(b.activity) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
                super.onLayout(changed, l, t, r, bottom);
                int[] o = new int[2], p = new int[2];
                getLocationInWindow(o);
                if (b.targetView != null) {
                    b.targetView.getLocationInWindow(p);
                    target.set(p[0] - o[0], p[1] - o[1], p[0] - o[0] + b.targetView.getWidth(),
                            p[1] - o[1] + b.targetView.getHeight());
                }
                int w = bubble.getMeasuredWidth(), h = bubble.getMeasuredHeight();
                int left = Math.max(0, Math.min(target.centerX() - w / 2, getWidth() - w));
                int top = target.bottom + (int) (8 * d);
                bubble.layout(left, top, left + w, top + h);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                canvas.save();
                canvas.clipOutRect(target);
                canvas.drawColor(0x99000000);
                canvas.restore();
                super.dispatchDraw(canvas);
            }
        };
        overlay.setWillNotDraw(false);
        overlay.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismiss();
                if (b.listener == null) return true;
                if (target.contains((int) event.getX(), (int) event.getY())) b.listener.onTargetClick(this);
                else b.listener.onBackgroundDimClick(this);
            }
            return true;
        });
        overlay.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) b.activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addText(LinearLayout bubble, String text, int sp) {
        if (text == null) return;
        TextView view = new TextView(b.activity);
        view.setText(text);
        view.setTextColor(b.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        bubble.addView(view);
    }

    private void dismiss() {
        if (overlay != null && overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }
}
