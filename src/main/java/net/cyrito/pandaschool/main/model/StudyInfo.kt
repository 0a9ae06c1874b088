package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Сведения об обучении.
 * @property days Дни проведения уроков.
 * @property time Время.
 * @property room Номер кабинета
 * @property address Адрес.
 * @property teacherInfo Сведения о преподавателе.
 */
data class StudyInfo(
    @SerializedName("Days")
    val days: String,
    @SerializedName("Time")
    val time: String,
    @SerializedName("Room")
    val room: String,
    @SerializedName("Address")
    val address: String,
    @SerializedName("Teacher")
    val teacherInfo: TeacherInfo,
)
