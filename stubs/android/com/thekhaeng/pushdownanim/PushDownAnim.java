// Stand-in for com.thekhaeng.pushdownanim (PushDownAnim), written for this app's calls only: the
// view shrinks a little while pressed, and clicks go to the given listener.
package com.thekhaeng.pushdownanim;

import android.view.MotionEvent;
import android.view.View;

public final class PushDownAnim {

    private final View view;

    private PushDownAnim(View view) {
        this.view = view;
    }

    public static PushDownAnim setPushDownAnimTo(View view) {
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(50).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(125).start();
            }
            return false;
        });
        return new PushDownAnim(view);
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }
}
