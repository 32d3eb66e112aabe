/*
 * Shows a screen where the user rates the delivery driver of an order, then posts that rating to
 * the server. onCreate reads the order from the arguments that newInstance puts there, and
 * onViewCreated wires the buttons. The first like or dislike tap goes through vote, which changes
 * the layout and builds the adjective chips. sendFeedback then gathers the rating ordinal, the
 * selected chip texts and the typed comment into one JSON body and closes the activity when the
 * call ends. The feedback field is the state shared by vote and sendFeedback, and it starts at 0,
 * which is FeedbackEnum.None.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dradevia.acidlabs.dradevia.Adapters.Orders.AdjectifChipViewAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfo
import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfoChip
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.BottomCustomToast
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.images.CircleImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.plumillonforge.android.chipview.ChipView
import com.thekhaeng.pushdownanim.PushDownAnim
import net.steamcrafted.loadtoast.LoadToast
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LivreurFeedbackFragment : Fragment() {
    /**
     * Holds a FeedbackEnum ordinal rather than the enum itself: 0 means no vote yet, 1 is Like and
     * 2 is Dislike, and sendFeedback posts this number as "rate".
     */
    var feedback: Int = 0
    lateinit var commande: Commande

    /**
     * Only assigned inside vote's first-vote branch, so sendFeedback must run after at least one
     * vote or reading this lateinit throws.
     */
    private lateinit var adjectifChipViewAdapter: AdjectifChipViewAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a Commande under the "commande" key written by newInstance; a
        // missing or different value makes this cast throw.
        commande = arguments?.getSerializable("commande") as Commande
        WidgetUtils.changeStatusBarColors(activity, R.color.white)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_livreur_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Leaving later closes the hosting activity without sending anything, as the back arrow
        // below does.
        requireView().findViewById<GoogleSansTextView>(R.id.tv_repondre_plus_tard)?.apply {
            setOnClickListener {
                activity?.finish()
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_back)?.apply {
            setOnClickListener {
                activity?.finish()
            }
        }

        requireView().findViewById<GoogleSansTextView>(R.id.tv_bon_appetit).apply {
            // The greeting uses the first name of the globally stored logged-in user.
            text = "Bon appétit ${VyndGlobal.getLoggedInUser().firstName} !"
        }

        // Like and dislike both go through vote, so tapping either again only moves the highlight
        // and keeps the layout already shown.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.layout_like))
            .setOnClickListener {
                vote(FeedbackEnum.Like)
            }

        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.layout_dislike))
            .setOnClickListener {
                vote(FeedbackEnum.Dislike)
            }

        PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_envoyer_feedback))
            .setOnClickListener {
                sendFeedback()
            }

        requireView().findViewById<CircleImageView>(R.id.civ_livreur)?.apply {
            // driver may be null, so the image argument can be null; avatar_gray is passed along
            // as the second argument.
            setImageUrl(commande.driver?.image, R.drawable.avatar_gray)
        }

        // The cast expects the send button's background to be a GradientDrawable shape; recoloring
        // it here fills it with colorAccent at runtime.
        val drawable =
            requireView().findViewById<GoogleSansTextView>(R.id.tv_envoyer_feedback).background
        (drawable as GradientDrawable).setColor(ResourceUtils.getColor(R.color.colorAccent))
    }

    companion object {
        fun newInstance(
            commande: Commande?,
            source: Screen
        ): LivreurFeedbackFragment {
            // Packs the order into the bundle under the same key that onCreate reads back.
            val args = Bundle()
            val fragment = LivreurFeedbackFragment()
            args.putSerializable("commande", commande)
            fragment.arguments = args
            return fragment
        }
    }

    private fun vote(feedback: FeedbackEnum) {
        // This branch runs once, because after it feedback holds Like or Dislike and is never set
        // back to None.
        if (this.feedback == FeedbackEnum.None.ordinal) {
            /// Si c'est le premier vote on change le layout
            TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
            requireView().findViewById<ImageView>(R.id.iv_illustration)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.layout_description)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_repondre_plus_tard)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.layout_mot_ajouter)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_envoyer_feedback)?.apply {
                visibility = View.VISIBLE
            }
            val adjectifList = arrayListOf(
                ValidInfo("Amical"),
                ValidInfo("Ponctuel"),
                ValidInfo("Rigoureux "),
                ValidInfo("Organisé ")
            )
            adjectifChipViewAdapter = AdjectifChipViewAdapter(context!!)
            // Each ValidInfo is turned into a chip; sendFeedback later posts the text of the chips
            // the user selected.
            adjectifChipViewAdapter.setChipList(adjectifList.map { it.adaptToChip() })

            requireView().findViewById<ChipView>(R.id.cv_adjectif)
                .apply {
                    setAdapter(adjectifChipViewAdapter)
                }
        }
        // Stored after the check above so that the check still sees the previous vote.
        this.feedback = feedback.ordinal

        // Both buttons are first reset to gray, and then the when block highlights only the chosen
        // one, so exactly one looks selected.
        requireView().findViewById<ImageView>(R.id.iv_dislike)
            .setImageResource(R.drawable.ic_dislike_gray3)

        (requireView().findViewById<LinearLayout>(R.id.layout_dislike).background as GradientDrawable).setColor(
            ResourceUtils.getColor(R.color.gray_0)
        )

        requireView().findViewById<ImageView>(R.id.iv_like)
            .setImageResource(R.drawable.ic_like_gray3)

        (requireView().findViewById<LinearLayout>(R.id.layout_like).background as GradientDrawable).setColor(
            ResourceUtils.getColor(R.color.gray_0)
        )

        // The else branch handles Dislike, since the click handlers only ever pass Like or
        // Dislike.
        when (feedback) {
            FeedbackEnum.Like -> {
                /// Si c'est un like
                requireView().findViewById<ImageView>(R.id.iv_like)
                    .setImageResource(R.drawable.ic_like_primary)
                (requireView().findViewById<LinearLayout>(R.id.layout_like).background as GradientDrawable)
                    .setColor(ResourceUtils.getColor(R.color.colorPrimary10))
            }
            else -> {
                /// Si c'est un dislike
                requireView().findViewById<ImageView>(R.id.iv_dislike)
                    .setImageResource(R.drawable.ic_dislike_primary)
                (requireView().findViewById<LinearLayout>(R.id.layout_dislike).background as GradientDrawable)
                    .setColor(ResourceUtils.getColor(R.color.colorPrimary10))
            }
        }
    }

    private fun sendFeedback() {
        val loadToast = LoadToast(context)
        loadToast.show()
        val postParams = JsonObject()
        postParams.addProperty("rate", feedback)
        val gson = Gson()
        // Chips are cast to ValidInfoChip to read isSelected, and Gson turns the selected texts
        // into a JSON array; selecting Amical and Ponctuel gives ["Amical","Ponctuel"].
        val array =
            gson.toJsonTree(
                this.adjectifChipViewAdapter
                    .chipList
                    .filter { (it as ValidInfoChip).isSelected }
                    .map { it.text }).asJsonArray
        // The request body has five keys: rate, adjectifs, content, userId and orderId.
        postParams.add("adjectifs", array)
        postParams.addProperty(
            "content",
            requireView().findViewById<GoogleSansEditText>(R.id.et_feedback).text.toString()
        )
        // userId comes from the global logged-in user, and orderId comes from the order read in
        // onCreate.
        postParams.addProperty("userId", VyndGlobal.getLoggedInUser().id)
        postParams.addProperty("orderId", commande.id)
        val call =
            RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
                .feedbackLivreur(postParams)

        // Retrofit calls onResponse for any HTTP reply, error codes included. So the success toast
        // is shown only for a successful answer, finish runs whenever the server answers, and
        // onFailure only covers cases where no reply was received.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any exception thrown while updating the toasts is swallowed here so that the
                // finish step below still runs.
                try {
                    if (!response.isSuccessful) {
                        loadToast.error()
                    } else {
                        loadToast.success()
                        BottomCustomToast(
                            context,
                            "Feedback envoyé",
                            3
                        ).show()
                    }
                } catch (e: Exception) {

                }

                try {
                    activity?.finish()

                } catch (e: Exception) {
                }
            }

            // When no reply arrives, the screen is closed directly.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    activity?.finish()
                } catch (e: Exception) {
                }
            }

        })
    }

    /**
     * Declaration order fixes the ordinals None=0, Like=1 and Dislike=2, which feedback stores and
     * the server receives, so reordering these entries changes the posted rate.
     */
    enum class FeedbackEnum {
        None,
        Like,
        Dislike
    }
}
