/*
 * Holds one author's like flag, which Gson fills from the JSON keys named in SerializedName.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Likes(
    @SerializedName("AuthorId")
    val authorId: Int,
    @SerializedName("IsLike")
    val isLike: Boolean
)
