/*
 * Binds one CalendarEvent into an inflated item_calendar_event row of a RecyclerView, showing its
 * description and forwarding taps with the event's description and date to the
 * OnNotificationClickListener given at construction.
 */
package net.cyrito.pandaschool.main.calendar

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.main.OnNotificationClickListener
import net.cyrito.pandaschool.main.model.CalendarEvent

class SectionHolder(inflater: LayoutInflater,
                    parent: ViewGroup,
                    private var holderListener: OnNotificationClickListener)
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_calendar_event, parent, false)) {

    private var title: TextView? = null

    init {
        title = itemView.findViewById(R.id.event_text)
    }

    @SuppressLint("SimpleDateFormat")
    fun bind(event: CalendarEvent) {
        title?.text = event.description
        // The parsed date is not used; a malformed event date throws here.
        SimpleDateFormat("yyyy-MM-dd").parse(event.eventDate)
        // The listener is set again on every bind, so a recycled row reports its current event.
        itemView.setOnClickListener {
            // The trailing 0, empty string and 0 are the same for every calendar row.
            holderListener.click(event.description, event.eventDate, 0, "", 0)
        }
    }

}
