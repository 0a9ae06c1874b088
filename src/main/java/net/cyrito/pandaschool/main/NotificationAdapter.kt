/*
 * Shows a list of notifications in a RecyclerView, binding each row holder with the shared click
 * listener.
 */
package net.cyrito.pandaschool.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.cyrito.pandaschool.main.model.Notification

class NotificationAdapter (
    private var list:List<Notification>,
    private val holderListener:OnNotificationClickListener
): RecyclerView.Adapter<SectionHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SectionHolder(inflater, parent, holderListener)
    }

    /**
     * Replaces the whole list and tells the listener whether it is now empty; the list given at
     * construction is never reported this way.
     */
    fun updateNotifications(notifications:List<Notification>){
        list = notifications
        holderListener.isEmpty(list.isEmpty())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
