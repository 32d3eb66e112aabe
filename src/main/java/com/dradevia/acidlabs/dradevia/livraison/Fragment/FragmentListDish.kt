/*
 * Shows one category's products in a vertical list and redraws them when a cart broadcast arrives.
 * newInstance packs the category, business, order type, table number and reduction into the
 * arguments. onCreate unpacks them, and onViewCreated passes them all to a ProductAdapter.
 * CartReceiver refreshes that adapter for each intent with the action "cart_receiver". It is
 * registered on the application context in onResume and unregistered in onDestroyView.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Category
import com.dradevia.acidlabs.dradevia.R
import com.welnovio.solution.features.livraison.commande.ProductAdapter
import com.dradevia.acidlabs.dradevia.Utils.Screen

class FragmentListDish : Fragment() {

    companion object {
        /**
         * Everything goes into the arguments bundle, so the values are restored if the fragment is
         * re-created.
         */
        fun newInstance(category: Category?, business: Business, orderType: Int, tableNumber: Int, reduction: Int): FragmentListDish {
            val bundle = Bundle()
            bundle.putSerializable("category", category)
            bundle.putSerializable("business", business)
            bundle.putInt("orderType", orderType)
            bundle.putInt("tableNumber", tableNumber)
            bundle.putInt("reduction", reduction)
            val fragment = FragmentListDish()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onViewCreated. The receiver that uses it is only registered in onResume, which runs
     * after onViewCreated.
     */
    lateinit var adapter: ProductAdapter

    private lateinit var category: Category
    private lateinit var business: Business
    private var orderType: Int = 0
    private var tableNumber: Int = 0
    private var reduction: Int = 0

    val cartReceiver = CartReceiver()
    private var source : Screen? = null

    /**
     * An inner class, so onReceive can reach this fragment's adapter. It ignores the intent's
     * contents and redraws every row to show cart changes.
     */
    inner class CartReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, i: Intent) {
            adapter.notifyDataSetChanged()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
     // Each argument is read in its own try block, so one missing or wrongly typed value does not
     // stop the others from loading. The int fields keep 0 when their key is absent or the
     // arguments are null.
     try {
        category = arguments?.getSerializable("category") as Category
     }catch (e:Exception){}
        try {
            business = arguments?.getSerializable("business") as Business
        }catch (e:Exception){}
        try {
            orderType = arguments?.getInt("orderType")!!
        }catch (e:Exception){}
        try {
            tableNumber = arguments?.getInt("tableNumber")!!
        }catch (e:Exception){}
        try {
            reduction = arguments?.getInt("reduction")!!
        }catch (e:Exception){}

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with no parent means the root's XML layout params are not resolved against a
        // container.
        return inflater.inflate(
            R.layout.fragment_list_dish,
            null
        )



    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_dish).layoutManager =
            LinearLayoutManager(getActivity())

        adapter = ProductAdapter(context,category, business,orderType,tableNumber,reduction)
        requireView().findViewById<RecyclerView>(R.id.rv_dish).adapter = adapter


    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction("cart_receiver")
        // Android 13+ wants the receiver marked not exported, or registration throws.
        try {
            // Registering on the application context keeps the receiver apart from the activity's
            // context. The version check picks the overload that accepts the export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                FacebookSdk.getApplicationContext().registerReceiver(cartReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            else
                FacebookSdk.getApplicationContext().registerReceiver(cartReceiver, intentFilter)
        }catch (e:Exception){}
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unregisterReceiver throws if the receiver is not currently registered; the catch absorbs
        // that.
        try { FacebookSdk.getApplicationContext().unregisterReceiver(cartReceiver)  }catch (e:Exception){}
    }

}
