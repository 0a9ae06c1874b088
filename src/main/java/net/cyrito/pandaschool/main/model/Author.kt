package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * The body of learnWord: the student who learned the word.
 */
data class Author(
    @SerializedName("StudentId")
    val studentId: Int
)
