// Stand-in for com.elconfidencial.bubbleshowcase (BubbleShowCaseListener), written for this app's
// calls only. This stand-in has no close image, so onCloseActionImageClick is never called.
package com.elconfidencial.bubbleshowcase;

public interface BubbleShowCaseListener {
    void onTargetClick(BubbleShowCase bubbleShowCase);

    void onCloseActionImageClick(BubbleShowCase bubbleShowCase);

    void onBackgroundDimClick(BubbleShowCase bubbleShowCase);

    void onBubbleClick(BubbleShowCase bubbleShowCase);
}
