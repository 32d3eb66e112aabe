package com.dradevia.acidlabs.dradevia.Utils.layouts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradevia.acidlabs.dradevia.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheet a home banner with children opens (HomeBannerAdapter); the close button dismisses it.
 */
class VyndBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_vynd_bottom_sheet, container, false)
        view.findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        return view
    }
}
