/*
 * Holds nullable manager contact strings, each defaulting to empty text.
 */
package net.cyrito.pandaschool.main.profile.model

data class Manager (
    var name: String? = "",
    var photo: String? = "",
    var phone: String? = ""
)
