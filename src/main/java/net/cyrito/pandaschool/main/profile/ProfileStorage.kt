/*
 * Persists the signed-in user's profile, manager contact, study schedule and cached app data as
 * key-value entries in a SharedPreferences store obtained from StorageClient under the PROFILE
 * name. Each property reads its key on every access and writes through edit().apply(), so the
 * object caches nothing and separate instances read the same stored values. Plain fields map
 * straight to string, int or boolean entries. The game profile, store data, notifications and
 * calendar events are serialized to JSON with Gson and parsed back on each read.
 */
package net.cyrito.pandaschool.main.profile

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.cyrito.pandaschool.api.StorageClient
import net.cyrito.pandaschool.main.model.CalendarEvent
import net.cyrito.pandaschool.main.model.GameProfile
import net.cyrito.pandaschool.main.model.Item
import net.cyrito.pandaschool.main.model.Notification
import net.cyrito.pandaschool.main.model.StorePage

class ProfileStorage {

    /**
     * These string values are the on-disk identifiers, so renaming one leaves previously saved
     * data unreachable under the new key.
     */
    private val PROFILE = "usr_profile"
    private val PROFILE_ACCOUNT_ID = "prof_id_acc"

    private val PROFILE_ID  = "prof_id"
    private val PROFILE_NAME = "prof_name"
    private val PROFILE_LASTNAME = "prof_last_name"
    private val PROFILE_PHOTO = "prof_photo"
    private val PROFILE_BDAY = "prof_bday"
    private val PROFILE_BALANCE = "prof_balance"
    private val PROFILE_MANAGER_PHOTO = "m_photo"
    private val PROFILE_MANAGER_PHONE = "m_phone"
    private val PROFILE_MANAGER_NAME = "m_name"
    private val PROFILE_STUDY_DAY = "st_day"
    private val PROFILE_STUDY_TIME = "st_time"
    private val PROFILE_STUDY_ADDRESS = "st_addr"
    private val PROFILE_STUDY_TEACHER = "st_teacher"
    private val PROFILE_STUDY_PHONE = "st_phone"
    private val PROFILE_EMAIL = "prof_email"
    private val PROFILE_STUDY_ROOM= "prof_room"

    private val PROFILE_GAME =  "prof_games"
    private val PROFILE_NOTIFICATION = "prof_notifies"
    private val PROFILE_STOREPAGE = "prof_store"
    private val PROFILE_ALLSTORE = "prof_allstore"
    private val PROFILE_CALENDAR = "prof_calendar"

    private val PROFILE_READ_NOTIFY = "prof_read_notify"


    /**
     * Every property below reads and writes through this single store.
     */
    private val prefs: SharedPreferences = StorageClient.createStorageClient(PROFILE)

    /**
     * String properties default to null when the key was never written. Assigning null is treated
     * by SharedPreferences as removing the key, so the next read gives null again.
     */
    var accountId: String?
        get() = prefs.getString(PROFILE_ACCOUNT_ID, null)
        set(value){ prefs.edit().putString(PROFILE_ACCOUNT_ID, value).apply() }

    var studyRoom: String?
        get() = prefs.getString(PROFILE_STUDY_ROOM, null)
        set(value){ prefs.edit().putString(PROFILE_STUDY_ROOM, value).apply() }

    /**
     * Int properties default to 0 when unset, so a stored id or balance of 0 cannot be told apart
     * from a value that was never saved.
     */
    var id: Int
        get() = prefs.getInt(PROFILE_ID, 0)
        set(value) {prefs.edit().putInt(PROFILE_ID, value).apply()}

    var name: String?
        get() = prefs.getString(PROFILE_NAME, null)
        set(value) {prefs.edit().putString(PROFILE_NAME, value).apply()}

    var lastname: String?
        get() = prefs.getString(PROFILE_LASTNAME, null)
        set(value) {prefs.edit().putString(PROFILE_LASTNAME, value).apply()}

    var photo: String?
        get() = prefs.getString(PROFILE_PHOTO, null)
        set(value) {prefs.edit().putString(PROFILE_PHOTO, value).apply()}

    var birthday: String?
        get() = prefs.getString(PROFILE_BDAY, null)
        set(value) {prefs.edit().putString(PROFILE_BDAY, value).apply()}

    var balance: Int
        get() = prefs.getInt(PROFILE_BALANCE, 0)
        set(value) {prefs.edit().putInt(PROFILE_BALANCE, value).apply()}

