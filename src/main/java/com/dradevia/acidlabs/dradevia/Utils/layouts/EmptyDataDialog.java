/*
 * Shows a full-window dialog for one of three failure kinds (no connection, no GPS, server error),
 * chosen by the action code that newInstance stores in the fragment arguments. onCreateView reads
 * that code and an optional stored user, inflates the layout, and init looks up the views and then
 * calls the private openView, which fills the illustration, texts and buttons for that action. A
 * caller may set the title and message through the public openView either before or after the view
 * exists; values stored before creation are applied at the end of the private openView. Listeners
 * for the main button and for closing are kept in fields and fired on click and on dismiss. A
 * static flag shared by all instances records whether a dialog is showing.
 */
package com.dradevia.acidlabs.dradevia.Utils.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.dradevia.acidlabs.dradevia.ConnectivityService;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

import java.util.Objects;

public class EmptyDataDialog extends DialogFragment
{

    /**
     * Action codes read back in onCreateView; any other value keeps the default "ok" button text
     * and sets no image, texts or click handlers.
     */
    public static final int EMPTY_DIALOG_NO_CONNECTION = 0;
    public static final int EMPTY_DIALOG_NO_GPS = 1;
    public static final int EMPTY_DIALOG_SERVER_ERROR = 2;
    /**
     * Refreshed in onResume and cleared in onDetach; the private openView and the no-connection
     * close listener read it.
     */
    private Context context;
    private View dialog;
    private OnCloseListener onCloseListener;
    private int action;
    private StoredUser user;
    private OnMainButtonClickListener onMainButtonClickListener;
    /**
     * Set through the public openView; when non-empty, these replace the per-action texts at the
     * end of the private openView.
     */
    private String title;
    private String message;
    private CardView cardButtonMain;
    private CardView cardButtonSecond;

    /**
     * Only the action goes into the arguments; the "storeduser", "business", "message" and
     * "integerValue" keys read in onCreateView are present only if the caller adds them to the
     * same bundle.
     */
    public static EmptyDataDialog newInstance(int action)
    {
        Bundle args = new Bundle();
        args.putInt("action", action);
        EmptyDataDialog emptyDataDialog = new EmptyDataDialog();
        emptyDataDialog.setArguments(args);
        return emptyDataDialog;
    }

    /**
     * Runs however the dialog goes away, including the close icon and the button handlers that
     * call dismiss, so the close listener always fires here and the shared open flag is cleared.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(onCloseListener != null)
        {
            onCloseListener.onCloseListener();
        }

        isOpen = false;
    }
    /**
     * Static, so it is shared by every instance: set true at the end of the private openView and
     * set false by onDismiss or closeView of any instance.
     */
    private static boolean isOpen;
    public static boolean isOpen()
    {
        return isOpen;
    }

    private View rootView;
    private ImageView ivIllustration;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvButtonMain;
    private TextView tvButtonSecond;
    private EditText etInput;

    private View layoutPoints;
    private TextView tvPoints;
    private TextView tvPointsProgressMessage;
    private TextView tvPointsMessage;
    private TextView tvCompletionPourcentage;
    private TextView tvButton1Left;

    private View layoutSignIn;
    private View layoutGoogle;
    private View layoutFacebook;
    private View layoutLoginManager;
    private View layoutCompleteProfile;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.context = getContext();

        this.rootView = inflater.inflate(R.layout.empty_data_dialog_layout, container, false);
        // Falls back to the no-connection screen when no arguments were given.
        action = getArguments() != null ? getArguments().getInt("action") : EMPTY_DIALOG_NO_CONNECTION;
        String message = getArguments().getString("message");

        try
        {
            // A failed cast is caught and printed, leaving user null; the server-error case then
            // ends its message with a bare period.
            user = (StoredUser) getArguments().getSerializable("storeduser");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            Business business = (Business) getArguments().getSerializable("business");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        int intValue = getArguments().getInt("integerValue");

        init();

        // The window comes from the dialog the fragment created; requireNonNull throws if the
        // fragment is shown without one.
        Dialog dialog = getDialog();
        Window window = Objects.requireNonNull(dialog).getWindow();
        // A transparent window background lets only the inflated layout's own shapes show around
        // the content.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;
    }

    /**
     * Must run after inflation: it looks up the views, wires the close icon, and then configures
     * the screen.
     */
    private void init()
    {
        // These three are looked up from the whole inflated layout, before rootView is narrowed to
        // root_view.
        View layoutNivEmptyData = rootView.findViewById(R.id.layout_niv_empty_data);
        ImageView ivArrowRight = rootView.findViewById(R.id.iv_arrow_right);
        View layoutCivEmptyData = rootView.findViewById(R.id.layout_civ_empty_data);

        // All further lookups are done inside root_view
        this.rootView = rootView.findViewById(R.id.root_view);
        this.dialog = rootView.findViewById(R.id.dialog);
        this.ivIllustration = rootView.findViewById(R.id.iv_illustration);
        this.tvMessage = rootView.findViewById(R.id.tv_message);
        this.tvTitle = rootView.findViewById(R.id.tv_title);
        this.cardButtonMain = rootView.findViewById(R.id.card_button_main);
        this.cardButtonSecond = rootView.findViewById(R.id.card_button_second);

        try
        {
            tvButtonMain = (GoogleSansTextView) rootView.findViewById(R.id.tv_button_main);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            tvButtonSecond = (GoogleSansTextView) rootView.findViewById(R.id.tv_button_second);
        }
        catch (Exception ex)
        {
            tvButtonSecond = (GoogleSansTextView) rootView.findViewById(R.id.tv_button_second);
        }

        ImageView ivClose = rootView.findViewById(R.id.iv_close);
        // The close icon only dismisses; the close listener then runs from onDismiss.
        ivClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // This runs last because openView() needs tvTitle, tvMessage, ivIllustration and
        // tvButtonMain to be looked up first.
        openView();

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        context = getContext();
    }

