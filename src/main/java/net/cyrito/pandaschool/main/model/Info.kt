/*
 * Gson model of a person's basic profile: id, first and last name, photo URL, birthday kept as an
 * unparsed string, and an integer balance.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("FirstName")
    val firstName: String,
    @SerializedName("LastName")
    val lastName: String,
    @SerializedName("PhotoUrl")
    val photoUrl: String,
    @SerializedName("Birthday")
    val birthday: String,
    @SerializedName("Balance")
    val balance: Int
)
