package net.cyrito.pandaschool.main

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.cyrito.pandaschool.px

/**
 * Spaces the items of a horizontal list: a gap after every item.
 */
class MarginDecorator : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = 8.px
    }
}
