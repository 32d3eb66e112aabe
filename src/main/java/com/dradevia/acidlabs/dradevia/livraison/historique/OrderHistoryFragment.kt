/*
 * Shows the logged-in user's orders in two sections: current orders in a horizontal carousel and
 * finished ones in a vertical list. After the view is created, getCommandes asks the order API for
 * the orders when the device is online and shows the empty-data layout when it is not. A
 * successful response goes to initCommandes, which filters the items and decides which sections to
 * show. showView and hideView switch the same views in opposite ways, and both hide the progress
 * bar and close the empty-data layout.
 */
package com.dradevia.acidlabs.dradevia.livraison.historique

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Adapters.Orders.SmallCommandeAdapter
import com.dradevia.acidlabs.dradevia.ConnectivityService
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.layouts.EmptyDataLayout
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.welnovio.solution.model.entites.networking.ListResponse


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderHistoryFragment : Fragment() {

    private var source: Screen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            source = it.getSerializable("source") as Screen?
        }
        WidgetUtils.changeStatusBarColors(activity, R.color.white)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_history, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back arrow finishes the host activity rather than popping the fragment.
        requireView().findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }


        getCommandes()
    }

    private fun getCommandes() {
        // When offline, no request is made and the empty-data layout opens with 0 instead.
        if (ConnectivityService.isOnline(context)) {
            RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
                .getUserCommandes(VyndGlobal.getLoggedInUser().id, 2)!!
                .enqueue(object : Callback<ListResponse<Commande>> {
                    override fun onResponse(
                        call: Call<ListResponse<Commande>>,
                        response: Response<ListResponse<Commande>>
                    ) {
                        try {
                            // A missing body gives null items, which initCommandes treats as no
                            // current and no finished orders.
                            initCommandes(response.body()?.items)
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<ListResponse<Commande>>, t: Throwable) {
                        // The callback arrives later, so if the fragment's view is already
                        // destroyed nothing is touched. Otherwise the empty-data layout opens with
                        // 35.
                        if (view == null) return
                        hideView()
                        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout).openView(35)
                    }

                })
        } else {
            hideView()
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout).openView(0)
        }
    }

    private fun initCommandes(commandes: List<Commande>?) {

        requireView().findViewById<RecyclerView>(R.id.rv_commandes_en_cours).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The filtered list is copied into an ArrayList because HorizontalCommandeAdapter takes
        // one, and null input stays null.
        val currentOrders = commandes?.filter { it.isCurrentOrder() }?.let { ArrayList(it) }
        // Having no current orders only hides the carousel section and does not call showView, so
        // what is shown then depends on the finished-orders branch below.
        if (currentOrders.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_commande_en_cours).visibility = View.GONE
        } else {
            showView()
            requireView().findViewById<LinearLayout>(R.id.layout_commande_en_cours).visibility = View.VISIBLE

            requireView().findViewById<RecyclerView>(R.id.rv_commandes_en_cours).adapter =
                HorizontalCommandeAdapter(context, currentOrders)
        }


        val finishedOrders = commandes?.filter { it.isFinished() }?.let { ArrayList(it) }
        // Both lists empty hides the content and shows the no-orders text. An empty finished list
        // hides only the history section. Otherwise the history is shown vertically. For example,
        // 2 current and 0 finished shows the carousel and hides the history.
        if (finishedOrders.isNullOrEmpty() && currentOrders.isNullOrEmpty()) {
            // hideView runs first because it resets tv_aucune_commande to GONE, and making it
            // visible afterwards keeps it shown.
            hideView()
            requireView().findViewById<GoogleSansTextView>(R.id.tv_aucune_commande).visibility = View.VISIBLE
        } else if (finishedOrders.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_historique_commande).visibility = View.GONE
        } else {
            showView()
            requireView().findViewById<LinearLayout>(R.id.layout_historique_commande).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_historique_commandes).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv_historique_commandes).adapter =
                SmallCommandeAdapter(context, finishedOrders)

        }
    }


    /**
     * Reveals layout_content and hides both empty states, for when at least one section has
     * orders.
     */
    private fun showView() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout).closeView()
        requireView().findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_aucune_commande).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.layout_empty).visibility = View.GONE
    }

    /**
     * Hides layout_content and reveals layout_empty, for the offline, failure and no-orders cases.
     */
    private fun hideView() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout).closeView()
        requireView().findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_aucune_commande).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.layout_empty).visibility = View.VISIBLE
    }

    companion object {
        /**
         * Attaches an arguments bundle, so the arguments?.let block in onCreate runs for instances
         * built here.
         */
        fun newInstance(source: Screen) = OrderHistoryFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}
