/*
 * Shows one shop Item as a photo and a price in the inflated shop card, and passes the whole Item
 * to the listener on click.
 */
package net.cyrito.pandaschool.main

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.main.model.Item

class SectionItemHolder(inflater: LayoutInflater, parent: ViewGroup,
                        private val holderListener: OnShopItemClickListener)
    : RecyclerView.ViewHolder(inflater
    .inflate(R.layout.item_main_shop, parent, false)){

    private val itemPhoto : ImageView? = itemView.findViewById(R.id.iv_shop_preview)
    private val itemPrice : TextView? = itemView.findViewById(R.id.tv_shop_preview_price)

    fun bind(item: Item){
        // photoUrl is appended after a fixed host prefix, so it must be a path relative to that
        // host; the basket icon shows until the load finishes.
        val builder = Glide.with(itemView.context)
            .load("https://app.school.example/${item.photoUrl}")
            .centerCrop()
            .placeholder(R.drawable.ic_shopping_basket)
        builder.into(itemPhoto!!)
        itemPrice?.text = item.price.toString()

        itemView.setOnClickListener { holderListener.click(item) }
    }
}
