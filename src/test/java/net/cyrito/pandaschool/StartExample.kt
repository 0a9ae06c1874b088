package net.cyrito.pandaschool

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import net.cyrito.pandaschool.auth.ui.AuthActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, left out of the test run (README): the host's part only. It starts SplashActivity
 * against stubs/backend with its seed data, follows each activity that is started and prints its
 * name and the texts on its screen. With -Dphone and -Dpassword it logs in on the login screen.
 */
class StartExample : AppTest() {

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && "${view.text}${view.hint ?: ""}".isNotBlank() -> listOf(view.text.ifBlank { view.hint }.toString())
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        repeat(50) { idle(); Thread.sleep(40) }
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    @Suppress("UNCHECKED_CAST")
    private fun follow(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get().also { show(it) }
    }

    @Test
    fun start() {
        val splash = start(SplashActivity::class.java)
        show(splash)
        idle(1500)
        val auth = follow(splash) as? AuthActivity ?: return
        val phone = System.getProperty("phone") ?: return
        auth.findViewById<EditText>(R.id.edit_login_phone).setText(phone)
        auth.findViewById<EditText>(R.id.edit_login_password).setText(System.getProperty("password", ""))
        auth.findViewById<Button>(R.id.btn_login).performClick()
        waitFor("an answer") { shadowOf(auth).peekNextStartedActivity() != null || auth.findViewById<View>(R.id.tv_login_error).isShown }
        follow(auth) ?: show(auth)
    }
}
