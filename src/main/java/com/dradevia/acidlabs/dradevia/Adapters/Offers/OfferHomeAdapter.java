/*
 * Feeds a ViewPager with one page per Offer, reading from the caller's list directly rather than
 * from a copy. instantiateItem inflates item_offer_home, fills it from the offer at that position,
 * attaches a push-down click handler and adds the page to the container. A tap sends a logged-out
 * user to LoginActivity. A logged-in user's tap logs a deliveryoffer event to both analytics
 * helpers and opens FragmentFactoryActivity with the offer and the DELIVERY_OFFER_DETAILS action.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dradevia.acidlabs.dradevia.Application;
import com.dradevia.acidlabs.dradevia.Model.livraison.Offer;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;
import com.dradevia.acidlabs.dradevia.VyndGlobal;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

public class OfferHomeAdapter extends PagerAdapter {

    private final List<Offer> offers;
    private final Context mContext;

    public OfferHomeAdapter(Context context, List<Offer> offers) {
        this.offers = offers;
        mContext = context;
    }


    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup parent, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_offer_home, parent, false);
        NetworkImageView niv_background_image = itemView.findViewById(R.id.niv_background_image);
        GoogleSansTextView tv_offer_caption = itemView.findViewById(R.id.tv_offer_caption);
        GoogleSansTextView tv_offer_description = itemView.findViewById(R.id.tv_offer_description);
        // The image is loaded only when a URL is present; otherwise the layout's default
        // background stays.
        if (offers.get(position).getImage() != null) {
            niv_background_image.setImageUrl(offers.get(position).getImage(), 15f, 0, 0f, 0, null);
        }
        // Caption and description must be non-null here, since isEmpty is called on them directly.
        // An empty string leaves the layout's default text in place.
        if (!offers.get(position).getCaption().isEmpty()) {
            tv_offer_caption.setText(offers.get(position).getCaption());
        }
        if (!offers.get(position).getDescription().isEmpty()) {
            tv_offer_description.setText(offers.get(position).getDescription());
        }
        // The lambda captures position, so a tap reads whatever offer sits at that index in the
        // list at tap time.
        PushDownAnim.setPushDownAnimTo(itemView).setOnClickListener(view -> {
            if (VyndGlobal.getLoggedInUser() == null) {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                try {
                    mContext.startActivity(loginIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //log event
                try {
                    // Analytics failures are swallowed so logging can never stop the offer from
                    // opening.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", offers.get(position).getCaption());
                    Application.logEventFirebaseBundel("deliveryoffer", bundle);
                    Application.logEventFacebookBundel("deliveryoffer", bundle);
                } catch (Exception e) {}

                Intent intent = new Intent(mContext, FragmentFactoryActivity.class);
                intent.putExtra("deliveryoffer", offers.get(position));
                intent.putExtra("action", Fragments.DELIVERY_OFFER_DETAILS);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // instantiateItem must add the page itself. The returned view is the key that
        // isViewFromObject and destroyItem later receive.
        parent.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        // The cast requires item_offer_home's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        parent.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
