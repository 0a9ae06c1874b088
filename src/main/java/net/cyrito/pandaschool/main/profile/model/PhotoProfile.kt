/*
 * Gson reads and writes the JSON key PhotoUrl into photoUrl, which cannot be null.
 */
package net.cyrito.pandaschool.main.profile.model

import com.google.gson.annotations.SerializedName

data class PhotoProfile (
    @SerializedName("PhotoUrl")
    var photoUrl: String
)
