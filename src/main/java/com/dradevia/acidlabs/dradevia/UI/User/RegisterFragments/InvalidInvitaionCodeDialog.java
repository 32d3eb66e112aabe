/*
 * A dialog fragment that warns about an invalid invitation code. onCreate sets a custom theme and
 * onCreateView inflates the layout. onViewCreated makes the dialog non-cancelable, shakes the
 * warning and description texts, and wires the OK area to dismiss the dialog.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dradevia.acidlabs.dradevia.R;

public class InvalidInvitaionCodeDialog extends DialogFragment {
    private ImageView iv_gift;
    private TextView tv_warn, tv_desc;
    private RelativeLayout rl_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to take effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invalid_invitation_code, container);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With cancel turned off, back presses and outside touches do not close the dialog, so the
        // OK tap below is the way out.
        setCancelable(false);
        tv_warn = view.findViewById(R.id.tv_warn);
        tv_desc = view.findViewById(com.mappnet.dradevia.R.id.tv_desc);
        iv_gift = view.findViewById(R.id.iv_gift);

        tv_warn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_gift));
        tv_desc.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_gift));
        rl_ok = view.findViewById(R.id.rl_ok);
        rl_ok.setOnClickListener(v -> {

            dismiss();
        });
    }
}
