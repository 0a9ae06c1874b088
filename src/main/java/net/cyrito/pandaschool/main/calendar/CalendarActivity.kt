/*
 * Loads calendar events once on creation, marks every event day on the calendar widget and lists
 * the events for today or for any tapped day. A successful load is first saved to ProfileStorage
 * and then drawn, while a failed load draws the saved copy instead. The list's adapter calls back
 * into isEmpty on each update to switch between the list and the empty card. A row click reported
 * through click opens a dialog.
 */
package net.cyrito.pandaschool.main.calendar

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.main.MainApi
import net.cyrito.pandaschool.main.OnNotificationClickListener
import net.cyrito.pandaschool.main.model.CalendarEvent
import net.cyrito.pandaschool.main.profile.ProfileStorage

class CalendarActivity : AppCompatActivity(), OnNotificationClickListener {
    /**
     * Held so onDestroy can dispose the request and no callback touches the views after the
     * activity is gone.
     */
    private var eventsRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        fetchEvents()
    }

    fun fetchEvents() {
        eventsRequest = ApiClient.createApiClient().create(MainApi::class.java)
            .getCalendarEvents()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Saved before drawing, because the day-click filter reads ProfileStorage
                    // rather than this list.
                    ProfileStorage().calendarEvents = it
                    processCalendar(it)
                },
                {
                    // Fall back to the events stored from the last successful load
                    processCalendar(ProfileStorage().calendarEvents)
                }
            )
    }

    override fun onDestroy() {
        eventsRequest?.dispose()
        super.onDestroy()
    }

    fun processCalendar(events: List<CalendarEvent>) {
        // With no events at all it returns early, so the calendar gets no marks and no day-click
        // listener.
        if(events.isEmpty()) {
            findViewById<RecyclerView>(R.id.list_events).visibility = View.GONE
            findViewById<CardView>(R.id.calendar_empty).visibility = View.VISIBLE
            return
        }
        // Keeps events whose day of month, month and year equal today's.
        val list = events.filter {
            // Parsing yyyy-MM-dd yields midnight in the default time zone, and today is compared
            // field by field, so the time of day never matters.
            val date = SimpleDateFormat("yyyy-MM-dd").parse(it.eventDate)
            dateToCalendar(Date()).get(Calendar.DATE) == dateToCalendar(date).get(Calendar.DATE)
                    && dateToCalendar(Date()).get(Calendar.MONTH) == dateToCalendar(date).get(Calendar.MONTH)
                    && dateToCalendar(Date()).get(Calendar.YEAR) == dateToCalendar(date).get(Calendar.YEAR)
        }
        findViewById<TextView>(R.id.tv_calendar_list_title).text =
            getString(
                R.string.calendar_list_title, SimpleDateFormat("d MMMM", Locale.getDefault())
                    .format(Date())
            )
        // One EventDay per event, all with the same drawable; two events on one day add two
        // entries.
        val selectedDates = ArrayList<EventDay>()
        findViewById<RecyclerView>(R.id.list_events).layoutManager = LinearLayoutManager(this)
        // Starts empty and is then filled, so updateEvents calls isEmpty and the list/empty
        // card visibility matches today's events.
        findViewById<RecyclerView>(R.id.list_events).adapter = CalendarAdapter(emptyList(), this)
        (findViewById<RecyclerView>(R.id.list_events).adapter as CalendarAdapter).updateEvents(list)
        for(item in events) {
            val date = SimpleDateFormat("yyyy-MM-dd").parse(item.eventDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            selectedDates.add(
                EventDay(calendar, R.drawable.words_count_background)
            )
        }
        findViewById<CalendarView>(R.id.calendarView).setEvents(selectedDates)
        findViewById<CalendarView>(R.id.calendarView).setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) {
            // Filters the stored events, not the events argument; on the success path they are the
            // same list, and on the failure path it is the saved copy that was drawn.
            val relativeList = ProfileStorage().calendarEvents.filter {
                val date = SimpleDateFormat("yyyy-MM-dd").parse(it.eventDate)
                eventDay.calendar.get(Calendar.DATE) == dateToCalendar(date).get(Calendar.DATE)
                        && eventDay.calendar.get(Calendar.MONTH) == dateToCalendar(date).get(Calendar.MONTH)
                        && eventDay.calendar.get(Calendar.YEAR) == dateToCalendar(date).get(Calendar.YEAR)
            }
            findViewById<TextView>(R.id.tv_calendar_list_title).text =
                getString(
                    R.string.calendar_list_title, SimpleDateFormat("d MMMM", Locale.getDefault())
                        .format(eventDay.calendar.time)
                )
            (findViewById<RecyclerView>(R.id.list_events).adapter as CalendarAdapter).updateEvents(relativeList)
        } })
    }

    /**
     * Returns a fresh Calendar in the default zone and locale on each call, so the filters can
     * read fields without sharing state.
     */
    private fun dateToCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * Only the title argument is used, shown as the dialog's body text; body, id, author and type
     * are ignored.
     */
    override fun click(title: String, body: String, id: Int, author: String, type: Int) {
        showNotificationDialog(title)
    }

    /**
     * Called by CalendarAdapter.updateEvents with whether the new list is empty, before the rows
     * are redrawn.
     */
    override fun isEmpty(empty: Boolean) {
        if(empty) {
            findViewById<RecyclerView>(R.id.list_events).visibility = View.GONE
            findViewById<CardView>(R.id.calendar_empty).visibility = View.VISIBLE
        }
        else {
            findViewById<RecyclerView>(R.id.list_events).visibility = View.VISIBLE
            findViewById<CardView>(R.id.calendar_empty).visibility = View.GONE
        }
    }


    /**
     * The parameter fills the body field, while the dialog header is always the default calendar
     * event title.
     */
    fun showNotificationDialog(body: String) {
        val dialog = AlertDialog.Builder(this)

        val view = layoutInflater.inflate(R.layout.dialog_notification, null)
        view.findViewById<TextView>(R.id.tv_notification_body).text = body
        view.findViewById<TextView>(R.id.tv_notification_title).text =
            getString(R.string.calendar_event_default_title)
        dialog.setView(view)
        val alertDialog = dialog.create()
        // Window features must be requested before show; the transparent background lets the
        // inflated layout's own shape show at the edges.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
        // Both close controls only dismiss; listeners set after show still work because this is
        // the view the dialog displays.
        view.findViewById<ExtendedFloatingActionButton>(R.id.btn_notification_bottom_close).setOnClickListener {
            alertDialog.dismiss()
        }
        view.findViewById<ImageView>(R.id.btn_notification_close).setOnClickListener {
            alertDialog.dismiss()
        }
    }
}
