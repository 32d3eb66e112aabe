/*
 * Shows a horizontal row of tappable filter chips for a list of ValidInfo entries, with an empty
 * spacer view before and after them. Each entry keeps its own selection in its isSelected flag. At
 * construction, the given selected list is matched onto results; a tap flips the flag and redraws
 * that chip; getSelectedInfos reads the flags back. Adapter positions are one ahead of list
 * indexes because position 0 is the leading spacer.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Specialities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfo
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.WidgetUtils

class HorizontalRoundFiltreAdapter(private val context: Context, var results: List<ValidInfo>?, var selectedValidInfos: List<ValidInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Both are negative, so they cannot clash with the 0 that super.getItemViewType returns for
     * ordinary chips.
     */
    private val HEADER_VIEW = -1
    private val FOOTER_VIEW = -2

    /**
     * Called after the tap has already flipped isSelected, so the listener receives the item in
     * its new state.
     */
    var onItemClickListener: OnActionPerformed<ValidInfo>? = null

    /**
     * Overwrites the flag on every result, and a null selectedInfos clears them all. A selected
     * entry with id 0 matches by label. For example, {id 0, label "Bio"} selects the result
     * labelled "Bio" whatever its id.
     */
    fun setSelectedInfos(selectedInfos: List<ValidInfo>?) {
        results?.forEach { result ->
            // match by id when the selected entry has one, otherwise by label
            val selected = selectedInfos?.firstOrNull {
                if (it.id != 0) it.id == result.id
                else it.label == result.label
            }
            result.isSelected = selected != null
        }
        notifyDataSetChanged()
    }

    /**
     * Runs after the constructor properties are assigned, so the initial selection is on results
     * before the first bind.
     */
    init {
        setSelectedInfos(selectedValidInfos)
    }

    fun getSelectedInfos(): List<ValidInfo>? {
        return results?.filter { it.isSelected }
    }

    /**
     * Header and footer are empty Views, so only their margins take up space: 18 dp before the
     * first chip and 7 dp after the last.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER_VIEW) {
            val v = View(context)
            v.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = WidgetUtils.dpToPx(18)
            }
            return ViewHolder(v)
        } else if (viewType == FOOTER_VIEW) {
            val v = View(context)
            v.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginEnd = WidgetUtils.dpToPx(7)
            }
            return ViewHolder(v)
        }

        val v = LayoutInflater.from(context).inflate(R.layout.item_horizontal_round_filtre, viewGroup, false)
        return ItemViewHolder(v)
    }

    /**
     * Spacer holders match no branch and bind nothing.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is ItemViewHolder -> {

                val item = getItem(position)

                viewHolder.itemView.findViewById<GoogleSansTextView>(R.id.tv_filtre).text = item?.label

                // Mutated so that recolouring this chip leaves the drawable state it shares with the others.
                val unwrappedDrawable = viewHolder.itemView.findViewById<GoogleSansTextView>(R.id.tv_filtre).background.mutate() as GradientDrawable
                viewHolder.itemView.findViewById<GoogleSansTextView>(R.id.tv_filtre).text = item?.label

                // The stroke stays 1.5 dp in both states so the chip keeps its size; only the
                // fill, stroke and text colours swap.
                if (item?.isSelected == true) {
                    unwrappedDrawable.setStroke(WidgetUtils.dpToPx(1.5f), Color.TRANSPARENT)
                    unwrappedDrawable.setColor(Color.parseColor(context.getString(R.color.colorAccent)))
                    viewHolder.itemView.findViewById<GoogleSansTextView>(R.id.tv_filtre).setTextColor(Color.WHITE)
                } else {
                    unwrappedDrawable.setStroke(WidgetUtils.dpToPx(1.5f), Color.parseColor(context.getString(R.color.gray_2)))
                    unwrappedDrawable.setColor(Color.TRANSPARENT)
                    viewHolder.itemView.findViewById<GoogleSansTextView>(R.id.tv_filtre).setTextColor(Color.BLACK)
                }

                // position is captured at bind time, and notifyItemChanged re-binds just this chip
                // with its new colours.
                viewHolder.itemView.setOnClickListener {
                    item!!.let {
                        it.isSelected = !it.isSelected
                        notifyItemChanged(position)

                        onItemClickListener?.onPerform(it)
                    }
                }
            }
        }
    }

    // one extra slot each for the header and footer spacers
    override fun getItemCount(): Int {
        // results is dereferenced with !! here and in getItemViewType, so it must be set before
        // layout. With 3 results the count is 5: header 0, chips 1–3, footer 4.
        return results!!.size+2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> HEADER_VIEW
            position == results!!.size+1 -> FOOTER_VIEW
            else -> super.getItemViewType(position)
        }
    }


    /**
     * Subtracts the header slot, so position 1 gives index 0. Returns null only when results is
     * null.
     */
    fun getItem(position: Int): ValidInfo? {
        results?.let {
            return it[position-1]
        }
        return null
    }

    fun refresh(newSelectedValidInfos: List<ValidInfo>?) {
        selectedValidInfos = newSelectedValidInfos
        notifyDataSetChanged()
    }


}
