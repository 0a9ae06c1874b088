/*
 * Gson model of a calendar with an id, photo and legend URLs, and an integer month and year.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Calendar(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("PhotoUrl")
    val photoUrl: String,
    @SerializedName("LegendUrl")
    val legendUrl: String,
    @SerializedName("Month")
    val month: Int,
    @SerializedName("Year")
    val year: Int
)
