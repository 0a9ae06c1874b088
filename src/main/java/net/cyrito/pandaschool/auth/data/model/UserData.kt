/*
 * Profile part of the login response; its three fields match the name, email and role keys that
 * AuthStorage stores.
 */
package net.cyrito.pandaschool.auth.data.model

import com.google.gson.annotations.SerializedName

data class UserData (
    @SerializedName("email") val email: String,
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String
)
