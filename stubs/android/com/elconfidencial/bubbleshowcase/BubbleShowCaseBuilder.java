// Stand-in for com.elconfidencial.bubbleshowcase (BubbleShowCaseBuilder), written for this app's
// calls only: collects the settings and shows a BubbleShowCase.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class BubbleShowCaseBuilder {

    final Activity activity;
    String title, description, showOnceId;
    /**
     * The library draws its arrow on the side set here, but this stub never reads the value, draws
     * no arrow and always puts the bubble under the target.
     */
    BubbleShowCase.ArrowPosition arrowPosition = BubbleShowCase.ArrowPosition.TOP;
    int backgroundColor = Color.DKGRAY, textColor = Color.WHITE, titleTextSize = 16, descriptionTextSize = 14;
    BubbleShowCaseListener listener;
    View targetView;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public BubbleShowCaseBuilder arrowPosition(BubbleShowCase.ArrowPosition arrowPosition) {
        this.arrowPosition = arrowPosition;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BubbleShowCaseBuilder textColor(int color) {
        textColor = color;
        return this;
    }

    public BubbleShowCaseBuilder titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public BubbleShowCaseBuilder descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    /** The bubble with this id is shown only the first time on this device. */
    public BubbleShowCaseBuilder showOnce(String id) {
        showOnceId = id;
        return this;
    }

    public BubbleShowCaseBuilder listener(BubbleShowCaseListener listener) {
        this.listener = listener;
        return this;
    }

    public BubbleShowCaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public BubbleShowCase show() {
        BubbleShowCase showCase = new BubbleShowCase(this);
        showCase.show();
        return showCase;
    }
}
