/*
 * Shows the delivery address as a clickable header: a label, a description, and an arrow that
 * appears only when an address is known. The constructors inflate the header's child views into
 * this layout, and init(Address?) then fills them and logs the city to Firebase and Facebook. It
 * keeps a Gson JSON snapshot of the last address it showed, so it can tell when a new address has
 * replaced it and notify onAddressSelected. Each click logs an event, then opens the location
 * picker for a signed-in user or the login screen otherwise.
 */
package com.dradevia.acidlabs.dradevia.Utils.layouts

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.LocationPickerActivity
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils

class HeaderAddressLayout : LinearLayout {

    /**
     * Invoked from init(Address?) only when a non-null address differs, by its Gson JSON form,
     * from the one shown before; the first address shown never triggers it.
     */
    var onAddressSelected: OnActionPerformed<Address>? = null
    /**
     * JSON snapshot of the last non-null address passed to init; it stays null until then, and a
     * null address leaves it unchanged.
     */
    private var shownAddress: String? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflation failures are swallowed here, leaving the view without children, whereas the
        // other two constructors let them propagate.
        try {
            init(context)
        } catch (e: Exception) {
        }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    private fun init(context: Context) {
        // Attaches the inflated children to this view, so the findViewById calls in init(Address?)
        // resolve against them.
        LayoutInflater.from(context).inflate(R.layout.layout_header_address, this, true)
    }

    /**
     * Called with the current address, or null when none is known; each call also sets the root's
     * click listener again, replacing the previous one.
     */
    fun init(adresse: Address?) {
        if (adresse != null) {
            try {
                Application.logEventFirebase(adresse.city)
            } catch (e: Exception) {
            }

            try {
                Application.logSimpleEventFacebook(adresse.city)
            } catch (e: Exception) {
            }


            findViewById<LinearLayout>(R.id.root_view)?.alpha=1f
            findViewById<ImageView>(R.id.iv_arrow_down).visibility = View.VISIBLE

            try {
                // The label prefers addressName and falls back to city when the name is null or
                // empty.
                if (adresse.addressName != null && !adresse.addressName.isNullOrEmpty()) {
                    findViewById<GoogleSansTextView>(R.id.tv_adresse_label).text = adresse.addressName

                } else {
                    findViewById<GoogleSansTextView>(R.id.tv_adresse_label).text = adresse.city
                }
            } catch (e: Exception) {
            }

            try {
                // The description prefers fullAddress, then address; when both are empty the view
                // keeps whatever text it already had, such as the layout's placeholder.
                if (adresse.fullAddress != null && !adresse.fullAddress.isNullOrEmpty()) {
                    findViewById<GoogleSansTextView>(R.id.tv_adresse_description).text = adresse.fullAddress
                } else if (adresse.address != null && !adresse.address!!.isEmpty()) {
                    findViewById<GoogleSansTextView>(R.id.tv_adresse_description).text = adresse.address
                }
            } catch (e: Exception) {
            }

            // Hide the description when it still shows the "no address" placeholder
            try {
                if (findViewById<GoogleSansTextView>(R.id.tv_adresse_description).text.equals("Aucune adresse ajoutée")) {
                    findViewById<GoogleSansTextView>(R.id.tv_adresse_description).visibility = View.GONE
                } else {
                    findViewById<GoogleSansTextView>(R.id.tv_adresse_description).visibility = View.VISIBLE
                }
            }
            catch (e:Exception){}

            // An address other than the one shown before was selected (the picker saved it).
            val shown = Utils.getGsonInstance().toJson(adresse)
            // For the sequence A, A, B, the first A only records its JSON, the second A matches
            // it, and B differs, so the callback receives B.
            if (shownAddress != null && shownAddress != shown) onAddressSelected?.onPerform(adresse)
            shownAddress = shown



        } else {

            // Without an address the header is dimmed and its arrow hidden, but the click listener
            // below is still installed.
            findViewById<ImageView>(R.id.iv_arrow_down).visibility = View.GONE
            findViewById<LinearLayout>(R.id.root_view)?.alpha=0.3f


        }

        findViewById<LinearLayout>(R.id.root_view)?.setOnClickListener {
            try {
                Application.logEventFirebase("location_click")
            } catch (e: Exception) {
            }

            try {
                Application.logSimpleEventFacebook("location_click")
            } catch (e: Exception) {
            }

            // A signed-in user goes to the location picker; anyone else goes to login, with the
            // delivery fragment passed as the screen they came from.
            if (User.getInstance() != null) {
                val intent = Intent(context, LocationPickerActivity::class.java)
                intent.putExtra("fromDetails", 3)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, LoginActivity::class.java)
                try {
                    intent.putExtra("from", Fragments.DELIVERY_FRAGMENT)
                    context.startActivity(intent)
                } catch (e: Exception) {
                }

            }




        }
    }


}
