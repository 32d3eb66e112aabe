/*
 * Binds a compact summary row for each cart product: an optional business name, the product name,
 * the line total and the quantity. Each bind derives the total from the product's count, unit
 * price and order options. Each text step sits in its own try, so a failing field leaves the rest
 * of the row drawn.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

class ProductsSmallAdapter (context: Context?, var list: ArrayList<PanierProduct>?) : GenericAdapter<PanierProduct>(context, list) {
    var context = context
    override fun onBindData(holder: RecyclerView.ViewHolder, element: PanierProduct?) {
        val supp = element?.orderOptions?.toList()
        // Every order option's price is counted, with no selection check; an empty or null option
        // list adds 0.0.
        val totalSupp = if(supp?.isNotEmpty()==true) supp.sumByDouble { it.price.toDouble() } else 0.0
        try {
            // Rows with no business name hide that view rather than show an empty line; names
            // longer than 15 characters are cut to 15 plus "...".
            if (element?.businessName.isNullOrEmpty()) {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).visibility= View.GONE
            }else{
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).visibility= View.VISIBLE
                if(element?.businessName!!.length>15) {
                    holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).setText(element.businessName.subSequence(0,15).toString()+"...")
                }else
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).setText(element.businessName)
            }
        }catch (e:Exception){}
        try {
            // Product names get the same 15-character cut; a null name throws on the !! and the
            // catch skips the text.
            if(element?.name!!.length>15)
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_produit).setText(element.name.subSequence(0,15).toString()+"...")
            else
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_produit).setText(element?.name)
        }catch (e:Exception){}
        try {
            // Only the unit price is multiplied by count and the options are added once, so count
            // 2, price 5.0 and options totalling 1.5 give "11.50 dt".
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_price).setText(String.format("%.2f",(element?.count?.times(element.price.toDouble()))?.plus(totalSupp) )+ " dt")
        }catch (e:Exception){}
        try {
            // A count of 3 shows as "3x".
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).setText("${element?.count?.toString()}x")
        }catch (e:Exception){}
        // The last row gets a dashed-line background on the quantity view and every other row a
        // plain gray one. Both cases are set on each bind because rows are recycled.
        if(holder.adapterPosition==itemCount-1)
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).setBackgroundResource(R.drawable.line_dash_gray1)
        else
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).setBackgroundColor(ResourceUtils.getColor(R.color.gray_1))
    }
    override fun getItem(position: Int): PanierProduct? {
        return list?.get(position)
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.item_product_small,parent,false)
        return ItemViewHolder(v)
    }
}
