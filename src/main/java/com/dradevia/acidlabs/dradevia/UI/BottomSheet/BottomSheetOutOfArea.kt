/*
 * Shows a selected delivery address that is outside the service area and offers to change it or go
 * back. The address and an integer "from" live in the fragment arguments; the secondary
 * constructor writes them and the getters read them back. onViewCreated fills in the address text,
 * logs an analytics event and wires the two buttons. The value of from decides how the buttons
 * behave. onCreateDialog opens the sheet fully expanded.
 */
package com.dradevia.acidlabs.dradevia.UI.BottomSheet

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import butterknife.ButterKnife
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.LocationPickerActivity
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.thekhaeng.pushdownanim.PushDownAnim

/**
 * The empty constructor is the one used when the sheet is re-created, so its state then comes only
 * from the arguments.
 */
class BottomSheetOutOfArea() : BottomSheetDialogFragment() {
    // Kept in the arguments, so a sheet the system re-creates shows the same address.
    private val selectedAdress get() = requireArguments().getSerializable("selectedAdress") as Address
    /**
     * Bundle.getInt returns 0 when the key is absent, which the click handlers treat like a caller
     * that passed 0.
     */
    private val from get() = requireArguments().getInt("from")

    /**
     * Use this constructor for a first show: both getters call requireArguments, which throws
     * while no arguments are set.
     */
    constructor(mContext: Context?, selectedAdress: Address, from: Int) : this() {
        arguments = Bundle().apply { putSerializable("selectedAdress", selectedAdress); putInt("from", from) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.bottom_sheet_out_of_area, container, false)
        ButterKnife.bind(this, mView)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }
    /**
     * Each step sits in its own try so that one failing step does not skip the others. The click
     * listeners at the end are outside any try and still get attached.
     */
    private fun initData(){
        try {
            if (from == 5) requireView().findViewById<GoogleSansTextView>(R.id.tv_cancel).text = "Retour"
        }catch (e: Exception){}
        try {
            // If the background is not a GradientDrawable the cast throws, the catch swallows it,
            // and the button keeps its original color.
            val shape = requireView().findViewById<GoogleSansTextView>(R.id.tv_change_addresse).background as GradientDrawable
            shape.setColor(ResourceUtils.getColor(R.color.colorAccent))
        }catch(e: Exception){}
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_adresse_complete).text = selectedAdress.fullAddress
        }catch (e: Exception){}
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_adresse_label).text = selectedAdress.city
        }catch (e: Exception){}
        try {
            Application.logEventFirebaseBundel("hors_zone", Bundle().apply { putString("location", selectedAdress.city) })
            Application.logSimpleEventFacebook("hors_zone")
        }catch (e: Exception) {
        }
        // The block is hidden only when both fields are null or empty. For example, city "" with
        // fullAddress null hides it, while a non-empty city alone keeps it shown.
        if (selectedAdress.city.isNullOrEmpty() && selectedAdress.fullAddress.isNullOrEmpty()){
            requireView().findViewById<LinearLayout>(R.id.root_view).visibility = View.GONE
        }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_change_addresse)).setOnClickListener{
            // Only from 0 or 5 opens the location picker, with request code 1 and extra
            // fromDetails 3. Any other value just dismisses the sheet.
            if (from == 0 || from == 5)
            {
                val intent = Intent(context, LocationPickerActivity::class.java)
                intent.putExtra("fromDetails", 3)
                startActivityForResult(intent, 1)
            }
            // This runs for every from value, including the ones that started the picker.
            dialog?.dismiss()
        }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_cancel)).setOnClickListener {
            // With from 5 the cancel button, labelled "Retour" above, also closes the host
            // activity before the sheet is dismissed.
            if (from == 5) requireActivity().finish()
            dialog!!.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = BottomSheetDialog(activity!!, R.style.AppBottomSheetDialogTheme)
        // As in the GPS sheet, the sheet frame is found at show time and forced expanded, and the
        // !! throws if it is missing.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val dialogLayout =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            BottomSheetBehavior.from(dialogLayout!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }
}
