/*
 * Holds app-wide helpers: the server base URL, conversions between pixels and density-independent
 * units using the system display density, and updateProfile, which copies an Account from the
 * server into ProfileStorage.
 */
package net.cyrito.pandaschool

import android.content.res.Resources

import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.main.model.Account
import net.cyrito.pandaschool.main.profile.ProfileStorage

// The system property points a run or a test at another server, such as stubs/backend.
val API_BASE_URL: String
    get() = System.getProperty("pandaschool.api", "https://app.school.example")

/**
 * Divides by density and truncates: at density 2.0, 300.dp gives 150; px multiplies instead, so
 * 16.px gives 32.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Only the first entry of accounts is copied; with an empty list, only accountId and email are
 * written and the other profile fields keep their values.
 */
fun updateProfile(account: Account) {
    val profile = ProfileStorage()
    profile.accountId = account.accountId
    if (account.accounts.isNotEmpty()) {
        profile.id = account.accounts[0].info.id
        profile.name = account.accounts[0].info.firstName
        profile.lastname = account.accounts[0].info.lastName
        profile.birthday = account.accounts[0].info.birthday
        profile.photo = account.accounts[0].info.photoUrl
        profile.balance = account.accounts[0].info.balance
        profile.managerName = account.accounts[0].manager.name
        profile.managerPhone = account.accounts[0].manager.phone
        profile.managerPhoto = account.accounts[0].manager.photo
        profile.studyDay = account.accounts[0].studyInfo.days
        profile.studyTime = account.accounts[0].studyInfo.time
        profile.studyTeacher = account.accounts[0].studyInfo.teacherInfo.fullName
        profile.studyAddress = account.accounts[0].studyInfo.address
        profile.studyPhone = account.accounts[0].studyInfo.teacherInfo.phone
        profile.studyRoom = account.accounts[0].studyInfo.room
    }

    // Email comes from AuthStorage, not from the account.
    profile.email = AuthStorage().email
}
