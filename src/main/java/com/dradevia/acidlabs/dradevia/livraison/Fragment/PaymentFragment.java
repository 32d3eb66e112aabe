/*
 * Payment page for an order. The order arrives serialized in the arguments, and its payUrl loads
 * in a WebView with JavaScript and DOM storage turned on. A progress bar follows each page load.
 * Both the back arrow and the done button lead to goToTracking, which opens the tracking screen
 * for the order and closes this activity.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

/**
 * Online payment of an order just placed (action 175): the order's payUrl in a WebView. Closing
 * it goes on to the order's tracking, 163 for a delivery and 182 for a pick-up or on-site order.
 */
public class PaymentFragment extends Fragment {

    /**
     * Read from the arguments. When it is null, nothing loads, and closing the screen only
     * finishes the activity.
     */
    private Commande commande;

    public PaymentFragment() {
        // Required empty public constructor
    }

    public static PaymentFragment newInstance(Commande commande) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("commande", commande);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commande = (Commande) getArguments().getSerializable("commande");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        ProgressBar progress = view.findViewById(R.id.progress_payment);
        WebView webView = view.findViewById(R.id.wv_payment);
        // WebView keeps JavaScript and DOM storage off by default, so both are switched on here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The payment pages and their redirects stay inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Called for each page the WebView starts, so the bar reappears on every
                // navigation inside this screen.
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        // Without an order or a URL, the WebView stays blank.
        if (commande != null && commande.getPayUrl() != null) {
            webView.loadUrl(commande.getPayUrl());
        }
        ImageView back = view.findViewById(R.id.iv_back);
        // Back does not return to the checkout. It goes on to tracking, just like the done button.
        back.setOnClickListener(v -> goToTracking());
        GoogleSansTextView done = view.findViewById(R.id.tv_payment_done);
        done.setOnClickListener(v -> goToTracking());
        return view;
    }

    private void goToTracking() {
        // With no order, this step is skipped and only the activity closes.
        if (commande != null) {
            Intent intent = new Intent(getContext(), FragmentFactoryActivity.class);
            intent.putExtra("commande", commande);
            // orderType 0 or 1 selects order tracking. Any other value, such as 2 or 3 from the
            // pick-up checkout, selects pick-up tracking.
            intent.putExtra("action", commande.getOrderType() == 0 || commande.getOrderType() == 1 ? Fragments.SUIVI_COMMANDE_FRAGMENT : Fragments.SUIVI_PICK_UP_FRAGMENT);
            startActivity(intent);
        }
        if (getActivity() != null) {
            // Finishing after startActivity means that pressing back from tracking does not return
            // to this payment page.
            getActivity().finish();
        }
    }
}
