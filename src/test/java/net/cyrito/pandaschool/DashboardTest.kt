/*
 * Robolectric tests of MainActivity: progress, store page, notifications, live stream, and the
 * buttons that start other screens. The RTSP player is tested on its own. openDashboard waits
 * until the store page has items and the level text is filled, so the replies have arrived.
 * Expectations follow the seed data: student 1 has one learned word and three notifications,
 * student 2 has none. The server-down test reads what the first dashboard run stored.
 */
package net.cyrito.pandaschool

import android.content.Intent
import backend.Stream
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.cyrito.pandaschool.main.MainActivity
import net.cyrito.pandaschool.main.RTSPPlayerActivity
import net.cyrito.pandaschool.main.calendar.CalendarActivity
import net.cyrito.pandaschool.main.model.Notification
import net.cyrito.pandaschool.main.profile.ProfileActivity
import net.cyrito.pandaschool.main.profile.ProfileStorage
import net.cyrito.pandaschool.main.words.WordsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.videolan.libvlc.MediaPlayer

class DashboardTest : AppTest() {

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun RecyclerView.rowText(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun openDashboard(): MainActivity {
        val main = start(MainActivity::class.java)
        waitFor("the dashboard") { main.list(R.id.list_main_shop).adapter!!.itemCount > 0 && main.text(R.id.tv_game_level).isNotEmpty() }
        return main
    }

    @Test
    fun dashboardShowsProgressStorePageAndStreamAndOpensEachScreen() {
        signIn()
        // The stored id is cleared and the server balance changed after sign-in. A stored 77 can
        // therefore only come from a profile the dashboard fetched.
        ProfileStorage().id = 0
        backend.student(1).balance = 77
        val main = openDashboard()
        assertEquals(77, ProfileStorage().balance)
        // One learned word gives level 1, and the progress text counts the words still needed for
        // level 2.
        assertEquals("1", main.text(R.id.tv_game_level))
        assertEquals("1 words learned", main.text(R.id.tv_words_learned))
        assertEquals("Level 2 in 2 words", main.text(R.id.tv_game_progress))
        val shop = main.list(R.id.list_main_shop)
        assertEquals(listOf("10", "30"), (0 until shop.childCount).map { shop.rowText(it, R.id.tv_shop_preview_price) })

        // The title hides once the stream info allows watching. Only then does a tap on the image
        // start the player.
        waitFor("the play icon") { main.findViewById<View>(R.id.stream_info_title).visibility == View.GONE }
        main.findViewById<View>(R.id.liveStreamImage).performClick()
        // nextStartedActivity consumes the recorded intent, so each later check sees only the next
        // start.
        val player = shadowOf(main).nextStartedActivity
        assertEquals(RTSPPlayerActivity::class.java.name, player.component?.className)
        assertEquals("rtsp://stream.school.example/classroom", player.getStringExtra("rtsp_url"))

        main.findViewById<View>(R.id.tv_game_progress).performClick()
        assertEquals("How levels work", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // Maps each view id to the screen its click must start. liveStreamSubTitle and
        // tv_main_shop_see_more both open the shop.
        val buttons = mapOf(
            R.id.tv_open_calendar to CalendarActivity::class.java, R.id.liveStreamSubTitle to ShopActivity::class.java,
            R.id.tv_main_shop_see_more to ShopActivity::class.java, R.id.btn_settings to SettingsActivity::class.java,
            R.id.iv_main_words_avatar to ProfileActivity::class.java, R.id.btn_learn_words to WordsActivity::class.java
        )
        for ((button, screen) in buttons) {
            main.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun notificationRowsShowTheirTypeAndATapShowsAndReadsOne() {
        signIn()
        val main = openDashboard()
        val rows = main.list(R.id.list_main_notifications)
        waitFor("the notifications") { rows.childCount == 3 }
        // Titles come from each notification's type, in server order.
        assertEquals(listOf("Event", "Promotion", "Information"), (0..2).map { rows.rowText(it, R.id.tv_notification_title) })
        rows.getChildAt(1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Promotion", dialog.findViewById<TextView>(R.id.tv_notification_title).text)
        assertEquals("Stickers cost less this week", dialog.findViewById<TextView>(R.id.tv_notification_body).text)
        // The read mark reaches the backend through a call, hence the wait. Index 1 is the tapped
        // row.
        waitFor("the notification read") { backend.data.notifications[1].isRead }
    }

    @Test
    fun aStudentWithoutNotificationsSeesTheEmptyText() {
        signIn("79000000002", "panda2")
        val main = openDashboard()
        waitFor("the empty text") { main.findViewById<View>(R.id.tv_main_notifications_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.list(R.id.list_main_notifications).visibility)
    }

    @Test
    fun theStoredStorePageGameProfileAndNotificationsShowWhenTheServerIsDown() {
        signIn()
        openDashboard()
        // The stored notifications are replaced with one entry after the first run. The
        // server-down screen must show that entry rather than the seed's three.
        ProfileStorage().notifications = listOf(Notification(9, 3, "Stored notice"))
        serverDown()
        val main = start(MainActivity::class.java)
        waitFor("the stored dashboard") { main.list(R.id.list_main_shop).adapter!!.itemCount == 2 && main.text(R.id.tv_game_level) == "1" }
        waitFor("the stored notification") { main.list(R.id.list_main_notifications).childCount == 1 }
        assertEquals("Stored notice", main.list(R.id.list_main_notifications).rowText(0, R.id.tv_notification_body))
    }

    @Test
    fun aStreamThatCannotBeWatchedShowsTheLockAndTitles() {
        signIn()
        // Keeps the seed URL but sets other flags, for which the test name expects a stream that
        // cannot be watched.
        backend.data.stream = Stream(backend.data.stream.url, true, false)
        val main = openDashboard()
        // The image is set only after the stream reply, so its drawable marks the reply's arrival.
        waitFor("the lock icon") { main.findViewById<ImageView>(R.id.stream_image).drawable != null }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.stream_info_title).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.stream_info_subtitle).visibility)
        main.findViewById<View>(R.id.liveStreamImage).performClick()
        // Without a watchable stream, a tap starts nothing.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theMaxLevelShowsItsText() {
        signIn()
        // Six more words make seven learned, which reach level 3 and the highest-level text.
        backend.student(1).learned.addAll(listOf(2, 3, 4, 5, 6, 7))
        val main = openDashboard()
        assertEquals("3", main.text(R.id.tv_game_level))
        assertEquals("You have reached the highest level", main.text(R.id.tv_game_progress))
    }

    @Test
    fun thePlayerPlaysTheUrlWithLowLatencyAndDetachesOnStop() {
        val intent = Intent().putExtra("rtsp_url", "rtsp://stream.school.example/classroom")
        val controller = Robolectric.buildActivity(RTSPPlayerActivity::class.java, intent).setup()
        // The player field is not exposed, so it is read by reflection and this name must match
        // the activity's field.
        val player = RTSPPlayerActivity::class.java.getDeclaredField("mediaPlayer")
            .apply { isAccessible = true }.get(controller.get()) as MediaPlayer
        assertTrue(player.isPlaying)
        assertEquals(controller.get().findViewById<View>(R.id.rtspVideoLayout), player.videoLayout)
        assertEquals("rtsp://stream.school.example/classroom", player.media!!.uri.toString())
        // The media must carry exactly these options, in this order.
        assertEquals(listOf(":rtsp-tcp=1", ":tcp-caching=0", ":clock-jitter=0", ":adaptive-lowlatency=0", ":skip-frames=0"), player.media!!.options)
        // Stopping the activity must stop playback and detach the video layout.
        controller.stop()
        assertEquals(false, player.isPlaying)
        assertEquals(null, player.videoLayout)
    }
}
