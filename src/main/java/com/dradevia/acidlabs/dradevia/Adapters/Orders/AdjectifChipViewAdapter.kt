/*
 * Renders selectable label chips for ValidInfoChip items. onLayout styles each chip from its
 * isSelected flag: a selected chip gets a primary fill and white text, and an unselected chip gets
 * a gray fill, a 1dp stroke and gray text. A click passes the chip to onItemClickListener, then
 * toggles its flag, then calls setChanged and notifyObservers.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Orders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfoChip
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.plumillonforge.android.chipview.ChipViewAdapter

class AdjectifChipViewAdapter(context: Context) : ChipViewAdapter(context) {

    var onItemClickListener: OnActionPerformed<ValidInfoChip>? = null

    override fun getBackgroundRes(position: Int) = R.drawable.shape_gray1_stroke_gray2_3dp

    /**
     * Both colors are 0 because onLayout paints the background itself.
     */
    override fun getBackgroundColor(position: Int) = 0
    override fun getBackgroundColorSelected(position: Int) = 0

    override fun getLayoutRes(position: Int) = R.layout.item_adjectif_chip

    override fun onLayout(view: View, position: Int) {
        val tv_chip = view.findViewById<TextView>(R.id.tv_chip)
        // This cast assumes every chip is a ValidInfoChip; any other type throws
        // ClassCastException.
        val chip = getChip(position) as ValidInfoChip
        tv_chip.text = chip.label

        // The casts to GradientDrawable depend on the shape drawable returned by getBackgroundRes.
        if (chip.isSelected) {
            (view.background as GradientDrawable).setStroke(0, ResourceUtils.getColor(R.color.gray_2))
            (view.background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.colorPrimary))
            tv_chip.setTextColor(Color.WHITE)
        } else {
            (view.background as GradientDrawable).setStroke(WidgetUtils.dpToPx(1f), ResourceUtils.getColor(R.color.gray_2))
            (view.background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.gray_1))
            tv_chip.setTextColor(ResourceUtils.getColor(R.color.gray_5))
        }

        view.setOnClickListener {
            // The listener runs before the toggle, so it sees the chip's previous isSelected
            // value.
            onItemClickListener?.onPerform(chip)
            chip.isSelected = !chip.isSelected
            setChanged()
            notifyObservers()
        }
    }
}
