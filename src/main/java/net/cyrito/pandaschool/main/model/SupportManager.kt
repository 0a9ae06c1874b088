/*
 * Holds a support manager's name parts, email, phone and photo URL. Gson fills each property from
 * the capitalized JSON key named in its annotation.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class SupportManager(
    @SerializedName("Id") val id: String,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("MiddleName") val middleName:String,
    @SerializedName("FullName") val fullName:String,
    @SerializedName("Email") val email:String,
    @SerializedName("LastName") val lastName:String,
    @SerializedName("Phone") val phone:String,
    @SerializedName("PhotoUrl") val photoUrl:String
)
