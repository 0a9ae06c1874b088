/*
 * Holds one word with its translation, integer difficulty level and correct-answer count, mapped
 * by Gson from JSON.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Words(
    @SerializedName("Id") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Translation") val translation: String ,
    @SerializedName("DifficultyLevel") val difficultyLevel: Int,
    @SerializedName("CorrectAnswers") val correctAnswers: Int
)
