// Stand-in for LibVLC's Media (see LibVLC.kt): keeps the address and the options it is given, and
// counts its references as the player takes and drops it.
package org.videolan.libvlc

import android.net.Uri

class Media(val libVlc: LibVLC?, val uri: Uri) {

    val options = mutableListOf<String>()

    var isHWDecoderEnabled = false
        private set

    private var references = 1

    val isReleased: Boolean
        get() = references <= 0

    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) {
        isHWDecoderEnabled = enabled || force
    }

    fun addOption(option: String) {
        options.add(option)
    }

    fun retain() {
        references++
    }

    fun release() {
        references--
    }
}
