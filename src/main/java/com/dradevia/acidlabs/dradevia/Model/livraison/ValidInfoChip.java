/*
 * Chip wrapper around an id and a label for the chip view library; getText hands the library the
 * label, and the selection flag is the only mutable state, changed only through setSelected.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import com.plumillonforge.android.chipview.Chip;

/**
 * A ValidInfo shown as a selectable chip (ValidInfo.adaptToChip).
 */
public class ValidInfoChip implements Chip {
    private final int id;
    private final String label;
    private boolean isSelected;

    public ValidInfoChip(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getText() {
        return label;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
