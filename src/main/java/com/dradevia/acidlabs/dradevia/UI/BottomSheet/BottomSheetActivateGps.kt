/*
 * Shows a bottom sheet whose one button opens the device's location settings screen. onCreateView
 * inflates and binds the layout. onViewCreated then attaches a press animation and click handler
 * to that button. onCreateDialog builds a themed dialog that opens the sheet fully expanded each
 * time it is shown.
 */
package com.dradevia.acidlabs.dradevia.UI.BottomSheet

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import butterknife.ButterKnife
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.thekhaeng.pushdownanim.PushDownAnim

/**
 * Bottom sheet that opens the system location settings. The context passed in starts that screen;
 * without one (a sheet the system re-created) the host's context does.
 */
class BottomSheetActivateGps(private val mContext: Context? = null) : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.buttom_sheet_activate_gps,container,false)
        ButterKnife.bind(this, mView)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler is attached here rather than in onCreateView because requireView throws
        // until onCreateView has returned its view.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_gps)).setOnClickListener{
            val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            (mContext ?: requireContext()).startActivity(intent)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if the fragment is not attached to an activity when the dialog is built.
        var dialog = BottomSheetDialog(activity!!, R.style.AppBottomSheetDialogTheme)
        // The sheet's frame is looked up when the dialog is shown, once its content is in place.
        // The !! below throws if the layout has no design_bottom_sheet frame.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val dialogLayout =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            BottomSheetBehavior.from(dialogLayout!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }
}
