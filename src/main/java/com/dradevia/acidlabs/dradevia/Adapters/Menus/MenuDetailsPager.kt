/*
 * Pages through a menu's categories, one FragmentListDish per category, each given the business,
 * order type, table number and reduction. updateList swaps in a new menu and order type. Because
 * getItemPosition returns POSITION_NONE, every existing page is then rebuilt with the new values
 * instead of being kept.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Menu
import com.dradevia.acidlabs.dradevia.livraison.Fragment.FragmentListDish

class MenuDetailsPager(
    fm: FragmentManager,
    private var menu: Menu,
    val business: Business,
    var orderType: Int,
    var tableNumber: Int,
    var reduction: Int
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment =
        FragmentListDish.newInstance(
            menu.categories[position],
            business,
            orderType, tableNumber, reduction
        )

    override fun getPageTitle(position: Int): CharSequence? = menu.categories[position].name

    override fun getCount(): Int = menu.categories.size

    /**
     * tableNumber and reduction keep their values here unless they are set directly before the
     * call.
     */
    fun updateList(newMenu: Menu, newOrderType: Int) {
        this.orderType = newOrderType
        this.menu = newMenu
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
