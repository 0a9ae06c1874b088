/*
 * Keeps the current event list that getItemCount and onBindViewHolder read, and replaces it only
 * through updateEvents.
 */
package net.cyrito.pandaschool.main.calendar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.cyrito.pandaschool.main.OnNotificationClickListener
import net.cyrito.pandaschool.main.model.CalendarEvent

/**
 * Draws each calendar event in this package's SectionHolder and hands its clicks to the
 * notification click listener.
 */
class CalendarAdapter(private var list: List<CalendarEvent>, private val holderListener: OnNotificationClickListener)
    : RecyclerView.Adapter<SectionHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SectionHolder(inflater, parent, holderListener)
    }

    /**
     * Reports emptiness to the listener before notifyDataSetChanged, so the owner can hide the
     * list or show its empty card in the same pass; an empty list gives zero rows.
     */
    fun updateEvents(events: List<CalendarEvent>){
            list = events
            holderListener.isEmpty(events.isEmpty())
            notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
