/*
 * Gson model of the root payload: an account id, its Accounts entries and a list of calendar
 * events.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Account(
    @SerializedName("AccountId")
    val accountId: String,
    @SerializedName("Accounts")
    val accounts: List<Accounts>,
    @SerializedName("Calendar")
    val calendar: List<CalendarEvent>
)
