// Stand-in for com.plumillonforge.android.chipview (Chip), written for this app's calls only: an
// item shown by ChipView.
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
