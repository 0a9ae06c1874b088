/*
 * Robolectric tests for SettingsActivity, run against the backend that AppTest provides. They
 * check that the signed-in student's name and refreshed balance show, that the notify switch is
 * stored and reloaded, and that the manager dialog dials the manager. They also check the profile
 * and link buttons, that leaving before the server answers does not crash, and that the stored
 * manager and the web review page are used when the server is down.
 */
package net.cyrito.pandaschool

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Switch
import android.widget.TextView
import net.cyrito.pandaschool.main.profile.ProfileActivity
import net.cyrito.pandaschool.main.profile.ProfileStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SettingsTest : AppTest() {

    /**
     * Opens the manager dialog, checks the manager's name and presses its call button. Returns the
     * part of the started ACTION_DIAL intent after its scheme, which for a dial URI is the bare
     * number.
     */
    private fun SettingsActivity.managerDialogDials(): String? {
        findViewById<View>(R.id.open_settings_manager).performClick()
        // The dialog may only appear after the main looper runs, so the test polls until the
        // latest alert dialog is showing.
        waitFor("the manager dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Olga", dialog.findViewById<TextView>(R.id.tv_manager_name).text)
        dialog.findViewById<View>(R.id.btn_auth_call_to_manager).performClick()
        // nextStartedActivity removes the intent it returns, so later reads on this activity only
        // see activities started after this one.
        val dial = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        return dial.data?.schemeSpecificPart
    }

    @Test
    fun settingsShowTheStudentKeepTheSwitchAndDialTheManager() {
        signIn()
        // The backend balance is changed before the activity starts, so that seeing 60 in
        // ProfileStorage proves the activity fetched a fresh profile.
        backend.student(1).balance = 60
        val settings = start(SettingsActivity::class.java)
        assertEquals("Anna Lee", settings.findViewById<TextView>(R.id.tv_settings_username).text)
        waitFor("the refreshed profile") { ProfileStorage().balance == 60 }

        settings.findViewById<Switch>(R.id.settings_switch_notify).performClick()
        assertFalse(ProfileStorage().readNotify)
        // A second SettingsActivity reads the switch from storage, so an unchecked switch there
        // shows that the click was saved.
        assertFalse(start(SettingsActivity::class.java).findViewById<Switch>(R.id.settings_switch_notify).isChecked)

        assertEquals("79000000100", settings.managerDialogDials())
        settings.findViewById<View>(R.id.btn_settings_open_profile).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        settings.findViewById<View>(R.id.btn_open_inst).performClick()
        assertEquals("https://www.instagram.com/example_school/", shadowOf(settings).nextStartedActivity.dataString)
    }

    @Test
    fun leavingBeforeTheProfileComesIsSafe() {
        signIn()
        // The backend answers each request while holding its own lock. Holding that lock here
        // delays the profile reply until this activity is already destroyed.
        synchronized(backend) { Robolectric.buildActivity(SettingsActivity::class.java).setup().pause().stop().destroy() }
        settle() // a crash on the late reply fails the test
    }

    @Test
    fun theReviewFallsBackToTheWebAndTheStoredManagerServesWhenTheServerIsDown() {
        signIn()
        // The first run, with the server up, lets the app store the manager. After serverDown the
        // same number must still come from that stored copy.
        start(SettingsActivity::class.java).managerDialogDials()
        serverDown()
        val settings = start(SettingsActivity::class.java)
        assertEquals("79000000100", settings.managerDialogDials())

        // With checkActivities on, only intents that the package manager resolves can start. The
        // https store page registered below is the one target, and the started intent must use
        // https.
        shadowOf(settings.application).checkActivities(true)
        shadowOf(settings.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.school")),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "web"; name = "Browser" } }
        )
        settings.findViewById<View>(R.id.btn_settings_review).performClick()
        assertEquals("https", shadowOf(settings).nextStartedActivity.data?.scheme)
    }
}
