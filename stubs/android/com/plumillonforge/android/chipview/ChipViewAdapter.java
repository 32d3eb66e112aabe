// Stand-in for com.plumillonforge.android.chipview (ChipViewAdapter), written for this app's calls
// only: holds the chips and says how each one is laid out; notifyObservers makes ChipView redraw.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class ChipViewAdapter extends Observable {

    private List<Chip> chipList = new ArrayList<>();

    public ChipViewAdapter(Context context) {
    }

    public abstract int getLayoutRes(int position);

    /** Background drawable of the chip view at position, or 0 for none. */
    public abstract int getBackgroundRes(int position);

    /** Kept for the adapters that override them; the colours are set in onLayout here. */
    public abstract int getBackgroundColor(int position);

    public abstract int getBackgroundColorSelected(int position);

    public abstract void onLayout(View view, int position);

    public List<Chip> getChipList() {
        return chipList;
    }

    public void setChipList(List<Chip> chipList) {
        this.chipList = new ArrayList<>(chipList);
        setChanged();
        notifyObservers();
    }

    public Chip getChip(int position) {
        return chipList.get(position);
    }

    public int getCount() {
        return chipList.size();
    }
}
