package net.cyrito.pandaschool

import android.app.Activity
import android.os.Looper
import backend.Backend
import java.io.File
import java.time.Duration
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.auth.data.AuthApi
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.auth.data.model.AuthUser
import net.cyrito.pandaschool.main.profile.ProfileApi
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The tests' one helper: a fresh stubs/backend in-process for every test, reached through the
 * base-URL setting, and pumping of the main looper. The backend answers one call at a time under its
 * own lock, so synchronized(backend) holds its replies back.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: Backend

    /** An exception that no code caught, on any thread: on a device it ends the app. */
    private var crash: Throwable? = null

    @Before
    fun startBackend() {
        backend = Backend(File("stubs/backend/seed.json"))
        System.setProperty("pandaschool.api", backend.url)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
    }

    @After
    fun stopBackend() {
        backend.stop()
        crash?.let { throw AssertionError("the app crashed", it) }
    }

    /** Logs in through the app's AuthApi and stores the account as the dashboard does. */
    fun signIn(phone: String = "79000000001", password: String = "panda1") {
        val result = ApiClient.createApiClient().create(AuthApi::class.java).authUser(AuthUser(phone, password)).blockingGet()
        AuthStorage().token = result.token
        AuthStorage().email = result.userData.email
        AuthStorage().authStatus = true
        updateProfile(ApiClient.createApiClient().create(ProfileApi::class.java).getUserProfile().blockingGet())
    }

    /** Stops the backend, so that every call fails as with no connection. */
    fun serverDown() = backend.stop()

    fun <T : Activity> start(activity: Class<T>): T = Robolectric.buildActivity(activity).setup().get()

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper for a second, so that replies still on their way arrive. */
    fun settle() = repeat(50) {
        idle()
        Thread.sleep(20)
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
