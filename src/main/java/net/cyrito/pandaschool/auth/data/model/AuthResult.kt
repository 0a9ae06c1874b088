/*
 * Login response body; Gson fills token and userData from the matching JSON keys.
 */
package net.cyrito.pandaschool.auth.data.model

import com.google.gson.annotations.SerializedName

data class AuthResult(
    @SerializedName("token") val token: String,
    @SerializedName("userData") val userData: UserData
)
