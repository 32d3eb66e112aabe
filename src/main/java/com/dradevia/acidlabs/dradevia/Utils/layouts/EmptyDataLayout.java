/*
 * Shows an in-place empty or error state (image, title, message and a retry button) within a
 * screen. The constructors inflate empty_data_layout into this view and bind its children with
 * ButterKnife. openView then picks the texts, image and retry styling from an action code and
 * makes the layout visible, and closeView hides it again. An optional placeholder view is hidden
 * while this layout is open and shown again on close. Retry taps go to a caller-set listener and,
 * when the device reports online, to an internal connection listener that the no-internet case
 * installs.
 */
package com.dradevia.acidlabs.dradevia.Utils.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.ConnectivityService;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

public class EmptyDataLayout extends CoordinatorLayout {

    /**
     * openView has branches only for no internet, timeout, no result and technical error, so any
     * other code only resets visibility and keeps the previous texts and image.
     */
    public static final int EMPTY_DATA_NO_INTERNET = 0;
    public static final int EMPTY_DATA_NO_BUSINESS_RESULT = 2;
    public static final int EMPTY_DATA_TECHNICAL_ERROR = 3;
    public static final int EMPTY_DATA_NO_BUSINESS_FAVOURITES = 6;
    public static final int EMPTY_DATA_FRIEND_NO_BUSINESS_FAVOURITES_NO_TITLE = 7;
    public static final int EMPTY_DATA_NO_CHECKINS = 8;
    public static final int EMPTY_DATA_NO_BOOKMARKS = 9;
    public static final int EMPTY_DATA_CURRENT_USER_NO_FOLLOWERS = 20;
    public static final int EMPTY_DATA_FRIEND_NO_BUSINESS_FAVOURITES = 22;
    public static final int EMPTY_DATA_NO_FOLLOWERS_FRIEND = 18;
    public static final int EMPTY_DATA_NO_REVIEWS = 28;
    public static final int EMPTY_DATA_FRIEND_NO_FOLLOWINGS = 32;
    public static final int EMPTY_DATA_NO_EVENTS_FILTER = 33;
    public static final int EMPTY_DATA_NO_FAVOURITE_EVENTS = 34;
    public static final int EMPTY_DATA_TIMEOUT = 35;
    public static final int EMPTY_DATA_NO_BOOKING = 36;
    public static final int EMPTY_DATA_NO_MESSAGE = 37;
    public static final int EMPTY_DATA_NO_VYNDER_RANKING = 38;
    public static final int EMPTY_DATA_NO_ACTIVE_VYNDERS = 40;
    public static final int EMPTY_DATA_NO_RESULT = 42;
    public static final int EMPTY_DATA_LOGIN = 31;

    @BindView(R.id.maintoolbar)View maintoolbar;
    @BindView(R.id.empty_layout)View emptyLayout;

    @BindView(R.id.img) ImageView img;

    @BindView(R.id.oops)
    GoogleSansTextView oops;

    @BindView(R.id.label)
    GoogleSansTextView label;

    @BindView(R.id.tv_retry)
    GoogleSansTextView tvRetry;

    @BindView(R.id.layout_retry)LinearLayout layoutRetry;
    @BindView(R.id.layout_main)LinearLayout layoutMain;

    @BindView(R.id.data_layout1)LinearLayout dataLayout1;
    @BindView(R.id.tv_title_data_layout2)GoogleSansTextView tvTitleDataLayout2;
    @BindView(R.id.tv_message_data_layout2)GoogleSansTextView tvMessageDataLayout2;
    @BindView(R.id.iv_main_bouton_data_layout2)ImageView ivMainBoutonDataLayout2;
    @BindView(R.id.tv_main_bouton_data_layout2)GoogleSansTextView tvMainBoutonDataLayout2;
    @BindView(R.id.layout_main_bouton_data_layout2)LinearLayout layoutMainBoutonDataLayout2;
    @BindView(R.id.data_layout2)LinearLayout dataLayout2;

    private Context context;
    private OnConnectionOnListener onConnectionOnListener;
    private StoredUser user;
    private View view;
    /**
     * Kept per instance, unlike the dialog's shared flag; set by openView and cleared by
     * closeView.
     */
    private boolean isOpen = false;

    private View rootView;
    public OnRetryListener onRetryListener;

    private FragmentManager myFragmentManager;

    /**
     * In the layout editor init is skipped, so no views are inflated or bound there.
     */
    public EmptyDataLayout(Context context)
    {
        super(context);
        this.context = context;

        if(!isInEditMode())
        {
            init();
        }
    }

