/*
 * Binds one Notification into the inflated notification card and reports clicks to the listener
 * given at construction. The type code chooses both the header text and the card colour. The click
 * hands back that same header text, so the listener never receives a title taken from the
 * notification itself.
 */
package net.cyrito.pandaschool.main

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.main.model.Notification

class SectionHolder(inflater: LayoutInflater, parent: ViewGroup,
                    private val holderListener: OnNotificationClickListener)
    : RecyclerView.ViewHolder(inflater
    .inflate(R.layout.item_main_notification, parent, false)){
    private val title: TextView? = itemView.findViewById(R.id.tv_notification_title)
    private val body: TextView? = itemView.findViewById(R.id.tv_notification_body)
    private val back: CardView? = itemView.findViewById(R.id.cv_notification_back)

    fun bind(notification: Notification) {
        var titleText = ""
        itemView.findViewById<TextView>(R.id.tv_notify_author).text = notification.author
        body?.text = notification.text
        // Types 2 and 3 share one colour and differ only by string; any other value leaves the
        // header empty and keeps whatever card colour a recycled holder last had.
        when(notification.type){
            1->{
                titleText = itemView.context.getString(R.string.dialog_notification_text_event)
                back?.setCardBackgroundColor(Color.parseColor("#3bcfff"))
            }
            2->{
                titleText = itemView.context.getString(R.string.dialog_notification_text_promo)
                back?.setCardBackgroundColor(Color.parseColor("#b620b4"))
            }
            3->{
                titleText = itemView.context.getString(R.string.dialog_notification_text_info)
                back?.setCardBackgroundColor(Color.parseColor("#b620b4"))
            }

        }
        title?.text = titleText

        // Set again on every bind, so a recycled holder reports the notification it currently
        // shows.
        itemView.setOnClickListener {
            holderListener.click(
                    titleText,
                    notification.text,
                    notification.id,
                notification.author,
                notification.type
            )
        }
    }

}
