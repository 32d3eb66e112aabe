/*
 * Lists the businesses that take part in one delivery offer as small cards, and opens a business's
 * ordering screen on tap. Bind fills the name, image, region label and rating from each
 * StoredBusiness. A tap with no session in either User or VyndGlobal opens LoginActivity.
 * Otherwise the tap fetches the full business through WebServicesUtils.getBusiness. If that result
 * is non-null, it gets this adapter's offer when it has no simple offer of its own, and
 * FragmentFactoryActivity is started on the COMMANDER_BUSINESS_FRAGMENT screen.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Offers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Model.SimpleOfferBusiness;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Offer;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredBusiness;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils;
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;
import com.dradevia.acidlabs.dradevia.VyndGlobal;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

public class BusinessSmallOfferRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<StoredBusiness> businesses;
    private final Context context;
    /**
     * Read only inside the fetch callback, to fill a business that comes back without a simple
     * offer.
     */
    private final Offer offer;

    public BusinessSmallOfferRecyclerAdapter(Context context, List<StoredBusiness> businesses, Offer offer) {
        this.context = context;
        this.businesses = businesses;
        this.offer = offer;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_business_small, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof VHItem) {
            VHItem holder = (VHItem) viewHolder;
            // The inner steps swallow their own errors. If business is null, the name and image
            // steps fail quietly and getPlace throws to the outer catch, so the row keeps its old
            // content and gets no new click listener.
            try {
                StoredBusiness business = businesses.get(position);
                try {
                    String name;
                    // Example: a 30-character name shows its first 25 characters plus "…". A name
                    // of exactly 25 characters is shown whole. A null name throws, and the earlier
                    // text is left in place.
                    if (business.getName().length() > 25) {
                        name = business.getName().substring(0, 25) + "…";
                    } else {
                        name = business.getName();
                    }

                    holder.tvBusinessName.setText(name);
                } catch (NullPointerException ignored) {
                }
                try {
                    holder.ivBusiness.setImageUrl(business.getImage());
                } catch (Exception ignored) {
                }
                if (business.getPlace() != null) {
                    holder.tvBusinessDescription.setText(business.getPlace().getRegionLabel());
                } else {
                    // The text is set to the empty string so that a recycled holder does not keep
                    // the region of the business it showed before.
                    holder.tvBusinessDescription.setText("");
                }
                try {
                    holder.tvBusinessAverage.setVisibility(View.VISIBLE);
                    holder.tvBusinessAverage.setRateColoredBackground(business.getAverage());
                } catch (Exception ignored) {
                }

                PushDownAnim.setPushDownAnimTo(holder.layoutBusiness)
                        .setOnClickListener(view -> {
                            // The user counts as logged out only when both are null.
                            // getLoggedInUser may also load the user from preferences and set
                            // User's instance as a side effect.
                            if (User.getInstance() == null && VyndGlobal.getLoggedInUser()  == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                // These two extras tell LoginActivity which screen started it and
                                // what to do after login.
                                intent.putExtra("from", Fragments.DELIVERY_FRAGMENT);
                                intent.putExtra("ask_for_select", true);
                                context.startActivity(intent);
                            } else {
                                // The fetch completes later, through the callback. If the result
                                // is null, nothing happens and the tap has no visible effect.
                                new WebServicesUtils().getBusiness(context, business.getId(), fetchedBusiness -> {
                                    if (fetchedBusiness != null) {
                                        final Intent intent = new Intent(context, FragmentFactoryActivity.class);
                                        intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT);
                                        try {
                                            // A business that already has a simple offer keeps it.
                                            // Otherwise the id and caption come from this
                                            // adapter's offer, and the same id becomes the
                                            // delivery offer id. If offer is null, the exception
                                            // is swallowed and the business is sent without an
                                            // offer.
                                            if (fetchedBusiness.getSimpleOffer() == null) {
                                                SimpleOfferBusiness simpleOffer = new SimpleOfferBusiness();
                                                simpleOffer.setId(offer.getId());
                                                simpleOffer.setCaption(offer.getCaption());
                                                fetchedBusiness.setSimpleOffer(simpleOffer);
                                                fetchedBusiness.setDeliveryOfferId(offer.getId());
                                            }
                                        } catch (Exception ignored) {
                                        }

                                        intent.putExtra("business", fetchedBusiness);
                                        context.startActivity(intent);
                                    }
                                });
                            }

                        });

            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public int getItemCount() {
        // The count includes every stored business, even one that fails to bind.
        return businesses.size();
    }


    /**
     * ButterKnife fills these fields through BusinessSmallOfferRecyclerAdapter$VHItem_ViewBinding.
     */
    static class VHItem extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_business)
        NetworkImageView ivBusiness;
        @BindView(R.id.sponsored)
        GoogleSansTextView sponsored;
        @BindView(com.mappnet.dradevia.R.id.tv_business_name)
        GoogleSansTextView tvBusinessName;
        @BindView(com.mappnet.dradevia.R.id.tv_business_description)
        GoogleSansTextView tvBusinessDescription;
        @BindView(R.id.layout_business_name)
        LinearLayout layoutBusinessName;
        @BindView(R.id.layout_business)
        RelativeLayout layoutBusiness;
        @BindView(com.mappnet.dradevia.R.id.tv_business_average)
        GoogleSansTextView tvBusinessAverage;
        @BindView(R.id.layout_vynd_note)
        LinearLayout layoutVyndNote;
        @BindView(R.id.tv_vynd_note_recommanded)
        GoogleSansTextView tvRecommanded;
        @BindView(R.id.iv_vynd_note_star_1)
        ImageView ivVyndNoteStar1;
        @BindView(R.id.iv_vynd_note_star_2)
        ImageView ivVyndNoteStar2;
        @BindView(R.id.iv_vynd_note_star_3)
        ImageView ivVyndNoteStar3;
        @BindView(R.id.tv_new)
        View tvNew;

        VHItem(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated VHItem binding.
            ButterKnife.bind(this, itemView);

        }

    }

}
