/*
 * Builds and shows the app's modal AlertDialogs, each inflated from its own layout with a
 * transparent window background. Most methods are static: they show a notice and dismiss it on a
 * button tap. Some also record the dismissal through PreferenceManagerService, and the two cart
 * dialogs clear the cart with resetCart. Results flow back through two listener interfaces.
 * EmptyCartListener is held per instance and is read by the instance cart methods, while
 * OnContinue sits in a static field shared by every instance and is read by
 * showAdresseHorsServiceContinue.
 */
package com.dradevia.acidlabs.dradevia.Utils.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.PreferenceManagerService;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;

import java.util.Objects;

public class DialogFactoryUtils {

    /**
     * Only showActivatedBasketDialog and showActivatedBasketNotSameOrder read this field. It must
     * be set on the same instance that shows the dialog; while it is null, the buttons act without
     * any callback.
     */
    private EmptyCartListener onEmptyCardSelectListener;
    /**
     * Because this field is static, the last listener set through any instance applies to every
     * later showAdresseHorsServiceContinue call until it is overwritten.
     */
    public static OnContinue onContinueSelectListener;

    public static void showAdresseHorsService(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view;
        // The layout is inflated with a null parent and is not attached, so the dialog takes
        // ownership of it later through setView.
        view = inflater.inflate(R.layout.dialog_adresse_hors_service, null, false);


        // The dialog is created before it is shown so that its window background and content view
        // can be set before it appears. requireNonNull throws NullPointerException if create()
        // leaves no window.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        (Objects.requireNonNull(alertDialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(view);

        View tv_retour = view.findViewById(R.id.tv_retour);

        tv_retour.setOnClickListener(view1 -> alertDialog.dismiss());

        alertDialog.show();

    }

    /**
     * Like showAdresseHorsService, but it adds a continue button. The back button only dismisses
     * and never notifies the listener.
     */
    public static void showAdresseHorsServiceContinue(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view;
        view = inflater.inflate(R.layout.dialog_adresse_hors_service_continue, null, false);


        final AlertDialog alertDialog = alertDialogBuilder.create();
        (Objects.requireNonNull(alertDialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(view);

        View tv_retour = view.findViewById(R.id.tv_retour);
        View tv_continue = view.findViewById(R.id.tv_continue);

        tv_retour.setOnClickListener(view1 -> alertDialog.dismiss());

        tv_continue.setOnClickListener(view1 -> {
            if (onContinueSelectListener != null) {
                // Any exception from the listener is swallowed, so the dismiss call below still
                // runs.
                try {
                    // This is the only call to OnContinueListener shown, and it always passes
                    // true.
                    onContinueSelectListener.OnContinueListener(true);
                } catch (Exception e) {
                }
            }
            alertDialog.dismiss();
        });

        alertDialog.show();

    }

    /**
     * Shows a countdown built from the static Utils.days and Utils.description values. For
     * example, days 5 renders as "J - 5". Both the back text and the close icon dismiss the
     * dialog.
     */
    public static void showPickUpDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view = inflater.inflate(R.layout.dialog_pick_up_comming_soon, null, false);

        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);

        GoogleSansTextView tv_retour = view.findViewById(R.id.tv_retour);
        GoogleSansTextView tv_days = view.findViewById(R.id.tv_days);
        // These ids come from com.mappnet.dradevia.R, not the app's own R.
        GoogleSansTextView tv_description = view.findViewById(com.mappnet.dradevia.R.id.tv_description);

        View iv_close = view.findViewById(com.mappnet.dradevia.R.id.iv_close);

        // The try/catch covers, for instance, a NullPointerException when the layout has no
        // tv_days view. The string concatenation itself turns a null days value into "null".
        try {
            tv_days.setText("J - " + Utils.days);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            tv_description.setText(Utils.description);
        } catch (Exception ignored) {
        }

        tv_retour.setOnClickListener(view1 -> dialog.dismiss());

        iv_close.setOnClickListener(view1 -> dialog.dismiss());


        dialog.show();
    }

    public static void showPickUpInfo(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view = inflater.inflate(R.layout.dialog_pick_up_info, null, false);

        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);


        View tv_retour = view.findViewById(R.id.tv_retour);

