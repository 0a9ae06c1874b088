/*
 * Carries a teacher's name parts and phone, filled by Gson from capitalized JSON keys.
 */
package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

data class TeacherInfo(
@SerializedName("FirstName") val firstName: String,
@SerializedName("MiddleName") val middleName:String,
@SerializedName("FullName") val fullName:String,
@SerializedName("Phone") val phone:String
)
