/*
 * Describes an integer amount moved between users identified by integer sender and receiver IDs.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Transaction(

    @SerializedName("SenderId") val senderId: Int,
    @SerializedName("ReceiverId") val receiverId: Int,
    @SerializedName("Amount") val amount: Int
)
