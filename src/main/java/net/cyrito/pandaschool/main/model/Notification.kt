package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Оповещения
 */

data class Notification(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("Text")
    val text: String = "",
    @SerializedName("TypeText")
    val typeText: String = "",
    @SerializedName("IsRead")
    val isRead: Boolean = false,
    @SerializedName("Author")
    val author: String = "",
)
