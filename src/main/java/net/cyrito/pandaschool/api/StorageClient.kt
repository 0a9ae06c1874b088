/*
 * Opens an app-private SharedPreferences file by name through the application context, so callers
 * need no Context of their own.
 */
package net.cyrito.pandaschool.api

import android.content.Context
import android.content.SharedPreferences
import net.cyrito.pandaschool.app.PandaApp

class StorageClient {


    companion object {

        fun createStorageClient(prefsName: String): SharedPreferences {
            return PandaApp.applicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        }
    }

}
