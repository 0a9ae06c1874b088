/*
 * Gson model holding one entry's Info, StudyInfo and Manager objects, under same-named JSON keys.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class Accounts(
    @SerializedName("Info")
    val info: Info,
    @SerializedName("StudyInfo")
    val studyInfo: StudyInfo,
    @SerializedName("Manager")
    val manager: Manager
)
