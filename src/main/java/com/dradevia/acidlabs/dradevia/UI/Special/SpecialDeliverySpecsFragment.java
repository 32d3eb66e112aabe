/*
 * Shows the middle special delivery step: a horizontal photo list, an animated first progress bar
 * and check, and buttons to go back, edit, open the information sheet or continue. Next opens
 * FragmentFactoryActivity with the checkout action and checks no input first. animateProgress is
 * shared with the checkout step, where it fills a bar and then its check mark.
 */
package com.dradevia.acidlabs.dradevia.UI.Special;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Adapters.Special.SpecialDeliveryPhotosAdapter;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;

public class SpecialDeliverySpecsFragment extends Fragment {

    @BindView(R.id.ll_first)
    LinearLayout ll_first;
    @BindView(R.id.ic_check_2)
    ImageView ic_check_2;
    @BindView(R.id.rv_photos)
    RecyclerView rv_photos;
    @BindView(R.id.iv_edit)
    ImageView iv_edit;
    @BindView(com.mappnet.dradevia.R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.btn_next)
    RelativeLayout btn_next;
    @BindView(R.id.iv_info)
    ImageView iv_info;

    SpecialDeliveryPhotosAdapter adapter;

    BottomSheetSpecialDeliveryFragment specialDeliveryBottomDialogFragment;

    public SpecialDeliverySpecsFragment() {
        // Required empty public constructor
    }

    public static SpecialDeliverySpecsFragment newInstance() {
        SpecialDeliverySpecsFragment fragment = new SpecialDeliverySpecsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_special_delivery_specs, container, false);
        ButterKnife.bind(this, rootView);

        // Created once per view creation, and every info tap shows this same instance.
        this.specialDeliveryBottomDialogFragment = BottomSheetSpecialDeliveryFragment.newInstance();

        // detailsFragment is not set here, so closing the sheet does not request the keyboard.
        this.iv_info.setOnClickListener(v -> specialDeliveryBottomDialogFragment.show(getParentFragmentManager(), "bottom_sheet_fragment"));

        // Edit does the same as the back arrow: both call the activity's onBackPressed.
        iv_edit.setOnClickListener(v -> getActivity().onBackPressed());

        this.iv_back.setOnClickListener(v -> getActivity().onBackPressed());

        // Photos scroll sideways, and the adapter gets the activity as its context.
        rv_photos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new SpecialDeliveryPhotosAdapter(getActivity());
        rv_photos.setAdapter(adapter);

        animateProgress(ll_first, ic_check_2);

        btn_next.setOnClickListener(v -> {
            Intent goToFragment = new Intent(getActivity(), FragmentFactoryActivity.class);
            goToFragment.putExtra("action", Fragments.SPECIAL_DELIVERY_CHECKOUT_FRAGMENT);
            // The keyboard is hidden before the new activity starts, while this screen still holds
            // the focused view.
            hideKeyboard();
            startActivity(goToFragment);
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the fragment is torn down. When no view has focus,
        // hideKeyboard does nothing.
        hideKeyboard();

        super.onDestroy();
    }

    /**
     * Changes ll_progress's background to the accent bar after 500 ms, then ic_check's image 500
     * ms later. For example, if it is called at t = 0, the bar changes at 500 ms and the check at
     * 1000 ms. Each Handler uses the looper of the calling thread, so it must be called on a
     * thread that has one, here the main thread from onCreateView.
     */
    static void animateProgress(LinearLayout ll_progress, ImageView ic_check) {
        new Handler().postDelayed(() -> {
            ll_progress.setBackgroundResource(R.drawable.special_progress_bar_accent);
            new Handler().postDelayed(() -> {
                ic_check.setImageResource(R.drawable.ic_check_circle_accent);
            }, 500);
        }, 500);
    }

    private void hideKeyboard() {
        // The soft input is hidden through the focused view's window token. With no focus, no call
        // is made.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
