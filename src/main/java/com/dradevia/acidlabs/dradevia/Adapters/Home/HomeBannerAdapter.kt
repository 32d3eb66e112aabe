/*
 * Shows a list of home-screen banners in a RecyclerView and sends each tap to a screen chosen by
 * the banner's fields. onCreateViewHolder inflates item_home_banner. onBindViewHolder fills the
 * label, indication, background and icon from the HomeBanner at that position, and hides each view
 * whose source text is null or empty. It also attaches a push-down-animated click listener. A tap
 * on a banner of type 1 opens login or the delivery results, a bare element id opens a fetched
 * Business, and a weblink opens a bottom sheet or the browser.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.home.HomeBanner
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.layouts.VyndBottomSheetFragment
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim
import java.io.Serializable

/**
 * Both the context and the banner list may be null. The ViewHolder keeps no view references, so
 * every bind looks its views up again with findViewById.
 */
class HomeBannerAdapter(private val context: Context?, private val homeBanners: List<HomeBanner>?) : RecyclerView.Adapter<HomeBannerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_home_banner, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val homeBanner = homeBanners?.get(position)
        // A label longer than 22 characters is cut to its first 20 plus an ellipsis, so a
        // 25-character label shows 21 characters. Labels of 21 or 22 characters are shown whole,
        // and a null label counts as length 0.
        if ((homeBanner?.label?.length ?: 0) > 22) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_banner_label)?.text = homeBanner?.label?.substring(0, 20) + "…"
        } else holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_banner_label)?.text = homeBanner?.label

        // Each optional view is set to VISIBLE or GONE on every bind because a recycled holder
        // keeps the visibility from its previous banner.
        if (!homeBanner?.indication.isNullOrEmpty()) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_banner_indication).visibility=View.VISIBLE
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_banner_indication)?.text = homeBanner?.indication
        } else {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_banner_indication).visibility=View.GONE
        }
        if (!homeBanner?.image.isNullOrEmpty()){
            holder.itemView.findViewById<NetworkImageView>(R.id.iv_banner_background).visibility=View.VISIBLE
            // The background is drawn with a radius argument of 10, while the icon below uses 0.
            // Both use the gray pattern drawable as their fallback.
            holder.itemView.findViewById<NetworkImageView>(R.id.iv_banner_background)?.setImageUrlRadiusCenterCrop(homeBanner?.image,10, R.drawable.bg_pattern_gray)
        }else{
            holder.itemView.findViewById<NetworkImageView>(R.id.iv_banner_background).visibility=View.GONE
        }
        if (!homeBanner?.icon.isNullOrEmpty()){
            holder.itemView.findViewById<NetworkImageView>(R.id.iv_banner_icon)?.visibility=View.VISIBLE
            holder.itemView.findViewById<NetworkImageView>(R.id.iv_banner_icon)?.setImageUrlRadiusCenterCrop(homeBanner?.icon,0, R.drawable.bg_pattern_gray)
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_banner_indication)?.text=homeBanner?.indication
        }else{
            holder.itemView.findViewById<NetworkImageView>(R.id.iv_banner_icon).visibility=View.GONE
        }

        // Each analytics call is wrapped in its own try/catch, so a null banner, which makes the
        // !! throw, or a logging failure never stops the navigation that follows.
        PushDownAnim.setPushDownAnimTo(holder.itemView).setOnClickListener {
            try {
                Application.logEventFirebase(homeBanner!!.label)
            } catch (ignored: Exception) {
            }
            try {
                Application.logSimpleEventFacebook(homeBanner!!.label)
            } catch (ignored: Exception) {
            }
            // Only homeBannerType 1 leads to the delivery flow. Any other type, and a null banner,
            // take the else branch.
            if (homeBanner != null && homeBanner.homeBannerType == 1) {
                // Login is shown only when both User.getInstance() and
                // VyndGlobal.getLoggedInUser() return null. The extras pass ask_for_select and
                // DELIVERY_FRAGMENT as the origin.
                if (User.getInstance() == null && VyndGlobal.getLoggedInUser() == null) {
                    val intent = Intent(context, LoginActivity::class.java)
                    intent.putExtra("ask_for_select", true)
                    intent.putExtra("from", Fragments.DELIVERY_FRAGMENT)
                    context?.startActivity(intent)
                } else {
                    // The results screen receives the banner label as its title, plus the element
                    // id and the cross, pickup and delivery flags.
                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                    intent.putExtra("action", Fragments.DELIVERY_RESULT_ALL)
                    intent.putExtra("titler", homeBanner.label)
                    intent.putExtra("elementId", homeBanner.elementId)
                    intent.putExtra("isCross", homeBanner.isCross)
                    intent.putExtra("isHasPickUp", homeBanner.isHasPickUp)
                    intent.putExtra("isHasDelivery", homeBanner.isHasDelivery)
                    context?.startActivity(intent)
                }
            } else {
                // The element id is used only when weblink is null or empty. The Business lookup
                // runs through a callback, and nothing opens if it yields null.
                if (homeBanner?.weblink.isNullOrEmpty()) {
                    if (!homeBanner?.elementId.isNullOrEmpty()) {
                        WebServicesUtils().getBusiness(context, homeBanner?.elementId) { business: Business? ->
                            if (business != null) {
                                val intent = Intent(context, FragmentFactoryActivity::class.java)
                                intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                                intent.putExtra("business", business as Serializable)
                                context?.startActivity(intent)
                            }
                        }
                        return@setOnClickListener
                    }
                }
                // A banner with a weblink and children shows a VyndBottomSheetFragment, which
                // needs context to be an AppCompatActivity. Otherwise the link is opened with
                // ACTION_VIEW.
                if (!homeBanner?.weblink.isNullOrEmpty()) {
                    if (homeBanner?.isHasChild!!) {
                        val bottomSheet = VyndBottomSheetFragment()
                        val manager = (context as AppCompatActivity).supportFragmentManager
                        bottomSheet.show(manager, "VyndBottomSheetFragment")
                    } else {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(homeBanner!!.weblink))
                        context?.startActivity(browserIntent)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero items, so onBindViewHolder is never called for it.
        return homeBanners?.size ?: 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