    var email: String?
        get() = prefs.getString(PROFILE_EMAIL, null)
        set(value) {prefs.edit().putString(PROFILE_EMAIL, value).apply()}


    var managerPhoto: String?
        get() = prefs.getString(PROFILE_MANAGER_PHOTO, null)
        set(value) {prefs.edit().putString(PROFILE_MANAGER_PHOTO, value).apply()}

    var managerPhone: String?
        get() = prefs.getString(PROFILE_MANAGER_PHONE, null)
        set(value) {prefs.edit().putString(PROFILE_MANAGER_PHONE, value).apply()}

    var managerName: String?
        get() = prefs.getString(PROFILE_MANAGER_NAME, null)
        set(value) {prefs.edit().putString(PROFILE_MANAGER_NAME, value).apply()}


    var studyDay: String?
        get() = prefs.getString(PROFILE_STUDY_DAY, null)
        set(value) {prefs.edit().putString(PROFILE_STUDY_DAY, value).apply()}

    var studyTime: String?
        get() = prefs.getString(PROFILE_STUDY_TIME, null)
        set(value) {prefs.edit().putString(PROFILE_STUDY_TIME, value).apply()}

    var studyTeacher: String?
        get() = prefs.getString(PROFILE_STUDY_TEACHER, null)
        set(value) {prefs.edit().putString(PROFILE_STUDY_TEACHER, value).apply()}

    var studyPhone: String?
        get() = prefs.getString(PROFILE_STUDY_PHONE, null)
        set(value) {prefs.edit().putString(PROFILE_STUDY_PHONE, value).apply()}

    var studyAddress: String?
        get() = prefs.getString(PROFILE_STUDY_ADDRESS, null)
        set(value) {prefs.edit().putString(PROFILE_STUDY_ADDRESS, value).apply()}


    /**
     * A missing key hands null to Gson, which returns null. Assigning null stores the JSON text
     * "null", which also reads back as null.
     */
    var gameProfile: GameProfile?
        get() = Gson().fromJson(prefs.getString(PROFILE_GAME, null), GameProfile::class.java)
        set(value) {prefs.edit().putString(PROFILE_GAME, Gson().toJson(value)).apply()}

    /**
     * Assigning a list serializes the whole list and replaces the previous JSON, so there is no
     * way to append a single notification.
     */
    var notifications: List<Notification>
        get() {
            // The anonymous TypeToken subclass keeps the generic List<Notification> type at
            // runtime, which a plain class literal would lose to erasure. The "[]" default makes
            // an unset key read as an empty list.
            return Gson().fromJson<List<Notification>>(
                prefs.getString(PROFILE_NOTIFICATION, "[]"),
                object : TypeToken<List<Notification>>() {

                }.type
            )
        }
        set(value) {prefs.edit().putString(PROFILE_NOTIFICATION, Gson().toJson(value)).apply()}

    var storePage: StorePage?
        get() = Gson().fromJson(prefs.getString(PROFILE_STOREPAGE, null), StorePage::class.java)
        set(value) {prefs.edit().putString(PROFILE_STOREPAGE, Gson().toJson(value)).apply()}

    var allStore: List<Item>
        get() {
            // Follows the same pattern as notifications, holding the list of Item as one JSON
            // array that defaults to empty.
            return Gson().fromJson<List<Item>>(
                prefs.getString(PROFILE_ALLSTORE, "[]"),
                object : TypeToken<List<Item>>() {

                }.type
            )
        }
        set(value) {prefs.edit().putString(PROFILE_ALLSTORE, Gson().toJson(value)).apply()}

    /**
     * Each read parses the whole stored array again and returns a new list, so changes to the
     * returned list are not saved until it is assigned back.
     */
    var calendarEvents: List<CalendarEvent>
        get() {
            return Gson().fromJson<List<CalendarEvent>>(
                prefs.getString(PROFILE_CALENDAR, "[]"),
                object : TypeToken<List<CalendarEvent>>() {

                }.type
            )
        }
        set(value) {prefs.edit().putString(PROFILE_CALENDAR, Gson().toJson(value)).apply()}


    /**
     * Unlike the other fields, this flag defaults to true when the key was never written.
     */
    var readNotify: Boolean
        get() = prefs.getBoolean(PROFILE_READ_NOTIFY, true)
        set(value) {prefs.edit().putBoolean(PROFILE_READ_NOTIFY, value).apply()}

}
