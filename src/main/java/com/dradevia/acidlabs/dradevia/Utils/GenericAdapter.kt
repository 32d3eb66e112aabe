package com.dradevia.acidlabs.dradevia.Utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradevia.acidlabs.dradevia.OnActionPerformed

/**
 * Subclasses create the holders, bind elements and map positions to elements, while clicks are
 * wired here. A null list gives zero items, and adding to it does nothing.
 */
abstract class GenericAdapter<T>(private val context: Context?, items: ArrayList<T>? = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Types des vues possibles
     */
    val ITEM_HEADER = -1
    val ITEM_FOOTER = -2
    /**
     * Items de la liste
     */
    var items: ArrayList<T>? = ArrayList()

    /**
     * Click listener
     */
    var onItemViewClickListener: OnActionPerformed<T>? = null

    /**
     * ViewHolder personalisé
     */
    abstract fun setViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder

    /**
     * Lie un élément à la vue
     */
    abstract fun onBindData(holder: RecyclerView.ViewHolder, element: T?)

    /**
     * Retourne l'élément à une position donnée
     */
    abstract fun getItem(position: Int): T?

    /**
     * Create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder
    {
        return this.setViewHolder(parent, viewType)
    }

    /**
     * Lie des données avec les vues
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // The listener is set again on every bind, so a recycled row does not keep the previous
        // row's element; the position is read at click time, as rows move without being rebound.
        holder.itemView.setOnClickListener {
            onItemViewClickListener?.onPerform(getItem(holder.adapterPosition))
        }

        this.onBindData(holder, getItem(position))
    }

    /**
     * Initialisation
     */
    init {
        // The constructor's list, even null, replaces the empty default and is not copied.
        this.items = items
    }

    /**
     * Compte des éléments
     */
    override fun getItemCount(): Int
    {
        return when {
            items == null -> 0
            else -> items!!.size
        }
    }

    /**
     * Ajout des items
     */
    fun addItems(items: ArrayList<T>)
    {
        this.items?.addAll(items)
        // Example: 3 items plus 2 added gives an itemCount of 5, so the 2 new rows start at 5 - 2
        // = 3.
        notifyItemRangeInserted((itemCount - items.size), items.size)
    }

    /**
     * Supprime un élément
     */
    fun remove(position: Int)
    {
        this.items?.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Vide la liste
     */
    fun clear()
    {
        // A new empty list is swapped in, so a null list becomes usable again and the caller's
        // list is left untouched.
        items = ArrayList()
        notifyDataSetChanged()
    }
}
