/*
 * Renders the cart grouped by business: each row shows a business name, an add-item button and a
 * nested BasketProductAdapter list of that business's products. Tapping add-item opens
 * FragmentFactoryActivity with the business to shop from, chosen from VyndGlobal's global cart.
 * Updates and deletions reported by the nested adapter are forwarded outward through onItemUpdated
 * and onItemDeleted. A deletion that leaves a group with no products removes that group's row and
 * refreshes the whole list.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Panier

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Adapters.Menus.BasketProductAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.BusinessCart
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim

/**
 * businessCarts is both the list shown and the list shrunk on deletion; cart is read only as a
 * fallback source of the business when the global cart lookup throws.
 */
public class BusinessCartAdapter(context: Context?, var businessCarts: ArrayList<BusinessCart>, val cart: Cart?) :
    GenericAdapter<BusinessCart>(
        context,
        businessCarts
    ) {
    private val context: Context? = context
    /**
     * Fired with true whenever any nested product changes, with no detail about which product.
     */
    var onItemUpdated: OnActionPerformed<Boolean>? = null
    var onItemDeleted: OnActionPerformed<PanierProduct>? = null
    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return ItemViewHolder(inflater.inflate(R.layout.one_item_business_cart, parent, false))
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: BusinessCart?) {
        if (element != null) {
            // A group whose product list is null or empty is not bound at all.
            if (element.productList != null && element.productList.isNotEmpty()) {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).text = element.businessName
                PushDownAnim.setPushDownAnimTo(holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_add_item))
                    .setOnClickListener {
                        // The intent names the fragment to open (action), the screen it came from
                        // (from), and the business to show.
                        val intent = Intent(context, FragmentFactoryActivity::class.java)
                        intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                        intent.putExtra("from", Fragments.PANIER_FRAGMENT)
                        try {
                            // With several partners, the partner whose name matches this group is
                            // sent, unless that name equals the cart's current business, in which
                            // case the cart's business is sent. For example, with partners A and
                            // B, cart business A and group B, partner B is sent. With one partner
                            // or none, the cart's business is sent.
                            if (VyndGlobal.getCart()?.partners != null && !VyndGlobal.getCart()?.partners!!.isEmpty()) {
                                if (VyndGlobal.getCart()?.partners!!.size > 1) {
                                    // If no partner name matches, first throws
                                    // NoSuchElementException. The catch then sends the business of
                                    // the constructor's cart, or null.
                                    if (!VyndGlobal.getCart().business!!.name.equals(element.businessName)) {
                                        // Open the partner this group of products belongs to
                                        val currentBusiness =
                                            VyndGlobal.getCart().partners.first { p -> p?.name.equals(element.businessName) }
                                        intent.putExtra("business", currentBusiness)
                                    } else {
                                        intent.putExtra(
                                            "business",
                                            VyndGlobal.getCart()?.business
                                        )
                                    }
                                } else {
                                    intent.putExtra(
                                        "business",
                                        VyndGlobal.getCart()?.business
                                    )
                                }
                            } else {
                                intent.putExtra("business", VyndGlobal.getCart()?.business)
                            }
                        }catch (e:Exception) { intent.putExtra(
                                "business",
                                if(cart!=null)cart.business else null) }
                        context?.startActivity(intent)
                        // Set on each tap of add-item, right after the launch call.
                        Utils.hasAddedItems = true

                    }
                if (element.productList != null && !element.productList.isEmpty()) {
                    // The product list is cast to ArrayList, so any other List implementation
                    // fails here with ClassCastException.
                    val adapter = BasketProductAdapter(
                        context, (element.productList as ArrayList<PanierProduct>),
                        VyndGlobal.getCart()
                    )
                    // A new layout manager and a new nested adapter are created every time this
                    // row is bound.
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_products).layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_products).adapter = adapter

                    adapter.onItemUpdated = OnActionPerformed {
                        onItemUpdated?.onPerform(true)
                    }

                    adapter.onItemDeleted = OnActionPerformed<PanierProduct> {product ->
                        try {
                        // The group row is removed only once its product list is empty.
                        // holder.adapterPosition is read at deletion time, so it gives the row's
                        // current position. A -1 from a detached row makes removeAt throw, and
                        // that error is ignored.
                        if (element.productList == null || element.productList.isEmpty()) {
                            businessCarts.removeAt(holder.adapterPosition)
                        }}
                        catch (ex:Exception){}
                        try {
                            // Passes the deleted product on to this adapter's own listener, and
                            // ignores any failure.
                            onItemDeleted?.onPerform(product)

                        } catch (ex: Exception) {
                        }
                        try {
                            // A full refresh rebinds every row, which rebuilds each nested product
                            // adapter from the current lists.
                            notifyDataSetChanged()
                        } catch (e: Exception) {
                        }
                    }

                }
            }
        }
    }

    override fun getItem(position: Int): BusinessCart {
        // Throws IndexOutOfBoundsException for an out-of-range position.
        return businessCarts[position]
    }
}
