/*
 * Login request body, which Gson writes with the capitalized keys PhoneNumber and Password.
 */
package net.cyrito.pandaschool.auth.data.model

import com.google.gson.annotations.SerializedName

data class AuthUser (
    @SerializedName("PhoneNumber") val phoneNumber: String,
    @SerializedName("Password") val password: String
)
