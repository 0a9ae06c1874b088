/*
 * Robolectric tests of CalendarActivity against the in-process backend. Each test replaces the
 * backend's calendar with the given events, signs in and starts the screen. Events sit on today,
 * on another day of this month, and on the same days a year earlier, so only full-date matches may
 * be listed. Days are tapped by finding, in each calendar grid, the cell whose Date has the same
 * yyyy-MM-dd.
 */
package net.cyrito.pandaschool

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Event
import com.applandeo.materialcalendarview.extensions.CalendarGridView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import net.cyrito.pandaschool.main.calendar.CalendarActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class CalendarTest : AppTest() {

    private val format = SimpleDateFormat("yyyy-MM-dd")
    private val today: Calendar = Calendar.getInstance()
    /**
     * Uses day 1 of this month, or day 2 when today is the 1st, so otherDay always differs from
     * today and stays in the current month.
     */
    private val otherDay: Calendar = (today.clone() as Calendar).apply { set(Calendar.DATE, if (get(Calendar.DATE) == 1) 2 else 1) }

    private fun Calendar.yearBefore() = (clone() as Calendar).apply { add(Calendar.YEAR, -1) }

    private fun CalendarActivity.listed(): List<String> {
        val list = findViewById<RecyclerView>(R.id.list_events)
        // A hidden list counts as no events, so rows left over from an earlier day are never read.
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.event_text).text.toString() }
    }

    private fun openCalendar(vararg events: Pair<Calendar, String>): CalendarActivity {
        backend.data.calendar.clear()
        // Ids start at 1 in argument order.
        events.forEachIndexed { i, (day, text) -> backend.data.calendar.add(Event(i + 1, format.format(day.time), text)) }
        signIn()
        return start(CalendarActivity::class.java)
    }

    private fun View.grids(): List<CalendarGridView> =
        if (this is CalendarGridView) listOf(this) else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).grids() } else emptyList()

    private fun CalendarActivity.tapDay(day: Calendar) {
        for (grid in findViewById<View>(R.id.calendarView).grids()) {
            // Cells are compared by formatted day, so a cell's time of day does not matter. Only
            // grids that hold the date get a click.
            val position = (0 until grid.adapter.count).find { format.format(grid.adapter.getItem(it) as Date) == format.format(day.time) }
            if (position != null) grid.performItemClick(grid.getChildAt(position), position, 0)
        }
    }

    @Test
    fun todaysEventsAreListedATappedDayListsItsEventsAndAnEventOpensItsText() {
        val calendar = openCalendar(
            today to "Class party", today.yearBefore() to "Last year's party", otherDay to "Museum trip",
            otherDay.yearBefore() to "Last year's trip", otherDay to "Chess club"
        )
        waitFor("today's events") { calendar.listed() == listOf("Class party") }
        calendar.tapDay(otherDay)
        waitFor("the tapped day's events") { calendar.listed() == listOf("Museum trip", "Chess club") }
        // Row 1 is "Chess club", the second otherDay event in argument order.
        calendar.findViewById<RecyclerView>(R.id.list_events).getChildAt(1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Chess club", dialog.findViewById<TextView>(R.id.tv_notification_body).text)
    }

    @Test
    fun aDayWithoutEventsShowsTheEmptyCard() {
        val calendar = openCalendar(otherDay to "Museum trip")
        waitFor("the empty card") { calendar.findViewById<View>(R.id.calendar_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, calendar.findViewById<View>(R.id.list_events).visibility)
    }

    @Test
    fun theStoredEventsAreShownWhenTheServerIsDown() {
        val first = openCalendar(today to "Class party")
        waitFor("today's events") { first.listed() == listOf("Class party") }
        serverDown()
        val calendar = start(CalendarActivity::class.java)
        waitFor("the stored events") { calendar.listed() == listOf("Class party") }
    }
}
