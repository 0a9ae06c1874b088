package net.cyrito.pandaschool

import android.content.res.Resources

import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.main.model.Account
import net.cyrito.pandaschool.main.profile.ProfileStorage

// The system property points a run or a test at another server, such as stubs/backend.
val API_BASE_URL: String
    get() = System.getProperty("pandaschool.api", "https://app.school.example")

/**
 * Uses the system density and truncates. At density 2.0, 100.dp is 50 and 100.px is 200.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun updateProfile(it: Account) {
    val profile = ProfileStorage()
    profile.accountId = it.accountId
    // Only accountId is always written. The detail fields come from the first account and keep
    // their old stored values when the list is empty.
    if (it.accounts.isNotEmpty()) {
        profile.id = it.accounts[0].info.id
        profile.name = it.accounts[0].info.firstName
        profile.lastname = it.accounts[0].info.lastName
        profile.birthday = it.accounts[0].info.birthday
        profile.photo = it.accounts[0].info.photoUrl
        profile.balance = it.accounts[0].info.balance
        profile.managerName = it.accounts[0].manager.name
        profile.managerPhone = it.accounts[0].manager.phone
        profile.managerPhoto = it.accounts[0].manager.photo
        profile.studyDay = it.accounts[0].studyInfo.days
        profile.studyTime = it.accounts[0].studyInfo.time
        profile.studyTeacher = it.accounts[0].studyInfo.teacherInfo.fullName
        profile.studyAddress = it.accounts[0].studyInfo.address
        profile.studyPhone = it.accounts[0].studyInfo.teacherInfo.phone
        profile.studyRoom = it.accounts[0].studyInfo.room
    }

    // The email is copied from auth storage, not from the account response.
    profile.email = AuthStorage().email
}
