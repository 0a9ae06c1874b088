/*
 * Gson model of one event; eventDate stays a raw string, which SectionHolder parses as yyyy-MM-dd.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class CalendarEvent(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("EventDate")
    val eventDate: String,
    @SerializedName("Description")
    val description: String
)
