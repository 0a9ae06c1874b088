/*
 * Robolectric tests of launching and logging in. launchTarget starts SplashActivity and pins its
 * delay: nothing has started at 1400 ms of looper time, and by 1500 ms the splash is finishing. It
 * returns the started class name, or null. The login tests fill AuthActivity's fields and press
 * the button, then check the stored account and the next launch.
 */
package net.cyrito.pandaschool

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.auth.ui.AuthActivity
import net.cyrito.pandaschool.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchAndLoginTest : AppTest() {

    private fun launchTarget(): String? {
        val splash = start(SplashActivity::class.java)
        idle(1400)
        // peek leaves the intent recorded, so nextStartedActivity can still read it below.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(100)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun splashRoutesByTheAuthStatus() {
        assertEquals(AuthActivity::class.java.name, launchTarget())
        // Each call starts a new splash, so two launches can run in one test.
        AuthStorage().authStatus = true
        assertEquals(MainActivity::class.java.name, launchTarget())
    }

    private fun logIn(password: String): AuthActivity {
        val auth = start(AuthActivity::class.java)
        auth.findViewById<EditText>(R.id.edit_login_phone).setText("79000000001")
        auth.findViewById<EditText>(R.id.edit_login_password).setText(password)
        auth.findViewById<Button>(R.id.btn_login).performClick()
        return auth
    }

    @Test
    fun goodCredentialsOpenTheDashboardAndLaterLaunchesGoThere() {
        val auth = logIn("panda1")
        // peek is used so the intent stays recorded for the class check.
        waitFor("the dashboard") { shadowOf(auth).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component?.className)
        assertTrue(auth.isFinishing)
        assertNotNull(AuthStorage().token)
        assertEquals("Anna Lee", AuthStorage().name)
        assertEquals("anna@school.example", AuthStorage().email)
        assertEquals("student", AuthStorage().role)
        assertEquals(MainActivity::class.java.name, launchTarget())
    }

    @Test
    fun aWrongPasswordStaysOnTheLoginScreen() {
        val auth = logIn("wrong")
        val error = auth.findViewById<TextView>(R.id.tv_login_error)
        waitFor("the failure") { error.visibility == View.VISIBLE }
        assertFalse(auth.isFinishing)
        // Besides the visible error, nothing is started and neither token nor status is stored.
        assertNull(shadowOf(auth).peekNextStartedActivity())
        assertNull(AuthStorage().token)
        assertFalse(AuthStorage().authStatus)
    }
}
