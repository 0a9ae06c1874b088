package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Learn result.
 * @property message Message
 * @property type Type
 * @property bonusCoins Bonus coins
 */
data class LearnResult(
    @SerializedName("Message")
    val message: String,
    @SerializedName("Type")
    val type: Int,
    @SerializedName("BonusCoins")
    val bonusCoins: Int,
)
