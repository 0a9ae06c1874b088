package net.cyrito.pandaschool.main.utils

import android.app.AlertDialog
import android.content.Context

/**
 * Small dialogs shared by the screens.
 */
object DialogUtils {

    /**
     * Shows the title and the body with one button that closes the dialog.
     */
    fun showMessageDialog(context: Context, title: String, body: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
