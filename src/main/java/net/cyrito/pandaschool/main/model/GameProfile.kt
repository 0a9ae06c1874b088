/*
 * Gson model of a game profile: a Words list, current and maximum level, and counts of words
 * learned and total.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class GameProfile(
    @SerializedName("Words")
    val words: List<Words>,
    @SerializedName("CurrentLevel")
    val currentLevel: Int,
    @SerializedName("WordsLearned")
    val wordsLearned: Int,
    @SerializedName("Total")
    val total: Int,
    @SerializedName("MaxLevel")
    val maxLevel: Int
)
