/*
 * Keeps a static reference to the running Application so other code can reach its context.
 */
package net.cyrito.pandaschool.app

import android.app.Application
import android.content.Context

class PandaApp: Application() {

    companion object {

        private var instance: PandaApp? = null

        fun applicationContext(): Context {
            return instance!!.applicationContext
        }

        fun application(): PandaApp? {
            return instance
        }

    }

    init {
        // Set on construction, so applicationContext() throws if called before the Application
        // exists.
        instance = this
    }
}
