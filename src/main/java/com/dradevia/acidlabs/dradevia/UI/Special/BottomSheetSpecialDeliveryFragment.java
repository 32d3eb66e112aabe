package com.dradevia.acidlabs.dradevia.UI.Special;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dradevia.acidlabs.dradevia.R;

/**
 * Information sheet shown over the special delivery steps. Back and outside taps cannot close it.
 * Its button closes it and, when a caller has set detailsFragment, hands focus back to that fragment's input.
 */
public class BottomSheetSpecialDeliveryFragment extends BottomSheetDialogFragment {

    SpecialDeliveryDetailsFragment detailsFragment;

    public static BottomSheetSpecialDeliveryFragment newInstance() {
        BottomSheetSpecialDeliveryFragment fragment = new BottomSheetSpecialDeliveryFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog can be null, so the sheet view is only stretched to full height when one
            // exists.
            View bottomSheet = dialog.findViewById(R.id.bs_sd);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Peek height is set once the sheet has been measured
        View view = getView();
        view.post(() -> {
            View parent = (View) view.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            final BottomSheetBehavior<View> bottomSheetBehavior = (BottomSheetBehavior<View>) behavior;
            // Setting the peek height to the whole measured height makes the sheet open fully
            // expanded instead of part-way. The cast assumes the parent sits in a
            // CoordinatorLayout with a BottomSheetBehavior.
            bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_special_delivery, container, false);

        RelativeLayout btn_understood = view.findViewById(R.id.btn_understood);

        RelativeLayout rl_bs_bg = view.findViewById(R.id.rl_bs_bg);
        rl_bs_bg.setBackgroundColor(Color.TRANSPARENT);

        btn_understood.setOnClickListener(v -> {
            dismiss();
            // Only SpecialDeliveryDetailsFragment sets detailsFragment. When other screens open the sheet,
            // dismissing it does nothing more.
            if (detailsFragment != null) {
                detailsFragment.showKeyboard();
            }
        });

        // Back and outside taps no longer close the sheet, so the button is the only way to
        // dismiss it.
        setCancelable(false);

        return view;
    }

}
