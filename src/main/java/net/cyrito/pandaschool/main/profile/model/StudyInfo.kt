/*
 * Holds nullable study-schedule strings; each defaults to empty, so the class can be built with no
 * arguments.
 */
package net.cyrito.pandaschool.main.profile.model

data class StudyInfo(
    var day: String? = "",
    var time: String? = "",
    var address: String? = "",
    var teacher: String? = "",
    var phone: String? = "",
    var room: String? = ""
)
