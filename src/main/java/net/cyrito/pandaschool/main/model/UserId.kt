/*
 * Pairs a Text string with an integer Value, bound by Gson.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class UserId(
    @SerializedName("Text") val text: String,
    @SerializedName("Value") val value: Int
)
