/*
 * Profile data that nests a Manager and a StudyInfo; every field is nullable but defaults to a
 * non-null value.
 */
package net.cyrito.pandaschool.main.profile.model

data class Profile (
    var name: String? = "",
    var lastname: String? = "",
    var photo: String? = "",
    var manager: Manager? = Manager(),
    var info: StudyInfo? = StudyInfo()
)
