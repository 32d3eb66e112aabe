/*
 * Shows one delivery offer, built from fragment arguments. newInstance packs the offer and an id
 * into a Bundle, and onCreate unpacks them. onViewCreated either shows the offer at once or
 * fetches it by id and shows it when the response arrives. showOffer fills the image, the caption,
 * the description and the list of businesses. The back arrow closes the hosting activity.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevia.acidlabs.dradevia.Adapters.Offers.BusinessSmallOfferRecyclerAdapter;
import com.dradevia.acidlabs.dradevia.Model.livraison.Offer;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A delivery offer (action 173): its image, caption, description and the businesses taking part.
 * Opened with the offer itself from the home carousel, or with only its id from a link, in which
 * case the offer is loaded first.
 */
public class DetailsDeliveryOfferFragment extends Fragment {

    /**
     * Filled from the arguments, or by loadOffer from the response. While it is null the page
     * shows no offer.
     */
    private Offer offer;
    private String elementId;

    public DetailsDeliveryOfferFragment() {
        // Required empty public constructor
    }

    /**
     * Either value may be null. onViewCreated prefers the offer and falls back to the id.
     */
    public static DetailsDeliveryOfferFragment newInstance(Offer offer, String elementId) {
        DetailsDeliveryOfferFragment fragment = new DetailsDeliveryOfferFragment();
        // These keys must match the ones read in onCreate.
        Bundle bundle = new Bundle();
        bundle.putSerializable("deliveryoffer", offer);
        bundle.putString("elementId", elementId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // putSerializable accepted the offer, so Offer is Serializable and the cast reads it
            // back.
            offer = (Offer) getArguments().getSerializable("deliveryoffer");
            elementId = getArguments().getString("elementId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_delivery_offer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back = view.findViewById(R.id.iv_back);
        back.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().finish();
        });
        RecyclerView rvBusinesses = view.findViewById(R.id.rv_offer_businesses);
        rvBusinesses.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the list does not take part in nested scrolling with
        // its parent.
        rvBusinesses.setNestedScrollingEnabled(false);
        // A null offer together with a null or empty id leaves the page empty, and no request is
        // made.
        if (offer != null) {
            showOffer(offer);
        } else if (elementId != null && !elementId.isEmpty()) {
            loadOffer(elementId);
        }
    }

    private void loadOffer(String id) {
        // The progress bar is looked up while the view exists and is captured by both callbacks.
        ProgressBar progress = requireView().findViewById(R.id.progress_offer);
        progress.setVisibility(View.VISIBLE);
        // enqueue is asynchronous, so the callbacks run after this method returns, possibly after
        // the view has been destroyed.
        RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getAvailbleDeliveryOfferById("", id).enqueue(new Callback<Offer>() {
            @Override
            public void onResponse(Call<Offer> call, Response<Offer> response) {
                // The try absorbs errors such as requireView throwing inside showOffer when the
                // response arrives after the view is gone.
                try {
                    progress.setVisibility(View.GONE);
                    // Any status other than 200, or an empty body, only hides the progress bar and
                    // leaves the page empty.
                    if (response.code() == 200 && response.body() != null) {
                        // Stored so the field matches what is shown.
                        offer = response.body();
                        showOffer(offer);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<Offer> call, Throwable t) {
                try {
                    progress.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void showOffer(Offer offer) {
        View view = requireView();
        // With no image, the view stays as the layout defines it. setImageUrl loads a 400x400
        // center crop.
        if (offer.getImage() != null) {
            ((NetworkImageView) view.findViewById(R.id.niv_offer_image)).setImageUrl(offer.getImage());
        }
        ((GoogleSansTextView) view.findViewById(R.id.tv_offer_caption)).setText(offer.getCaption());
        ((GoogleSansTextView) view.findViewById(R.id.tv_offer_description)).setText(offer.getDescription());
        RecyclerView rvBusinesses = view.findViewById(R.id.rv_offer_businesses);
        // A null business list is replaced with an empty one, so the adapter always gets a list.
        // The offer itself is passed along as well.
        rvBusinesses.setAdapter(new BusinessSmallOfferRecyclerAdapter(getContext(),
                offer.getBusinesses() != null ? offer.getBusinesses() : new ArrayList<>(), offer));
    }
}