    /**
     * Any exception from the base dismiss is swallowed, so button handlers and closeView can call
     * it without guarding.
     */
    @Override
    public void dismiss()
    {
        try
        {
            super.dismiss();
        }
        catch (Exception ex)
        {}
    }

    /**
     * Can be called before or after the view exists. Before onCreateView the TextViews are still
     * null, so only the fields are stored and the private openView applies them later; after it,
     * non-null values are set directly. A null argument leaves that text unchanged but still
     * overwrites the stored field.
     */
    public void openView(String title, String message)
    {
        try
        {
            this.title = title;
            this.message = message;

            if(title != null)
            {
                if(tvTitle != null)
                {
                    tvTitle.setText(title);
                }
            }

            if(message != null)
            {
                if(tvMessage != null)
                {
                    tvMessage.setText(message);
                }
            }

        }
        catch (Exception ex)
        {}

    }

    private void openView()
    {
        // Default label; each of the three cases below replaces it.
        tvButtonMain.setText(context.getString(R.string.ok));
        switch (action)
        {

            case EMPTY_DIALOG_NO_CONNECTION:

                tvTitle.setText(getString(R.string.connectivity_error));
                ivIllustration.setImageResource(R.drawable.no_internet);
                tvMessage.setText(getString(R.string.message_connectivity_error));
                tvButtonMain.setText(getString(R.string.button_try_again));

                // The main button runs the caller's listener first and then dismisses, which in
                // turn fires the close listener.
                cardButtonMain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(onMainButtonClickListener != null)
                        {
                            onMainButtonClickListener.onMainButtonClickListener();
                        }

                        dismiss();
                    }
                });

                // Replaces any close listener the caller set, so on dismiss this screen only runs
                // the connectivity check, with exceptions ignored.
                setOnCloseListener(new OnCloseListener()
                {
                    @Override
                    public void onCloseListener()
                    {
                        try
                        {
                            ConnectivityService.isOnline(context);
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                });

                tvButtonSecond.setText(getString(R.string.button_open_internet_setting));
                cardButtonSecond.setVisibility(View.VISIBLE);
                // The second button opens the system Wi-Fi settings screen and closes the dialog.
                cardButtonSecond.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        dismiss();
                    }
                });
                break;


            case EMPTY_DIALOG_NO_GPS:

                tvTitle.setText(getString(R.string.connectivity_gps_error_title));
                ivIllustration.setImageResource(R.drawable.no_gps);
                tvMessage.setText(getString(R.string.connectivity_gps_error));

                // The caller's listener runs before the location settings screen is started and
                // before dismiss.
                cardButtonMain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(onMainButtonClickListener != null)
                        {
                            onMainButtonClickListener.onMainButtonClickListener();
                        }

                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dismiss();
                    }
                });

                tvButtonMain.setText(getString(R.string.activate_gps));
                break;

            case EMPTY_DIALOG_SERVER_ERROR:

                ivIllustration.setImageResource(R.drawable.technical_error);
                tvTitle.setText(getString(R.string.oups));
                tvMessage.setText(getString(R.string.technical_error));

                // With a user, the technical error text gets a space, the user's first name and a
                // period appended; without one, only the period is appended.
                if(user!= null)
                {
                    tvMessage.append(" " + user.getFirstName() + ".");
                }
                else
                {
                    tvMessage.append(".");
                }

                tvButtonMain.setText(getString(R.string.button_try_again));
                cardButtonMain.setOnClickListener(view ->
                {
                    if(onMainButtonClickListener != null)
                    {
                        onMainButtonClickListener.onMainButtonClickListener();
                    }

                    dismiss();
                });

                break;
        }


        // Texts set earlier through the public openView win over the per-action ones; empty
        // strings are skipped, so they cannot blank a field.
        if(message != null && !message.equals(""))
        {
            tvMessage.setText(message);
        }

        if(title != null && !title.equals(""))
        {
            tvTitle.setText(title);
        }

        // rootView here is the root_view child found in init, not the top view that was inflated.
        rootView.setVisibility(View.VISIBLE);
        isOpen = true;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener)
    {
        this.onCloseListener = onCloseListener;
    }

    public void setOnMainButtonClickListener(OnMainButtonClickListener onMainButtonClickListener)
    {
        this.onMainButtonClickListener = onMainButtonClickListener;
    }

    /**
     * Returns at once when the shared flag says nothing is open; otherwise it hides root_view and
     * dismisses, and onDismiss also clears the flag.
     */
    public void closeView()
    {

        if(!isOpen) return;

        rootView.setVisibility(View.GONE);
        dismiss();
        isOpen = false;

    }

    public static void setOnFinishActivityListener(OnFinishActivityListener onFinishActivityListener)
    {

    }

    public void setOnSecondButtonClickListener(OnSecondButtonClickListener onSecondButtonClickListener)
    {

    }

    //region Interfaces

    public interface OnSecondButtonClickListener
    {

        void onSecondButtonClickListener();
    }

    public interface OnMainButtonClickListener
    {
        /**
         * Called when the main button is tapped, before the dialog dismisses and, for no GPS,
         * before the settings screen opens.
         */
        void onMainButtonClickListener();

    }


    public interface OnCloseListener
    {
        /**
         * Called from onDismiss after the base dismissal, every time the dialog closes.
         */
        void onCloseListener();
    }

    public interface OnFinishActivityListener
    {
        void onFinishActivityListener();
    }
    //endregion
}
