/*
 * Supplies SectionItemHolder rows for a list of shop Items, with every holder sharing the one
 * click listener.
 */
package net.cyrito.pandaschool.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.cyrito.pandaschool.main.model.Item

class ShopAdapter(private var list: List<Item>, private val holderListener: OnShopItemClickListener)
    : RecyclerView.Adapter<SectionItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SectionItemHolder(inflater, parent, holderListener)
    }

    /**
     * Swaps in the new list whole and redraws every row; the adapter keeps the reference, so later
     * changes to that list show only after another notify.
     */
    fun updateShopItems(items: List<Item>){
        list = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SectionItemHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
