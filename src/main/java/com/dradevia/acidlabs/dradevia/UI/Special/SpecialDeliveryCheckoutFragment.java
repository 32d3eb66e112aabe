/*
 * Shows the last special delivery step. The first progress bar and second check are drawn in the
 * accent colour at once, then the second bar and third check fill in through
 * SpecialDeliverySpecsFragment.animateProgress, 500 ms apart. The back arrow goes through the
 * activity's back handling, and the info icon opens the information sheet.
 */
package com.dradevia.acidlabs.dradevia.UI.Special;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.R;

public class SpecialDeliveryCheckoutFragment extends Fragment {

    @BindView(R.id.ll_first)
    LinearLayout ll_first;
    @BindView(R.id.ic_check_2)
    ImageView ic_check_2;
    @BindView(R.id.ll_second)
    LinearLayout ll_second;
    @BindView(R.id.ic_check_3)
    ImageView ic_check_3;
    @BindView(R.id.iv_info)
    ImageView iv_info;
    @BindView(com.mappnet.dradevia.R.id.iv_back)
    ImageView iv_back;

    BottomSheetSpecialDeliveryFragment specialDeliveryBottomDialogFragment;

    public SpecialDeliveryCheckoutFragment() {
        // Required empty public constructor
    }

    public static SpecialDeliveryCheckoutFragment newInstance() {
        SpecialDeliveryCheckoutFragment fragment = new SpecialDeliveryCheckoutFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_special_delivery_checkout, container, false);
        // Fills the @BindView fields from rootView. Every later line here reads them, so binding
        // has to come first.
        ButterKnife.bind(this, rootView);

        this.iv_back.setOnClickListener(v -> getActivity().onBackPressed());

        // One sheet instance is made per view creation, and the same instance is shown again on
        // each tap of the info icon.
        this.specialDeliveryBottomDialogFragment = BottomSheetSpecialDeliveryFragment.newInstance();

        // detailsFragment is left unset here, so closing the sheet does not bring the keyboard back.
        this.iv_info.setOnClickListener(v -> specialDeliveryBottomDialogFragment.show(getParentFragmentManager(), "bottom_sheet_fragment"));

        ll_first.setBackgroundResource(R.drawable.special_progress_bar_accent);
        ic_check_2.setImageResource(R.drawable.ic_check_circle_accent);
        // Runs on handlers of the calling thread. The bar turns accent 500 ms from now and the
        // check 500 ms after that, 1000 ms in all.
        SpecialDeliverySpecsFragment.animateProgress(this.ll_second, this.ic_check_3);

        return rootView;
    }

}
