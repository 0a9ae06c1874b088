// Stand-in for LibVLC (org.videolan.android:libvlc-all), a native video renderer that cannot run
// here: only the members RTSPPlayerActivity calls. It decodes and shows nothing.
package org.videolan.libvlc

import android.content.Context

class LibVLC(val context: Context) {

    var isReleased = false
        private set

    fun release() {
        isReleased = true
    }
}
