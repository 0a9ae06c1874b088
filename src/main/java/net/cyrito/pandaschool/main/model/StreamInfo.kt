package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Сведения о ссылке на видеотрансляцию.
 * @property url Ссылка.
 * @property isStreaming Идёт ли трансляция.
 * @property canWatch Возможность просмотра. True - можно, False - нельзя.
 */
data class StreamInfo(
    @SerializedName("Url")
    val url: String,
    @SerializedName("IsStreaming")
    val isStreaming: Boolean,
    @SerializedName("CanWatch")
    val canWatch: Boolean,
)
