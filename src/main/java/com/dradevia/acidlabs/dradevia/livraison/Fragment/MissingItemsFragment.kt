package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils

/**
 * Free text listing what the market should add to the order (action 177). Saving stores it in the
 * cart's missingItems and raises Utils.isAddedItems, which MonPanierFragment reads on resume.
 */
class MissingItemsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_missing_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        val etMissingItems = view.findViewById<GoogleSansEditText>(R.id.et_missing_items)
        try {
            // Modifying starts from the text already in the cart.
            etMissingItems.setText(VyndGlobal.getCart()?.missingItems ?: "")
        } catch (e: Exception) {
        }
        view.findViewById<GoogleSansTextView>(R.id.tv_save_missing_items).setOnClickListener {
            try {
                WidgetUtils.hideKeyboard(view)
            } catch (e: Exception) {
            }
            // An emptied text leaves the cart with no missing items, as deleting does.
            PreferenceManagerService.addMissingItems(etMissingItems.text?.toString()?.trim() ?: "")
            Utils.isAddedItems = true
            activity?.finish()
        }
    }

    companion object {
        fun newInstance(): MissingItemsFragment {
            return MissingItemsFragment()
        }
    }
}
