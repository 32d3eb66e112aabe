/*
 * Bottom sheet where the user picks a portion, options, quantity and a note for one product, sees
 * the running price, and hands the product to onAddToCart. After the view is created,
 * initSelection first loads an existing cart line's values into the product and fields.
 * initializeLayout then fills in missing portions and options, builds the option and portion lists
 * and wires the buttons. calculerPrix computes the price from selectedPortion, the option
 * adapter's supplements and quantite. The sheet changes the Product object it was given directly,
 * so the caller's instance carries the chosen price, quantity, options and note.
 */
package com.dradevia.acidlabs.dradevia.UI.BottomSheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mappnet.dradevia.R
import com.dradevia.acidlabs.dradevia.Adapters.Menus.OptionChoicesAdapter
import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductOptionsAdapter
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.livraison.MenuChoice
import com.dradevia.acidlabs.dradevia.Model.livraison.Option
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct
import com.dradevia.acidlabs.dradevia.Model.livraison.Product
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.thekhaeng.pushdownanim.PushDownAnim

/**
 * Passing panierProduct opens the sheet to edit an existing cart line; leaving it null adds a new
 * one. A sheet the system re-creates (no-argument constructor) has no product and closes.
 */
class BottomSheetOptionsArticle(private val mContext: Context? = null, private var product: Product? = null, private var panierProduct: PanierProduct? = null) : BottomSheetDialogFragment() {
    /**
     * Set by the caller after construction; ajouterPanier calls it with the changed product, and
     * does nothing when it is null.
     */
    var onAddToCart: OnActionPerformed<Product?>? = null
    /**
     * Never drops below 1 through the minus button; in edit mode it starts from the cart line's
     * count.
     */
    var quantite: Int = 1
    /**
     * prixSingle multiplied by quantite; this is the figure shown in tv_prix_total.
     */
    var prixTotal: Double = 0.0
    /**
     * Unit price: the selected portion's price plus the option adapter's supplements.
     */
    var prixSingle: Double = 0.0
    /**
     * Assigned in initializeLayout before initPortion and calculerPrix read it.
     */
    lateinit var productOptionAdapter: ProductOptionsAdapter
    /**
     * Set only by initPortion; while it is null, calculerPrix counts the portion price as 0.
     */
    var selectedPortion: MenuChoice? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.bottom_sheet_options_article, container, false)

        ButterKnife.bind(this, rootView)


        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Neither the product nor the caller's onAddToCart survives a re-creation.
        if (product == null) return dismiss()

        initSelection()
        initializeLayout()

        calculerPrix()

    }

    private fun initializeLayout() {

        // Only the first image is shown.
        if (!product?.images.isNullOrEmpty()) {
            requireView().findViewById<NetworkImageView>(R.id.niv_article).setImageUrlRaw(product?.images?.get(0))
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { v: View? -> dismiss() }


        try {
            // Hides the "choose options" heading when there are no options and only one portion,
            // or no options and no portions; this check runs before the default portion below is
            // added.
            if (product?.options.isNullOrEmpty() && !product?.portions.isNullOrEmpty() && product?.portions!!.size==1) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_choisir_options).visibility = View.GONE
            }else if (product?.options.isNullOrEmpty() && product?.portions.isNullOrEmpty()){
                requireView().findViewById<GoogleSansTextView>(R.id.tv_choisir_options).visibility = View.GONE
            }
        }catch (ex:Exception){

        }
        try {
            // A product without portions is sold at its own price, which becomes its one portion
            // (as in adaptToPanierProduct).
            if (product?.portions.isNullOrEmpty())
                product?.portions = arrayListOf(MenuChoice(product!!.name, product!!.price.toFloat(), product!!.oldPrice.toFloat(), true))

            if (product?.options == null)
                product?.options = ArrayList<Option>()

            try {
                // Options with a larger minChoice come first, for example minChoice 1 before 0.
                if (!product?.options.isNullOrEmpty() && product?.options!!.size > 1)
                    product?.options!!.sortByDescending { it.minChoice }
            } catch (ex: Exception) {

            }

            // The adapter gets a new list holding the same Option objects, so sorting or replacing
            // product.options later does not change its rows.
            productOptionAdapter = ProductOptionsAdapter(context, ArrayList(product!!.options!!))
            requireView().findViewById<RecyclerView>(R.id.rv_options).also {
                it.visibility = View.VISIBLE
                it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                it.isNestedScrollingEnabled = false
                it.setHasFixedSize(true)
                it.adapter = productOptionAdapter

                // Any choice made in an option recomputes the price.
                productOptionAdapter.onItemSelected = OnActionPerformed { _: MenuChoice? ->
                    calculerPrix()
                }

            }

            // Shows the initially selected portion's name and price, and stores it as
            // selectedPortion.
            initPortion(product?.getSelectedPortion()!!)

        } catch (ex: Exception) {
            // A failure here is only printed; the portion list and buttons below are still set up.
            System.out.println(ex.message)
        }

        if (!product?.portions.isNullOrEmpty()) {
            if (product?.portions!!.size > 1) {
                requireView().findViewById<RecyclerView>(R.id.rv_portions).visibility = View.VISIBLE
                // Portions are shown as a single option that requires exactly one choice, so
                // picking one swaps the selection and calls initPortion.
                val portionsAdapter = OptionChoicesAdapter(this.context, ArrayList(product?.portions), Option(maxChoice = 1, minChoice = 1, name = "portions"))
                requireView().findViewById<RecyclerView>(R.id.rv_portions).also {
                    it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    it.isNestedScrollingEnabled = false
                    it.setHasFixedSize(true)
                    it.adapter = portionsAdapter
                    portionsAdapter.onItemSelected = OnActionPerformed { portion: MenuChoice? -> initPortion(portion!!) }

                }
            } else {
                // With one portion, nothing can be chosen, so the portion section is hidden.
                requireView().findViewById<LinearLayout>(R.id.layout_portion).visibility = View.GONE
            }
        }


        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_plus))
                .setOnClickListener {
                    quantite++

                    requireView().findViewById<GoogleSansTextView>(R.id.tv_quantite).text = quantite.toString()

                    calculerPrix()
                }

        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_minus))
                .setOnClickListener {
                    // Quantity stops at 1; the label and price are still refreshed.
                    if (quantite > 1)
                        quantite--

                    requireView().findViewById<GoogleSansTextView>(R.id.tv_quantite).text = quantite.toString()

                    calculerPrix()
                }


        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_ajouter_panier))
                .setOnClickListener {
                    try {
                        // With no logged-in user, the login screen opens, tagged as coming from
                        // delivery; nothing is added, and the sheet stays open.
                        if (User.getInstance() == null) {
                            val intent = Intent(context, LoginActivity::class.java)
                            intent.putExtra("from", Fragments.DELIVERY_FRAGMENT)
                            startActivity(intent)
                        } else {
                            ajouterPanier()
                        }
                    } catch (ex: Exception) {

                    }
                }

    }


    /**
     * In edit mode this copies the count, options and instruction from the cart line and
     * re-selects its portion by matching names.
     */
    private fun initSelection() {
        requireView().findViewById<GoogleSansTextView>(R.id.tv_add_to_cart).text =
            if (panierProduct == null) "Ajouter au panier" else "Modifier"

        if (panierProduct != null) {

            try {
                // The count goes into both the product and quantite, so the quantity label and the
                // total start from the cart line.
                product!!.quantite = panierProduct!!.count
            } catch (ex: Exception) {

            }

            try {
                quantite = panierProduct!!.count
            } catch (ex: Exception) {

            }

            try {
                // This runs before initializeLayout builds the option adapter, so the adapter
                // shows the cart line's options.
                product!!.options = panierProduct!!.options
            } catch (ex: Exception) {

            }

            try {
                for (portion in product!!.portions!!) {
                    // Portions are matched by name: if the cart line holds "Large", only portions
                    // named "Large" become selected, and if none match, all are left unselected.
                    portion.selected = (portion.name == panierProduct!!.portion.name)
                }
            } catch (ex: Exception) {

            }

            try {
                requireView().findViewById<GoogleSansEditText>(R.id.et_specification).setText(panierProduct!!.instruction)
            } catch (ex: Exception) {

            }

        }
    }

    private fun ajouterPanier() {
        try {
            // Copies quantity, note and the displayed name (which includes the portion when there
            // are several) into the product; product.price already holds the unit price from
            // calculerPrix. The sheet is not dismissed here.
            product!!.quantite = quantite
        } catch (ex: Exception) {

        }

        try {
            product!!.instruction = requireView().findViewById<GoogleSansEditText>(R.id.et_specification).text.toString()
        } catch (ex: Exception) {

        }

        try {
            product!!.productFullName = requireView().findViewById<GoogleSansTextView>(R.id.tv_nom_produit).text.toString()
        } catch (ex: Exception) {

        }

        try {
            onAddToCart?.onPerform(product)
        } catch (ex: Exception) {

        }


    }

    private fun initPortion(portion: MenuChoice) {
        // For example, "Pizza" with portion "Large" among two portions shows "Pizza (Large)", and
        // with one portion shows just "Pizza".
        requireView().findViewById<GoogleSansTextView>(R.id.tv_nom_produit).text = product!!.name + ((if (product!!.portions!!.size > 1) " (" + portion.name + ")" else ""))
        // String.format uses the default locale, so the decimal separator may be a comma.
        requireView().findViewById<GoogleSansTextView>(R.id.tv_prix_produit).text = String.format("%.2f", portion.price) + " dt"

        selectedPortion = portion

        calculerPrix()
    }

    private fun calculerPrix() {
        // For example, a 12.5 portion with 3.0 in supplements gives a prixSingle of 15.5; with
        // quantite 2, the total shows "31.00 dt".
        val prixPortion: Double = selectedPortion?.price?.toDouble() ?: 0.0
        val prixSupplements = productOptionAdapter.getPrixSupplements()
        prixSingle = prixPortion + prixSupplements

        // This overwrites the product's base price with the unit price including supplements,
        // which is the value the cart receives.
        product!!.price = prixSingle

        prixTotal = prixSingle * quantite
        requireView().findViewById<GoogleSansTextView>(R.id.tv_prix_total).text = String.format("%.2f", prixTotal) + " dt"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_quantite).text = quantite.toString()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Needs an attached activity, otherwise the !! throws.
        val dialog = BottomSheetDialog(getActivity()!!, R.style.AppBottomSheetDialogTheme)
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)

            // Opens fully expanded instead of at the default peek height.
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

}
