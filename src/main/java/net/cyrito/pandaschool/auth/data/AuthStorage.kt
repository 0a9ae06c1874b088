/*
 * Keeps login state in the private "auth_data" preferences file: token, name, email, role, a
 * status flag and a JSON-encoded SupportManager. Each property reads or writes the file directly,
 * so separate AuthStorage instances see the same values. Writes use apply(), which updates memory
 * at once and saves to disk in the background.
 */
package net.cyrito.pandaschool.auth.data

import android.content.SharedPreferences
import com.google.gson.Gson
import net.cyrito.pandaschool.api.StorageClient
import net.cyrito.pandaschool.main.model.SupportManager

class AuthStorage {

    /**
     * AUTH_DATA names the preferences file; the other constants are keys inside it.
     */
    private val AUTH_DATA = "auth_data"
    private val AUTH_TOKEN = "auth_token"
    private val AUTH_NAME = "auth_name"
    private val AUTH_EMAIL = "auth_email"
    private val AUTH_ROLE = "auth_role"

    private val AUTH_STATUS = "auth_status"

    private val AUTH_MANAGER = "auth_manager"

    private val prefs: SharedPreferences = StorageClient.createStorageClient(AUTH_DATA)

    /**
     * ApiClient's interceptor reads this on every request; it stays null until a value is saved.
     */
    var token: String?
        get() = prefs.getString(AUTH_TOKEN,null)
        set(token) { prefs.edit().putString(AUTH_TOKEN,token).apply() }

    var name: String?
        get() = prefs.getString(AUTH_NAME,null)
        set(value) { prefs.edit().putString(AUTH_NAME,value).apply() }

    var email: String?
        get() = prefs.getString(AUTH_EMAIL,null)
        set(value) { prefs.edit().putString(AUTH_EMAIL,value).apply() }

    var role: String?
        get() = prefs.getString(AUTH_ROLE,null)
        set(value) { prefs.edit().putString(AUTH_ROLE,value).apply() }

    /**
     * Reads false when it has never been written.
     */
    var authStatus: Boolean
        get() = prefs.getBoolean(AUTH_STATUS,false)
        set(value) { prefs.edit().putBoolean(AUTH_STATUS,value).apply() }

    /**
     * Each read builds a new object from the stored JSON, so field changes persist only after the
     * whole value is assigned back.
     */
    var authManager: SupportManager
        get() = Gson().fromJson(prefs.getString(AUTH_MANAGER,null),SupportManager::class.java)
        set(value) { prefs.edit().putString(AUTH_MANAGER,Gson().toJson(value)).apply() }


}
