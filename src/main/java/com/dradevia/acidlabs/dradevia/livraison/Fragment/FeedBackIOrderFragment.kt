/*
 * Collects a star rating for a delivery order and posts it to the server. The order id comes in
 * through the arguments that newInstance sets and onCreate reads. onViewCreated starts the send
 * button grey and disabled. Each rating change then calls init, which enables the button only for
 * a rating above zero and sets the face animation to match. Tapping send runs sendFeedback, which
 * posts rate, userId and orderId and closes the hosting activity once the call ends, whether it
 * succeeded, was refused or failed.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.BottomCustomToast
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim
import net.steamcrafted.loadtoast.LoadToast
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The bundle key that newInstance writes and onCreate reads, so both sides must use this same
 * constant for the order id to come through.
 */
private const val ARG_ORDER_ID = ""

class FeedBackIOrderFragment : Fragment() {

    companion object {
        /**
         * Stores the order id in the arguments, which the fragment manager restores when it
         * re-creates the fragment; constructor parameters would be lost.
         */
        fun newInstance(orderId: String): FeedBackIOrderFragment {
            return FeedBackIOrderFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ORDER_ID, orderId)
                }
            }
        }
    }

    /**
     * Stays null until onCreate reads the arguments. If it is still null, Gson's addProperty puts
     * a JSON null under orderId.
     */
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            orderId = it.getString(ARG_ORDER_ID)

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.fragment_feed_back_i_order, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back arrow finishes the whole hosting activity, not just this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {

            activity?.finish()


        }
        // The button starts grey and disabled, so nothing can be sent before a star is picked. The
        // cast expects the button background to be a GradientDrawable.
        try {
            val bg = requireView().findViewById<GoogleSansTextView>(R.id.tv_send).background as GradientDrawable
            bg.setColor(ResourceUtils.getColor(R.color.gray2))
            requireView().findViewById<GoogleSansTextView>(R.id.tv_send).isEnabled = false
        } catch (e: Exception) {

        }
        // Fires on every rating change, from the user or from code. init reads the rating again
        // from the bar instead of using the listener's value.
        requireView().findViewById<RatingBar>(R.id.rating).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            init()
        }

        PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_send)).setOnClickListener {
            try {
                sendFeedback()
            } catch (e: Exception) {

            }
        }
    }

    private fun sendFeedback() {
        var loadToast = LoadToast(context)
        loadToast.show()
        // RatingBar returns a float, so three stars are sent as rate 3.0.
        val rating = requireView().findViewById<RatingBar>(R.id.rating).getRating()

        val params = JsonObject()
        params.addProperty("rate", rating)
        params.addProperty("userId", VyndGlobal.getLoggedInUser().id)
        params.addProperty("orderId", orderId)
        // enqueue delivers its callbacks later, when the fragment may already be detached;
        // activity?.finish() then does nothing.
        var call = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().feedbackLivreur(params)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // An error status is a refusal: the feedback was not sent.
                    if (!response.isSuccessful) {
                        loadToast.error()
                    } else {
                        loadToast.success()
                        BottomCustomToast(context, "Feedback envoyé", 3).show()
                    }
                } catch (e: Exception) {

                }
                // Runs after either branch above, so the screen closes whether the server accepted
                // or refused the feedback.
                try {
                    activity?.finish()
                } catch (e: Exception) {

                }
            }

            // On a network failure the load toast gets no error mark; the activity simply closes.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    activity?.finish()
                } catch (e: Exception) {

                }
            }
        })


    }

    private fun init() {
        val sRating = requireView().findViewById<RatingBar>(R.id.rating).getRating()
        // Any rating above zero enables the button with the accent colour. A rating of zero, for
        // example after the bar is cleared, greys it out and disables it again.
        if (sRating > 0f) {
            val bg = requireView().findViewById<GoogleSansTextView>(R.id.tv_send).background as GradientDrawable
            bg.setColor(ResourceUtils.getColor(R.color.colorAccent))
            requireView().findViewById<GoogleSansTextView>(R.id.tv_send).isEnabled = true
        } else {
            val bg = requireView().findViewById<GoogleSansTextView>(R.id.tv_send).background as GradientDrawable
            bg.setColor(ResourceUtils.getColor(R.color.gray2))
            requireView().findViewById<GoogleSansTextView>(R.id.tv_send).isEnabled = false
        }

        val rateCount = requireView().findViewById<RatingBar>(R.id.rating).getRating()
        // Only whole values from 0 to 5 pick an animation. A fractional rating such as 2.5 keeps
        // the previous animation, which is then replayed below.
        when (rateCount) {
            0f -> requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).setAnimation(R.raw.question)

            1f -> requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).setAnimation(R.raw.very_bad)

            2f -> requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).setAnimation(R.raw.bad)

            3f -> requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).setAnimation(R.raw.normal)

            4f -> requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).setAnimation(R.raw.good)

            5f -> requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).setAnimation(R.raw.like)

        }
        requireView().findViewById<LottieAnimationView>(R.id.lottie_animation).playAnimation()

    }
}