    /**
     * Unlike the other constructors, this one inflates and binds even in edit mode.
     */
    public EmptyDataLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EmptyDataLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        if(!isInEditMode())
        {
            this.context = context;
            init();
        }


    }

    /**
     * The user is stored before init; openView reads its first name when one is set.
     */
    public EmptyDataLayout(Context context, StoredUser user)
    {
        super(context);

        if(!isInEditMode())
        {
            this.context = context;
            this.user = user;
            init();
        }
    }

    public void setUser(StoredUser user)
    {
        this.user = user;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * ButterKnife.bind looks up each bound id inside root_view and throws if one is absent;
     * emptyLayout and maintoolbar are then searched again from this whole view, which overwrites
     * the bound values.
     */
    private void init()
    {
        inflate(context, R.layout.empty_data_layout, this);

        ButterKnife.bind(this, rootView = findViewById(R.id.root_view));
        emptyLayout = findViewById(R.id.empty_layout);
        maintoolbar = findViewById(R.id.maintoolbar);

    }

    public TextView getLabel()
    {
        return this.label;
    }

    /**
     * Applies the action first and then overwrites the title and message; a null argument leaves
     * that TextView empty.
     */
    public void openView(int action, String title, String message)
    {
        openView(action);

        oops.setText(title);
        label.setText(message);
    }

    /**
     * Each call resets only the visibility of oops, emptyLayout, layoutRetry and the image. Retry
     * colours and listeners keep whatever an earlier action set.
     */
    public void openView(int action)
    {
        // Hides the caller's placeholder while the empty state is shown; closeView shows it again.
        if(view != null)
        {
            view.setVisibility(View.GONE);
        }

        String userFirstName = "";
        if(this.user != null)
        {
            userFirstName = this.user.getFirstName();
        }

        oops.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        layoutRetry.setVisibility(VISIBLE);
        img.setVisibility(VISIBLE);

        // A new click listener is set on each call: the retry listener always runs first, then the
        // connection listener runs only when the device reports online and one is set.
        layoutRetry.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    if(onRetryListener != null)
                    {
                        onRetryListener.onRetryListener();
                    }

                    if(ConnectivityService.isOnline(context) && onConnectionOnListener != null)
                    {
                        onConnectionOnListener.onConnectionOnListener();
                    }
            }
        });

        switch (action)
        {
            case EMPTY_DATA_NO_INTERNET:
                oops.setText(context.getString(R.string.connectivity_error));
                img.setImageResource(R.drawable.no_internet);
                label.setText(context.getString(R.string.message_connectivity_error));
                label.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                layoutRetry.setBackgroundResource(R.drawable.bg_rounded_primary);
                tvRetry.setTextColor(Color.parseColor(context.getString(R.color.white)));

                // Stays installed after later calls with other actions, since no other branch
                // clears it; it repeats the retry only when the device reports offline at that
                // moment.
                setOnConnectionOnListener(new OnConnectionOnListener()
                {
                    @Override
                    public void onConnectionOnListener()
                    {
                        if(!ConnectivityService.isOnline(context))
                        {
                            if(onRetryListener != null)
                            {
                                onRetryListener.onRetryListener();
                            }
                        }
                    }
                });
                break;

            case EMPTY_DATA_TIMEOUT:
                layoutRetry.setBackgroundColor(Color.parseColor(context.getString(R.color.colorAccent)));
                tvRetry.setTextColor(Color.parseColor(context.getString(R.color.white)));
                oops.setVisibility(VISIBLE);
                img.setImageResource(R.drawable.no_data);
                oops.setText(context.getString(R.string.popup_timeout_title));
                label.setText(context.getString(R.string.popup_timeout_message));
                break;

            case EMPTY_DATA_NO_RESULT:
                // INVISIBLE keeps the image's space in the layout, while the title and the retry
                // button take none.
                img.setVisibility(View.INVISIBLE);
                oops.setVisibility(View.GONE);
                layoutRetry.setVisibility(View.GONE);
                label.setText(context.getString(R.string.no_result));

                break;

            case EMPTY_DATA_TECHNICAL_ERROR:

                oops.setText(context.getString(R.string.oups));
                img.setImageResource(R.drawable.technical_error);
                label.setText(context.getString(R.string.technical_error));
                layoutRetry.setBackgroundColor(Color.parseColor(context.getString(R.color.gray_2)));
                tvRetry.setTextColor(Color.parseColor(context.getString(R.color.black)));
                break;
        }


        // Both root_view and this layout itself are made visible, matching what closeView hides.
        this.rootView.setVisibility(VISIBLE);
        setVisibility(View.VISIBLE);
        isOpen = true;
    }

    public boolean isOpen()
    {
        return this.isOpen;
    }

    /**
     * The placeholder is shown again even when the layout is not open; the rest is skipped in that
     * case.
     */
    public void closeView()
    {
        if(this.view != null)
        {
            view.setVisibility(View.VISIBLE);
        }

        if(!this.isOpen)
        {
            return;
        }

        this.rootView.setVisibility(View.GONE);
        setVisibility(View.GONE);

        isOpen = false;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener)
    {
        this.onRetryListener = onRetryListener;
    }

    private void setOnConnectionOnListener(OnConnectionOnListener onConnectionOnListener)
    {
        this.onConnectionOnListener = onConnectionOnListener;
    }

    public View getMaintoolbar()
    {
        return this.maintoolbar;
    }

    public View getEmptyLayout()
    {
        return this.emptyLayout;
    }

    /**
     * Sets the message only when the label is bound; any exception is ignored.
     */
    public void setText(String text)
    {
        try
        {
            if(label == null)
            {

            }
            else
            {
                label.setText(text);
            }
        }
        catch (Exception ex)
        {

        }
    }

    public void setSource(String source)
    {
    }

    public void setTextLabel(String text)
    {
    }

    /**
     * The given view is hidden by openView and shown by closeView; passing null stops that.
     */
    public void setPlaceholder(View view)
    {
        this.view = view;
    }

    //region Interfaces

    public interface OnConnectionOnListener
    {
        void onConnectionOnListener();
    }

    public interface OnRetryListener
    {
        void onRetryListener();
    }
    //endregion
}
