/*
 * Inflates the phone-entry layout, prefills the field from the logged-in user's phone, and wires
 * the back arrow and the confirm button in onViewCreated. On confirm the typed text is normalised
 * and checked first. Only a valid number reaches the rest of the handler, which hides the
 * keyboard, copies the number into both user objects, sets the activity result and finishes, in
 * that order.
 */
package com.dradevia.acidlabs.dradevia.livraison.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.Const
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils

/**
 * Phone number entry (action 161, started for result with Const.REQUEST_PHONE). A valid number
 * becomes the logged-in user's confirmed phone, is saved with the user, and goes back to the
 * caller as the Const.TEL extra. No SMS code is sent.
 */
class InputPhoneFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_input_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        val etPhone = view.findViewById<GoogleSansEditText>(R.id.et_phone)
        val tvError = view.findViewById<GoogleSansTextView>(R.id.tv_phone_error)
        try {
            val phone = VyndGlobal.getLoggedInUser()?.phone
            // The literal text "null" counts as no phone. The +216 prefix is dropped so the field
            // holds only local digits: a stored "+21622333444" shows as "22333444".
            if (!phone.isNullOrEmpty() && phone != "null") etPhone.setText(phone.removePrefix("+216"))
        } catch (e: Exception) {
        }
        view.findViewById<GoogleSansTextView>(R.id.tv_confirm_phone).setOnClickListener {
            // Stored as the eight local digits; the screens add +216 themselves when they send it.
            val phone = (etPhone.text?.toString() ?: "").replace(" ", "").removePrefix("+216")
            // After spaces and the prefix are removed, "22 33" becomes "2233" and fails, showing
            // the error and keeping the screen open. "22 333 444" becomes "22333444" and passes.
            // Empty text, letters or nine digits also fail.
            if (!phone.matches(Regex("\\d{8}"))) {
                tvError.visibility = View.VISIBLE
                return@setOnClickListener
            }
            tvError.visibility = View.GONE
            try {
                WidgetUtils.hideKeyboard(view)
            } catch (e: Exception) {
            }
            VyndGlobal.getLoggedInUser()?.let { user ->
                user.phone = phone
                user.confirmed = true
                PreferenceManagerService.saveInPreferences(context, user)
            }
            // The User singleton, when one exists, gets the same number as mobile and a confirmed
            // flag of 1, so it agrees with the saved user.
            User.getInstance()?.let { user ->
                user.mobile = phone
                user.setIsConfirmed(1)
            }
            // The result is set before finishing so the caller receives it. It is returned even
            // when neither user object exists, because both updates above are skipped silently.
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra(Const.TEL, phone))
            activity?.finish()
        }
    }

    companion object {
        fun newInstance(): InputPhoneFragment {
            return InputPhoneFragment()
        }
    }
}
