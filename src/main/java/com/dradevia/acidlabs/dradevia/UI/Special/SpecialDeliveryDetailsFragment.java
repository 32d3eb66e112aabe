package com.dradevia.acidlabs.dradevia.UI.Special;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;

/**
 * Step where the user types the delivery details, limited to 250 characters. Next only proceeds
 * when the text is not empty.
 */
public class SpecialDeliveryDetailsFragment extends Fragment {

    @BindView(R.id.et_details)
    EditText et_details;
    @BindView(R.id.tv_length)
    TextView tv_length;
    @BindView(R.id.btn_next)
    RelativeLayout btn_next;
    @BindView(R.id.iv_info)
    ImageView iv_info;

    BottomSheetSpecialDeliveryFragment specialDeliveryBottomDialogFragment;


    public SpecialDeliveryDetailsFragment() {
        // Required empty public constructor
    }

    public static SpecialDeliveryDetailsFragment newInstance() {
        SpecialDeliveryDetailsFragment fragment = new SpecialDeliveryDetailsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_special_delivery_details, container, false);
        ButterKnife.bind(this, rootView);

        // The field is focused and the keyboard is requested here. The info sheet is then shown at
        // once and the keyboard hidden while it is open.
        showKeyboard();

        this.specialDeliveryBottomDialogFragment = BottomSheetSpecialDeliveryFragment.newInstance();
        showBottomSheet();
        hideKeyboard();

        // Reopening the sheet hides the keyboard. The sheet's button brings it back through
        // showKeyboard.
        this.iv_info.setOnClickListener(v -> {
            showBottomSheet();
            hideKeyboard();
        });

        this.et_details.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The button background signals empty versus non-empty text. The click handler
                // checks the length again on its own.
                if (s.length() == 0) {
                    btn_next.setBackgroundResource(R.drawable.btn_next_special_gray);
                } else {
                    btn_next.setBackgroundResource(R.drawable.btn_next_special_accent);
                }

                // The counter shows the current length, for example "12/250".
                tv_length.setText((s.length()) + "/250");

                // Over the limit: drop the end of what was typed or pasted and shake the counter
                if (s.length() > 250) {
                    // The new text is s[start, start + count); its last (length - 250) characters
                    // are removed, e.g. delete(250, 251) for a character typed at the end of a
                    // 250-character text, and the cursor goes to the cut. setText runs this
                    // watcher again with length 250, so this branch does not repeat.
                    int cut = start + count - (s.length() - 250);
                    et_details.setText(et_details.getText().delete(cut, start + count));
                    et_details.setSelection(cut);

                    // The counter stays red for the 1000 ms animation, then turns black again.
                    tv_length.animate()
                            .setDuration(1000)
                            .withStartAction(() -> {
                                tv_length.setTextColor(Color.RED);
                                tv_length.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_limit));
                            })
                            .withEndAction(() -> {
                                tv_length.setTextColor(Color.BLACK);
                            })
                            .start();
                }
            }
        });

        btn_next.setOnClickListener(v -> {
            // Taps with empty text are ignored.
            if (et_details.getText().length() > 0) {
                Intent goToFragment = new Intent(getActivity(), FragmentFactoryActivity.class);
                goToFragment.putExtra("action", Fragments.SPECIAL_DELIVERY_SPECS_FRAGMENT);
                // The keyboard is hidden before the next screen starts so it does not stay over
                // it.
                hideKeyboard();
                startActivity(goToFragment);
            }

        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard when this screen goes away.
        hideKeyboard();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is requested again every time the screen comes back to the foreground.
        showKeyboard();
    }

    private void hideKeyboard() {
        // Nothing is hidden when no view in the activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        et_details.requestFocus();

        // The keyboard is requested 200 ms after the focus request, once the info sheet is
        // closed. A missing input service is skipped.
        et_details.postDelayed(() -> {
            // Nothing when the screen has gone within the 200 ms, nor while the info sheet is open.
            if (getActivity() == null || specialDeliveryBottomDialogFragment.isAdded()) return;

            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.showSoftInput(et_details, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    private void showBottomSheet() {
        // detailsFragment must be set before show so the sheet's button can hand focus back here.
        specialDeliveryBottomDialogFragment.detailsFragment = this;
        this.specialDeliveryBottomDialogFragment.show(getParentFragmentManager(), "bottom_sheet_fragment");
    }

}
