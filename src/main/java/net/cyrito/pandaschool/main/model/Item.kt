/*
 * Gson model of an item: id, name, photo URL, quantity, integer price, like and dislike ratings,
 * and a list of Likes entries read from the Likes key.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Name")
    val name: String,
    @SerializedName("PhotoUrl")
    val photoUrl: String,
    @SerializedName("Quantity")
    val quantity: Int,
    @SerializedName("Price")
    val price: Int,
    @SerializedName("LikeRating")
    val likeRating: Int,
    @SerializedName("DislikeRating")
    val dislikeRating: Int,
    @SerializedName("Likes")
    val likes: List<Likes>
)