        // The dismissal is persisted before the dialog closes. If persisting throws, the stack
        // trace is printed and the dialog closes anyway.
        tv_retour.setOnClickListener(view1 -> {
            try {
                PreferenceManagerService.dismissPickUpInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Mirrors showPickUpInfo, but the back button records the dismissal with dismissPickUpNotify.
     */
    public static void showPickUpNotify(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view = inflater.inflate(R.layout.dialog_pick_up_notify, null, false);

        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);


        View tv_retour = view.findViewById(R.id.tv_retour);

        tv_retour.setOnClickListener(view1 -> {
            try {
                PreferenceManagerService.dismissPickUpNotify();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });

        dialog.show();


    }

    public static void showDialogOnSiteInfo(Context context, int table) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view = inflater.inflate(R.layout.dialog_on_silte_info, null, false);

        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);


        View tv_retour = view.findViewById(R.id.tv_retour);
        GoogleSansTextView tv_title = view.findViewById(com.mappnet.dradevia.R.id.tv_title);

        // A table of 0 keeps the layout's default title. Any other number, such as 7, gives "Ne
        // changez pas de table. №7".
        if (table != 0) {
            tv_title.setText("Ne changez pas de table. \u2116" + table);
        }

        tv_retour.setOnClickListener(view1 -> {
            try {
                PreferenceManagerService.dismissOnSiteInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    public static void showAdresseNotSame(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view;
        view = inflater.inflate(R.layout.dialog_adresse_not_the_same, null, false);


        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);

        View tv_retour = view.findViewById(R.id.tv_retour);

        tv_retour.setOnClickListener(view1 -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Asks whether to replace the cart that is open for the given business. The confirm button
     * clears the cart through resetCart and then reports true; cancel reports false and leaves the
     * cart as it is.
     */
    public void showActivatedBasketDialog(Context context, Business business) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view;

        view = inflater.inflate(R.layout.dialog_panier_actif, null, false);


        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);
        // Because the dialog is not cancelable, the back key and taps outside it cannot close it.
        // It closes only through the two buttons, so a set listener gets exactly one callback for
        // each dialog shown.
        dialog.setCancelable(false);


        TextView tv_confirmer = view.findViewById(com.mappnet.dradevia.R.id.tv_confirmer);
        tv_confirmer.setText("Commencer un nouveau panier");
        TextView tv_annuler = view.findViewById(R.id.tv_annuler);
        TextView tv_dialog_description = view.findViewById(R.id.tv_dialog_description);
        try {
            // A null business, or a getName() that throws NullPointerException, is caught here,
            // and the layout's default description stays in place.
            tv_dialog_description.setText("Vous avez un panier ouvert dans le restaurant : " + business.getName() + " \n\n Commencer un nouveau panier et \u00e9craser l\u2019ancien ?");
        } catch (Exception e) {
            e.printStackTrace();
        }


        tv_confirmer.setOnClickListener(view1 -> {
            // The cart is reset before the listener runs, so the callback sees the cart already
            // empty.
            PreferenceManagerService.resetCart();
            if (onEmptyCardSelectListener != null) {
                try {
                    // Only NullPointerException is caught here. Any other exception from the
                    // listener leaves the click handler before dismiss() runs.
                    onEmptyCardSelectListener.onEmptyCartDialogClosed(true);
                } catch (NullPointerException e) {
                }
            }
            dialog.dismiss();

        });

        tv_annuler.setOnClickListener(view1 -> {
            if (onEmptyCardSelectListener != null) {
                try {
                    onEmptyCardSelectListener.onEmptyCartDialogClosed(false);
                } catch (NullPointerException e) {
                }
            }
            dialog.dismiss();
        });


        dialog.show();


    }

    /**
     * Uses the same layout, buttons and callbacks as showActivatedBasketDialog, but with a fixed
     * description that names no restaurant.
     */
    public void showActivatedBasketNotSameOrder(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleSuggest);
        View view;

        view = inflater.inflate(R.layout.dialog_panier_actif, null, false);


        final AlertDialog dialog = alertDialogBuilder.create();
        (Objects.requireNonNull(dialog.getWindow())).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);
        dialog.setCancelable(false);


        TextView tv_confirmer = view.findViewById(com.mappnet.dradevia.R.id.tv_confirmer);
        tv_confirmer.setText("Commencer un nouveau panier");
        TextView tv_annuler = view.findViewById(R.id.tv_annuler);
        TextView tv_dialog_description = view.findViewById(R.id.tv_dialog_description);
        try {
            tv_dialog_description.setText("Vous avez un panier ouvert, vous devez l'\u00e9craser pour commencer un nouveau panier");
        } catch (Exception e) {
            e.printStackTrace();
        }


        tv_confirmer.setOnClickListener(view1 -> {
            PreferenceManagerService.resetCart();
            if (onEmptyCardSelectListener != null) {
                try {
                    // The confirm path here catches every Exception, while the cancel path below
                    // catches only NullPointerException.
                    onEmptyCardSelectListener.onEmptyCartDialogClosed(true);
                } catch (Exception e) {
                }
            }
            dialog.dismiss();

        });

        tv_annuler.setOnClickListener(view1 -> {
            if (onEmptyCardSelectListener != null) {
                try {
                    onEmptyCardSelectListener.onEmptyCartDialogClosed(false);
                } catch (NullPointerException e) {
                }
            }
            dialog.dismiss();
        });


        dialog.show();
    }

    /**
     * Replaces this instance's listener. Passing null turns off the cart callbacks for dialogs
     * shown after this call.
     */
    public void setOnEmptyCardListener(EmptyCartListener onEmptyCardSelectListener) {
        this.onEmptyCardSelectListener = onEmptyCardSelectListener;
    }

    /**
     * Although this is an instance method, it writes the static field, so a listener set through
     * any instance is used by every showAdresseHorsServiceContinue call.
     */
    public void setOnContinueListener(OnContinue onContinueSelectListener) {
        DialogFactoryUtils.onContinueSelectListener = onContinueSelectListener;
    }

    public interface EmptyCartListener {
        /**
         * The dialogs pass true after the confirm button has reset the cart, and false after
         * cancel.
         */
        void onEmptyCartDialogClosed(boolean isEmpty);
    }

    public interface OnContinue {
        void OnContinueListener(boolean hasContiued);
    }
}
