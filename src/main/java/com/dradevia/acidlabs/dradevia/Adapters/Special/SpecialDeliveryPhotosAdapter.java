/*
 * Shows placeholder photo cells followed by one add footer, starting with two photos and the
 * footer. Items hold no data: count alone decides the list, and the last position always gets the
 * footer type. Tapping a photo's cancel icon plays a shake animation. When the animation ends,
 * count drops by one and the whole list refreshes, and the floor of 1 keeps the footer from ever
 * being removed.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Special;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dradevia.acidlabs.dradevia.R;

public class SpecialDeliveryPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    FragmentActivity activity;

    /**
     * Differs from the default type 0 that super.getItemViewType returns, which is how photo cells
     * are told apart from the footer.
     */
    private static final int FOOTER_VIEW = 1;

    /**
     * Total cells including the footer. Every ViewHolder reads and changes this field through the
     * enclosing adapter, since the holders are inner classes.
     */
    private int count = 3;

    public SpecialDeliveryPhotosAdapter(FragmentActivity activity) {
        this.activity = activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == FOOTER_VIEW) {
            View v = inflater.inflate(R.layout.special_delivery_footer_item, parent, false);
            return new FooterViewHolder(v);
        }
        View view = inflater.inflate(R.layout.special_delivery_photo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return count ;
    }

    @Override
    public int getItemViewType(int position) {

        // With count 3, positions 0 and 1 are photos and position 2 is the footer.
        if (position == count - 1) {
            return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv_item_pic;
        ImageView iv_cancel;
        RelativeLayout rl_item;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_item_pic = itemView.findViewById(R.id.iv_item_pic);
            iv_cancel = itemView.findViewById(R.id.iv_cancel);
            rl_item = itemView.findViewById(R.id.rl_item);

            iv_cancel.setOnClickListener(v -> {
                // The 400 ms animate call changes no property; it acts only as a timer that runs
                // the shake at start and the removal at end.
                rl_item.animate()
                        .setDuration(400)
                        .withStartAction(() -> rl_item.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_photo)))
                        .withEndAction(() -> {
                            // Cells carry no data, so any cancel just shortens the list by one
                            // rather than removing the tapped cell.
                            if (count > 1) {
                                count--;
                                notifyDataSetChanged();
                            }
                        }).start();
            });
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_add;

        public FooterViewHolder(View itemView) {
            super(itemView);

            iv_add = itemView.findViewById(R.id.iv_add);

            itemView.setOnClickListener(v -> {
            });
        }
    }
}
